/*
 * Sets up a WebView for calls between pages and Flutter. The constructor enables JavaScript and
 * exposes two bridge objects, each given this view, which carries the channel passed in. It also
 * installs a client that, at each page start, runs the bridges' scripts in one evaluation.
 */
package com.valdetec.flutter_inappwebview.in_app_webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valdetec.flutter_inappwebview.AlvoniaAppJSBridgeInterface;
import com.valdetec.flutter_inappwebview.AvaJavaScriptBridgeInterface;
import com.valdetec.flutter_inappwebview.types.PluginScript;
import com.valdetec.flutter_inappwebview.types.UserScriptInjectionTime;

import io.flutter.plugin.common.MethodChannel;

/// A WebView that carries the JavaScript bridges to Flutter: their objects are added under their
/// names, and their scripts are injected when a page starts.
public class InAppWebView extends WebView {
    /**
     * Injected in this order as one concatenated script; a script not listed here is never
     * injected.
     */
    private static final PluginScript[] PLUGIN_SCRIPTS = {
            AvaJavaScriptBridgeInterface.JAVASCRIPT_BRIDGE_JS_PLUGIN_SCRIPT,
            AlvoniaAppJSBridgeInterface.JAVASCRIPT_BRIDGE_JS_PLUGIN_SCRIPT
    };

    /// The channel the bridges forward calls on.
    public MethodChannel channel;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public InAppWebView(Context context, MethodChannel channel) {
        super(context);
        this.channel = channel;
        // Without this, page script would not run, and neither would the bridge objects or the
        // injected scripts.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new AvaJavaScriptBridgeInterface(this), AvaJavaScriptBridgeInterface.JAVASCRIPT_BRIDGE_NAME);
        addJavascriptInterface(new AlvoniaAppJSBridgeInterface(this), AlvoniaAppJSBridgeInterface.JAVASCRIPT_BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                StringBuilder source = new StringBuilder();
                for (PluginScript script : PLUGIN_SCRIPTS) {
                    if (script.getInjectionTime() == UserScriptInjectionTime.AT_DOCUMENT_START) {
                        source.append(script.getSource());
                    }
                }
                // Runs again on every page start, so each new page gets the scripts; the null
                // callback discards the result.
                evaluateJavascript(source.toString(), null);
            }
        });
    }
}
