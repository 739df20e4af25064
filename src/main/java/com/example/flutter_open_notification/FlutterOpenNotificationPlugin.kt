/*
 * Bridges a Flutter method channel named flutter_open_notification to Android: Dart calls can read
 * the OS release, cancel this app's notifications or register the push client, and native code can
 * send an opened notification back to Dart. onAttachedToEngine must run first, since it sets both
 * lateinit fields that every other method reads.
 */
package com.example.flutter_open_notification

import android.app.NotificationManager
import android.content.Context
import android.content.Context.NOTIFICATION_SERVICE
import android.os.Build

import androidx.annotation.NonNull

import com.zenrodor.core.ZenroDorClient

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterOpenNotificationPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel
  private lateinit var applicationContext: Context

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_open_notification")
    channel.setMethodCallHandler(this)
    // Stored for clearNotification and the push registration; reaching either before this
    // assignment throws UninitializedPropertyAccessException.
    applicationContext = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    }
    else if (call.method == "clearNotification") {
      clearNotification()
      // Replies true even when no NotificationManager was found, so Dart cannot tell whether
      // anything was cancelled.
      result.success(true)
    }
    else if (call.method == "initPushSdk") {
      //初始化推送SDK
      val client = ZenroDorClient.getInstance();
      client.register(applicationContext);
      result.success(true)
    }
    else {
      result.notImplemented()
    }
  }

  private fun clearNotification() {
    val notificationManager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
    if (null != notificationManager) {
      notificationManager.cancelAll()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  fun openNotification(notification: String) {
    // Sends the notification string to Dart under the openNotification method; this works only
    // after onAttachedToEngine has set channel.
    channel.invokeMethod("openNotification",notification)
  }
}
