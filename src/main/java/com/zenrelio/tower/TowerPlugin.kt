/*
 * Flutter plugin on the "tower" channel that routes call audio either to the speakerphone or away
 * from it with Bluetooth SCO requested. The channel handler is set when the plugin attaches to the
 * engine, but the AudioManager is fetched only on activity attach. Any audio method called before
 * that throws because the lateinit field is still unset. Each switch returns true, and the toggle
 * picks the opposite of the current speakerphone state.
 */
package com.zenrelio.tower

import android.content.Context
import android.media.AudioManager
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class TowerPlugin: FlutterPlugin, MethodCallHandler , ActivityAware {
  private lateinit var channel : MethodChannel
  /**
   * Set in onAttachedToActivity and never cleared, so it keeps the first manager after detach.
   */
  private lateinit var audioManager: AudioManager
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "tower")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Dispatch is by exact method-name match; anything else gets notImplemented.
    if (call.method == "AudioSwitchOpenSpeaker") {
      //音频切换扬声器
      result.success(audioSwitchOpenSpeaker())
    } else if (call.method == "AudioSwitchReceiver") {
      //音频切换听筒
      result.success(audioSwitchReceiver())
    } else if (call.method == "AudioToggleDevieOutput") {
      //音频切换听筒或者扬声器
      result.success(audioToggleDevieOutput())
    } else if (call.method == "getPlatformVersion") {
      // Returns the release string, for example "Android 13".
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removes the handler so calls after detach reach nothing.
    channel.setMethodCallHandler(null)
  }


  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // Taken from the application context, so the service does not hold onto the activity instance.
    audioManager = binding.activity.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  }
  /**
   * Config-change detach and reattach keep the existing audioManager.
   */
  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {
  }
  /**
   * 音频切换听筒或扬声器
   */
  private fun audioToggleDevieOutput(): Boolean {
    // If the speaker is on, this moves to the earpiece route; otherwise it turns the speaker on.
    // Both paths return true.
    return if (audioManager.isSpeakerphoneOn) {
      audioSwitchReceiver();
    } else {
      audioSwitchOpenSpeaker();
    }
  }

  /**
   * 音频切换扬声器
   */
  private fun audioSwitchOpenSpeaker(): Boolean {
    setSpeakerPhoneOn(true)
    return true
  }

  /**
   * 音频切换听筒
   */
  private fun audioSwitchReceiver(): Boolean {
    setSpeakerPhoneOn(false)
    return true
  }

  /**
   * 设置扬声器或者听筒
   */
  private fun setSpeakerPhoneOn(on: Boolean) {
    // Speaker route: sets communication mode, rewrites the voice-call volume to its current value
    // with no flags (so no volume UI), stops SCO, then enables the speakerphone.
    if (on) {
      // 设置音频模式为通讯模式
      audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
      // 设置StreamType为通话的音频流
      audioManager.setStreamVolume(
              AudioManager.STREAM_VOICE_CALL,
              audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
              0
      )
      audioManager.stopBluetoothSco()
      audioManager.isBluetoothScoOn = false
      audioManager.isSpeakerphoneOn = true
    } else {
      // API 21 and above use communication mode; older versions use in-call mode.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // 5.0及以上
        // 设置音频模式为通讯模式
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.setStreamVolume(
                AudioManager.STREAM_VOICE_CALL,
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                0
        )
      } else {
        // 设置音频模式为通话模式，通常用于打电话时。
        audioManager.mode = AudioManager.MODE_IN_CALL
        audioManager.setStreamVolume(
                AudioManager.STREAM_VOICE_CALL,
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL),
                0
        )
      }

      // The earpiece route also requests Bluetooth SCO and marks it on before turning the
      // speakerphone off.
      audioManager.startBluetoothSco()
      audioManager.isBluetoothScoOn = true
      audioManager.isSpeakerphoneOn = false
    }
  }
}
