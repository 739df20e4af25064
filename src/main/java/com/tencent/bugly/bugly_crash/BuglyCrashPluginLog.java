/*
 * Writes debug log lines under one fixed tag, but only while the static isEnable flag is true.
 */
package com.tencent.bugly.bugly_crash;

import android.util.Log;

public class BuglyCrashPluginLog {

    private static String TAG = "CrashReport";
    public static boolean isEnable;

    public static void d(String msg) {
        if (isEnable) {
            Log.d(TAG, msg);
        }
    }

}
