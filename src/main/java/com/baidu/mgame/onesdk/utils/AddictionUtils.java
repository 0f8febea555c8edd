/*
 * Lazily created singleton that starts and stops the anti-addiction poll run by the main-looper
 * AddictionHandler. Each start resets the handler's cycle and delay values, stops any earlier run,
 * and posts a fresh runnable calling getHttp after the delay, tagged START_NET_GAME; stop
 * delegates to stopHandler.
 */
package com.baidu.mgame.onesdk.utils;

import android.os.Looper;

import com.baidu.mgame.onesdk.certification.AddictionHandler;
import com.baidu.mgame.onesdk.model.MessageEvent;

public class AddictionUtils {

    private AddictionHandler mHandler;
    private Runnable mRunnable;

    private static AddictionUtils instance;

    public static AddictionUtils getInstance() {
        if (instance == null) {
            instance = new AddictionUtils();
        }
        return instance;
    }

    private AddictionUtils(){

    }

    public void startAntiAddiction() {
        LogUtils.i("触发 startAntiAddiction");
        // Overwrites any cycleTime applied earlier from the local config file.
        AddictionHandler.setCycleTime(180);
        AddictionHandler.setDelayTime(1);
        if (null != mRunnable) {
            stopAntiAddiction();
        }
        mHandler = AddictionHandler.getInstance(Looper.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.getHttp();
            }
        };
        mHandler.postDelayed(mRunnable, AddictionHandler.getDelayTime(), MessageEvent.START_NET_GAME);
    }

    public void stopAntiAddiction() {
        LogUtils.i("触发 stopAntiAddiction");
        if(mHandler != null) {
            mHandler.stopHandler();
        }
    }
}
