/*
 * Builds the MD5 signature that goes with each signed post, and RSA-encrypts text with a public
 * key. The two-argument sign copies the map, adds time and hands it to the one-argument sign. That
 * sign sorts the entries, joins them, appends clientKey and hashes the result through md5.
 */
package com.sysaro.sdk.utils;

import android.util.Base64;

import com.sysaro.sdk.SdkSettings;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * Request signatures and password encryption.
 */
public class SignUtils {

    /**
     * Lower-case hex MD5 of "k1=v1&k2=v2..." (keys sorted, null values as "") followed directly by
     * SdkSettings.clientKey.
     */
    public static String sign(Map params) {
        // TreeMap orders keys naturally, so they must be mutually comparable and non-null.
        // Example: {b=2, a=1} with clientKey K hashes "a=1&b=2K".
        Map<Object, Object> sorted = new TreeMap<>(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        sb.append(SdkSettings.clientKey);
        return md5(sb.toString());
    }

    /**
     * Signs a copy of params with "time" added.
     */
    public static String sign(Map params, String time) {
        // Copying leaves the caller's map unchanged, and a "time" already in it is replaced by the
        // argument.
        Map<Object, Object> copy = new HashMap<>(params);
        copy.put("time", time);
        return sign(copy);
    }

    /**
     * RSA/ECB/PKCS1Padding with the Base64 X.509 public key; the result is Base64 without line
     * breaks, "" on failure.
     */
    public static String encrypt(String data, String base64X509Key) {
        try {
            byte[] keyBytes = Base64.decode(base64X509Key, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line, so it can go into a form field unchanged.
            return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            FileLogger.log("sign", "encrypt failed: " + e);
            return "";
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two hex digits, e.g. -1 as "ff"
                // rather than a sign-extended value.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
