/*
 * Builds an InAppWebView on a new DartExecutor's channel while Dart.listen records what reaches
 * Dart. It then checks both steps of the bridge path: page-start injection of both bridge scripts,
 * and calls made on the bridge objects arriving on the channel as onCallJsHandler.
 */
package com.valdetec.flutter_inappwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valdetec.flutter_inappwebview.in_app_webview.InAppWebView;
import com.zenrelio.splashchat.Dart;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InAppWebViewTest {

    @Test
    public void bridgesAreAddedInjectedAndForwardCallsToFlutter() {
        Dart dart = Dart.listen();
        MethodChannel channel = new MethodChannel(new DartExecutor(), "com.valdetec/flutter_inappwebview");
        InAppWebView webView = new InAppWebView(Robolectric.setupActivity(android.app.Activity.class), channel);
        ShadowWebView shadow = shadowOf(webView);

        // No page loads under Robolectric, so the client's page-start hook is called directly.
        shadow.getWebViewClient().onPageStarted(webView, "https://example.com/", null);
        // Both sources must sit in the one evaluated string, since all scripts go in a single
        // evaluation.
        assertTrue(shadow.getLastEvaluatedJavascript().contains(AvaJavaScriptBridgeInterface.AVAJSSource));
        assertTrue(shadow.getLastEvaluatedJavascript().contains(AlvoniaAppJSBridgeInterface.JSSource));

        // Both bridges forward a call in the same shape, so one map, with the fixed handler name
        // and the given method, arguments and callback id, is expected twice.
        Map<String, Object> expected = new HashMap<>();
        expected.put("handlerName", "performFlutterFunctionFromAndroid");
        expected.put("methodName", "setHeader");
        expected.put("args", Collections.singletonMap("title", "x"));
        expected.put("callback", "cb1");
        // Page script reaches the bridges on the WebView's own thread, not the main one.
        Thread bridge = new Thread(() -> {
            ((AvaJavaScriptBridgeInterface) shadow.getJavascriptInterface("AVAJSBridge"))
                    .callFunc("setHeader", Collections.singletonMap("title", "x"), "cb1");
            ((AlvoniaAppJSBridgeInterface) shadow.getJavascriptInterface("DAQUNAPP"))
                    .callFunc("setHeader", Collections.singletonMap("title", "x"), "cb1");
        });
        bridge.start();
        // Forwarded calls arrive asynchronously, so waiting for two before comparing keeps the
        // assertion from running early.
        Dart.await(() -> dart.received("com.valdetec/flutter_inappwebview", "onCallJsHandler").size() == 2);
        assertEquals(Collections.nCopies(2, expected), dart.received("com.valdetec/flutter_inappwebview", "onCallJsHandler"));
    }
}
