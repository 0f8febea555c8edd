/*
 * Hosts the Unity player and wires OneSDK into the Android activity lifecycle. Creation runs a
 * one-time setup that initializes the shared API singleton with this activity. Every other
 * lifecycle, intent, activity-result, back-press, configuration and permission event is forwarded
 * to the OneSDK singleton after the Unity superclass has handled it.
 */
package company.greenergrass.onesdkapi;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.baidu.mgame.onesdk.OneSDK;
import com.unity3d.player.UnityPlayerActivity;

public class GGOneSDKActivity extends UnityPlayerActivity {
    /**
     * A per-instance guard, because either onCreate overload may run; a recreated activity starts
     * at false and initializes the shared API again with itself.
     */
    private boolean initCalled;

    //Initialize the API when an activity is created.
    private void init() {
        if(initCalled)
            return;

        initCalled = true;

        final API api = API.instance();

        // These are passed to OneSDK as appKey and appSecret, and only the key is logged.
        final String AppKey = "YOUR_APP_KEY";
        final String AppSecret = "YOUR_APP_SECRET";

        Log.i("Unity", String.format("OneSDK: AppKey = %s", AppKey));
        api.init(AppKey, AppSecret, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("Unity", "OneSDK: onCreate(Bundle)");

        // SDK setup runs before the superclass's onCreate, so the API already holds the SDK handle
        // and preferences when Unity's own creation starts.
        init();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        Log.i("Unity", "OneSDK: onCreate(Bundle, PersistableBundle)");

        init();
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onResume() {
        Log.i("Unity", "OneSDK: onResume()");

        // Each forwarding method calls the superclass first and OneSDK second; for example,
        // onBackPressed lets Unity's handling run before the SDK sees the press.
        super.onResume();

        OneSDK.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        Log.i("Unity", "OneSDK: onRestart()");

        super.onRestart();

        OneSDK.getInstance().onRestart();
    }

    @Override
    protected void onPause() {
        Log.i("Unity", "OneSDK: onPause()");

        super.onPause();

        OneSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        Log.i("Unity", "OneSDK: onStop()");

        super.onStop();

        OneSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("Unity", "OneSDK: onDestroy()");

        super.onDestroy();

        OneSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("Unity", "OneSDK: onNewIntent(Intent)");

        super.onNewIntent(intent);

        OneSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Unity", "OneSDK: onActivityResult(int, int, Intent)");

        super.onActivityResult(requestCode, resultCode, data);

        OneSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.i("Unity", "OneSDK: onBackPressed()");

        super.onBackPressed();
        OneSDK.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("Unity", "OneSDK: onConfigurationChanged(Configuration)");

        super.onConfigurationChanged(newConfig);
        OneSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("Unity", "OneSDK: onRequestPermissionsResult(int, String[], int[])");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        OneSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
