package com.welvaren.tempaccount.login.base;

import com.welvaren.tempaccount.TempUser;

/**
 * Outcome of one temp login, as TempLoginResponseHandler reports it (on the main thread).
 */
public interface TempLoginCallback {

    void onSuccess(TempUser user);

    void onError(int code, String msg);
}
