/*
 * Builds the NotificationChannel objects and the one ongoing notification the app uses, identified
 * by the static channel id strings. Each factory only constructs and configures a channel.
 * Registering it with NotificationManager, and creating the group passed as channelGroupId, is
 * left to the caller. Once Android has created a channel, most of its settings such as sound,
 * vibration and importance can no longer be changed by the app, so edits here affect only new
 * installs or new channel ids.
 */
package com.zenrelio.splashchat.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.zenrelio.splashchat.R;

/**
 * @desc : 创建消息通知渠道
 */
public class NotificationUtils {

    /**
     * These ids are public and non-final. getLongNotification reads the same service id field as
     * getSilenceNotificationChannel, so the notification posts to the channel that field names at
     * call time.
     */
    public static String NOTIFICATION_CHANNEL_ID = "bf_splash_group";
    public static String NOTIFICATION_CHANNEL_ID_SERVICE = "bf_big_group_service";
    public static String NOTIFICATION_CHANNEL_ID_RED_PACKAGE = "bf_splash_redpacket";
    public static String NOTIFICATION_CHANNEL_ID_VIDEO_CALL = "bf_splash_video_call";
    public static String NOTIFICATION_CHANNEL_GROUPS = "BF_MSG_GROUP_ID";

    /**
     * 视频通话提醒
     */
    public static NotificationChannel getNotificationChannelVideoCall(String channelGroupId, Context context) {
        // IMPORTANCE_HIGH allows heads-up display, and VISIBILITY_PUBLIC shows full content on the
        // lock screen. setBypassDnd requests that the channel sound through Do Not Disturb, which
        // the system may limit.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_VIDEO_CALL, "视频通话提醒", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setLightColor(Color.RED);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getGroup();
        channel.setBypassDnd(true);
        // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 100, then
        // wait 200.
        channel.setVibrationPattern(new long[]{100, 100, 200});
        channel.shouldShowLights();
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.applause), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.setGroup(channelGroupId);
        return channel;
    }

    /**
     * 红包提醒
     */
    public static NotificationChannel getRedPackChannel(String channelGroupId, Context context) {
        // This is the same setup as the video-call channel, but with its own channel id and the
        // R.raw.magic sound.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_RED_PACKAGE, "红包消息提醒", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setLightColor(Color.RED);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getGroup();
        channel.setBypassDnd(true);
        channel.setVibrationPattern(new long[]{100, 100, 200});

        channel.shouldShowLights();
        channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.magic), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.setGroup(channelGroupId);
        return channel;
    }


    /**
     * 大群消息提醒
     */
    public static NotificationChannel getNotificationChannelNormalMsg(String channelGroupId, Context context) {
        // Only lights, group and vibration are set, so the channel keeps the system default sound
        // and does not vibrate.
        NotificationChannel normalMsg = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "大群新消息提醒", NotificationManager.IMPORTANCE_HIGH);
        normalMsg.enableLights(true);
        normalMsg.setGroup(channelGroupId);
        normalMsg.enableVibration(false);
        return normalMsg;
    }


    /**
     * 大群消息服务
     */
    public static NotificationChannel getSilenceNotificationChannel(Context context) {
        // setSound(null, null) and disabled vibration make this channel silent even though its
        // importance is high. It is not assigned to any group.
        NotificationChannel service = new NotificationChannel(NOTIFICATION_CHANNEL_ID_SERVICE, "大群即时通讯服务", NotificationManager.IMPORTANCE_HIGH);
        service.enableLights(true);
        service.enableVibration(false);
        service.setSound(null, null);
        return service;
    }

    /**
     * 大群后台消息保活的消息
     */
    public static Notification getLongNotification(Context context) {
        // Posting on the service channel makes this notification inherit that channel's silence.
        // The color string is parsed into an ARGB int for the accent tint.
        Notification.Builder builder = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID_SERVICE)
                .setSmallIcon(R.mipmap.jpush_notification_icon)
                .setContentTitle("大群后台运行中")
                .setColor(Color.parseColor("#5FA597"))
                .setContentText("保持应用后台运行，能够及时接收消息");
        return builder.build();
    }
}
