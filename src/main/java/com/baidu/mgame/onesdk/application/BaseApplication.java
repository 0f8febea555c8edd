/*
 * Stores the statistics settings the app passes in, and on create starts counting activity starts
 * and stops so MyLifecycleHandler can report whether the app is visible.
 */
package com.baidu.mgame.onesdk.application;

import android.app.Application;

/**
 * Keeps the statistics settings and tracks which activities are visible.
 */
public class BaseApplication extends Application {

    protected String mtaKey;
    protected String customVersion;
    protected String installChannel;

    public void setMTAKey(String mtaKey) {
        this.mtaKey = mtaKey;
    }

    public void setCustomVersion(String customVersion) {
        this.customVersion = customVersion;
    }

    public void setInstallChannel(String installChannel) {
        this.installChannel = installChannel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration isApplicationVisible stays false, because both counters stay
        // at zero.
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }
}
