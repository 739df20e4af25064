package com.zenrelio.splashchat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Plays the Dart side in tests: records what native code sends, and calls the engine's channels. */
public final class Dart implements BinaryMessenger {
    public static final Object NOT_IMPLEMENTED = "not implemented";

    private final List<Object[]> sent = new CopyOnWriteArrayList<>();

    public static Dart listen() {
        Dart dart = new Dart();
        DartExecutor.dart = dart;
        return dart;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        sent.add(new Object[]{channel, call.method, call.arguments});
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    }

    /** The arguments of each call sent to Dart as channel.method, in order. */
    public List<Object> received(String channel, String method) {
        List<Object> arguments = new ArrayList<>();
        for (Object[] call : sent) {
            if (call[0].equals(channel) && call[1].equals(method)) {
                arguments.add(call[2]);
            }
        }
        return arguments;
    }

    /** Calls the channel as Dart would and waits for the reply: its value, or NOT_IMPLEMENTED. */
    public static Object call(FlutterEngine engine, String channel, String method, Object arguments) {
        AtomicReference<Object[]> reply = post(engine, channel, method, arguments);
        await(() -> reply.get() != null);
        return reply.get()[0];
    }

    /** Calls the channel as Dart would; the reply, once there, is the only element of the array. */
    public static AtomicReference<Object[]> post(FlutterEngine engine, String channel, String method, Object arguments) {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        engine.getDartExecutor().dispatch(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.set(new Object[]{result});
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.set(new Object[]{"error " + errorCode});
            }

            @Override
            public void notImplemented() {
                reply.set(new Object[]{NOT_IMPLEMENTED});
            }
        });
        return reply;
    }

    /** Idles the main looper until done holds, for up to 20 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply within 20 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
