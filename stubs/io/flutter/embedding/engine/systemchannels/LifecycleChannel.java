// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry here serves: only what
// this project calls, with values passed as plain Java objects (no codec, no engine, no rendering).
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

/** Tells Dart the app's lifecycle state, as "AppLifecycleState.<state>" on flutter/lifecycle. */
public class LifecycleChannel {
    private final MethodChannel channel;

    public LifecycleChannel(DartExecutor dartExecutor) {
        channel = new MethodChannel(dartExecutor, "flutter/lifecycle");
    }

    public void appIsResumed() {
        channel.invokeMethod("AppLifecycleState.resumed", null);
    }

    public void appIsInactive() {
        channel.invokeMethod("AppLifecycleState.inactive", null);
    }

    public void appIsDetached() {
        channel.invokeMethod("AppLifecycleState.detached", null);
    }
}
