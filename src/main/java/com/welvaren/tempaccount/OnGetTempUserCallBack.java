package com.welvaren.tempaccount;

/**
 * The caller's callback for TempUserService.getTempUser, called on the main thread. onFailed
 * gets a code from ResultCodeMapper.
 */
public interface OnGetTempUserCallBack {

    void onSuccess(TempUser user);

    void onFailed(int code, String msg);
}
