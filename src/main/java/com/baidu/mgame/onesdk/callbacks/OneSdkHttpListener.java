package com.baidu.mgame.onesdk.callbacks;

/**
 * Result of a request to the SDK server, delivered on the main thread.
 */
public interface OneSdkHttpListener {

  void onResponse(int resultCode, String response);

  void onError(int errorCode, String errorMessage);
}
