/*
 * Lazily created singleton that posts a HEART_RUNNING MessageEvent on the default EventBus every
 * mCycleTime seconds while the app is visible. startAntiAddiction replaces any running loop and
 * fires the first tick after one millisecond; each tick reschedules itself, and stopHeart removes
 * the pending tick.
 */
package com.baidu.mgame.onesdk.utils;

import android.os.Handler;

import com.baidu.mgame.onesdk.application.MyLifecycleHandler;
import com.baidu.mgame.onesdk.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class HeartUtils {
    private static final int DELAYTIME = 1;
    private Handler mHandler;
    private Runnable mRunnable;
    private static int mCycleTime = 180;
    private static HeartUtils instance;

    public static HeartUtils getInstance() {
        if (instance == null) {
            instance = new HeartUtils();
        }
        return instance;
    }

    private HeartUtils() {

    }

    public static void setCycleTime(int cycleTime) {
        mCycleTime = cycleTime;
    }

    public void startAntiAddiction() {
        if (null != mRunnable) {
            stopHeart();
        }
        // Binds to the calling thread's looper, so start must run on a thread that has one.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                getHttp();
            }
        };
        mHandler.postDelayed(mRunnable, DELAYTIME);
    }

    public void getHttp() {
        // Rescheduled before the visibility check, so backgrounded ticks skip the post but keep
        // the loop alive; with the default 180 the next tick is 180000 ms away.
        mHandler.postDelayed(mRunnable, mCycleTime * 1000);
        if (!MyLifecycleHandler.isApplicationVisible()) {
            LogUtils.e("不上传");
            return;
        } else {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setType(MessageEvent.HEART_RUNNING);
            LogUtils.e("上传");
            EventBus.getDefault().post(messageEvent);
        }
    }

    public void stopHeart() {
        if(mRunnable!=null&&mHandler!=null){
            mHandler.removeCallbacks(mRunnable);
        }
    }

}
