package testhost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.StubServer;
import cn.m4399.operate.OperateCenter;
import com.baidu.mgame.onesdk.utils.JsBridge;
import company.greenergrass.onesdkapi.API;
import company.greenergrass.onesdkapi.GGOneSDKActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests and the start example: the stand-in server, onesdk_config.json pointing
 * the SDK at it, the launched activity, and what Unity receives.
 */
public final class Host {
    public static final String DEFAULTS = "\"is_debug\":false,\"cycleTime\":180,";
    public static StubServer server;
    public static ActivityController<GGOneSDKActivity> controller;

    /** Starts the stand-in server and writes onesdk_config.json: server_path and the given fields. */
    public static void serve(String fields) throws Exception {
        server = StubServer.start();
        OperateCenter.getInstance().setRechargePaid(false);
        String json = "{" + fields + "\"server_path\":\"" + server.url() + "\"}";
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "onesdk_config.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
    }

    public static GGOneSDKActivity launch() {
        controller = Robolectric.buildActivity(GGOneSDKActivity.class).setup();
        return controller.get();
    }

    /** Serves, launches and waits for init's code 1. */
    public static GGOneSDKActivity start() throws Exception {
        serve(DEFAULTS);
        launch();
        await(() -> logged("OneSDK: INIT_SUCCESS"));
        return controller.get();
    }

    /** Logs in from Unity with the server verifying uid, and waits for Unity's LOGIN. */
    public static void login(String uid) {
        server.answer("/user/verify", "{\"errno\":0,\"uid\":\"" + uid + "\"}");
        int before = unity().size();
        API.instance().logIn();
        await(() -> unity().size() > before);
    }

    /** Ends the run; the JS bridge is a process singleton, so it goes with its activity. */
    public static void stop() throws Exception {
        JsBridge.getInstance(controller.get()).closeOneSDKDialog();
        Field bridge = JsBridge.class.getDeclaredField("jsBridge");
        bridge.setAccessible(true);
        bridge.set(null, null);
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Runs the main looper until condition holds, giving background HTTP up to 5 s. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits for a request to path and gives its form fields. */
    public static Map<String, String> request(String path) {
        await(() -> !server.requests(path).isEmpty());
        List<Map<String, String>> found = server.requests(path);
        return found.get(found.size() - 1);
    }

    /** Messages the Unity object received, "[METHOD]..[ERROR]..[DATA].." each. */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("OneSDKApiCallbacks OnMessage ")) {
                messages.add(item.msg.substring("OneSDKApiCallbacks OnMessage ".length()));
            }
        }
        return messages;
    }

    public static boolean logged(String text) {
        return count(text) > 0;
    }

    /** How many log lines hold text. */
    public static int count(String text) {
        int found = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                found++;
            }
        }
        return found;
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view of dialog whose text holds text. */
    public static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no view " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under view whose text holds text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page a web dialog loads, or null for a dialog without one. */
    public static String webUrl(Dialog dialog) {
        View content = dialog.findViewById(android.R.id.content);
        View child = ((ViewGroup) content).getChildAt(0);
        return child instanceof WebView ? shadowOf((WebView) child).getLastLoadedUrl() : null;
    }
}
