package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.base.TempLoginCallback;

/**
 * Hands the outcome of init's login with a did to the manager.
 */
class LoginCallbackImpl implements TempLoginCallback {

    private final TempUserManager manager;

    LoginCallbackImpl(TempUserManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(TempUser user) {
        manager.postSuccess(user);
    }

    @Override
    public void onError(int code, String msg) {
        manager.callBackFailed(code, msg);
    }
}
