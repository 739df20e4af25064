/*
 * Robolectric tests of MainActivity's launch behaviour. Each test starts the activity from a
 * crafted intent, then reads back what reached Dart through the recorder that setUp installs. The
 * checks cover plugin registration on the activity's engine, global TLS and security-provider
 * setup, lifecycle messages, and how deep links and notification payloads become channel calls.
 * Dart.listen must run before the activity is built, because the recorder only sees sends made
 * after it is installed.
 */
package com.zenrelio.splashchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.alvonia.alipay_flutter.AlipayFlutterPlugin;
import com.example.flutter_open_notification.FlutterOpenNotificationPlugin;
import com.example.flutter_sharedprefence_plugin.FlutterSharedprefencePlugin;
import com.example.yochat_open_url.YochatOpenUrlPlugin;
import com.zenrelio.tower.TowerPlugin;

import io.flutter.embedding.engine.FlutterEngine;

import java.security.Security;
import java.util.Arrays;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import plugins.yochat.aws_plugin.AwsPlugin;
import plugins.yochat.curve_plugin.CurvePlugin;
import plugins.yochat.proto_plugin.proto_plugin.ProtoPlugin;
import plugins.yochat.token_provider.TokenProviderPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Dart dart;

    @Before
    public void setUp() {
        // Each test gets a fresh recorder, so the exact counts asserted below are not inflated by
        // earlier tests.
        dart = Dart.listen();
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so by the time it returns
        // the activity has already reported resumed once.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void mainScreenRegistersEveryPluginAndReportsItsLifecycle() {
        ActivityController<MainActivity> main = launch(new Intent(Intent.ACTION_MAIN));
        FlutterEngine engine = main.get().getFlutterEngine();

        for (Class<?> plugin : Arrays.asList(TowerPlugin.class, FlutterSharedprefencePlugin.class,
                FlutterOpenNotificationPlugin.class, YochatOpenUrlPlugin.class, AlipayFlutterPlugin.class,
                CurvePlugin.class, TokenProviderPlugin.class, ProtoPlugin.class, AwsPlugin.class)) {
            // Each plugin is looked up by its class in the engine's registry. asSubclass throws
            // ClassCastException for a listed class that is not a FlutterPlugin, and the simple
            // name labels which plugin is missing.
            assertTrue(plugin.getSimpleName(), plugin.isInstance(engine.getPlugins().get(plugin.asSubclass(io.flutter.embedding.engine.plugins.FlutterPlugin.class))));
        }
        // The launch is expected to install the app's HTTPS socket factory and to register a
        // provider named BC.
        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof NoSSLv3Factory);
        assertNotNull(Security.getProvider("BC"));

        main.pause().stop().destroy();
        // Each state is counted, not just checked for presence, so a state reported twice fails
        // the test.
        assertEquals(1, dart.received("flutter/lifecycle", "AppLifecycleState.resumed").size());
        assertEquals(1, dart.received("flutter/lifecycle", "AppLifecycleState.inactive").size());
        assertEquals(1, dart.received("flutter/lifecycle", "AppLifecycleState.detached").size());
    }

    @Test
    public void deepLinkReachesDartOnceAtLaunchAndAsNewIntent() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("alvonia://chat?id=7"));
        ActivityController<MainActivity> main = launch(link);
        main.pause().resume();
        // The pause and resume after launch must not resend the link, so the URL is delivered
        // once.
        assertEquals(Collections.singletonList("alvonia://chat?id=7"), dart.received("yochat_open_url", "openUrl"));

        // A link that arrives as a new intent is appended after the first. The extra resume adds
        // nothing, leaving exactly two calls in order.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alvonia://group?id=8")));
        main.pause().resume();
        assertEquals(Arrays.asList("alvonia://chat?id=7", "alvonia://group?id=8"), dart.received("yochat_open_url", "openUrl"));
    }

    @Test
    public void otherSchemesStayOnTheIntent() {
        ActivityController<MainActivity> main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/x")));

        // An https link is expected to stay on the intent with no openUrl call, unlike the alvonia
        // scheme above.
        assertEquals(Uri.parse("https://example.com/x"), main.get().getIntent().getData());
        assertTrue(dart.received("yochat_open_url", "openUrl").isEmpty());
    }

    @Test
    public void notificationHandOffReachesDartOnce() {
        ActivityController<MainActivity> main = launch(new Intent().putExtra("pushJson", "{\"msgType\":\"1\"}"));
        main.pause().resume();

        assertEquals(Collections.singletonList("{\"msgType\":\"1\"}"), dart.received("flutter_open_notification", "openNotification"));
    }

    @Test
    public void emptyPushJsonIsIgnored() {
        ActivityController<MainActivity> main = launch(new Intent().putExtra("pushJson", ""));

        // An empty extra is left on the intent and produces no openNotification call.
        assertEquals("", main.get().getIntent().getStringExtra("pushJson"));
        assertTrue(dart.received("flutter_open_notification", "openNotification").isEmpty());
    }
}
