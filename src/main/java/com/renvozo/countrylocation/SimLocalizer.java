/*
 * Finds the country from the SIM card's country code, looking it up in a country-keyed JSON asset,
 * and sends an encrypted request to the configured server. start runs on a new thread. When secure
 * is off, the local table entry is reported at once and the request is still sent. When secure is
 * on, only the server's "data" field is reported. buildSimParams assembles the request: the base
 * device params, app and login fields, a secret derived from a digest of the app key and the
 * current hour, and a JSON blob of device identifiers encoded with that secret.
 */
package com.renvozo.countrylocation;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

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
 * 通过获取Sim卡国家代码，然后查表获取数据的定位方式
 */
public class SimLocalizer extends Localizer {

  public SimLocalizer(Context context, LocalizerConfig config) {
    super(context, config);
  }

  private HashMap<String, Object> buildSimParams(String code) {
    final HashMap<String, Object> params = DeviceInfo.getBaseParams(this.context);
    params.put("country_code", code);
    final Date now = new Date();
    String appKey = this.config.getAppKey();
    // With no app key, the current time in milliseconds stands in for it. The same value feeds the
    // "token" field and the digest.
    if (TextUtils.isEmpty(appKey)) {
      appKey = String.valueOf(now.getTime());
    }
    params.put("token", appKey);
    params.put("softid", this.config.getSoftId());
    final String channel = this.config.getChannel();
    final String loginToken = this.config.getToken();
    // The login token is sent under "skin". It and the channel are added only when non-empty, and
    // "istest" only when test mode is exactly 1.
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
    // The digest needs at least 23 characters because index 22 is read. Otherwise the secret stays
    // empty, and both encode calls below get an empty key.
    if (!TextUtils.isEmpty(digest) && digest.length() > 22) {
      final StringBuilder keyBuilder = new StringBuilder();
      keyBuilder.append(digest.charAt(2));
      keyBuilder.append(digest.charAt(4));
      keyBuilder.append(digest.charAt(7));
      keyBuilder.append(digest.charAt(9));
      keyBuilder.append(digest.charAt(12));
      keyBuilder.append(digest.charAt(22));
      // The two-digit hour in GMT+08 is appended, so the secret is eight characters. Example: at
      // 14:xx there, the secret ends in "14". It therefore changes every hour.
      final SimpleDateFormat format = new SimpleDateFormat("HH");
      format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
      keyBuilder.append(format.format(now));
      secret = keyBuilder.toString();
    }
    String encodedSecret = MtSecret.encode(appKey, secret);
    // A null encode result is sent as an empty string, so the key is always present.
    if (encodedSecret == null) {
      encodedSecret = "";
    }
    params.put("secret", encodedSecret);
    // Seconds, not milliseconds: 5000 ms becomes 5.
    params.put("timestamp", now.getTime() / 1000L);
    String rawInfo = "";
    try {
      final JSONObject info = new JSONObject();
      String imei = "";
      String iccid = "";
      // IMEI and ICCID are read only with READ_PHONE_STATE granted. Without it, both are sent as
      // empty strings.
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
      // A failure to get the advertising ID is caught on its own, so the other identifiers are
      // still collected.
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
      // Latitude and longitude are always empty for this type.
      info.put("lat", "");
      info.put("lng", "");
      rawInfo = info.toString();
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
    // If building the JSON threw, rawInfo is still "", and that empty string is encoded and sent.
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
              StreamUtil.openAssetStream(context, "location/location_iso.json")));

          final String code = DeviceInfo.getSimCountry(context);
          // With no SIM country, a timeout is reported and no request is made.
          if (TextUtils.isEmpty(code)) {
            onTimeOut();
            return;
          }
          final String countryCode = code.toUpperCase();

          final Gson gson = new Gson();
          // 如果需要上传，最后结果根据服务器数据为准
          if (!config.isSecure()) {
            // getString throws when the code is missing from the table. The outer catch then
            // reports a timeout, and no request is sent.
            final String result = json.getString(countryCode);
            final LocationBean location = gson.fromJson(result, LocationBean.class);
            onSuccessed(Type.SIM, result, location);
          }
          // 加密参数
          final HashMap<String, Object> params = buildSimParams(countryCode);
          // 进行服务器请求
          final String answer = new LocationRequester().request(config.getUrl(), params, requestCallback);
          // The answer is used only in secure mode. Otherwise the result has already been reported
          // and the request serves only to upload.
          if (config.isSecure()) {
            Log.v("CountryLocation", "sim result = " + answer);
            // 此时已回调
            if (isDone()) {
              return;
            }
            if (TextUtils.isEmpty(answer)) {
              onTimeOut();
            }
            else {
              try {
                final JSONObject result = new JSONObject(answer);
                // isNull is true both for a missing "data" key and for an explicit null. Either
                // one becomes a timeout.
                if (result.isNull("data")) {
                  onTimeOut();
                }
                else {
                  final String data = result.getString("data");
                  final LocationBean location = gson.fromJson(data, LocationBean.class);
                  onSuccessed(Type.SIM, data, location);
                }
              }
              catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                onTimeOut();
              }
            }
          }
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
          SimLocalizer.this.onTimeOut();
        }
      }
    }).start();
  }
}
