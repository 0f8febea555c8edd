/*
 * Application entry point that copies values from Config into the base application before its
 * onCreate runs, then points NConstants at the configured host.
 */
package com.baidu.mgame.onesdk.application;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.net.NConstants;

public class OneApplication extends BaseApplication {

    @Override
    public void onCreate() {
        setMTAKey(Config.mtaAppKey);
        setCustomVersion(Config.customVersion);
        setInstallChannel(Config.channelName);
        super.onCreate();
        NConstants.refreshHost(Config.hostUrl);
    }
}
