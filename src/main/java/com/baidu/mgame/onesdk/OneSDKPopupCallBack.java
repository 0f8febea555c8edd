package com.baidu.mgame.onesdk;

/**
 * Called once the init popups are done, or skipped.
 */
public interface OneSDKPopupCallBack {

    void initPopupCallBack();
}
