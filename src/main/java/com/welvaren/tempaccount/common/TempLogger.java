package com.welvaren.tempaccount.common;

import android.util.Log;

/**
 * Logcat output of the temp-account library, under one tag.
 */
public final class TempLogger {

    private static final String TAG = "TempAccount";

    private TempLogger() {
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
