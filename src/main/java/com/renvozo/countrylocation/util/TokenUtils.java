package com.renvozo.countrylocation.util;

import java.security.MessageDigest;

public final class TokenUtils {

  /**
   * MD5 of the text as 32 lower-case hex digits, or null when it cannot be computed.
   */
  public static String generateDigest(String text) {
    try {
      final byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
      final StringBuilder builder = new StringBuilder();
      for (byte b : hash) {
        builder.append(String.format("%02x", b & 0xff));
      }
      return builder.toString();
    }
    catch (Exception e) {
      return null;
    }
  }
}
