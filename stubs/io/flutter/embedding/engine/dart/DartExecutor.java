// Stand-in for Flutter's Android embedding (io.flutter.*), which no registry here serves: only what
// this project calls, with values passed as plain Java objects (no codec, no engine, no rendering).
package io.flutter.embedding.engine.dart;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An engine's messenger: native handlers by channel name, and the way to Dart. */
public class DartExecutor implements BinaryMessenger {
    /** Whatever plays the Dart side (the start command, a test): gets every call sent to Dart. */
    public static volatile BinaryMessenger dart;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        onMainThread();
        BinaryMessenger to = dart;
        if (to != null) {
            to.send(channel, call, callback);
        }
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A call from Dart: reaches the channel's handler, or answers not implemented. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, new MethodChannel.Result() {
                @Override
                public void success(Object value) {
                    onMainThread();
                    result.success(value);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    onMainThread();
                    result.error(errorCode, errorMessage, errorDetails);
                }

                @Override
                public void notImplemented() {
                    onMainThread();
                    result.notImplemented();
                }
            });
        }
    }

    /** As the engine does, takes messages to Dart and replies on the main thread only. */
    private static void onMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
    }
}
