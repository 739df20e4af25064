/*
 * Answers calls on the "curve_plugin" Flutter method channel with Curve25519 key work from
 * libsignal and AES work from SymmetricEncoder. onAttachedToEngine must run first to create the
 * channel and register this object as its handler, and onDetachedFromEngine clears the handler.
 * Each call is routed by method name. Key generation replies with Base64 strings, while shared
 * secrets, AES output and signatures come back as raw byte arrays inside maps. Keys sent in from
 * Dart are Base64 text in the form generateKeyPair returns.
 */
package plugins.yochat.curve_plugin;

import android.util.Base64;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.ecc.ECPrivateKey;
import org.whispersystems.libsignal.ecc.ECPublicKey;
import org.whispersystems.libsignal.util.ByteUtil;

public class CurvePlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Set in onAttachedToEngine and used again on detach to remove the handler.
     */
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "curve_plugin");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        ECKeyPair keyPair = Curve.generateKeyPair();
        switch (call.method) {
            case "generateKeyPair":
                Map<String, String> storeMap = new HashMap<>();
                try {
                    // 按照同一标准导出公钥（去掉首字节的类型前缀）
                    byte[] publicKeyTemp = keyPair.getPublicKey().serialize();
                    // libsignal serializes a public key as 33 bytes, a type byte then the 32-byte
                    // point, so copying 32 bytes from index 1 keeps just the point; 32 bytes
                    // become a 44-character Base64 string, and NO_WRAP keeps line breaks out.
                    byte[] publicKey = new byte[32];
                    System.arraycopy(publicKeyTemp, 1, publicKey, 0, publicKey.length);
                    storeMap.put("PublicKey", new String(Base64.encode(publicKey, Base64.NO_WRAP), "utf-8"));
                    storeMap.put("PrivateKey", new String(Base64.encode(keyPair.getPrivateKey().serialize(), Base64.NO_WRAP), "utf-8"));
                    result.success(storeMap);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result.success("generateKeyPair error");
                }
                break;
            case "aesData":
                // A Dart Uint8List arrives here as byte[]; SymmetricEncoder sets the required key
                // and IV lengths.
                boolean encrypt = call.argument("encrypt");
                byte[] bytes = call.argument("bytes");
                byte[] keyData = call.argument("keyData");
                byte[] vectorData = call.argument("vectorData");
                Map<String, Object> map = new HashMap<>();
                try {
                    if (encrypt) {
                        map.put("bytes", SymmetricEncoder.encrypt(bytes, keyData, vectorData));
                    } else {
                        map.put("bytes", SymmetricEncoder.decrypt(bytes, keyData, vectorData));
                    }
                    // The reply map holds one "bytes" entry, ciphertext or plaintext of the
                    // input's length; any cipher failure, such as a wrong key or IV length,
                    // replies null instead.
                    result.success(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.success(null);
                }
                break;
            case "sharedSecretKey":
                try {
                    Map<String, byte[]> sharedKeyMap = new HashMap<>();
                    String otherPublicKey = call.argument("otherPublicKey");
                    String myPrivateKey = call.argument("myPrivateKey");
                    byte[] otherPublicKeyByte = Base64.decode(otherPublicKey.getBytes("UTF-8"), Base64.NO_WRAP);
                    byte[] myPrivateKeyByte = Base64.decode(myPrivateKey.getBytes("UTF-8"), Base64.NO_WRAP);

                    // 32 字节的裸公钥补上 DJB 类型前缀
                    if (otherPublicKeyByte.length == 32) {
                        otherPublicKeyByte = ByteUtil.combine(new byte[]{Curve.DJB_TYPE}, otherPublicKeyByte);
                    }

                    // After the step above, a key sent either raw (32 bytes) or already prefixed
                    // (33 bytes) reaches decodePoint as the 33-byte form it reads from offset 0.
                    ECPublicKey otherPublicKeyObject = Curve.decodePoint(otherPublicKeyByte, 0);
                    ECPrivateKey privateKeyObject = Curve.decodePrivatePoint(myPrivateKeyByte);
                    // X25519 gives both sides the same 32 bytes when each uses its own private key
                    // with the other's public key; 32 bytes also fit an AES-256 key for aesData.
                    byte[] sharedKey = Curve.calculateAgreement(otherPublicKeyObject, privateKeyObject);
                    sharedKeyMap.put("SharedKey", sharedKey);
                    result.success(sharedKeyMap);
                } catch (InvalidKeyException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                    result.success(null);
                }
                break;
            case "makeDigitalSignature":
                Map<String, byte[]> signatureMap = new HashMap<>();
                try {
                    String privateKey = call.argument("PrivateKey");
                    String publicKey = call.argument("PublicKey");
                    byte[] myPrivateKeyByte = Base64.decode(privateKey.getBytes("UTF-8"), Base64.NO_WRAP);
                    byte[] publicKeyByte = Base64.decode(publicKey.getBytes("UTF-8"), Base64.NO_WRAP);

                    byte[] data = call.argument("AesData");
                    // The signature is computed over the raw "AesData" bytes with the decoded
                    // private key and returned raw under "Signature"; any failure replies null.
                    byte[] signature = Curve.calculateSignature(Curve.decodePrivatePoint(myPrivateKeyByte), data);
                    signatureMap.put("Signature", signature);
                    result.success(signatureMap);
                } catch (InvalidKeyException e) {
                    result.success(null);
                } catch (Exception e) {
                    result.success(null);
                }
                break;
            case "verifyDigitalSignature":
                boolean isValid = false;
                try {
                    String publicKey = call.argument("PublicKey");
                    String signature = call.argument("Signature");
                    // The signature must come back as Base64 text, although makeDigitalSignature
                    // returns it raw, so Dart encodes it between the two calls.
                    byte[] signatureByte = Base64.decode(signature.getBytes("UTF-8"), Base64.NO_WRAP);
                    byte[] publicKeyByte = Base64.decode(publicKey.getBytes("UTF-8"), Base64.NO_WRAP);
                    byte[] data = call.argument("AesData");
                    // The type byte is always prepended, so the public key must be the 32-byte raw
                    // form that generateKeyPair returns.
                    isValid = Curve.verifySignature(Curve.decodePoint(ByteUtil.combine(new byte[]{Curve.DJB_TYPE}, publicKeyByte), 0), data, signatureByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, Integer> resultMap = new HashMap<>();
                // Validity is sent as 1 or 0 rather than a boolean.
                resultMap.put("isValid", isValid ? 1 : 0);
                result.success(resultMap);
                break;
            default:
                result.notImplemented();
                break;
        }

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
}
