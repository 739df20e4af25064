package com.zenrodor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The app's push client: registers the device with the push service and hands what comes back to
 * the receiver that was set.
 */
public class ZenroDorClient {
    private static final ZenroDorClient INSTANCE = new ZenroDorClient();

    private final Handler handler = new Handler();

    public static ZenroDorClient getInstance() {
        return INSTANCE;
    }

    public void setPushReceiver(ZenroDorReceiver receiver) {
        handler.pushReceiver = receiver;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Gets this device's registration from the push service and passes it to the receiver.
     */
    public void register(Context context) {
        ZenroDorPlatform platform = PushServices.register(context);
        handler.getPushReceiver().onRegisterSucceed(context, platform);
    }

    /**
     * Starts the app's launch activity.
     */
    public void openApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static class Handler {
        private final Logger logger = new Logger();
        private ZenroDorReceiver pushReceiver;

        public Logger getLogger() {
            return logger;
        }

        public ZenroDorReceiver getPushReceiver() {
            return pushReceiver;
        }
    }

    public static class Logger {
        public void log(String tag, String message) {
            Log.i("ZenroDor-" + tag, message);
        }
    }
}
