// Stand-in for the vendors' push services behind ZenroDorClient.register (JPush, OPPO push, ...),
// which can't be had here: it gives this app install one registration id, kept in its own
// preferences, and names the platform that would serve this device.
package com.zenrodor.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

final class PushServices {
    static ZenroDorPlatform register(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("push_services", Context.MODE_PRIVATE);
        String regId = preferences.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("regId", regId).commit();
        }
        String platform = "oppo".equalsIgnoreCase(Build.MANUFACTURER) ? "oppo" : "jpush";
        return new ZenroDorPlatform(platform, regId);
    }
}
