package com.baidu.mgame.onesdk.crash;

import android.util.Log;

/**
 * Tags crash reports with the logged-in user and game: an uncaught exception is logged with both
 * before the previous handler gets it.
 */
public class CrashManager {

    private static String mUid = "";
    private static String mGameKey = "";
    private static boolean installed;

    public static synchronized void Config(String uid, String gameKey) {
        mUid = uid;
        mGameKey = gameKey;
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e("onesdk", "crash uid=" + mUid + " gameKey=" + mGameKey, error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
