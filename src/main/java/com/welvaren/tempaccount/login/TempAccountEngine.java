package com.welvaren.tempaccount.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.TempConfig;
import com.welvaren.tempaccount.login.base.TempAccountListener;
import com.welvaren.tempaccount.login.base.TempLoginCallback;
import com.welvaren.tempaccount.login.base.TempLoginListener;
import com.welvaren.tempaccount.login.base.TempLoginTask;
import com.welvaren.tempaccount.login.base.TempTimeoutListener;
import com.welvaren.xutils.ErrorCodes;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The temp account of this device. The did, the key the server gave for it and a bound uid are
 * kept in SharedPreferences; register and login POST forms to TempConfig.serverUrl
 * (temp/register, temp/login) with game_key, client_id, client_key and did. Only the latest
 * request is tracked, and reset and clear cancel it.
 */
public class TempAccountEngine implements TempAccountStore {

    static final String PREFS = "temp_account";
    static final String LOCAL_KEY = "local_key";
    static final String BIND_TEMP = "bind_temp";
    /** Prefix of the entry that keeps the did of a key. */
    static final String DID_OF = "did_";

    final Context context;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TempLoginTask task;
    private boolean active;

    public TempAccountEngine(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String errorMessage(int code) {
        return ErrorCodes.getMessage(context, code);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void markRequesting() {
        active = true;
    }

    @Override
    public void reset() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clear() {
        reset();
        active = false;
    }

    /**
     * True once the app has set TempConfig.gameKey and init has set the client id.
     */
    @Override
    public boolean isInitialized() {
        return !TextUtils.isEmpty(TempConfig.gameKey) && !TextUtils.isEmpty(TempConfig.clientId);
    }

    @Override
    public void startTimeout(long timeout, final TempTimeoutListener listener) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onTimeout();
            }
        }, timeout);
    }

    /**
     * The did kept for the local key, or a new random one (kept by a successful register).
     */
    @Override
    public String generateDid() {
        String did = getDid(getLocalKey());
        if (TextUtils.isEmpty(did) || did.equalsIgnoreCase("null")) {
            return UUID.randomUUID().toString();
        }
        return did;
    }

    @Override
    public void startLogin(String did, final TempLoginListener listener) {
        loginWithDid(did, new TempLoginCallback() {
            @Override
            public void onSuccess(TempUser user) {
                listener.onSuccess(user);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    @Override
    public String getBindTemp() {
        return prefs.getString(BIND_TEMP, null);
    }

    @Override
    public String getLocalKey() {
        return prefs.getString(LOCAL_KEY, null);
    }

    @Override
    public String getDid(String key) {
        return prefs.getString(DID_OF + key, null);
    }

    /**
     * Registers a new did; the reply {"key": "..."} is kept with it, and the did goes to the
     * listener. A reply without a key fails with -99, no reply with -5.
     */
    @Override
    public void register(final TempAccountListener listener) {
        final String did = generateDid();
        send(new TempLoginTask() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                logResponse("register", responseInfo);
                String key = "";
                try {
                    key = new JSONObject((String) responseInfo.result).optString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(key)) {
                    listener.onFailed(-99, "");
                    return;
                }
                prefs.edit().putString(LOCAL_KEY, key).putString(DID_OF + key, did).apply();
                listener.onSuccess(did);
            }

            @Override
            public void onFailure(HttpException error, String webResult) {
                logResponse("register", error, webResult);
                listener.onFailed(-5, "网络错误");
            }
        }, "temp/register", did);
    }

    /**
     * Logs the did in; a bound uid in the reply is kept, so the next init finds it locally.
     */
    @Override
    public void loginWithDid(String did, final TempLoginCallback callback) {
        send(new TempLoginResponseHandler(this, new TempLoginCallback() {
            @Override
            public void onSuccess(TempUser user) {
                if (user != null && !TextUtils.isEmpty(user.getBindUid())) {
                    prefs.edit().putString(BIND_TEMP, user.getBindUid()).apply();
                }
                callback.onSuccess(user);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        }), "temp/login", did);
    }

    private void send(TempLoginTask request, String path, String did) {
        task = request;
        request.post(TempConfig.serverUrl + path,
                "game_key", TempConfig.gameKey,
                "client_id", TempConfig.clientId,
                "client_key", TempConfig.clientKey,
                "did", did);
    }
}
