/*
 * Drives several plugins' method channels on the engine of a launched MainActivity. Every call
 * goes through Dart.call, which dispatches as Dart would and idles the main looper until a reply
 * arrives. Errors come back as "error <code>" strings and unhandled methods as
 * Dart.NOT_IMPLEMENTED. The payment SDK's static loginResult and payResult fields set the answers
 * the plugin receives, and tearDown nulls them so one test's answer cannot leak into the next.
 */
package com.zenrelio.splashchat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Base64;

import com.alipay.sdk.PaySdk;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginChannelsTest {
    private FlutterEngine engine;

    @Before
    public void setUp() {
        // setup() brings the activity to resumed, and by then its engine is expected to have the
        // plugins registered.
        engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    }

    @After
    public void tearDown() {
        PaySdk.loginResult = null;
        PaySdk.payResult = null;
    }

    /**
     * Builds the arguments map from alternating keys and values: call(c, m, "a", 1, "b", 2) gives
     * {a=1, b=2}. With no varargs the map is empty, not null. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private Object call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return Dart.call(engine, channel, method, arguments);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(Object map, String key) {
        return (T) ((Map<String, Object>) map).get(key);
    }

    @Test
    public void towerSwitchesTheSpeaker() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

        // Toggling flips whatever state the previous call left: open speaker turns it on, two
        // toggles turn it off then on, and switching to the receiver turns it off.
        assertEquals(true, call("tower", "AudioSwitchOpenSpeaker"));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(true, call("tower", "AudioToggleDevieOutput"));
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(true, call("tower", "AudioToggleDevieOutput"));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(true, call("tower", "AudioSwitchReceiver"));
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("Android " + Build.VERSION.RELEASE, call("tower", "getPlatformVersion"));
        // A method name that is not handled is answered with notImplemented.
        assertEquals(Dart.NOT_IMPLEMENTED, call("tower", "other"));
    }

    @Test
    public void alipayAnswersTheAuthCodeAndThePayStatus() {
        PaySdk.loginResult = "a=1&b=2&c=3&auth_code=X1";
        // The auth code is taken from the key=value list that the login returns, here the
        // auth_code pair after three other pairs.
        assertEquals("X1", call("alipay_flutter", "getAuthCode", "auth_info", "info"));

        PaySdk.payResult = "{\"alipay_fund_trans_app_pay_response\":{\"status\":\"SUCCESS\"}}";
        assertEquals("SUCCESS", call("alipay_flutter", "payOrder", "order_info", "order"));
        // An empty pay result, like the missing one in the next test, comes back as fail rather
        // than as an error.
        PaySdk.payResult = "";
        assertEquals("fail", call("alipay_flutter", "payOrder", "order_info", "order"));
    }

    @Test
    public void alipayLeftUnpaidOrSignedOutStillAnswers() {
        assertEquals("fail", call("alipay_flutter", "payOrder", "order_info", "order"));
        // With no login result, the reply is null rather than an error string.
        assertNull(call("alipay_flutter", "getAuthCode", "auth_info", "info"));
    }

    @Test
    public void curveKeysAgreeAndSignaturesVerify() {
        Object alice = call("curve_plugin", "generateKeyPair");
        Object bob = call("curve_plugin", "generateKeyPair");
        // 44 Base64 characters fit 33 bytes (11 groups of 3 bytes × 4 chars = 44), the same length
        // as the key built below.
        assertEquals(44, this.<String>get(alice, "PublicKey").length());

        byte[] aliceShared = get(call("curve_plugin", "sharedSecretKey",
                "otherPublicKey", get(bob, "PublicKey"), "myPrivateKey", get(alice, "PrivateKey")), "SharedKey");
        byte[] bobShared = get(call("curve_plugin", "sharedSecretKey",
                "otherPublicKey", get(alice, "PublicKey"), "myPrivateKey", get(bob, "PrivateKey")), "SharedKey");
        // Each side combines its own private key with the other side's public key, and the two
        // results must be identical.
        assertArrayEquals(aliceShared, bobShared);
        // A 33-byte key with its first byte set to 7 must be refused, with null as the reply
        // rather than an error.
        byte[] badType = new byte[33];
        badType[0] = 7;
        assertNull(call("curve_plugin", "sharedSecretKey",
                "otherPublicKey", Base64.encodeToString(badType, Base64.NO_WRAP), "myPrivateKey", get(alice, "PrivateKey")));

        byte[] data = "message".getBytes();
        byte[] signature = get(call("curve_plugin", "makeDigitalSignature",
                "PrivateKey", get(alice, "PrivateKey"), "PublicKey", get(alice, "PublicKey"), "AesData", data), "Signature");
        String signature64 = Base64.encodeToString(signature, Base64.NO_WRAP);
        assertEquals(1, (int) get(call("curve_plugin", "verifyDigitalSignature",
                "PublicKey", get(alice, "PublicKey"), "Signature", signature64, "AesData", data), "isValid"));
        // Changing the case of one letter in the data makes the same signature fail. isValid comes
        // back as the int 0, not as false.
        assertEquals(0, (int) get(call("curve_plugin", "verifyDigitalSignature",
                "PublicKey", get(alice, "PublicKey"), "Signature", signature64, "AesData", "messagE".getBytes()), "isValid"));
    }

    @Test
    public void curveAesEncryptsAndDecrypts() {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] iv = "fedcba9876543210".getBytes();
        byte[] clear = "some clear text".getBytes();

        byte[] encrypted = get(call("curve_plugin", "aesData", "encrypt", true, "bytes", clear, "keyData", key, "vectorData", iv), "bytes");
        // The 15 clear bytes stay 15 bytes when encrypted, so no block padding is added; a padded
        // 16-byte block mode would give 16.
        assertEquals(clear.length, encrypted.length);
        assertFalse(java.util.Arrays.equals(clear, encrypted));
        assertArrayEquals(clear, get(call("curve_plugin", "aesData", "encrypt", false, "bytes", encrypted, "keyData", key, "vectorData", iv), "bytes"));
        // A 3-byte key is not a valid AES length (16, 24 or 32 bytes), and the plugin must answer
        // null.
        assertNull(call("curve_plugin", "aesData", "encrypt", true, "bytes", clear, "keyData", new byte[3], "vectorData", iv));
        assertEquals(Dart.NOT_IMPLEMENTED, call("curve_plugin", "other"));
    }

    @Test
    public void tokenProviderGivesCodesForItsAccounts() {
        String uid = (String) call("token_provider", "createAccount", "username", "alice", "secretKey", "s3cret");
        assertFalse(uid.isEmpty());

        assertTrue(((String) call("token_provider", "getPasscode", "uid", uid)).matches("\\d{6}"));
        assertFalse(((String) call("token_provider", "getSerialNumber", "uid", uid)).isEmpty());
        assertEquals(Dart.NOT_IMPLEMENTED, call("token_provider", "other"));
    }

    @Test
    public void tokenProviderRefusesEmptyAccountFields() {
        // An empty username, or a missing secretKey, gives an empty uid rather than an error.
        assertEquals("", call("token_provider", "createAccount", "username", "", "secretKey", "s3cret"));
        assertEquals("", call("token_provider", "createAccount", "username", "alice"));
    }
}
