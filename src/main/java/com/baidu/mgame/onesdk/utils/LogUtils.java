package com.baidu.mgame.onesdk.utils;

import android.util.Log;

import com.baidu.mgame.onesdk.net.NConstants;

/**
 * Errors and release logs always print; info and debug only in debug mode or once the server has
 * opened logging for the game (isOpenLog).
 */
public class LogUtils {

    private static final String TAG = "onesdk";

    public static boolean isOpenLog = false;

    private static boolean isShow() {
        return NConstants.DEBUG || isOpenLog;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String msg) {
        if (isShow()) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isShow()) {
            Log.d(tag, msg);
        }
    }

    public static void log_release(String tag, String msg) {
        Log.i(tag, msg);
    }
}
