package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.base.TempAccountListener;
import com.welvaren.tempaccount.login.base.TempLoginCallback;
import com.welvaren.tempaccount.login.base.TempLoginListener;
import com.welvaren.tempaccount.login.base.TempTimeoutListener;

/**
 * What TempUserManager needs from the device's temp account: the locally kept did, key and
 * bound uid, the calls to the temp-account server, and the state of the one pending request.
 */
public interface TempAccountStore {

    /** True from markRequesting until clear. */
    boolean isActive();

    void markRequesting();

    /** Stops the earlier request's HTTP call and timeout. */
    void reset();

    /** Stops the request as reset does and makes the store inactive. */
    void clear();

    boolean isInitialized();

    void startTimeout(long timeout, TempTimeoutListener listener);

    String generateDid();

    void startLogin(String did, TempLoginListener listener);

    String getBindTemp();

    String getLocalKey();

    String getDid(String key);

    void register(TempAccountListener listener);

    void loginWithDid(String did, TempLoginCallback callback);
}
