package com.welvaren.tempaccount.login.base;

/**
 * Outcome of registering the device: the did now kept with the server's key (on the main
 * thread).
 */
public interface TempAccountListener {

    void onSuccess(String did);

    void onFailed(int code, String msg);
}
