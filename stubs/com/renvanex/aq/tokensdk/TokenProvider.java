// Replacement for the TokenProvider one-time-password SDK, which no registry serves: accounts are
// kept for the life of the process, and codes are HOTP (RFC 4226) over the minute count, keyed
// with the account's secret.
package com.renvanex.aq.tokensdk;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TokenProvider {
    private static final Map<String, byte[]> SECRETS = new ConcurrentHashMap<>();

    /** Registers the account and returns its uid, the same for the same username. */
    public String createAccount(String username, String secretKey) {
        String uid = hex(sha256(username.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        SECRETS.put(uid, secretKey.getBytes(StandardCharsets.UTF_8));
        return uid;
    }

    /** The account's six-digit code for that minute count; "" for an unknown uid. */
    public String getPasscode(String uid, long minutes) {
        byte[] secret = uid == null ? null : SECRETS.get(uid);
        if (secret == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(minutes).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int code = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
            return String.format("%06d", code);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account's serial number, from its secret; "" for an unknown uid. */
    public String getSerialNumber(String uid) {
        byte[] secret = uid == null ? null : SECRETS.get(uid);
        return secret == null ? "" : hex(sha256(secret)).substring(0, 12).toUpperCase();
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
