/*
 * Enforces anti-addiction rules for single-player games, online or offline. It tracks daily play
 * time in shared preferences, checks the restricted night window, and shows blocking dialogs or
 * the H5 page. initData must run first, since it creates the preference helper, captures network
 * availability and scopes the time key. startCertSingle picks the first action from verification
 * status, network and limits; startAntiAddiction then runs the AddictionHandler heartbeat, and
 * onSingleGameHeart is the per-cycle step that adds a cycle to the day's total and re-checks both
 * limits.
 */
package com.baidu.mgame.onesdk.certification;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.net.NConstants;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.SharedPreferencesHelperUtil;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;
import com.baidu.mgame.onesdklib.R;

import java.util.Calendar;
import java.util.Map;

public class CertSingleManager {

  /**
   * Only read when NConstants.DEBUG is on; with test_hour set, a window of test_range minutes
   * starting at test_hour:test_minute replaces the normal restricted hours.
   */
  public static int test_hour = -1; //测试时间，如果设置了-1，则不生效。
  public static int test_minute = 0;
  public static int test_range = 30;
  private SharedPreferencesHelperUtil mSPUtils;
  private boolean isNeedOpen = false;

  /**
   * Daily allowance in seconds, where 5220 is 87 minutes; it is static, so every instance shares
   * the value last passed to startCertSingle.
   */
  public static int mLimitTime = 5220;
  /**
   * As used below, -1 means not verified, 1 means adult, and any other value is treated as a
   * minor.
   */
  private int hasAdult;
  private PromptCertDialog timeDialog;
  private PromptCertDialog promptDialog;

  /**
   * Captured once in initData and never refreshed, so a later connection change does not alter
   * which branch runs.
   */
  private boolean isNetAvailable;

  /**
   * The date key is shared across packages, while the time key gets the package and device id
   * appended in initData.
   */
  private String SP_SINGLE_DATE = "sp_single_date";
  private String SP_SINGLE_TIME = "sp_single_time";

  private Context mContext;
  private Map<String, String> mWebParams;

