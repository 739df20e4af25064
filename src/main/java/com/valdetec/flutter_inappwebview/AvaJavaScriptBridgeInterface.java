/*
 * Bridges page script named AVAJSBridge to Flutter by injecting a script at document start. The
 * script keeps shared state in window.AlvoniaFlutter._vars: a counter and a map from generated
 * keys to page callbacks. Page calls go through perfromFunction to
 * window.flutter_inappwebview.callHandler('performFlutterFunction', ...), and native replies come
 * back through flutterPerformCallback. callFunc is a separate native entry point that forwards a
 * call to Flutter over the WebView's channel on the main thread and does not answer the page.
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

/**
 * perfromFunction picks one of three paths. With no callback it sends methodName and param (param
 * defaults to {}). With a string callback it passes that string on as the key and leaves param as
 * an object. With a function callback it makes a key from the counter and stores the function
 * under it. It then sends param as a JSON string. For example, the first function callback gets
 * key jsCallback_1 and the counter moves to 2, so each function gets its own key.
 */
public class AvaJavaScriptBridgeInterface {

    /// The JavaScript bridge object name.
    public static final String JAVASCRIPT_BRIDGE_NAME = "AVAJSBridge";

    private static final String LOG_TAG = "AvaJavaScriptBridgeInterface";

    /// The bridge script injected at document start.
    public static final String AVAJSSource =
        "window.AVAJSBridge.AVAIvars = {" +
        "    plugins: {}," +
        "    AVA_JSBRIDGE_VERSION: '1.1.0'," +
        "    AVA_VERSION: '1.0.0'," +
        "};" +
        "window.AlvoniaFlutter = {" +
        "    _vars: {" +
        "        jsCallbackID: 1," +
        "        responseCallbacks: {}," +
        "    }," +
        "};" +
        "var vars = window.AlvoniaFlutter._vars;" +
        "window.AVAJSBridge.perfromFunction = function(methodName, param, callback) {" +
        "       if (!param) {" +
        "           param = {};" +
        "       }" +
        "       if (!callback) {" +
        "           window.flutter_inappwebview.callHandler('performFlutterFunction', methodName, param);" +
        "           return;" +
        "       }" +
        "       if (typeof(callback) === \"string\") {" +
        "           window.flutter_inappwebview.callHandler('performFlutterFunction', methodName, param, callback);" +
        "           return;" +
        "       }" +
        "       var callbackKey = 'jsCallback_' + (vars.jsCallbackID++);" +
        "       vars.responseCallbacks[callbackKey] = callback;" +
        "       var strParam = JSON.stringify(param);" +
        "       window.flutter_inappwebview.callHandler('performFlutterFunction', methodName, strParam," +
        "        callbackKey);" +
        "};" +
        "function flutterPerformCallback(params) {" +
        "    let callbackKey = params['callbackKey'];" +
        "    let param = params['param'];" +
        "    if (vars.responseCallbacks[callbackKey]) {" +
        "        vars.responseCallbacks[callbackKey](param);" +
        "    } else {" +
        "        ALVONIA.invokeFromNative(callbackKey, param);" +
        "    }" +
        "}" +
        "window.AVAJSBridge.AVAIvars.plugins.setHeader = ava_setHeader;" +
        "window.AVAJSBridge.AVAIvars.plugins.setHeaderHidden = ava_setHeaderHidden;" +
        "window.AVAJSBridge.AVAIvars.plugins.backAction = ava_backAction;" +
        "window.AVAJSBridge.AVAIvars.plugins.backToMainAction = ava_backToMainAction;" +
        "window.AVAJSBridge.AVAIvars.plugins.pushLocalPageAction = ava_pushLocalFilePageAction;" +
        "window.AVAJSBridge.AVAIvars.plugins.pushWebPageAction = ava_pushWebPageAction;" +
        "window.AVAJSBridge.AVAIvars.plugins.pushNativePageAction = ava_pushNativePageAction;" +
        "window.AVAJSBridge.AVAIvars.plugins.reloadWebPageAction = ava_reloadWebPageAction;" +
        "window.AVAJSBridge.AVAIvars.plugins.downloadFile = ava_downloadFile;" +
        "window.AVAJSBridge.AVAIvars.plugins.copyToClipboard = ava_copyToClipboard;" +
        "var performFlutterFunction = window.AVAJSBridge.perfromFunction;" +
        "function ava_setHeader(params) { console.log('ava_setHeader');" +
        "   performFlutterFunction('setHeader', params);" +
        "};" +
        "function ava_setHeaderHidden(hidden, animated) {" +
        "    var params = { 'hidden': hidden, 'animated': animated };" +
        "    performFlutterFunction('setHeaderHidden', params);" +
        "};" +
        "function ava_downloadFile(urlString, content, mimeType, callback) {" +
        "    var params = {'url': urlString, 'contentDisposition': content, 'mimeType': mimeType};" +
        "    performFlutterFunction('downloadFile', params, callback);" +
        "};" +
        "function ava_copyToClipboard(content, callback) {" +
        "    var params = {'content': content};" +
        "    performFlutterFunction('copyToClipboard', params, callback);" +
        "};" +
        "function ava_reloadWebPageAction(url, callback) {" +
        "    if (!url) {" +
        "        return;" +
        "    }" +
        "    var pushParams = {'url': url};" +
        "    performFlutterFunction('reloadWebPageAction', pushParams, callback);" +
        "};" +
        "function ava_pushNativePageAction(params, callback) {" +
        "    performFlutterFunction('newNativePagePushAction', params, callback);" +
        "};" +
        "function ava_pushLocalFilePageAction(fileName, pushType, callback) {" +
        "    var pushParams = {" +
        "        'requestType': 1," +
        "        'pushType': pushType," +
        "        'fileName': fileName" +
        "    };" +
        "    performFlutterFunction('newWebPagePushAction', pushParams, callback);" +
        "};" +
        "function ava_pushWebPageAction(url, pushType, params, header, callback) {" +
        "    var pushParams = {" +
        "        'requestType': 0," +
        "        'pushType': pushType," +
        "        'url': url," +
        "        'params': params," +
        "        'header': header," +
        "    };" +
        "    performFlutterFunction('newWebPagePushAction', pushParams, callback);" +
        "};" +
        "function ava_backAction() {" +
        "    performFlutterFunction('backAction');" +
        "};" +
        "function ava_backToMainAction() {" +
        "    performFlutterFunction('backToMainAction');" +
        "};";

