/*
 * Bridges a Unity game to the OneSDK library. Unity-side code calls the public methods on the
 * singleton, and these forward login, payment, exit and role-reporting requests to the OneSDK
 * instance. Every SDK result arrives through onCallBack, which turns the numeric code into a
 * string message sent back with UnitySendMessage. init must run first, because it sets onesdk,
 * registers this object as listener and opens the preferences that the login and order-sync
 * callbacks use. The initialized flag gates role submission and channel lookup, and one role map,
 * built on first submission, is shared by role reports and merged into every payment request.
 */
package company.greenergrass.onesdkapi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API implements OneSDKListener {
    /**
     * Created lazily by instance(); every caller shares this one object, so the role map, flags
     * and SDK handle live as long as the process keeps the class loaded.
     */
    private static API _instance;

    public static API instance() {
        if (_instance == null)
            _instance = new API();

        return _instance;
    }

    /**
     * Method names placed after [METHOD] in messages to Unity; ANY carries errors that are not
     * tied to a specific request.
     */
    private final String ANY_CALLBACK          = "ANY";
    private final String LOGIN_CALLBACK        = "LOGIN";
    private final String LOGOUT_CALLBACK       = "LOGOUT";
    private final String PAY_CALLBACK          = "PAY";
    private final String EXIT_CALLBACK         = "EXIT";
    private final String SYNCORDER_CALLBACK    = "SYNCORDER";
    private final String REIMBURSE_CALLBACK    = "REIMBURSE";

    /**
     * Preference key holding the last order string received with the sync-order callback (code
     * 44), which is queried again after each successful login.
     */
    private final String SYNCORDER_KEY = "syncOrder";

    private SharedPreferences sharedPrefs;

    private OneSDK onesdk;
    /**
     * Set to true only by the init-success callback (code 1), never by init() itself, and never
     * reset afterwards.
     */
    private boolean initialized;
    /**
     * Role ID used only while no role map exists yet; once the map holds a roleId, that value
     * takes precedence.
     */
    private String playerId;

    /**
     * Null until the first role submission; afterwards it always holds roleId and type plus
     * default name, level, server and creation-time fields, and it is merged into each pay
     * request.
     */
    private HashMap<String, Object> currentRoleInfo;

    //Initialize the api.
    public void init(String appKey, String appSecret, Activity activity) {
        //Setup OneSDK
        onesdk = OneSDK.getInstance();
        
        Log.i("Unity", "OneSDK: Initialize OneSDK api");

        Map<String, Object> params = new HashMap<>();
        params.put("appKey", appKey);
        params.put("appSecret", appSecret);
        // The listener is set before the init call so that the init result (code 1 or 2) can be
        // delivered to onCallBack.
        onesdk.setListener(this);
        onesdk.init(activity, params);

        // Opened after the SDK init call; callbacks 11 and 44 read and write these preferences, so
        // they depend on this line having run.
        sharedPrefs = activity.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    //Check if the api has been initialized.
    public boolean isInitialized()
    {
    	return initialized;
    }

    //Set the player ID.
    public void setPlayerId(String playerId) {
        this.playerId = playerId;
        // Creates or updates the role map even before init succeeds; only the SDK submission
        // itself is skipped until initialized is true.
        submitRoleInfo(playerId, "createRole");
    }

    //Log in.
    public void logIn() {
        Log.i("Unity", "OneSDK: Login");

        // When the SDK lacks openLogin, Unity still receives a LOGIN message with an empty error,
        // the same shape as a successful login.
        if(!onesdk.isSupportFunction("openLogin")) {
            Log.i("Unity", "OneSDK: 'openLogin' function does not exist");
            sendToUnity(LOGIN_CALLBACK);
            return;
        }

        // The login outcome arrives later through onCallBack codes 11, 12 or 13; here only a
        // thrown exception is reported, with its text as the error.
        try {
            Map<String, Object> args = new HashMap<>();
            onesdk.callFunction("openLogin", args);
        } catch(Exception e) {
            String message = "OneSDK: 'openLogin' crashed (error: " + e.getMessage() + ")";
            Log.e("Unity", message);
            sendToUnity(LOGIN_CALLBACK, message);
        }
    }

    //Get the channel ID.
    public String getChannelId() {
        Log.i("Unity", "OneSDK: GetChannelId");

        // Returns an empty string both when not initialized and when the function is unsupported,
        // so callers cannot tell the two cases apart from the value.
        if(initialized) {
            if(onesdk.isSupportFunction("getSdkChannel"))
                return onesdk.callStringFunction("getSdkChannel");

            Log.w("Unity", "OneSDK: 'getSdkChannel' is not supported.");
        }
        else
            Log.e("Unity", "OneSDK: Tried to get channel before the plugin has initialized.");

        return "";
    }

    //Report to the SDK that the player has leveled up.
    public void reportLevelUp() {
        Log.i("Unity", "OneSDK: ReportLevelUp");

        // Skipped entirely before init success, so the role map is not touched either; the role ID
        // comes from the stored map, as chosen in submitRoleInfo(String).
        if(initialized)
            submitRoleInfo("levelUp");
    }

    //Check if the exit method is supported.
    public boolean isExitSupported() {
        Log.i("Unity", "OneSDK: IsExitSupported");

        return onesdk.isSupportFunction("exitSDK");
    }

    //Exit the game.
    public void exit() {
        Log.i("Unity", "OneSDK: Exit");

        // Calls exitSDK without checking support, so callers can ask isExitSupported first; the
        // outcome comes back as code 91, 107 or 108.
        onesdk.callFunction("exitSDK");
    }

    //Start a payment, including the current role information if present.
    public void pay(String orderNo, String extendInfo, String productId, int money, String productName, String productDesc) {
        Log.i("Unity", "OneSDK: Pay");

        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // money is stored as an int while count is the string "1", so each call requests one unit
        // of the product.
        params.put("money", money);
        params.put("productId", productId);
        params.put("productName", productName);
        params.put("productDesc", productDesc);
        params.put("count", "1");
        params.put("productUnit", "个");
        params.put("extendInfo", extendInfo);

        // Role fields are added after the order fields; putAll would overwrite any shared key,
        // though none of the keys built in submitRoleInfo match these.
        if(currentRoleInfo != null)
            params.putAll(currentRoleInfo);

        onesdk.callFunction("pay", params);
    }

    //Callback for received messages.
    @Override
    public void onCallBack(int code, String msg) {
        Log.i("Unity", "OneSDK: Received message (code: "+code+", msg: "+msg+")");

        // Each SDK code maps to a log line. Login, logout, payment, order-sync, reimbursement,
        // exit and parameter-error codes also send a message to Unity, where failure codes carry
        // the status name as the error text and some success codes pass msg as data.
        switch (code) {
            case 1:
                Log.i("Unity", "OneSDK: INIT_SUCCESS");
                // This is the only place the flag is set, and it enables role submission and
                // channel lookup.
                initialized = true;

                if(onesdk.isSupportFunction("createFloatButton")) {
                    onesdk.callFunction("createFloatButton");
                }
                break;
            case 2:
                Log.e("Unity", "OneSDK: INIT_FAIL");
                break;
            case 11: {
                Log.i("Unity", "OneSDK: LOGIN_SUCCESS");
                // msg is parsed as JSON for its uid field; that uid replaces the role ID, or an
                // empty ID is used if parsing fails.
                submitRoleInfo(extractUserId(msg), "enterServer");
                sendToUnity(LOGIN_CALLBACK);

                // An order string saved by an earlier sync callback is queried again after every
                // successful login.
                String syncOrderNumber = sharedPrefs.getString(SYNCORDER_KEY, null);
                Log.i("Unity", "OneSDK: syncOrderNumber: " + syncOrderNumber);

                // The value is null when nothing was ever saved and empty if code 44 delivered an
                // empty msg; both cases skip the query.
                if(syncOrderNumber != null && syncOrderNumber.length() > 0) {
                    Map<String, Object> ordParams = new HashMap<>();
                    ordParams.put("orderNumber", syncOrderNumber);
                    onesdk.callStringFunction("queryOrderDetail", ordParams);
                    Log.i("Unity", "OneSDK: 'queryOrderDetail' called");
                }
                break;
            }
            case 12:
                Log.e("Unity", "OneSDK: LOGIN_FAIL");
                sendToUnity(LOGIN_CALLBACK, "LOGIN_FAIL");
                break;
            case 13:
                Log.i("Unity", "OneSDK: LOGIN_CANCEL");
                sendToUnity(LOGIN_CALLBACK, "LOGIN_CANCEL");
                break;
            case 21:
                Log.i("Unity", "OneSDK: LOGOUT_SUCCESS");
                sendToUnity(LOGOUT_CALLBACK);
                break;
            case 22:
                Log.e("Unity", "OneSDK: LOGOUT_FAIL");
                sendToUnity(LOGOUT_CALLBACK, "LOGOUT_FAIL");
                break;
            case 23:
                Log.i("Unity", "OneSDK: LOGOUT_CANCEL");
                sendToUnity(LOGOUT_CALLBACK, "LOGOUT_CANCEL");
                break;
            case 44:
                Log.i("Unity", "OneSDK: SYNCORDER_SUCCESS");
                // The order string is sent as data, then saved so the next successful login (code
                // 11) can query it; apply() writes the preference asynchronously.
                sendToUnity(SYNCORDER_CALLBACK, null, msg);
                Log.i("Unity", "OneSDK: syncOrderNumber: " + msg);

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(SYNCORDER_KEY, msg);
                editor.apply();
                Log.i("Unity", "OneSDK: syncOrderNumber saved");

                break;
            case 32:
                Log.i("Unity", "OneSDK: REPLACEMENT_SUCCESS");
                sendToUnity(REIMBURSE_CALLBACK, null, msg);
                break;
            case 107:
                Log.i("Unity", "OneSDK: EXITGAME_SUCCESS");
                break;
            case 108:
                Log.i("Unity", "OneSDK: EXITGAME_FAIL");
                break;
            case 91:
                Log.i("Unity", "OneSDK: EXIT_GAME");

                if(onesdk.isSupportFunction("dismissFloatButton"))
                    onesdk.callFunction("dismissFloatButton");

                // Reports exitServer with the stored role ID before telling Unity that the game
                // exits.
                submitRoleInfo("exitServer");

                sendToUnity(EXIT_CALLBACK);
                break;
            case 31:
                Log.i("Unity", "OneSDK: PAYMENT_SUCCESS");
                sendToUnity(PAY_CALLBACK, null, msg);
                break;
            case 33:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL");
                sendToUnity(PAY_CALLBACK, "PAYMENT_FAIL");
                break;
            case 41:
                Log.i("Unity", "OneSDK: PAYMENT_WAITING");
                break;
            case 34:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL_GET_ORDERNO");
                sendToUnity(PAY_CALLBACK, "PAYMENT_FAIL_GET_ORDERNO");
                break;
            case 35:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL_REPEAT");
                sendToUnity(PAY_CALLBACK, "PAYMENT_FAIL_REPEAT");
                break;
            case 36:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL_UNKNOWN");
                sendToUnity(PAY_CALLBACK, "PAYMENT_FAIL_UNKNOWN");
                break;
            case 42:
                Log.i("Unity", "OneSDK: PAYMENT_CANCEL");
                sendToUnity(PAY_CALLBACK, "PAYMENT_CANCEL");
                break;
            case 62:
                Log.i("Unity", "OneSDK: USERINFO_SUCCESS");
                break;
            case 63:
                Log.e("Unity", "OneSDK: USERINFO_FAIL");
                break;
            case 61:
                Log.e("Unity", "OneSDK: USERINFO_VALID");
                // Codes 61 and 81 both restart the login flow through logIn().
                logIn();
                break;
            case 71:
                Log.i("Unity", "OneSDK: PLATFORM_ENTER");
                break;
            case 72:
                Log.e("Unity", "OneSDK: PLATFORM_ENTER_FAIL");
                break;
            case 73:
                Log.i("Unity", "OneSDK: PLATFORM_BACK");
                break;
            case 81:
                Log.i("Unity", "OneSDK: ACCOUNTSWITCH_SUCCESS");
                logIn();
                break;
            case 82:
                Log.e("Unity", "OneSDK: ACCOUNTSWITCH_FAIL");
                break;
            case 83:
                Log.i("Unity", "OneSDK: ACCOUNTSWITCH_CANCEL");
                break;
            case -1:
                Log.e("Unity", "OneSDK: PARAM_ERROR");
                // Parameter errors go to the ANY method because nothing in the code identifies
                // which request failed.
                sendToUnity(ANY_CALLBACK, "PARAM_ERROR");
                break;
            case 101:
                Log.i("Unity", "OneSDK: QUERY_ORDER_STATUS_SUCCESS");
                break;
            case 102:
                Log.e("Unity", "OneSDK: QUERY_ORDER_STATUS_FAIL");
                break;
            case 103:
                Log.i("Unity", "OneSDK: QUERY_ORDER_STATUS_DEALING");
                break;
            case 104:
                Log.e("Unity", "OneSDK: QUERY_ORDER_STATUS_UNKNOWN");
                break;
            default:
                Log.e("Unity", "OneSDK: Unhandled message");
                break;
        }
    }

    //Extract the user ID from a JSON object.
    private String extractUserId(String data) {
        Log.e("Unity", "OneSDK: Trying to extract user ID (data: "+data+")");

        // new JSONObject throws on malformed text and getString throws when uid is missing, and
        // both cases fall to the catch and return an empty string; for example, {"uid":"42"} gives
        // "42".
        try {
            JSONObject obj = new JSONObject(data);
            String id = obj.getString("uid");
            Log.i("Unity", "OneSDK: User ID extracted (ID: "+id+")");
            return id;
        }
        catch(Exception e)
        {
            Log.e("Unity", "OneSDK: Extracting user ID failed (error: "+e.getMessage()+")");
        }

        return "";
    }

    //Submit role information.
    private void submitRoleInfo(String type) {
        Log.i("Unity", "OneSDK: SetRoleInfo(type: '"+type+"')");

        // The roleId already in the map is preferred, and both branches of the two-argument
        // overload always store one, so playerId is used only before any map exists. For example,
        // setPlayerId("p1") followed by a login with uid "u9" leaves "u9", so a later level-up
        // reports "u9".
        String roleId = playerId;

        if(currentRoleInfo != null && currentRoleInfo.containsKey("roleId"))
            roleId = (String)currentRoleInfo.get("roleId");

        submitRoleInfo(roleId, type);
    }

    //Submit role information.
    private void submitRoleInfo(String roleId, String type) {
        Log.i("Unity", "OneSDK: submitRoleInfo(id: '"+roleId+"', type: '"+type+"')");

        // Later calls only replace roleId and type, so name, level and server keep the defaults
        // set here.
        if(currentRoleInfo == null) {
            Log.i("Unity", "OneSDK: Created new roleInfo");

            currentRoleInfo = new HashMap<>();
            currentRoleInfo.put("roleId", roleId);
            currentRoleInfo.put("roleName", "default");
            currentRoleInfo.put("roleLevel", 0);
            currentRoleInfo.put("serverId", "0");
            currentRoleInfo.put("serverName", "None");
            // Current Unix time in seconds, cast to int; for example, 1,700,000,000,123 ms becomes
            // 1,700,000,000.
            currentRoleInfo.put("roleCTime", (int)(System.currentTimeMillis() / 1000));
            currentRoleInfo.put("type", type);
        }
        else {
            Log.i("Unity", "OneSDK: RoleInfo already exists, updating values...");

            currentRoleInfo.remove("roleId");
            currentRoleInfo.put("roleId", roleId);

            currentRoleInfo.remove("type");
            currentRoleInfo.put("type", type);
        }

        // The map is updated even when not initialized, so a later pay call still carries the
        // latest role ID and type although no submission was sent.
        if(initialized) {
            if(!onesdk.isSupportFunction("extendInfoSubmit")) {
                Log.w("Unity", "OneSDK: ExtendInfoSubmit function does not exist");
                return;
            }

            // Exceptions from the SDK are only logged, and Unity receives no message about a
            // submission failure.
            try {
                onesdk.callFunction("extendInfoSubmit", currentRoleInfo);
            } catch(Exception e) {
                Log.e("Unity", "OneSDK: extendInfoSubmit crashed (error: " + e.getMessage() + ")");
            }
        }
        else {
            Log.e("Unity", "OneSDK: Was going to call 'extendInfoSubmit', but the plugin has not been " + "initialized yet!");
        }
    }

    private void sendToUnity(String method) {
        sendToUnity(method, null, null);
    }

    private void sendToUnity(String method, String error) {
        sendToUnity(method, error, null);
    }

    //Send a response to Unity.
    private void sendToUnity(String method, String error, String data) {
        // Null error or data become empty strings, so every message has all three markers; for
        // example, sendToUnity("PAY", "PAYMENT_FAIL") sends
        // "[METHOD]PAY[ERROR]PAYMENT_FAIL[DATA]".
        if(error == null)
            error = "";

        if(data == null)
            data = "";

        // Double quotes are escaped with a backslash, so a"b becomes a\"b.
        error = error.replace("\"", "\\\"");
        data = data.replace("\"", "\\\"");

        // Delivered to the OnMessage method of the Unity GameObject named OneSDKApiCallbacks.
        UnityPlayer.UnitySendMessage("OneSDKApiCallbacks", "OnMessage", "[METHOD]" + method
                + "[ERROR]" + error + "[DATA]" + data);
    }

    /**
     * Simulates the SDK exit callback (code 91) with a null message, running the same
     * float-button, exitServer and EXIT steps.
     */
    public void testExitGame() {
        onCallBack(91, null);
    }

    /**
     * Simulates a reimbursement success (code 32), forwarding msg as data under the REIMBURSE
     * method.
     */
    public void testReplacementSuccess(String msg) {
        onCallBack(32, msg);
    }
}
