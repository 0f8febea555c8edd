package com.baidu.mgame.onesdk.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Remembers which init popups were shown and when, so each shows only as its id and frequency
 * allow.
 */
public class PopUpUtil {

    public static final String NOTICEPOPUP_TYPE = "notice_popup";
    public static final String H5BEFOREPOPUP_TYPE = "h5_before_popup";

    private static final String PRIVACY_SHOWN = "privacy_shown";

    /**
     * The privacy popup shows when the server opens it ("1") and it has not been shown before.
     */
    public static boolean checkShowPrivacyProtection(Context context, String isOpen) {
        return "1".equals(isOpen)
                && SharedPreferencesHelperUtil.getInstance(context).getIntValue(PRIVACY_SHOWN, 0) == 0;
    }

    public static void pushPrivacyProtectionContent(Context context, boolean shown) {
        SharedPreferencesHelperUtil.getInstance(context).putIntValue(PRIVACY_SHOWN, shown ? 1 : 0);
    }

    /**
     * A popup with no id (negative) never shows. A new id always shows; the id shown last shows
     * again once frequency hours have passed since, and never again when frequency is 0 or less.
     */
    public static boolean checkShowPopup(Context context, String type, int id, int frequency) {
        if (id < 0) {
            return false;
        }
        SharedPreferencesHelperUtil sp = SharedPreferencesHelperUtil.getInstance(context);
        if (sp.getIntValue(type + "_id", -1) != id) {
            return true;
        }
        String shownAt = sp.getStringValue(type + "_time", "");
        return frequency > 0 && !TextUtils.isEmpty(shownAt)
                && System.currentTimeMillis() - Long.parseLong(shownAt) >= frequency * 3600000L;
    }

    public static void pushNoticePopup(Context context, int id, long time, int frequency) {
        push(context, NOTICEPOPUP_TYPE, id, time);
    }

    public static void pushH5BeforePopup(Context context, int id, long time, int frequency) {
        push(context, H5BEFOREPOPUP_TYPE, id, time);
    }

    private static void push(Context context, String type, int id, long time) {
        SharedPreferencesHelperUtil sp = SharedPreferencesHelperUtil.getInstance(context);
        sp.putIntValue(type + "_id", id);
        sp.putStringValue(type + "_time", String.valueOf(time));
    }
}
