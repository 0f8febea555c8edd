/*
 * Base for SDK implementations in which every lifecycle, permission, key and addiction hook is an
 * empty default that subclasses override, and the getters return null until overridden. The only
 * shared state is the listener, which onCallBack uses to report result codes back on the UI
 * thread.
 */
package com.baidu.mgame.onesdk.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * summary: Sdk Base Class
 */

public class Pre extends Ref {

  /**
   * Set through setListener; while it is null, onCallBack drops results without posting anything.
   */
  protected OneSDKListener listener;

  /**
   * Packs the three arguments under the keys requestCode, resultCode and data and forwards them to
   * the map overload, so a subclass only needs to override that one.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Map<String, Object> map = new HashMap<>();
    map.put("requestCode", requestCode);
    map.put("resultCode", resultCode);
    map.put("data", data);
    onActivityResult(map);
  }

  public void onActivityResult(Map<String, Object> map) {
  }

  public void onConfigurationChanged(Configuration newConfig) {

  }

  public void onBackPressed() {

  }

  public void onStart() {

  }

  public void onNewIntent(Intent intent) {

  }

  public void init() {
  }

  /**
   * Hops to the UI thread through the inherited activity, so both the listener call and the log
   * run there.
   */
  public void onCallBack(final int code, final String msg) {
    if (listener != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          listener.onCallBack(code, msg);
          LogUtils.e("callBack", "code:" + code + ";msg:" + msg);
        }
      });
    }
  }

  public void setListener(OneSDKListener listener) {
    this.listener = listener;
  }

  public void onResume() {

  }

  public void onPause() {

  }

  public void onStop() {

  }

  public void onRestart() {

  }

  public void onDestroy() {

  }

  public void onWindowFocusChanged(boolean hasFocus) {
  }

  ;

  /**
   * 获取SDK 版本Code
   */
  public String getSdkVersion() {
    return null;
  }

  /**
   * 获取SDK 本身渠道
   */
  public String getSdkChannel() {
    return null;
  }

  /**
   * 获取SubSDK 渠道
   */
  public String getSubSdkChannel() {
    return null;
  }

  /**
   * 获取设备ID
   */
  public String getDeviceId() {
    return null;
  }

  /**
   * 游戏行为数据统计接口
   */
  public void gameActionStatistics(Map<String, Object> data) {
    return;
  }

  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {

  }

  /**
   * Returning false reports the event as not consumed, which leaves the default key handling in
   * place.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    return false;
  }

  public void showAddictionDialog() {}

  public void getAddictionLastTime() {}

  public void getAddictionInfo() {}

  public void loadingH5web(){};
}