    /// Own WebView.
    private InAppWebView inAppWebView;

    /// The channel used to forward calls to Flutter.
    private final MethodChannel channel;

    /**
     * Takes the channel from the WebView, so the WebView's channel must be set before this bridge
     * is built.
     */
    public AvaJavaScriptBridgeInterface(InAppWebView inAppWebView) {
        this.inAppWebView = inAppWebView;
        channel = inAppWebView.channel;
    }

    /**
     * handlerName is sent as methodName, while the map's handlerName key is always
     * performFlutterFunctionFromAndroid. The Flutter call is posted to the main looper, and its
     * result is not passed back to the page.
     */
    @JavascriptInterface
    public void callFunc(final String handlerName, final Object args, final String callback) {
        if (inAppWebView == null) {
            return;
        }

        // args and callback are stored as received, so null values reach Flutter unchanged.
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
     * The plugin table is filled with ava_ functions before their declarations appear in the
     * script. This works because function declarations are hoisted, and performFlutterFunction is
     * assigned before any wrapper can be called. flutterPerformCallback runs a stored function for
     * a known key and otherwise hands the key and param to ALVONIA.invokeFromNative. Stored
     * callbacks are not removed after they run. reloadWebPageAction does nothing for an empty url.
     * Both page-push wrappers use newWebPagePushAction: requestType 1 carries a fileName, and
     * requestType 0 carries url, params and header.
     */
    public static final PluginScript JAVASCRIPT_BRIDGE_JS_PLUGIN_SCRIPT = new PluginScript(
            "IN_APP_WEBVIEW_AVA_JAVASCRIPT_BRIDGE_JS_PLUGIN_SCRIPT",
            AVAJSSource,
            UserScriptInjectionTime.AT_DOCUMENT_START,
            null,
            true);
}
