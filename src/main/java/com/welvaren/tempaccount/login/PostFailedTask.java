/*
 * Holds a code and message taken at construction, so a failure can be queued as a Runnable and
 * handed to callBackFailed later.
 */
package com.welvaren.tempaccount.login;

/**
 * Delivers a failure on the manager's thread.
 */
class PostFailedTask implements Runnable {

    private final TempUserManager manager;
    private final int code;
    private final String msg;

    PostFailedTask(TempUserManager manager, int code, String msg) {
        this.manager = manager;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        manager.callBackFailed(code, msg);
    }
}
