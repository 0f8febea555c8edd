/*
 * Single shared Handler that drives the anti-addiction heartbeat. postDelayed stores the runnable
 * and event type in static fields and schedules the first run, and each run that calls getHttp
 * schedules the next one a cycle later. Heartbeats become EventBus MessageEvents only while the
 * app is visible. stopHandler removes whichever runnable is currently stored.
 */
package com.baidu.mgame.onesdk.certification;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.application.MyLifecycleHandler;
import com.baidu.mgame.onesdk.model.MessageEvent;
import com.baidu.mgame.onesdk.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class AddictionHandler extends Handler {
    private static final Object mLock = new Object();
    private static volatile AddictionHandler mHandler = null;
    private static int mCycleTime = 180; // 单位：秒
    private static int mDelayTime = 180;
    private static Runnable mRunnable;
    private static String mTypeCode;

    private AddictionHandler() {
        super();
    }

    private AddictionHandler(Looper looper) {
        super(looper);
    }

    /**
     * The looper matters only on the first call; later calls return the existing instance whatever
     * looper is passed.
     */
    public static AddictionHandler getInstance(Looper looper) {
        if (mHandler == null) {
            synchronized (mLock) {
                if (mHandler == null) {
                    mHandler = new AddictionHandler(looper);
                }
            }
        }
        return mHandler;
    }

    /**
     * The delay here is in seconds, unlike the inherited overload: 180 becomes 180000 ms.
     */
    public boolean postDelayed(Runnable r, long delayMillis, String typeCode) {
        mRunnable = r;
        mTypeCode = typeCode;
        return this.postDelayed(r, delayMillis * 1000);
    }

    public void getHttp() {
        // Rescheduling happens before the visibility check, so the loop keeps running while the
        // app is in the background and only the upload is skipped.
        mHandler.postDelayed(mRunnable, getCycleTime() * 1000);
        if (!MyLifecycleHandler.isApplicationVisible()) {
            LogUtils.e("不上传");
            return;
        }
        LogUtils.e("上传");
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setType(mTypeCode);
        EventBus.getDefault().post(messageEvent);
    }

    public void stopHandler() {
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public static int getCycleTime() {
        return mCycleTime;
    }

    public static void setCycleTime(int cycleTime) {
        mCycleTime = cycleTime;
    }

    public static void setDelayTime(int delayTime) {
        mDelayTime = delayTime;
    }

    public static int getDelayTime() {
        return mDelayTime;
    }
}
