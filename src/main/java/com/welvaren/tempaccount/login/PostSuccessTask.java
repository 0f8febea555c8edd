package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.common.TempLogger;

/**
 * Delivers a user on the manager's thread. Like a failure, it is dropped while the store is
 * inactive, and the store is cleared before the caller hears about it.
 */
class PostSuccessTask implements Runnable {

    private final TempUserManager manager;
    private final TempUser user;

    PostSuccessTask(TempUserManager manager, TempUser user) {
        this.manager = manager;
        this.user = user;
    }

    @Override
    public void run() {
        if (!manager.store.isActive()) {
            return;
        }
        manager.store.clear();
        if (manager.callBack != null) {
            TempLogger.debug("event => callBack onSuccess");
            manager.callBack.onSuccess(user);
        }
    }
}
