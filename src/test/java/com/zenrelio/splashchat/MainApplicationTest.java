/*
 * Checks what the application sets up at process start, and what the keep-alive notification
 * helper builds, using the system services Robolectric provides.
 */
package com.zenrelio.splashchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;



import com.zenrelio.splashchat.push.MyPushReceiver;
import com.zenrelio.splashchat.push.NotificationUtils;
import com.zenrodor.core.ZenroDorClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appStartCreatesTheChannelsAndSetsThePushReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        NotificationManager manager = app.getSystemService(NotificationManager.class);

        // get(0) relies on the message group being the first group returned. Its display name must
        // equal the app_name string.
        NotificationChannelGroup group = manager.getNotificationChannelGroups().get(0);
        assertEquals("BF_MSG_GROUP_ID", group.getId());
        assertEquals(app.getString(R.string.app_name), group.getName().toString());
        assertEquals("BF_MSG_GROUP_ID", manager.getNotificationChannel("bf_splash_group").getGroup());
        assertEquals("android.resource://com.zenrelio.splashchat/" + R.raw.applause,
                manager.getNotificationChannel("bf_splash_video_call").getSound().toString());
        assertEquals("android.resource://com.zenrelio.splashchat/" + R.raw.magic,
                manager.getNotificationChannel("bf_splash_redpacket").getSound().toString());
        assertNull(manager.getNotificationChannel("bf_big_group_service").getSound());
        // The push receiver lives on the client singleton's handler and must be set during
        // application start.
        assertTrue(ZenroDorClient.getInstance().getHandler().getPushReceiver() instanceof MyPushReceiver);
    }

    @Test
    public void keepAliveNotificationIsOnTheServiceChannel() {
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = NotificationUtils.getLongNotification(app);

        // The notification must use the service channel that was created at start with no sound.
        assertEquals("bf_big_group_service", notification.getChannelId());
        assertEquals(R.mipmap.jpush_notification_icon, notification.getSmallIcon().getResId());
        assertEquals("大群后台运行中", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