  /**
   * Shared by the four offline limit dialogs; its confirm button dismisses the dialog and exits
   * the process, so a limit reached offline ends the game. The listener reads timeDialog at click
   * time, after show has returned and the field is set.
   */
  private PromptCertDialog.BindView limitDialogBinder = new PromptCertDialog.BindView() {
    @Override
    public void onBind(PromptCertDialog dialog, View bindView) {
      View tvConfirm = bindView.findViewById(R.id.tv_confirm);
      tvConfirm.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          timeDialog.doDismiss();
          System.exit(0);
        }
      });
    }
  };
  private AddictionHandler mHandler;

  public CertSingleManager(Context context) {
    mContext = context;
  }

  public void initData(String pkg) {
    mSPUtils = SharedPreferencesHelperUtil.getInstance(mContext);
    isNetAvailable = UtilTool.isNetworkAvailable(mContext);
    // Appends to the current key, giving the form sp_single_time_<pkg>_<deviceId>, so stored play
    // time is kept per package and device.
    SP_SINGLE_TIME = SP_SINGLE_TIME + "_" + pkg + "_" + UtilTool.getDeviceId(mContext);
  }

  public void startCertSingle(int limitTime, int hasAdult) {
    LogUtils.i("in startCertSingle");
    // Passing -1 keeps the previous allowance, which is 5220 by default.
    if (limitTime != -1) {
      mLimitTime = limitTime;
    }
    // Both checks run before hasAdult is stored, and isTimeLimit also resets the stored total to 0
    // when the saved date is not today.
    boolean isPeriodLimit = isRestrictedPeriod();
    boolean isTimeLimit = isTimeLimit();
    this.hasAdult = hasAdult;
    if (hasAdult == -1) { //未实名，只展示是否实名验证的弹框
      LogUtils.i("未实名");
      showNoCertPromptDialog();
    } else {
      // Online, the H5 page is shown to any verified user regardless of age; only offline does an
      // adult (1) skip all limits.
      if (isNetAvailable && isPeriodLimit) { //联网，且在受限时间段
        LogUtils.i("受限时段");
        showWebDialogPeriodLimit();
      } else if (isNetAvailable && isTimeLimit) { //联网，且超过限制时长
        LogUtils.i("受限时长");
        showWebDialogTimeLimit();
      } else if (isNetAvailable) { //联网，开启防沉迷
        LogUtils.i("开启时长");
        startAntiAddiction();
      } else {   //断网
        if (hasAdult == 1) { //成年用户，完全无限制
          LogUtils.i("成年用户，无限制");
        } else { //未成年
          LogUtils.i("未成年");
          if (isPeriodLimit) {  //受限时段
            showPeriodLimitDialogChild();
          } else if (isTimeLimit) { //限制时长
            showTimeLimitDialogChild();
          } else {  //没超时长，倒计时有效
            startAntiAddiction();
          }
        }
      }
    }
  }

  /**
   * Runs once per heartbeat cycle. saveTimeToSP adds a cycle's worth of seconds before the checks,
   * so the limit test includes the time just played. For example, 5040 stored plus a 180 cycle
   * gives 5220, which reaches the default limit and shows the time dialog.
   */
  public void onSingleGameHeart() {
    LogUtils.i("in onSingleGameHeart");
    boolean isTimelimit = saveTimeToSP();
    boolean isPeriodLimit = isRestrictedPeriod();
    if (isNetAvailable) {  //联网
      if (isPeriodLimit) {  //弹窗 - 联网 - 受限时段
        LogUtils.i("受限时段");
        showWebDialogPeriodLimit();
      } else if (isTimelimit) { //弹窗 - 联网 - 超过限制时长
        LogUtils.i("受限时长");
        showWebDialogTimeLimit();
      }
    } else {
      // Offline, an unverified user gets the general dialogs, an adult gets none, and a minor gets
      // the child versions.
      if (hasAdult == -1) { //断网 - 未实名
        LogUtils.i("未实名");
        if (isPeriodLimit) {
          showPeriodLimitDialog();
        } else if (isTimelimit) {
          showTimeLimitDialog();
        }
      } else if (hasAdult != 1) { //断网 - 单机 - 未成年
        LogUtils.i("未成年");
        if (isPeriodLimit) {
          showPeriodLimitDialogChild();
        } else if (isTimelimit) {
          showTimeLimitDialogChild();
        }
      }
    }
  }

  //弹窗 - 【断网】未实名 - 受限时段
  public void showPeriodLimitDialog() {
    stopAntiAddiction();
    timeDialog = PromptCertDialog.show(mContext, R.layout.period_limit_dialog, limitDialogBinder);
  }

  //弹窗 - 【断网】未实名 - 超过限制
  public void showTimeLimitDialog() {
    stopAntiAddiction();
    timeDialog = PromptCertDialog.show(mContext, R.layout.time_limit_dialog, limitDialogBinder);
  }

  //弹窗 - 【断网】未成年 - 受限时段
  public void showPeriodLimitDialogChild() {
    stopAntiAddiction();
    timeDialog = PromptCertDialog.show(mContext, R.layout.child_period_limit_dialog, limitDialogBinder);
  }

  //弹窗 - 【断网】未成年 - 超过限制
  public void showTimeLimitDialogChild() {
    stopAntiAddiction();
    timeDialog = PromptCertDialog.show(mContext, R.layout.child_time_limit_dialog, limitDialogBinder);
  }

  //弹窗 -  未做实名验证
  public void showNoCertPromptDialog() {
    // Confirming starts the countdown without verification, while closing the dialog exits the
    // process.
    promptDialog = PromptCertDialog.show(mContext, R.layout.prompt_dialog, new PromptCertDialog.BindView() {
      @Override
      public void onBind(PromptCertDialog dialog, View bindView) {
        //防沉迷弹窗 确认按钮
        View tvConfirm = bindView.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startAntiAddiction();
            promptDialog.doDismiss();
          }
        });
        //防沉迷弹窗 关闭按钮
        View imgClose = bindView.findViewById(R.id.img_close);
        imgClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            promptDialog.doDismiss();
            System.exit(0);
          }
        });
      }
    });
  }

  public void setWebDialogParams(Map<String, String> webParams) {
    mWebParams = webParams;
  }

  //弹窗 - 【联网】防沉迷H5页面
  private void showWebDialog(String type, String isCountDown) {

    // setWebDialogParams must have been called first, because mWebParams is read without a null
    // check, and the context must be an Activity for the cast below.
    String appId = mWebParams.get("appId");
    String channel = mWebParams.get("channel");
    String subChannel = mWebParams.get("subchannel");
    String sdkVersion = mWebParams.get("sdkver");
    String lastTime = "";
    String defaultWeb = "";

    ViewUtils.showVerWebViewDialog((Activity) mContext,
        NConstants.certificationWebH5Url,
        "",
        appId,
        UtilTool.getDeviceId(mContext),
        channel,
        subChannel,
        sdkVersion,
        type,
        lastTime,
        isCountDown,
        defaultWeb);
  }

  //弹窗 - 【联网】受限时段
  public void showWebDialogPeriodLimit() {
    stopAntiAddiction();
    // Both web limits send the type timelimit; only the countdown argument differs, interval here
    // versus empty for the duration limit.
    showWebDialog("timelimit", "interval");
  }

  //弹窗 - 【联网】受限制时长
  public void showWebDialogTimeLimit() {
    stopAntiAddiction();
    showWebDialog("timelimit", "");
  }

  /**
   * 设置开启标志
   */
  public void setOpenTag(boolean needOpen) {
    isNeedOpen = needOpen;
  }

  public boolean getOpenTag() {
    return isNeedOpen;
  }

  /**
   * 设置首次心跳延迟(秒)
   */
  public void setDelayTime(int time) {
    AddictionHandler.setDelayTime(time);
  }

  /**
   * 设置心跳间隔(秒)
   */
  public void setCycleTime(int time) {
    AddictionHandler.setCycleTime(time);
  }

  //开启防沉迷倒计时
  public void startAntiAddiction() {
    // The first heartbeat fires after the delay time and then repeats every cycle time, both
    // counted in seconds.
    mHandler = AddictionHandler.getInstance(Looper.getMainLooper());
    mHandler.stopHandler();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        //此处为单机游戏心跳触发事件
        mHandler.getHttp();
      }
    };
    // The pending runnable was taken off above, so a second start replaces the running countdown
    // and each cycle is counted once.
    mHandler.postDelayed(runnable, AddictionHandler.getDelayTime(), MessageEvent.START_SINGLE_GAME);
  }

  //停止防沉迷倒计时
  public void stopAntiAddiction() {
    // mHandler stays null until startAntiAddiction has run, so a dialog shown before that has
    // nothing to stop.
    if (mHandler != null) {
      mHandler.stopHandler();
    }
  }

  public boolean saveTimeToSP() {
    Calendar cal = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence the +1, and the parts are joined as year_month_day
    // without zero padding.
    String nowDate =
        cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + (cal.get(Calendar.DATE));
    String lastDate = mSPUtils.getStringValue(SP_SINGLE_DATE, "");
    if (!TextUtils.isEmpty(lastDate) && lastDate.equals(nowDate)) {
      //与上次日期一致，累加已玩时长
      int playedTime = mSPUtils.getIntValue(SP_SINGLE_TIME, 0) + AddictionHandler.getCycleTime();
      mSPUtils.putIntValue(SP_SINGLE_TIME, playedTime);
      if (playedTime >= mLimitTime) {
        return true;
      } else {
        LogUtils.i("总时长：" + mLimitTime + "秒,已玩：" + playedTime + "秒");
        return false;
      }
    } else {
      // A new day, or no saved date, starts the total at one cycle rather than zero, so the cycle
      // that just elapsed is counted.
      mSPUtils.putStringValue(SP_SINGLE_DATE, nowDate);
      mSPUtils.putIntValue(SP_SINGLE_TIME, AddictionHandler.getCycleTime());
      return false;
    }
  }

  /**
   * 判断日期与玩的时间是否已超时
   */
  public boolean isTimeLimit() {
    Calendar cal = Calendar.getInstance();
    String nowDate =
        cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + (cal.get(Calendar.DATE));
    String lastDate = mSPUtils.getStringValue(SP_SINGLE_DATE, "");
    // When the date matches this only reads; otherwise today's date is saved and the total reset
    // to 0, so the first check of a day never reports a limit.
    if (!TextUtils.isEmpty(lastDate) && lastDate.equals(nowDate)) {
      //如果日期一样
      return mSPUtils.getIntValue(SP_SINGLE_TIME, 0) >= mLimitTime;
    } else {
      mSPUtils.putStringValue(SP_SINGLE_DATE, nowDate);
      mSPUtils.putIntValue(SP_SINGLE_TIME, 0);
      return false;
    }
  }

  /**
   * 判断是否为受限时间段
   */
  public boolean isRestrictedPeriod() {
    Calendar cal = Calendar.getInstance();
    int now_hour = cal.get(Calendar.HOUR_OF_DAY);
    int now_minute = cal.get(Calendar.MINUTE);
    if (NConstants.DEBUG) {
      if (test_hour != -1) {
        // Times are compared as minutes since midnight: test_hour 14, test_minute 0 and test_range
        // 30 give 840 up to 870, so 14:00 through 14:29 count as restricted.
        int now_total_minute = now_hour * 60 + now_minute;
        int before_total_minute = test_hour * 60 + test_minute;
        int after_total_minute = test_hour * 60 + test_minute + test_range;
        if (now_total_minute < after_total_minute && now_total_minute >= before_total_minute) {
          return true;
        } else {
          return false;
        }
      }
    }
    // Outside debug testing, 22:00 through 07:59 is restricted: hour 22 and hour 7 return true,
    // hour 8 returns false.
    if (now_hour < 8 || now_hour >= 22) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Overwrites the day's total directly, without touching the saved date.
   */
  public void saveSPTime(int time) {
    mSPUtils.putIntValue(SP_SINGLE_TIME, time);
  }
}
