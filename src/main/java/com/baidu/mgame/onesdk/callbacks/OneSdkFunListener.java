package com.baidu.mgame.onesdk.callbacks;

/**
 * Told the code and message of a dialog the SDK showed, once its button closes it.
 */
public interface OneSdkFunListener {

  void onLoginFail(int code, String message);
}
