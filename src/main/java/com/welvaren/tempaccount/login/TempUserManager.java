/*
 * Drives a request for a temporary user and delivers the result to an OnGetTempUserCallBack.
 * getTempUser throttles repeated calls, resets the store, starts a timeout, and then starts a
 * login with a freshly generated did. init picks one of three paths: a stored bound value, a login
 * with a locally stored did, or a new registration. Results and timeouts are posted through one
 * Handler, so callbacks run on the thread that built this manager. Failures reach the callback
 * only while the store reports it is active, and the store is cleared first.
 */
package com.welvaren.tempaccount.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.ResultCodeMapper;
import com.welvaren.tempaccount.common.TempConfig;
import com.welvaren.tempaccount.common.TempLogger;
import com.welvaren.tempaccount.login.base.TempAccountListener;
import com.welvaren.tempaccount.login.base.TempLoginCallback;
import com.welvaren.tempaccount.login.base.TempLoginListener;
import com.welvaren.tempaccount.login.base.TempTimeoutListener;

public class TempUserManager implements TempUserService {
    final TempAccountStore store;

    private TempTimeoutListener timeoutListener = new TimeoutListenerImpl(this);

    /**
     * The no-argument Handler binds to the Looper of the constructing thread. That thread must
     * have a Looper, and every posted task runs there.
     */
    private final Handler handler = new Handler();

    private final TempLoginListener tempLoginListener = new LoginListenerImpl(this);

    private final TempAccountListener tempAccountListener = new AccountListenerImpl(this);

    final TempLoginCallback tempLoginCallback = new LoginCallbackImpl(this);

    /**
     * Replaced on every getTempUser call, including throttled ones.
     */
    OnGetTempUserCallBack callBack;

    private String localDid;

    /**
     * Starts at zero so the first getTempUser call always passes the throttle.
     */
    private long lastRequestTime;

    public TempUserManager(Context context) {
        store = new TempAccountEngine(context);
        lastRequestTime = 0;
    }

    private void postFailed(final int code, final String msg) {
        handler.post(new PostFailedTask(this, code, msg));
    }

    final void postSuccess(final TempUser user) {
        handler.post(new PostSuccessTask(this, user));
    }

    final void callBackFailed(int code, String msg) {
        // The code is mapped before the activity check, and only the mapped value reaches the
        // callback.
        int resultCode = ResultCodeMapper.map(code);
        // A failure arriving while the store is inactive is dropped without a callback and without
        // clearing the store.
        if (!store.isActive()) {
            return;
        }
        TempLogger.debug("callBackFailed : code = " + code + ", msg = " + msg + ", resultCode = " + resultCode);
        store.clear();
        if (callBack != null) {
            TempLogger.debug("event => callBack onFailed");
            callBack.onFailed(resultCode, msg);
        }
    }

    private void postTimeout() {
        handler.post(new PostTimeoutTask(this));
    }

    @Override
    public void cancel() {
        // Cancelling is delivered as a posted timeout rather than a separate event.
        postTimeout();
    }

    @Override
    public void getTempUser(long timeout, OnGetTempUserCallBack callBack) {
        TempLogger.debug("event => getTempUid, timeout = " + timeout);
        // The callback is stored before the throttle check, so a throttled call still redirects
        // results of the request already in flight.
        this.callBack = callBack;
        long current = System.currentTimeMillis();
        // For example, a call 500 ms after the previous accepted one returns here with no
        // callback, and lastRequestTime keeps its old value.
        if (current - lastRequestTime < 1000) {
            TempLogger.debug("it is too busy " + (current - lastRequestTime));
            return;
        } else {
            lastRequestTime = current;
        }
        // The store is reset and marked as requesting before the init check, so the -1 failure is
        // reported against a fresh request state.
        store.reset();
        store.markRequesting();

        if (!store.isInitialized()) {
            TempLogger.debug("没有进行有效初始化，请调用TempUserManager.init()方法传入gameKey");
            postFailed(-1, "should call init first");
            return;
        }

        // The timeout is armed before the login starts, so a login that never answers still ends
        // in a timeout.
        store.startTimeout(timeout, timeoutListener);
        String did = store.generateDid();
        store.startLogin(did, tempLoginListener);
    }

    /**
     * 初始化并启动
     */
    protected void init(String clientId, String clientKey) {
        TempLogger.info("gameKey = " + TempConfig.gameKey + ", " +
                "clientId = " + clientId + ", " +
                "clientKey = ***");
        TempConfig.clientId = clientId;
        TempConfig.clientKey = clientKey;
        // A stored bound value wins and is reported as success without any network call.
        String tempUid = store.getBindTemp();
        if (!TextUtils.isEmpty(tempUid)) {
            TempLogger.debug("find bindTemp from local");
            postSuccess(new TempUser("", "", tempUid));
            return;
        }
        String localKey = store.getLocalKey();
        TempLogger.info("localKey = " + localKey);
        if (!TextUtils.isEmpty(localKey)) {
            localDid = store.getDid(localKey);
            TempLogger.info("localDid = " + localDid);
            // A null did yields success with a null user. An empty did or the literal text "null"
            // registers afresh, and any other did logs in with it.
            if (localDid == null) {
                postSuccess(null);
                return;
            }
            if (localDid.length() == 0 || localDid.equalsIgnoreCase("null")) {
                store.register(tempAccountListener);
                return;
            }
            store.loginWithDid(localDid, tempLoginCallback);
            return;
        }
        store.register(tempAccountListener);
    }

    @Override
    public void release() {
        TempLogger.debug("event => release is call");
        // Passing null removes every pending posted task, so no result, failure or timeout
        // callback runs after release.
        handler.removeCallbacksAndMessages(null);
        store.clear();
    }
}
