// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry here serves: only what
// this project calls, with values passed as plain Java objects (no codec, no engine, no rendering).
package io.flutter.plugin.common;

/** Carries calls by channel name between native code and Dart. */
public interface BinaryMessenger {
    /** Sends a call to the other side; the reply, if any, comes back through callback. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** Sets the handler for calls that arrive on channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
