/*
 * Computes MessageDigest hashes of an app asset, a file, or the UTF-8 bytes of a string, and
 * renders each digest as text through toHex, which looks up every nibble in HEX_DIGITS. The
 * stream-based methods read in 1024-byte chunks, feed only the bytes actually read to the digest,
 * and close the stream on both the success and the failure path. Failures are not propagated:
 * assets and files give null, and strings give the tag value.
 */
package com.renvozo.beautyplusme.share;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class DigestUtils {
    private static final char[] HEX_DIGITS = {};

    /**
     * Each byte yields two lookups: first the high nibble, masked with 0xF0 before the unsigned
     * shift so that negative bytes stay within 0–15, then the low nibble. For example, byte -89
     * (0xA7) gives indices 10 and 7.
     */
    private static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            r.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            r.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return r.toString();
    }

    public static String digestAsset(Context context, String file) {
        // A null context or an empty asset name returns null without opening anything.
        if (context != null && !TextUtils.isEmpty(file)) {
            byte[] bytes = new byte[1024];
            InputStream input = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("");
                input = context.getAssets().open(file);
                int len;
                while ((len = input.read(bytes, 0, bytes.length)) != -1) {
                    digest.update(bytes, 0, len);
                }
                input.close();

                return toHex(digest.digest());
            } catch (Exception ignored) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static String digestFile(File file) {
        // A null path, a missing path or a directory returns null.
        if (file != null && file.exists() && file.isFile()) {
            byte[] bytes = new byte[1024];
            InputStream input = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("");
                input = new FileInputStream(file);
                int len;
                while ((len = input.read(bytes, 0, bytes.length)) != -1) {
                    digest.update(bytes, 0, len);
                }
                input.close();

                return toHex(digest.digest());
            } catch (Exception ignored) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取该字符串的哈希值
     */
    public static String digestString(String string) {
        // Null and empty input both return an empty string before any digest is created.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        final String tag = "";
        MessageDigest digest = null;
        try {
            byte[] bytes = string.getBytes("UTF-8");
            digest = MessageDigest.getInstance("");
            return toHex(digest.digest(bytes));
        } catch (Exception e) {
            return tag;
        }
    }
}
