/*
 * Finds the country from the device's default time zone, looking it up in a JSON asset keyed by
 * zone ID. start runs on a new thread and reports the table entry at once. It then builds the same
 * encrypted request as the SIM path, using the entry's country code, and sends it to the
 * configured server. The server's answer is not read, so the reported result never depends on it.
 * buildTimeZoneParams combines base device params, app and login fields, an hourly secret and an
 * encoded blob of device identifiers.
 */
package com.renvozo.countrylocation;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.renvozo.countrylocation.util.AdvertisingIdHelper;
import com.renvozo.countrylocation.util.DeviceInfo;
import com.renvozo.countrylocation.util.TokenUtils;
import com.renvozo.library.util.io.StreamUtil;
import com.renvozo.secret.MtSecret;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 使用时区作为定位的方式
 */
public class TimeZoneLocalizer extends Localizer {

  public TimeZoneLocalizer(Context context, LocalizerConfig config) {
    super(context, config);
  }

  private HashMap<String, Object> buildTimeZoneParams(String code) {
    final HashMap<String, Object> params = DeviceInfo.getBaseParams(this.context);
    params.put("country_code", code);
    final Date now = new Date();
    String appKey = this.config.getAppKey();
    // With no app key, the current time in milliseconds is used for both the "token" field and the
    // digest.
    if (TextUtils.isEmpty(appKey)) {
      appKey = String.valueOf(now.getTime());
    }
    params.put("token", appKey);
    params.put("softid", this.config.getSoftId());
    final String channel = this.config.getChannel();
    final String loginToken = this.config.getToken();
    // Login token goes under "skin". Channel and login token are added only when non-empty, and
    // "istest" only when test mode equals 1.
    if (!TextUtils.isEmpty(loginToken)) {
      params.put("skin", loginToken);
    }
    if (!TextUtils.isEmpty(channel)) {
      params.put("channel", channel);
    }
    final int mode = this.config.getTestMode();
    if (mode == 1) {
      params.put("istest", mode);
    }
    final String digest = TokenUtils.generateDigest(appKey);
    String secret = "";
    // The digest must be longer than 22 characters because index 22 is read. Otherwise the secret
    // is empty and both values are encoded with an empty key.
    if (!TextUtils.isEmpty(digest) && digest.length() > 22) {
      final StringBuilder keyBuilder = new StringBuilder();
      keyBuilder.append(digest.charAt(2));
      keyBuilder.append(digest.charAt(4));
      keyBuilder.append(digest.charAt(7));
      keyBuilder.append(digest.charAt(9));
      keyBuilder.append(digest.charAt(12));
      keyBuilder.append(digest.charAt(22));
      // The hour in GMT+08 is appended, so a request at 09:xx there ends the secret with "09". A
      // secret built in one hour differs from the next hour's.
      final SimpleDateFormat format = new SimpleDateFormat("HH");
      format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
      keyBuilder.append(format.format(now));
      secret = keyBuilder.toString();
    }
    String encodedSecret = MtSecret.encode(appKey, secret);
    // A null encoding is replaced by an empty string so "secret" is always sent.
    if (encodedSecret == null) {
      encodedSecret = "";
    }
    params.put("secret", encodedSecret);
    params.put("timestamp", now.getTime() / 1000L);
    String rawInfo = "";
    try {
      final JSONObject info = new JSONObject();
      String imei = "";
      String iccid = "";
      // IMEI and ICCID require READ_PHONE_STATE. Without the permission, and for null values, they
      // are sent empty.
      if (DeviceInfo.hasPermission(this.context, Manifest.permission.READ_PHONE_STATE)) {
        imei = DeviceInfo.getImei(this.context);
        iccid = DeviceInfo.getIccid(this.context);
      }
      if (imei == null) {
        imei = "";
      }
      info.put("imei", imei);
      if (iccid == null) {
        iccid = "";
      }
      info.put("iccid", iccid);
      String advertisingId = "";
      // An advertising ID lookup failure is caught separately and leaves the field empty without
      // dropping the rest.
      try {
        advertisingId = AdvertisingIdHelper.getInstance(this.context).getAdvertisingId();
      }
      catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
      }
      if (advertisingId == null) {
        advertisingId = "";
      }
      info.put("advertsingid", advertisingId);
      String androidId = Settings.System.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (androidId == null) {
        androidId = "";
      }
      info.put("androidid", androidId);
      String macAddr = DeviceInfo.getMacAddress();
      if (macAddr == null) {
        macAddr = "";
      }
      info.put("mac", macAddr);
      // Coordinates are always sent as empty strings for this type.
      info.put("lat", "");
      info.put("lng", "");
      rawInfo = info.toString();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    // If building the JSON failed, an empty rawInfo is still encoded and sent.
    final String encryptedInfo = MtSecret.encode(rawInfo, secret);
    params.put("info", encryptedInfo == null ? "" : encryptedInfo);
    return params;
  }

  @Override
  public void start() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final JSONObject json = new JSONObject(StreamUtil.readString(
              StreamUtil.openAssetStream(context, "location/location_timezone.json")));
          final TimeZone zone = TimeZone.getDefault();
          final String id = zone.getID();
          // The zone ID is used exactly as returned, for example "Europe/Paris". isNull is true
          // when that key is absent, which ends with a timeout and no request.
          if (json.isNull(id)) {
            onTimeOut();
          }
          else {
            final Gson gson = new Gson();
            final String result = json.getString(id);
            final LocationBean location = gson.fromJson(json.getString(id), LocationBean.class);
            // Success is reported before the request is sent, so the answer cannot change the
            // result.
            onSuccessed(Type.TIMEZONE, result, location);
            final HashMap<String, Object> params = buildTimeZoneParams(location.getCountry_code());
            // The return value is ignored; only requestCallback sees the server's response.
            new LocationRequester().request(config.getUrl(), params, requestCallback);
          }
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
          TimeZoneLocalizer.this.onTimeOut();
        }
      }
    }).start();
  }
}
