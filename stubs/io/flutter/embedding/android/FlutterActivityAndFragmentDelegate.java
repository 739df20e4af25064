// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry here serves: only what
// this project calls, with values passed as plain Java objects (no codec, no engine, no rendering).
package io.flutter.embedding.android;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/** What both Flutter activities do with their engine. */
final class FlutterActivityAndFragmentDelegate {
    interface Host {
        void configureFlutterEngine(FlutterEngine flutterEngine);
    }

    /** Makes the activity's engine: Dart gets the intent's route, plugins the activity. */
    static FlutterEngine createEngine(Activity activity, Host host) {
        FlutterEngine engine = new FlutterEngine(activity);
        String route = activity.getIntent().getStringExtra("route");
        new MethodChannel(engine.getDartExecutor(), "flutter/navigation")
                .invokeMethod("setInitialRoute", route != null ? route : "/");
        engine.getPlugins().attachToActivity(activity);
        host.configureFlutterEngine(engine);
        return engine;
    }
}
