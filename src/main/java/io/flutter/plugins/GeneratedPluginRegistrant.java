/*
 * Adds nine plugins, each a new instance, to one engine's plugin registry in the order listed.
 * Adding a plugin attaches it to that engine, which is when a plugin such as YochatOpenUrlPlugin
 * creates its channel.
 */
package io.flutter.plugins;

import com.alvonia.alipay_flutter.AlipayFlutterPlugin;
import com.example.flutter_open_notification.FlutterOpenNotificationPlugin;
import com.example.flutter_sharedprefence_plugin.FlutterSharedprefencePlugin;
import com.example.yochat_open_url.YochatOpenUrlPlugin;
import com.zenrelio.tower.TowerPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import plugins.yochat.aws_plugin.AwsPlugin;
import plugins.yochat.curve_plugin.CurvePlugin;
import plugins.yochat.proto_plugin.proto_plugin.ProtoPlugin;
import plugins.yochat.token_provider.TokenProviderPlugin;

/**
 * The app's plugins, added to each engine that GeneratedPluginRegister is given.
 */
public final class GeneratedPluginRegistrant {
    /**
     * New instances on each call mean that no plugin object or its state is shared between
     * engines.
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new TowerPlugin());
        flutterEngine.getPlugins().add(new FlutterSharedprefencePlugin());
        flutterEngine.getPlugins().add(new FlutterOpenNotificationPlugin());
        flutterEngine.getPlugins().add(new YochatOpenUrlPlugin());
        flutterEngine.getPlugins().add(new AlipayFlutterPlugin());
        flutterEngine.getPlugins().add(new CurvePlugin());
        flutterEngine.getPlugins().add(new TokenProviderPlugin());
        flutterEngine.getPlugins().add(new ProtoPlugin());
        flutterEngine.getPlugins().add(new AwsPlugin());
    }
}
