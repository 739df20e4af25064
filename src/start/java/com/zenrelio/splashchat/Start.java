/*
 * Replaces the messenger that native code sends to Dart with one that prints, and launches
 * MainActivity through its lifecycle. It then reads standard input until it ends, turning each
 * line into a call dispatched to the engine's executor. Each call waits, running the main looper,
 * until a result arrives or ten seconds pass, so lines run strictly one after another. fromJson
 * and toJson convert between org.json values and the Java maps, lists, byte arrays and nulls that
 * method calls carry. Both use the "base64:" prefix, so printed bytes can be typed back in.
 */
package com.zenrelio.splashchat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start (README), not a test: Robolectric creates MainApplication and this launches
 * MainActivity as Android would; then standard input plays Dart. Each line
 * "<channel> <method> <JSON arguments>" is one call, and its reply is printed; every call that
 * native code sends to Dart is printed as it comes. A JSON string "base64:..." is a byte array.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final long REPLY_SECONDS = 10;

    @Test
    public void start() throws Exception {
        DartExecutor.dart = new io.flutter.plugin.common.BinaryMessenger() {
            @Override
            public void send(String channel, MethodCall call, MethodChannel.Result callback) {
                // The callback is never answered, so native code awaiting a Dart result gets none.
                System.out.println("to Dart: " + channel + " " + call.method + " " + json(call.arguments));
            }

            @Override
            public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
            }
        };
        // setup() takes the activity through create, start and resume, as a launch would.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor executor = main.get().getFlutterEngine().getDartExecutor();
        System.out.println("MainActivity launched. Type: <channel> <method> <JSON arguments>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // Limit 3 keeps spaces inside the JSON: "ch m {"a": 1}" splits into "ch", "m" and
            // "{"a": 1}". A blank line trims to "" and is skipped below.
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) {
                continue;
            }
            Object arguments;
            try {
                // A line with only a channel is reported as unreadable; one with a channel and a
                // method sends null arguments.
                if (parts.length < 2) {
                    throw new JSONException("no method");
                }
                // nextValue reads only the first JSON value, so any text after it on the line is
                // ignored.
                arguments = parts.length == 3 ? fromJson(new JSONTokener(parts[2]).nextValue()) : null;
            } catch (JSONException e) {
                System.out.println("unreadable line (" + e.getMessage() + "): " + line);
                continue;
            }
            call(executor, parts[0], parts[1], arguments);
        }
        main.pause().stop().destroy();
    }

    private static void call(DartExecutor executor, String channel, String method, Object arguments) throws Exception {
        // Whichever of the three results runs counts the latch down.
        CountDownLatch replied = new CountDownLatch(1);
        executor.dispatch(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("reply: " + json(result));
                replied.countDown();
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("error: " + errorCode + " " + errorMessage + " " + json(errorDetails));
                replied.countDown();
            }

            @Override
            public void notImplemented() {
                System.out.println("MissingPluginException(No implementation found for method " + method
                        + " on channel " + channel + ")");
                replied.countDown();
            }
        });
        // Replies may come from other threads or through the main looper.
        long end = System.currentTimeMillis() + REPLY_SECONDS * 1000;
        // Each 20 ms wait without a reply runs the main looper's pending tasks and then checks the
        // deadline; a reply that comes after the deadline still prints when it arrives.
        while (!replied.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                System.out.println("no reply within " + REPLY_SECONDS + " s");
                return;
            }
        }
        // Runs tasks the call left queued on the main looper, so their output appears before the
        // next line is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Objects become HashMaps and arrays become ArrayLists, converted recursively. "base64:AAE="
     * becomes the bytes {0, 1}, with substring(7) dropping the seven-character prefix.
     * JSONObject.NULL becomes null, and other values pass through.
     */
    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (json instanceof String && ((String) json).startsWith("base64:")) {
            return Base64.getDecoder().decode(((String) json).substring(7));
        }
        return json == JSONObject.NULL ? null : json;
    }

    /**
     * Strings are quoted and escaped as JSON, and maps and lists print as compact JSON text. If
     * org.json rejects a value, such as a NaN inside a map, the plain String.valueOf text is
     * printed instead.
     */
    private static String json(Object value) {
        try {
            Object json = toJson(value);
            // org.json escapes "/", which JSON allows plain
            return (json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json)).replace("\\/", "/");
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof byte[]) {
            return "base64:" + Base64.getEncoder().encodeToString((byte[]) value);
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // null maps to JSONObject.NULL because put with a null value removes the key instead of
        // writing null.
        return value == null ? JSONObject.NULL : value;
    }
}
