package com.welvaren.tempaccount.common;

/**
 * Settings of the temp-account library. The app sets gameKey and serverUrl before use;
 * TempUserManager.init sets clientId and clientKey.
 */
public final class TempConfig {

    public static String gameKey = "";
    public static String clientId = "";
    public static String clientKey = "";

    /** Base URL of the temp-account server, ending in "/"; there is no built-in address. */
    public static String serverUrl = "";

    private TempConfig() {
    }
}
