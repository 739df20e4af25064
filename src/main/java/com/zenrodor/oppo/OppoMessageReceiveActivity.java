/*
 * Handles a tap on an oppo push notification. It turns the intent extras into a push message for
 * the shared client's receiver, then optionally starts a named activity. It opens the app by
 * default when there are no extras, and it finishes itself in both cases.
 */
package com.zenrodor.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrodor.core.ZenroDorClient;
import com.zenrodor.core.ZenroDorMessage;

/**
 * Receives clicks on oppo push notifications and forwards them to the push receiver
 */
public class OppoMessageReceiveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras at all, nothing is delivered to the receiver and the app is simply
        // opened.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            ZenroDorMessage zenroDorMessage = new ZenroDorMessage();
            zenroDorMessage.setPlatform("oppo");
            zenroDorMessage.setTitle(extras.getString("title"));
            zenroDorMessage.setDescription(extras.getString("description"));

            zenroDorMessage.setPayload(extras.getString("payload"));

            ZenroDorClient.getInstance().getHandler().getLogger().log("oppo", "url is " + extras.toString());

            // The receiver is told about the click before any jump, so it runs even when no
            // destination is given.
            ZenroDorClient.getInstance().getHandler().getPushReceiver().onNotificationMessageClicked(getApplicationContext(), zenroDorMessage);

            handleJump(extras);
        } else {
            //开启app 默认跳转主页面
            ZenroDorClient.getInstance().openApp(this);
        }

        // Runs after either branch so this activity closes once it has dispatched.
        finish();
    }

    //根据跳转指令跳转
    private void handleJump(Bundle extras) {
        String destination = extras.getString("destination");
        String jMessageExtra = extras.getString("JMessageExtra");
        // A missing key gives null, and TextUtils.isEmpty treats null and "" alike, so no activity
        // is started in either case.
        if (!TextUtils.isEmpty(destination)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // destination is used as a class name inside this app's package context.
            intent.setClassName(this, destination);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // JMessageExtra is passed along even when it is null.
            intent.putExtra("JMessageExtra", jMessageExtra);
            startActivity(intent);
        }

    }
}
