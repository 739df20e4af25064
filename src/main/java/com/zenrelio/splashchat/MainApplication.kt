/*
 * Sets up process-wide services when the app starts: Bugly crash reporting, notification channels,
 * and the push receiver registered on the ZenroDorClient singleton. mContext is assigned before
 * initChannel runs. The channel builders receive mContext, and reading the lateinit field earlier
 * would throw. On API 26 and above, one channel group named after the app is created, followed by
 * four channels for normal messages, video calls, red packets and silent notices. The first three
 * are tied to the group. Below API 26, no channels are created.
 */
package com.zenrelio.splashchat

import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.util.Log
import com.zenrelio.splashchat.push.MyPushReceiver
import com.zenrelio.splashchat.push.NotificationUtils
import com.zenrodor.core.ZenroDorClient
import com.tencent.bugly.bugly_crash.BuglyCrashPlugin
import io.flutter.app.FlutterApplication

class MainApplication : FlutterApplication() {

    /**
     * Assigned to this application object in onCreate and read only by initChannel.
     */
    private lateinit var mContext: MainApplication

    override fun onCreate() {
        super.onCreate()
        BuglyCrashPlugin().initBugly(applicationContext,"YOUR_BUGLY_APP_ID")
        mContext = this
        initChannel()
        //添加功能日志
        ZenroDorClient.getInstance().setPushReceiver(MyPushReceiver())
        Log.i("MyPushReceiver","zenroDorPlatform.toString()")
    }

    //Android 8.0 以上需要单独创建notify渠道
    private fun initChannel() {
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Checks the same condition as the outer if, so this body runs exactly when the outer
            // one does.
            if (VERSION.SDK_INT >= VERSION_CODES.O) {
                val groupId = NotificationUtils.NOTIFICATION_CHANNEL_GROUPS
                // The group is created before the channels that use its id. onCreate runs on every
                // process start, so the group and channels are created again with the same ids
                // each time.
                notificationManager.createNotificationChannelGroup(
                    NotificationChannelGroup(
                        groupId,
                        getString(R.string.app_name)
                    )
                )
                //普通消息
                val mainChannel = NotificationUtils.getNotificationChannelNormalMsg(
                    groupId,
                    mContext
                )
                notificationManager.createNotificationChannel(mainChannel)

                //音视频通话通知
                val videoCallChannel = NotificationUtils.getNotificationChannelVideoCall(
                    groupId,
                    mContext
                )
                notificationManager.createNotificationChannel(videoCallChannel)

                //红包通知
                val redPackChannel = NotificationUtils.getRedPackChannel(
                    groupId,
                    mContext
                )
                notificationManager.createNotificationChannel(redPackChannel)

                //静默通知
                val silentChannel = NotificationUtils.getSilenceNotificationChannel(mContext)
                notificationManager.createNotificationChannel(silentChannel)
            }
        }
    }

}
