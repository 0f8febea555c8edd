/*
 * Holds each SDK server address in a mutable static field. refreshHost derives them all by
 * appending fixed paths to one host, so they stay null until it runs, and a later call repoints
 * them all together. DEBUG is separate and lets LogUtils print info and debug logs.
 */
package com.baidu.mgame.onesdk.net;

/**
 * Server addresses, all built from one host by refreshHost.
 */
public class NConstants {

    public static boolean DEBUG = false;

    public static String SESSION_VERIFY;
    public static String SYNC_ORDER;
    public static String QUERY_ORDER;
    public static String EXTEND_INFO;
    public static String SAVE_HISTORY;
    public static String POPUP_CONFIG;
    public static String LOG_COS;

    public static String getCertificationState_Url;
    public static String getIdentityInfo_Url;
    public static String getGameState_Url;
    public static String reportGameDuration_Url;
    public static String GET_VERIFIEDISOPEN;
    public static String GET_CERTIFICATIONINFO;
    public static String GET_ONLINE_TIME;
    public static String ONLINE_TIME;

    public static String certificationWebH5Url;

    /**
     * @param host base address ending in "/"
     */
    public static void refreshHost(String host) {
        // The paths have no leading slash, so host must end in "/": host "H/" gives
        // "H/user/verify", but "H" would give "Huser/verify".
        SESSION_VERIFY = host + "user/verify";
        SYNC_ORDER = host + "pay/order";
        QUERY_ORDER = host + "pay/query";
        EXTEND_INFO = host + "role/submit";
        SAVE_HISTORY = host + "history/save";
        POPUP_CONFIG = host + "popup/config";
        LOG_COS = host + "log/cos";
        getCertificationState_Url = host + "addiction/state";
        getIdentityInfo_Url = host + "addiction/identity";
        getGameState_Url = host + "addiction/game_state";
        reportGameDuration_Url = host + "addiction/duration";
        GET_VERIFIEDISOPEN = host + "addiction/verify_open";
        GET_CERTIFICATIONINFO = host + "addiction/cert_info";
        GET_ONLINE_TIME = host + "addiction/play_time";
        ONLINE_TIME = host + "addiction/online_time";
        // The anti-addiction H5 page follows the same host as the API paths.
        certificationWebH5Url = host + "h5/addiction.html";
    }
}
