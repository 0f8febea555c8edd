package com.welvaren.tempaccount.login.base;

/**
 * Called on the main thread when a request's timeout runs out before it ended.
 */
public interface TempTimeoutListener {

    void onTimeout();
}
