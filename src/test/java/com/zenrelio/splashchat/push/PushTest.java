/*
 * Covers push wiring: registration through initPushSdk with the id and platform then read on the
 * shared-preferences channel, and the click activities that turn a notification's extras into a
 * MainActivity start carrying pushJson. MESSAGE is a JSON object whose n_extras value is itself a
 * JSON string, and the click handlers are expected to pass on that inner string as pushJson.
 */
package com.zenrelio.splashchat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zenrelio.splashchat.Dart;
import com.zenrelio.splashchat.MainActivity;
import com.zenrodor.oppo.OppoMessageReceiveActivity;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String MESSAGE = "{\"n_extras\":\"{\\\"msgType\\\":\\\"1\\\"}\"}";

    private static Intent nextStarted() {
        // Starts made through the application context are read from the application's queue. Each
        // call removes one intent, and null means none are left.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void registrationAnswersGetPushIdAndPlatform() {
        FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
        // Before initPushSdk no id is stored, so an empty string comes back.
        assertEquals("", Dart.call(engine, "flutter_sharedprefence_plugin", "getPushId", null));

        assertEquals(true, Dart.call(engine, "flutter_open_notification", "initPushSdk", null));
        String pushId = (String) Dart.call(engine, "flutter_sharedprefence_plugin", "getPushId", null);
        // The id must be 32 lowercase hex characters, and the platform first reads jpush.
        assertTrue(pushId, pushId.matches("[0-9a-f]{32}"));
        assertEquals("jpush", Dart.call(engine, "flutter_sharedprefence_plugin", "getPushPlatform", null));

        ShadowBuild.setManufacturer("OPPO");
        // Dart.post does not wait for its reply. The test relies on the looper idling in the
        // following Dart.call to let this registration finish.
        Dart.post(engine, "flutter_open_notification", "initPushSdk", null);
        // The second registration keeps the same id but changes the platform to match the
        // manufacturer set above.
        assertEquals(pushId, Dart.call(engine, "flutter_sharedprefence_plugin", "getPushId", null));
        assertEquals("oppo", Dart.call(engine, "flutter_sharedprefence_plugin", "getPushPlatform", null));
    }

    @Test
    public void jpushClickStartsMainActivityWithTheExtras() {
        Activity extra = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent().putExtra("JMessageExtra", MESSAGE)).setup().get();
        Intent started = shadowOf(extra).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"msgType\":\"1\"}", started.getStringExtra("pushJson"));
        assertTrue(extra.isFinishing());

        // A view intent whose data is the raw message is handled the same way as the JMessageExtra
        // extra.
        Activity data = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(MESSAGE))).setup().get();
        assertEquals("{\"msgType\":\"1\"}", shadowOf(data).getNextStartedActivity().getStringExtra("pushJson"));
    }

    @Test
    public void jpushClickWithoutDataStaysOpen() {
        Activity activity = Robolectric.buildActivity(OpenClickActivity.class, new Intent()).setup().get();

        // With neither source, nothing is started and the activity stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oppoClickStartsMainActivityAndTheDestination() {
        // The payload holds the message as a quoted JSON string under JMessageExtra, and
        // destination names the activity to start.
        Intent click = new Intent()
                .putExtra("payload", "{\"JMessageExtra\":" + org.json.JSONObject.quote(MESSAGE) + "}")
                .putExtra("destination", OpenClickActivity.class.getName())
                .putExtra("JMessageExtra", MESSAGE);
        Activity activity = Robolectric.buildActivity(OppoMessageReceiveActivity.class, click).create().get();

        // The destination is started first, then MainActivity with the unwrapped pushJson.
        Intent destination = nextStarted();
        assertEquals(OpenClickActivity.class.getName(), destination.getComponent().getClassName());
        assertEquals(MESSAGE, destination.getStringExtra("JMessageExtra"));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("{\"msgType\":\"1\"}", main.getStringExtra("pushJson"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oppoClickWithoutJMessageExtraStartsOnlyTheDestination() {
        Intent click = new Intent().putExtra("payload", "{}").putExtra("destination", OpenClickActivity.class.getName());
        Robolectric.buildActivity(OppoMessageReceiveActivity.class, click).create();

        assertEquals(OpenClickActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Without JMessageExtra in the payload, no MainActivity start follows the destination.
        assertNull(nextStarted());
    }

    @Test
    public void oppoClickWithoutExtrasOpensTheApp() {
        Robolectric.buildActivity(OppoMessageReceiveActivity.class, new Intent()).create();

        // With no extras at all, the launch falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
