/*
 * Static readers of device properties. getBaseParams builds the fields that both localizers send,
 * and the other methods read permission state, telephony identifiers, the SIM country and the
 * Wi-Fi hardware address.
 */
package com.renvozo.countrylocation.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;

/**
 * 设备信息
 */
public final class DeviceInfo {

  /**
   * Parameters every location request carries.
   */
  public static HashMap<String, Object> getBaseParams(Context context) {
    final HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("os_type", "android");
    params.put("os_version", Build.VERSION.RELEASE);
    params.put("model", Build.MODEL);
    // Locale.toString joins language and country with an underscore, as in en_US.
    params.put("language", Locale.getDefault().toString());
    return params;
  }

  public static boolean hasPermission(Context context, String permission) {
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  private static TelephonyManager telephony(Context context) {
    return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  }

  public static String getImei(Context context) {
    return telephony(context).getDeviceId();
  }

  public static String getIccid(Context context) {
    return telephony(context).getSimSerialNumber();
  }

  /**
   * The SIM's ISO country code, or null when the device has no SIM.
   */
  public static String getSimCountry(Context context) {
    final TelephonyManager manager = telephony(context);
    final String country = manager == null ? null : manager.getSimCountryIso();
    // An empty ISO code counts as no SIM and gives null.
    return TextUtils.isEmpty(country) ? null : country;
  }

  /**
   * The Wi-Fi interface's hardware address as aa:bb:..., or null when there is none.
   */
  public static String getMacAddress() {
    try {
      // Only the interface named wlan0 is read; without it, or without a hardware address, the
      // result is null.
      final NetworkInterface wlan = NetworkInterface.getByName("wlan0");
      final byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
      if (mac == null) {
        return null;
      }
      final StringBuilder builder = new StringBuilder();
      for (byte b : mac) {
        // Masking keeps each byte between 0 and 255 so it prints as two hex digits. The colon goes
        // before every byte but the first, so bytes 0x0a and 0xff give 0a:ff.
        builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
      }
      return builder.toString();
    }
    catch (Exception e) {
      return null;
    }
  }
}
