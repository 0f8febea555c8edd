package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.common.TempLogger;
import com.welvaren.tempaccount.login.base.TempTimeoutListener;

/**
 * A running-out timeout ends the request the way cancel does.
 */
class TimeoutListenerImpl implements TempTimeoutListener {

    private final TempUserManager manager;

    TimeoutListenerImpl(TempUserManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTimeout() {
        TempLogger.debug("event => timeout");
        manager.cancel();
    }
}
