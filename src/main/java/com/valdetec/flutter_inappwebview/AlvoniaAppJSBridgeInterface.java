/*
 * Exposes a page-script bridge named DAQUNAPP that forwards calls into Flutter. Its injected
 * script expects window.DAQUNAPP to exist already, then adds invoke and a fixed config object;
 * invoke looks up the global performFlutterFunction only when it runs, so it works once another
 * script has defined that name. Native calls arrive at callFunc, which packs them into a map and
 * posts a single onCallJsHandler call to the main thread on the WebView's channel.
 */
package com.valdetec.flutter_inappwebview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.valdetec.flutter_inappwebview.in_app_webview.InAppWebView;
import com.valdetec.flutter_inappwebview.types.PluginScript;
import com.valdetec.flutter_inappwebview.types.UserScriptInjectionTime;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class AlvoniaAppJSBridgeInterface {
    public static final String JAVASCRIPT_BRIDGE_NAME = "DAQUNAPP";

    private static final String LOG_TAG = "AlvoniaAppJSBridgeInterface";

    /// The bridge script injected at document start.
    public static final String JSSource =
    "window.DAQUNAPP.invoke = function(methodName, param, callbackKey) {" +
    "    performFlutterFunction(methodName, param, callbackKey);" +
    "};" +
    "window.DAQUNAPP.config = {" +
    "    client: '1'," +
    "    system: ''," +
    "    appversion: '3.0.0'," +
    "};";


    /// Own WebView.
    private InAppWebView inAppWebView;

    /// The channel used to forward calls to Flutter.
    private final MethodChannel channel;

    /**
     * Takes the channel from the WebView, so the WebView's channel must be set before this bridge
     * is built.
     */
    public AlvoniaAppJSBridgeInterface(InAppWebView inAppWebView) {
        this.inAppWebView = inAppWebView;
        channel = inAppWebView.channel;
    }

    /**
     * Reached from page script: handlerName becomes methodName in the map, while the map's own
     * handlerName key is always the fixed performFlutterFunctionFromAndroid.
     */
    @JavascriptInterface
    public void callFunc(final String handlerName, final Object args, final String callback) {
        if (inAppWebView == null) {
            return;
        }

        // args and callback go into the map as received, so a null callback reaches Flutter as a
        // null value.
        Map<String, Object> map = new HashMap<>();
        map.put("handlerName", "performFlutterFunctionFromAndroid");
        map.put("methodName", handlerName);
        map.put("args", args);
        map.put("callback", callback);

        // TODO: 回调
        // Page script calls this on the WebView's bridge thread; the channel takes calls on the main thread only.
        new Handler(Looper.getMainLooper()).post(() ->
            channel.invokeMethod("onCallJsHandler", map, new MethodChannel.Result() {
                @Override
                public void success(Object json) {
                    if (inAppWebView == null) {
                        return;
                    }
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {}

                @Override
                public void notImplemented() {}
            }));
    }

    /**
     * Wraps JSSource for injection at document start so invoke and config exist before page
     * scripts run.
     */
    public static final PluginScript JAVASCRIPT_BRIDGE_JS_PLUGIN_SCRIPT = new PluginScript(
            "IN_APP_WEBVIEW_DQAPP_JAVASCRIPT_BRIDGE_JS_PLUGIN_SCRIPT",
            JSSource,
            UserScriptInjectionTime.AT_DOCUMENT_START,
            null,
            true);
}
