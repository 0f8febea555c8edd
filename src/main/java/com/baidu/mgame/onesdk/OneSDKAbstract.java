package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.util.Log;

import com.baidu.mgame.onesdk.base.Pre;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.manager.PreventAddictionManager;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.notice.PopupUtil;
import com.baidu.mgame.onesdk.utils.ConfigUtils;
import com.baidu.mgame.onesdk.utils.HeartUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.FormPost;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.task.BackgroundTask;
import com.welvaren.xutils.task.Priority;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:OneSDKAbstract
 * Description: what every channel SDK shares: init with the game's params, calls by function
 * name, the SDK server's requests and the anti-addiction manager started after login.
 */
public abstract class OneSDKAbstract extends Pre {

    protected Map<String, Object> data;

    private String sessionUid = "";
    private String sessionToken = "";

    private PreventAddictionManager preventAddictionManager;

    /**
     * Keeps the activity and the game's params, applies onesdk_config.json from the app's files
     * folder, then runs init().
     */
    public void init(Activity activity, Map<String, Object> params) {
        this.activity = activity;
        this.data = params;
        ConfigUtils.initConfigFromLocalFile(activity);
        init();
    }

    public boolean isSupportFunction(String name) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the public method of that name whose parameters take args.
     */
    public Object callFunction(String name, Object... args) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(this, args);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException("no function " + name);
    }

    public String callStringFunction(String name, Object... args) {
        Object result = callFunction(name, args);
        return result == null ? null : result.toString();
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public void onLifeCallBack(int code, Map<String, Object> map) {
        LogUtils.d("onLifeCallBack", "code:" + code + ";map:" + map);
    }

    /**
     * Shows the popups the server configures for init, then calls back; straight to the callback
     * when the server can't be reached.
     */
    public void initPopConfig(final OneSDKPopupCallBack callBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameKey", Config.gamekey);
        params.put("channel", getSdkChannel());
        getVerifiedDataFromServer(params, NConstants.POPUP_CONFIG, new OneSdkHttpListener() {
            @Override
            public void onResponse(int resultCode, String response) {
                PopupUtil.showPopup(callBack, activity, response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callBack.initPopupCallBack();
            }
        });
    }

    /**
     * Opens the SDK's info and debug logs when the server says so for this game.
     */
    public void isOpenLogCos(String gameKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameKey", gameKey);
        getVerifiedDataFromServer(params, NConstants.LOG_COS, new Checked(null) {
            @Override
            void onData(JSONObject reply) {
                LogUtils.isOpenLog = reply.optInt("is_open") == 1;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("isOpenLogCos code is " + errorCode);
            }
        });
    }

    /**
     * Asks the server to verify the login (uid and token in params); the reply goes to onResponse
     * when its errno is 0, to onError with its errno and body otherwise.
     */
    public void sessionVerification(Map<String, String> params, final OneSdkHttpListener listener) {
        sessionUid = params.get("uid");
        sessionToken = params.get("token");
        getVerifiedDataFromServer(params, NConstants.SESSION_VERIFY, new Checked(listener) {
            @Override
            void onData(JSONObject reply) {
                listener.onResponse(0, reply.toString());
            }
        });
    }

    /**
     * Registers the order with the server; its order number goes out as code 44 and then to
     * onResponse. Errors the anti-addiction manager rules on (all but 1055) go to it once it runs.
     */
    public void syncOrderNoNetWork(Map<String, Object> params, final OneSdkHttpListener listener) {
        getVerifiedDataFromServer(params, NConstants.SYNC_ORDER, new Checked(listener) {
            @Override
            void onData(JSONObject reply) {
                String orderNumber = reply.optString("orderNumber");
                onCallBack(44, orderNumber);
                listener.onResponse(0, orderNumber);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (preventAddictionManager != null && errorCode != 1055) {
                    preventAddictionManager.syncOrderOnError(errorCode, errorMessage);
                } else {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Asks the state of params' "orderNumber": status 1 gives code 101 (paid), 2 gives 102
     * (failed), 3 gives 103 (dealing), anything else or no answer 104.
     */
    public void queryOrderDetail(Map<String, Object> params) {
        Map<String, Object> query = new HashMap<String, Object>(params);
        query.put("gameKey", Config.gamekey);
        getVerifiedDataFromServer(query, NConstants.QUERY_ORDER, new Checked(null) {
            @Override
            void onData(JSONObject reply) {
                int status = reply.optInt("status");
                onCallBack(status >= 1 && status <= 3 ? 100 + status : 104, reply.toString());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                onCallBack(104, errorCode + "&" + errorMessage);
            }
        });
    }

    /**
     * Sends the role info (roleId, type, ...) with the game key and the logged-in uid.
     */
    public void extendInfoSubmit(Map<String, Object> roleInfo) {
        Map<String, Object> params = new HashMap<String, Object>(roleInfo);
        params.put("gameKey", Config.gamekey);
        params.put("uid", sessionUid);
        getVerifiedDataFromServer(params, NConstants.EXTEND_INFO, new Checked(null) {
            @Override
            void onData(JSONObject reply) {
                LogUtils.i("extendInfoSubmit ok");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("extendInfoSubmit code is " + errorCode + " errorMessage=" + errorMessage);
            }
        });
    }

    public void saveHistory(String type, String orderNo, String money, String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("orderNo", orderNo);
        params.put("money", money);
        params.put("uid", uid);
        params.put("gameKey", Config.gamekey);
        getVerifiedDataFromServer(params, NConstants.SAVE_HISTORY, new Checked(null) {
            @Override
            void onData(JSONObject reply) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.e("saveHistory code is " + errorCode + " errorMessage=" + errorMessage);
            }
        });
    }

    /**
     * Starts anti-addiction for the logged-in uid, creating the manager on the first login.
     */
    public void loadingH5webAfterLogin(String uid) {
        if (preventAddictionManager == null) {
            preventAddictionManager = new PreventAddictionManager() {
                @Override
                public String getSdkVersion() {
                    return OneSDKAbstract.this.getSdkVersion();
                }

                @Override
                public String getSdkChannel() {
                    return OneSDKAbstract.this.getSdkChannel();
                }

                @Override
                public String getSubSdkChannel() {
                    return OneSDKAbstract.this.getSubSdkChannel();
                }
            };
            preventAddictionManager.activity = activity;
            preventAddictionManager.data = data;
            preventAddictionManager.setListener(listener);
            preventAddictionManager.preventAddictionData();
        }
        preventAddictionManager.setSPUid(uid);
        preventAddictionManager.setToken(sessionToken);
        preventAddictionManager.certificationStateServers((String) data.get("appKey"));
    }

    /**
     * The running anti-addiction manager, null before the first login; a game sets its
     * GameAddictionListener here.
     */
    public PreventAddictionManager getPreventAddictionManager() {
        return preventAddictionManager;
    }

    @Override
    public void onDestroy() {
        if (preventAddictionManager != null) {
            preventAddictionManager.unRegisterTimeBc();
            preventAddictionManager.onDestroy();
            preventAddictionManager = null;
            HeartUtils.getInstance().stopHeart();
        }
    }

    /**
     * Posts params to url off the main thread; the reply body goes to onResponse, and onError gets
     * 1001 when no 2xx reply comes. Both run on the main thread.
     */
    public void getVerifiedDataFromServer(final Map<String, ?> params, final String url,
                                          final OneSdkHttpListener listener) {
        new BackgroundTask() {
            @Override
            protected Object doInBackground(Object... args) {
                return FormPost.send(url, params, 10000);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof HttpException) {
                    String error = ((HttpException) result).getMessage();
                    Log.e("onesdk", url + " failed: " + error);
                    listener.onError(1001, error);
                } else {
                    listener.onResponse(0, (String) ((ResponseInfo) result).result);
                }
            }
        }.executeOnExecutor(BackgroundTask.executor, Priority.DEFAULT);
    }

    /**
     * Splits a server reply by its errno: 0 goes to onData, anything else (or a body that is not
     * JSON, as -1) to onError with the body.
     */
    private abstract static class Checked implements OneSdkHttpListener {
        private final OneSdkHttpListener listener;

        Checked(OneSdkHttpListener listener) {
            this.listener = listener;
        }

        abstract void onData(JSONObject reply);

        @Override
        public void onResponse(int resultCode, String response) {
            JSONObject reply;
            try {
                reply = new JSONObject(response);
            } catch (JSONException e) {
                onError(-1, response);
                return;
            }
            int errno = reply.optInt("errno");
            if (errno == 0) {
                onData(reply);
            } else {
                onError(errno, response);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            listener.onError(errorCode, errorMessage);
        }
    }
}
