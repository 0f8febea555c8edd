package com.welvaren.tempaccount.login.base;

import com.welvaren.tempaccount.TempUser;

/**
 * Outcome of the login that TempAccountStore.startLogin makes for getTempUser (on the main
 * thread).
 */
public interface TempLoginListener {

    void onSuccess(TempUser user);

    void onFailed(int code, String msg);
}
