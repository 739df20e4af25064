/*
 * Exposes a few string entries of the FlutterSharedPreferences file to Dart over the
 * flutter_sharedprefence_plugin channel: one value that Dart can both read and write, plus a push
 * platform and a push id that Dart can only read. The handler opens the file on every call through
 * context. That field is set only when an activity attaches, so a call that arrives before
 * onAttachedToActivity throws UninitializedPropertyAccessException.
 */
package com.example.flutter_sharedprefence_plugin

import android.content.Context
import android.content.SharedPreferences

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class FlutterSharedprefencePlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  private lateinit var context: Context
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "flutter_sharedprefence_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    val sharedPreferences : SharedPreferences = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
    if (call.method == "getSharedValue") {
      // A missing key yields the empty-string default, so Dart receives a String rather than null.
      result.success(sharedPreferences.getString("flutter.shareAndroidContent","").toString());
    } else if (call.method == "setSharedValue") {
      val content = call.argument<String>("content");
      // If content is null, putString removes the key, so a later getSharedValue returns an empty
      // string. commit writes synchronously, and its boolean outcome is ignored.
      sharedPreferences.edit().putString("flutter.shareAndroidContent",content).commit()
      result.success(true);
    }
    else if (call.method == "getPushPlatform") {
      result.success(sharedPreferences.getString("flutter.pushPlatform","").toString());
    } else if (call.method == "getPushId") {
      result.success(sharedPreferences.getString("flutter.pushId","").toString());
    }
    else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        context = binding.activity
  }

  /**
   * These hooks leave context unchanged, so after a configuration change it still holds the
   * earlier activity.
   */
  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {
  }
}
