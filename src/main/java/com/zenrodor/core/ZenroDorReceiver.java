package com.zenrodor.core;

import android.content.Context;

/**
 * Receives the push client's events; the app extends it.
 */
public class ZenroDorReceiver {
    public void onRegisterSucceed(Context context, ZenroDorPlatform platform) {
    }

    public void onNotificationMessageClicked(Context context, ZenroDorMessage message) {
    }

    public void onNotificationMessageArrived(Context context, ZenroDorMessage message) {
    }
}
