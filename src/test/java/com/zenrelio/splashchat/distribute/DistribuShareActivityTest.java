/*
 * Tests the share-target activity. It takes send intents, stores a JSON object whose urls array
 * lists the shared items under flutter.shareAndroidContent in the FlutterSharedPreferences store,
 * then starts MainActivity and finishes. Each item carries a path, a numeric fileType and the MIME
 * type. MainActivity is then launched with the shareAndroid? initial route and reads or replaces
 * that JSON through the flutter_sharedprefence_plugin channel. Further cases check that private
 * app files never surface as a path, and that content streams are copied into the cache directory.
 */
package com.zenrelio.splashchat.distribute;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.blankj.utilcode.util.Utils;
import com.zenrelio.splashchat.Dart;
import com.zenrelio.splashchat.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistribuShareActivityTest {

    /** A file that another app shares: on shared storage, outside this app's data directory. */
    private static Uri file(String name) throws Exception {
        // The file name doubles as its content, so each file has distinct, non-empty bytes.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), name.getBytes());
        return Uri.fromFile(file);
    }

    private static JSONArray sharedUrls() throws Exception {
        // Reads back the JSON the share activity stored; only its urls array is used.
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getString("flutter.shareAndroidContent", "");
        return new JSONObject(json).getJSONArray("urls");
    }

    @Test
    public void sharedImageReachesMainActivityAndDart() throws Exception {
        Uri image = file("photo.png");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        DistribuShareActivity share = Robolectric.buildActivity(DistribuShareActivity.class, send).setup().get();

        JSONObject item = sharedUrls().getJSONObject(0);
        assertEquals(image.getPath(), item.getString("path"));
        // fileType 1 is the image kind, the same value getFileType gives for image/jpeg below.
        assertEquals(1, item.getInt("fileType"));
        assertEquals("image/png", item.getString("type"));
        // The hand-off is an ACTION_RUN intent to MainActivity, and the share activity finishes
        // itself.
        Intent started = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_RUN, started.getAction());
        assertTrue(share.isFinishing());

        // Listening starts only now, so the recorder sees the main activity's messages and not the
        // share activity's.
        Dart dart = Dart.listen();
        FlutterEngine engine = Robolectric.buildActivity(MainActivity.class, started).setup().get().getFlutterEngine();
        assertEquals(Collections.singletonList("shareAndroid?"), dart.received("flutter/navigation", "setInitialRoute"));
        String content = (String) Dart.call(engine, "flutter_sharedprefence_plugin", "getSharedValue", null);
        assertEquals(image.getPath(), new JSONObject(content).getJSONArray("urls").getJSONObject(0).getString("path"));
        // Writing "{}" replaces the stored content, so the next read returns exactly that.
        assertEquals(true, Dart.call(engine, "flutter_sharedprefence_plugin", "setSharedValue", Collections.singletonMap("content", "{}")));
        assertEquals("{}", Dart.call(engine, "flutter_sharedprefence_plugin", "getSharedValue", null));
        // Any method on the share activity's DistribuSharePlugin channel is expected to come back
        // not implemented.
        assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(share.getFlutterEngine(), "DistribuSharePlugin", "anything", null));
    }

    @Test
    public void sharedFilesGetTheirKinds() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(file("a.png"), file("b.mp4"), file("c.pdf"))));
        Robolectric.buildActivity(DistribuShareActivity.class, send).setup();

        JSONArray urls = sharedUrls();
        assertEquals(3, urls.length());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, urls.getJSONObject(i).getInt("fileType"));
        }
    }

    @Test
    public void sharesWithoutAFileOfTheirOwnGiveNoPath() throws Exception {
        // A file in the app's private files directory, which no share may expose as a path.
        File secret = new File(RuntimeEnvironment.getApplication().getFilesDir(), "secret.xml");
        Files.write(secret.toPath(), "secret".getBytes());
        // The file manager can't read this app's files: its stream has nothing
        Uri huawei = Uri.parse("content://com.huawei.filemanager.share.fileprovider/root" + secret.getPath());
        // Registering an empty stream for this content uri makes reading it yield zero bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(huawei, new ByteArrayInputStream(new byte[0]));
        Intent[] shares = {
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"),
                new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(secret)),
                new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, huawei),
        };
        for (Intent send : shares) {
            DistribuShareActivity share = Robolectric.buildActivity(DistribuShareActivity.class, send).setup().get();
            // Each case must record a first item whose path, if present, is not the private file,
            // and must still start the next activity.
            assertNotEquals(secret.getPath(), sharedUrls().getJSONObject(0).optString("path"));
            assertNotNull(shadowOf(share).getNextStartedActivity());
        }
    }

    @Test
    public void fileTypeComesFromTheMimeTypeOrTheName() {
        DistribuShareActivity share = new DistribuShareActivity();

        assertEquals(1, share.getFileType("image/jpeg", "x"));
        assertEquals(1, share.getFileType("*/*", "x.gif"));
        assertEquals(2, share.getFileType("video/3gpp", "x"));
        assertEquals(2, share.getFileType("*/*", "x.mp4"));
        assertEquals(3, share.getFileType("application/pdf", "x.pdf"));
    }

    @Test
    public void contentStreamIsCopiedIntoTheCache() throws Exception {
        // blankj's Utils keeps the first application it saw; on a device there is only one
        Utils.init(RuntimeEnvironment.getApplication());
        Uri doc = Uri.parse("content://cn.wps.moffice_eng.fileprovider/docs/report.pdf");
        byte[] bytes = "report".getBytes();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(bytes));
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, doc);
        Robolectric.buildActivity(DistribuShareActivity.class, send).setup();

        // The copy takes the uri's last segment, report.pdf, as its name inside the cache
        // directory and holds the streamed bytes.
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        assertEquals(copy.getPath(), sharedUrls().getJSONObject(0).getString("path"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }
}
