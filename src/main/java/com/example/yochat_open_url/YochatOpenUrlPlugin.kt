/*
 * Lets native code hand a link to Dart: attaching to an engine opens the channel, and openUrl then
 * sends the link over it.
 */
package com.example.yochat_open_url

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

class YochatOpenUrlPlugin: FlutterPlugin {
  /**
   * Unset until onAttachedToEngine runs, so calling openUrl before that throws.
   */
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "yochat_open_url")
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  /**
   * Sends the link to the Dart side as "openUrl".
   */
  fun openUrl(url: String) {
    channel.invokeMethod("openUrl", url)
  }
}
