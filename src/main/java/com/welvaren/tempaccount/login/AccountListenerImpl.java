package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.base.TempAccountListener;

/**
 * After a register, logs the new did in; a failed register goes to the manager.
 */
class AccountListenerImpl implements TempAccountListener {

    private final TempUserManager manager;

    AccountListenerImpl(TempUserManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String did) {
        manager.store.loginWithDid(did, manager.tempLoginCallback);
    }

    @Override
    public void onFailed(int code, String msg) {
        manager.callBackFailed(code, msg);
    }
}
