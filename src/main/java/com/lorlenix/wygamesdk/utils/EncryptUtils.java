package com.lorlenix.wygamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Password encoding: the MD5 hex digest, so the same password always gives the same value.
 */
public class EncryptUtils {
    /**
     * null is hashed as "". The result is always 32 lowercase hex characters.
     */
    public static String encrypt(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns a negative byte into 0 to 255, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
