package com.tencent.bugly.bugly_crash;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyCrashPlugin {

    /**
     * Starts Bugly's crash reporting for the given app id.
     */
    public void initBugly(Context context, String appId) {
        BuglyCrashPluginLog.d("initBugly " + appId);
        CrashReport.initCrashReport(context, appId, BuglyCrashPluginLog.isEnable);
    }
}
