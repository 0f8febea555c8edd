/*
 * Reads and writes string and int entries of the private "onesdk_sp" preferences file; each
 * getInstance call builds a new thin wrapper around it.
 */
package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences file.
 */
public class SharedPreferencesHelperUtil {

    private final SharedPreferences sp;

    private SharedPreferencesHelperUtil(Context context) {
        // MODE_PRIVATE keeps the file to this app, and the platform returns the same
        // SharedPreferences object for one name within a process.
        sp = context.getSharedPreferences("onesdk_sp", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelperUtil getInstance(Context context) {
        return new SharedPreferencesHelperUtil(context);
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getIntValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putIntValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
