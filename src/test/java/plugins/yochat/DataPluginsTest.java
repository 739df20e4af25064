package plugins.yochat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.bf.alvonia.ugc.DQUGC;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.zenrelio.splashchat.Dart;
import com.zenrelio.splashchat.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.S3Server;

@RunWith(RobolectricTestRunner.class)
public class DataPluginsTest {
    /**
     * The 16-byte key makes this AES-128; decode sends the same key and IV in Base64 so the plugin
     * can reverse what file() encrypted.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] IV = "fedcba9876543210".getBytes();

    private FlutterEngine engine;

    @Before
    public void setUp() {
        // setup() takes the activity through creation, so getFlutterEngine() returns a live engine
        // for the calls below.
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    /**
     * With encrypt false, the bytes are written as given; the bad-key case uses this to get a
     * readable file.
     */
    private static File file(byte[] bytes, boolean encrypt) throws Exception {
        if (encrypt) {
            // CFB without padding gives ciphertext as long as the plaintext.
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            bytes = cipher.doFinal(bytes);
        }
        // Putting the file under the app's cache dir keeps it in the sandbox Robolectric provides.
        File file = File.createTempFile("data", ".bin", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), bytes);
        return file;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> decode(File file) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("filePath", file.getPath());
        // NO_WRAP keeps line breaks out of the Base64 text.
        arguments.put("aesKey", Base64.encodeToString(KEY, Base64.NO_WRAP));
        arguments.put("aesVector", Base64.encodeToString(IV, Base64.NO_WRAP));
        return (Map<String, Object>) Dart.call(engine, "proto_plugin", "decodeProto", arguments);
    }

    /**
     * Every payload has one member entry and one OTP entry, plus messages numbered "m0" to
     * "m{messages-1}".
     */
    private static DQUGC.DQUGC_Data data(int messages) {
        DQUGC.DQUGC_Data.Builder data = DQUGC.DQUGC_Data.newBuilder()
                .addGroupMemberInfoList(DQUGC.GroupMemberInfo.newBuilder().setData(ByteString.copyFromUtf8("member")))
                .addOTPDataList(DQUGC.OTPData.newBuilder().setData(ByteString.copyFromUtf8("otp")));
        for (int i = 0; i < messages; i++) {
            data.addMessageInfoList(DQUGC.MessageInfo.newBuilder().setData(ByteString.copyFromUtf8("m" + i)));
        }
        return data.build();
    }

    @Test
    public void decodeProtoSplitsMessagesFromTheRest() throws Exception {
        Map<String, Object> reply = decode(file(data(3).toByteArray(), true));

        assertEquals(0, reply.get("code"));
        // The whole message list comes back under msgInfo_0, encoded as a DQUGC_Data with only
        // that list.
        DQUGC.DQUGC_Data messages = DQUGC.DQUGC_Data.parseFrom((byte[]) reply.get("msgInfo_0"));
        assertEquals(3, messages.getMessageInfoListCount());
        assertEquals("m2", messages.getMessageInfoList(2).getData().toStringUtf8());
        // "other" holds every field except the messages, as a separate DQUGC_Data.
        DQUGC.DQUGC_Data other = DQUGC.DQUGC_Data.parseFrom((byte[]) reply.get("other"));
        assertEquals(0, other.getMessageInfoListCount());
        assertEquals("member", other.getGroupMemberInfoList(0).getData().toStringUtf8());
        assertEquals("otp", other.getOTPDataList(0).getData().toStringUtf8());
    }

    @Test
    public void decodeProtoSlicesEvery50000Messages() throws Exception {
        Map<String, Object> reply = decode(file(data(50001).toByteArray(), true));

        // 50001 messages make one full slice of 50000 and a second slice of 1.
        assertEquals(50000, DQUGC.DQUGC_Data.parseFrom((byte[]) reply.get("msgInfo_0")).getMessageInfoListCount());
        assertEquals(1, DQUGC.DQUGC_Data.parseFrom((byte[]) reply.get("msgInfo_1")).getMessageInfoListCount());
        // The four keys are code, msgInfo_0, msgInfo_1 and other.
        assertEquals(4, reply.size());
    }

    @Test
    public void decodeProtoCodes() throws Exception {
        // Null arguments answer 1, a missing file 2, an unknown method 3, and this encrypted
        // payload 5.
        assertEquals(1, ((Map<?, ?>) Dart.call(engine, "proto_plugin", "decodeProto", null)).get("code"));
        assertEquals(2, decode(new File("/nonexistent/file")).get("code"));
        assertEquals(3, ((Map<?, ?>) Dart.call(engine, "proto_plugin", "other", null)).get("code"));
        assertEquals(5, decode(file(new byte[]{0x0a, 0x05, 0x01}, true)).get("code"));
        Map<String, Object> badKey = new HashMap<>();
        // The key is too short for AES and no aesVector is given; the test expects code 2.
        badKey.put("filePath", file(new byte[]{1}, false).getPath());
        badKey.put("aesKey", "AAA=");
        assertEquals(2, ((Map<?, ?>) Dart.call(engine, "proto_plugin", "decodeProto", badKey)).get("code"));
    }

    @Test
    public void awsUploadStoresTheFileInItsBucket() throws Exception {
        // The server handles requests off the test thread, so the list must allow adds there while
        // this thread reads it.
        List<String> authorizations = new CopyOnWriteArrayList<>();
        S3Server s3 = new S3Server(0) {
            @Override
            protected void handle(HttpExchange exchange) throws IOException {
                // Records each request's Authorization header before the normal S3 handling runs.
                authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
                super.handle(exchange);
            }
        };
        try {
            Map<String, Object> config = new HashMap<>();
            config.put("endpoint", "http://127.0.0.1:" + s3.getPort());
            config.put("accessKeyId", "key");
            config.put("accessKeySecret", "secret");
            config.put("securityToken", "token");
            // The plugin answers 1 in isSuccess when it accepts the config.
            assertEquals(1, ((Map<?, ?>) Dart.call(engine, "aws_plugin", "updateAWSServiceConfig", config)).get("isSuccess"));

            byte[] bytes = "uploaded bytes".getBytes();
            Map<String, Object> upload = new HashMap<>();
            upload.put("uploadID", "1");
            upload.put("key", "dir/file.bin");
            upload.put("bucketName", "bucket");
            upload.put("localFilePath", file(bytes, false).getPath());
            assertEquals(1, ((Map<?, ?>) Dart.call(engine, "aws_plugin", "uploadFile", upload)).get("isSuccess"));
            // Reads the object back from the server by bucket and key, proving the upload reached
            // that path.
            assertArrayEquals(bytes, s3.get("bucket", "dir/file.bin"));

            config.put("accessKeyId", "key2");
            Dart.call(engine, "aws_plugin", "updateAWSServiceConfig", config);
            assertEquals(1, ((Map<?, ?>) Dart.call(engine, "aws_plugin", "uploadFile", upload)).get("isSuccess"));
            // The last header names key2, so the upload after the new config used the new access
            // key.
            assertTrue(authorizations.get(authorizations.size() - 1).contains("Credential=key2/"));
            s3.stop();
            // With the server stopped, the upload fails and answers 0 rather than throwing.
            assertEquals(0, ((Map<?, ?>) Dart.call(engine, "aws_plugin", "uploadFile", upload)).get("isSuccess"));
            assertEquals(Dart.NOT_IMPLEMENTED, Dart.call(engine, "aws_plugin", "other", null));
        } finally {
            // Stops the server even when an assertion fails first.
            s3.stop();
        }
    }
}
