/*
 * Static helpers: an installed-package check, a fen-to-yuan conversion, a connectivity check and
 * the device's ANDROID_ID.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UtilTool {

    public static boolean isQQInstall(Context context) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * "650" fen with scale 0 gives "6": yuan, rounded down to scale decimals.
     */
    public static String fromFenToYuan(String fen, int scale) {
        // DOWN truncates toward zero: "1999" with scale 1 is 19.99, giving "19.9", and "-650" with
        // scale 0 gives "-6". toPlainString avoids exponent notation, and a null or non-numeric
        // fen throws.
        return new BigDecimal(fen).divide(BigDecimal.valueOf(100), scale, RoundingMode.DOWN).toPlainString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network rather than failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's ANDROID_ID, or "" where it has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
