/*
 * Adapts the store's login listener to the manager, passing a user to postSuccess and a code with
 * its message to callBackFailed unchanged.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.base.TempLoginListener;

/**
 * Hands the outcome of getTempUser's login to the manager.
 */
class LoginListenerImpl implements TempLoginListener {

    private final TempUserManager manager;

    LoginListenerImpl(TempUserManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(TempUser user) {
        manager.postSuccess(user);
    }

    @Override
    public void onFailed(int code, String msg) {
        manager.callBackFailed(code, msg);
    }
}
