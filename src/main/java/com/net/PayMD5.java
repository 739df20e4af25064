/*
 * Builds the signed form for a sorted parameter map. One pass writes every pair both raw and
 * URL-encoded, and md5 hashes the raw text to give the sign value appended to the encoded form.
 */
package com.net;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class PayMD5 {

    /**
     * The signed form: each parameter in key order as key=value, URL-encoded and joined with "&",
     * then sign, the hex MD5 of the same pairs unencoded.
     */
    public static String getPostFormString(TreeMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder plain = new StringBuilder();
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            plain.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
        }
        // Drops the raw text's last "&" but keeps the form's, so "sign=" follows it directly; an
        // empty map leaves both texts empty.
        plain.setLength(Math.max(0, plain.length() - 1));
        return form.append("sign=").append(md5(plain.toString())).toString();
    }

    private static String md5(String text) throws UnsupportedEncodingException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Sign argument 1 keeps the number positive, and %032x pads with leading zeros so
            // every hash has 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
