/*
 * Callback for addiction status; the status map uses the key constants declared here.
 */
package com.baidu.mgame.onesdk.callbacks;

import java.util.Map;

public interface GameAddictionListener {

  String STATUS = "status";

  String LAST_TIME = "lastTime";

  String IS_SHOW_COUNTDOWN = "isShowCountdown";

  String IS_FORCE = "isForce";

  void onAddictionCallBack(int code, Map<String, Object> status);

}
