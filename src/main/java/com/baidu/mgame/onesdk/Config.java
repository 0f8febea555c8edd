/*
 * Holds the mutable static settings that OneSDK reads during init, login and payment: the game
 * key, screen orientation, test mode, and the version and channel strings it reports.
 */
package com.baidu.mgame.onesdk;

import android.content.res.Configuration;

public class Config {
    public static String gamekey = "YOUR_GAME_KEY";
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    public static String hostUrl = "http://api.example/service/";

    //设置自己的mta app key
    public static String mtaAppKey = "YOUR_MTA_APP_KEY";

    /**
     * Passed to OperateCenterConfig as the debug flag when OneSDK.init builds the channel
     * configuration.
     */
    public static boolean isTestMode = false;

    //4399分包渠道
    public static String channelName = "4399";

    //cp配置参数
    public static String customVersion = "";

    //onesdk默认渠道配置参数
    public static String sdkChannel = "4399";
    public static String sdkVersion = "2.24.0.5";

}
