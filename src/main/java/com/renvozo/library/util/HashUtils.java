/*
 * Fingerprints text with MD5 through the JDK MessageDigest.
 */
package com.renvozo.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /**
     * The MD5 digest of the UTF-8 text, as 32 lowercase hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte 0 to 255, so -1 prints as ff and every byte fills
                // exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Both checked exceptions come only from the fixed names MD5 and UTF-8, so they are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
