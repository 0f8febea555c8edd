package com.welvaren.tempaccount.login;

/**
 * Ends the pending request with the timeout failure, -2.
 */
class PostTimeoutTask implements Runnable {

    private final TempUserManager manager;

    PostTimeoutTask(TempUserManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.callBackFailed(-2, "timeout");
    }
}
