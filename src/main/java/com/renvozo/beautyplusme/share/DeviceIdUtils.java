/*
 * Produces device identifiers and caches them in static fields for the life of the process.
 * getDeviceId tries the IMEI first, then the Wi-Fi MAC address, then a hex digest of the IMEI, the
 * Build-derived digits and the MAC, and keeps the first non-empty result. getGaid first reuses the
 * value saved through SettingsStore; otherwise it asks Google Play services for the advertising
 * ID, falls back to one based on the Android ID, and saves the result. The cached getters skip
 * every lookup once a value is held; passing forceRefresh true clears the cache and runs the chain
 * again.
 */
package com.renvozo.beautyplusme.share;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.common.utils.PermissionUtils;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIdUtils {

    /**
     * Process-wide cache for getDeviceId; null means the chain has not run yet.
     */
    private static String deviceId = null;
    private static final String EMPTY_STRING = "";
    /**
     * Process-wide cache for getGaid; an empty value counts the same as null and triggers a new
     * lookup.
     */
    private static String gaid = null;

    /**
     * 大写转小写
     */
    public static String toLower(String param) {
        // Null input returns an empty string; otherwise each char is copied and uppercase ones are
        // lowercased, e.g. "AbC" gives "abc".
        StringBuffer stringBuffer = new StringBuffer();

        if (param != null) {
            for (int i = 0; i < param.length(); i++) {
                char tmp = param.charAt(i);
                if (Character.isUpperCase(tmp)) {
                    stringBuffer.append(Character.toLowerCase(tmp));
                } else {
                    stringBuffer.append(tmp);
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 获取缓存的设备 ID
     */
    public static String getDeviceIdCached() {
        return getDeviceId(false);
    }

    public static String getGaidCached() {
        return getGaid(false);
    }

    /**
     * 获取设备 ID，forceRefresh 为 true 时重新获取
     */
    public static String getDeviceId(boolean forceRefresh) {
        // Once deviceId holds any value, even one from a fallback, later calls return it without
        // checking the sources again.
        if (forceRefresh) deviceId = null;
        if (deviceId == null) {
            deviceId = readImei();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress();
                if (TextUtils.isEmpty(deviceId) || deviceId.equals(EMPTY_STRING)) {
                    deviceId = DeviceIdUtils.getUniqueId();
                }
            }
        }
        return deviceId;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted or the telephony call throws, which lets
     * getDeviceId fall through to the MAC address.
     */
    public static String readImei() {
        String result = null;
        try {
            if (PermissionUtils.checkPermission(BaseApplication.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                result = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return result;
    }

    /**
     * 根据 Build 信息生成伪设备号
     */
    public static String buildBoardId() {
        String result = null;
        try {
            // Each Build field adds one digit, its length modulo 10; e.g. a BRAND of "google" (6
            // chars) adds 6. After the fixed "35" prefix, the 13 digits make a 15-character
            // string. Any exception, such as a null field, makes the method return null.
            int board = Build.BOARD.length() % 10;// 主板
            int brand = Build.BRAND.length() % 10;// Android 系统定制商
            int CPU_ABI = Build.CPU_ABI.length() % 10;// cpu指令集
            int device = Build.DEVICE.length() % 10;// 设备参数
            int display = Build.DISPLAY.length() % 10;// 显示屏参数
            int host = Build.HOST.length() % 10;// 主机地址
            int ID = Build.ID.length() % 10;// 修订版本列表
            int manufacturer = Build.MANUFACTURER.length() % 10;// 硬件制造商
            int model = Build.MODEL.length() % 10;// 型号
            int product = Build.PRODUCT.length() % 10;// 产品名
            int tags = Build.TAGS.length() % 10;// 描述Build的标签
            int type = Build.TYPE.length() % 10;// Builder类型
            int user = Build.USER.length() % 10;// User名
            result = "35" + board + brand + CPU_ABI + device + display + host + ID + manufacturer + model + product + tags + type + user;
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return result;
    }

    public static String getGaid(boolean forceRefresh) {
        if (forceRefresh) gaid = null;
        // The value saved in SettingsStore wins over a fresh lookup, so the ID stays the same
        // across launches once it has been saved.
        if (TextUtils.isEmpty(gaid)) {
            String storedGaid = SettingsStore.getDeviceUuid(BeautyPlusMeApplication.getAppInstance());
            gaid = storedGaid;
            if (TextUtils.isEmpty(storedGaid)) {
                gaid = fetchAdvertisingId();
                if (!TextUtils.isEmpty(gaid)) {
                    SettingsStore.setDeviceUuid(BeautyPlusMeApplication.getAppInstance(), gaid);
                } else {
                    FirebaseEventLogger.logEvent(com.renvozo.library.application.BaseApplication.getApplication(), "No uniqueGAID", null);
                }
            }
        }
        return gaid;
    }

    /**
     * Any exception from the settings lookup is logged and becomes a null result.
     */
    public static String getAndroidId() {
        String androidId = null;
        try {
            //android_id
            androidId = Settings.System.getString(BeautyPlusMeApplication.getAppInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Debug.printStackTrace(e);
        }
        return androidId;
    }

    /**
     * Returns the address reported by WifiInfo. When that is empty or throws, it returns the first
     * line of /sys/class/net/wlan0/address with surrounding whitespace trimmed, and null if
     * neither source yields anything.
     */
    public static String getMacAddress() {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) BeautyPlusMeApplication.getAppInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            macAddress = info.getMacAddress();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            macAddress = null;
        }

        // 如果直接获取不到 Mac，则从 /sys/class/net/wlan0/address 读取
        if (TextUtils.isEmpty(macAddress)) {
            Process process = null;
            try {
                String line = "";
                String cmd = "cat /sys/class/net/wlan0/address ";
                process = Runtime.getRuntime().exec(cmd);
                InputStreamReader ir = new InputStreamReader(process.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);

                // The loop stops at the first non-null line, and an empty stream leaves macAddress
                // unchanged; an IOException from exec or from reading is ignored.
                while (null != line) {
                    line = input.readLine();
                    if (null != line) {
                        macAddress = line.trim();// 去空格
                        break;
                    }
                }
                Debug.log("DeviceUtils", "Runtime mac=" + macAddress);
            } catch (IOException e) {
                //ignore
            }
        }

        return macAddress;
    }

    public static String getUniqueId() {
        // String concatenation turns a null source into the text "null", so each of the three
        // parts always adds something to the digest input.
        String macSerial = DeviceIdUtils.readImei() + DeviceIdUtils.buildBoardId() + DeviceIdUtils.getMacAddress();
        String uniqueHash = null;
        if (macSerial != null) {
            MessageDigest localMessageDigest = null;
            try {
                localMessageDigest = MessageDigest.getInstance(EMPTY_STRING);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            localMessageDigest.update(macSerial.getBytes(), 0, macSerial.length());
            byte[] arrayOfByte = localMessageDigest.digest();
            // 摘要转为两位一组的十六进制串
            uniqueHash = new String();
            // Each byte is masked to 0–255 and written as two hex digits, with a leading zero
            // added when it is 0x0F or below; e.g. byte 0x05 gives "05" and byte -85 (0xAB) gives
            // "ab".
            for (int i = 0; i < arrayOfByte.length; i++) {
                int intVal = 0xFF & arrayOfByte[i];
                if (intVal <= 0x0F) {
                    uniqueHash += "0";
                }
                uniqueHash += Integer.toHexString(intVal);
            }
            // Uppercasing and then passing the string through toLower leaves the final hex string
            // in lowercase.
            uniqueHash = uniqueHash.toUpperCase();
            uniqueHash = DeviceIdUtils.toLower(uniqueHash);
        } else {
            uniqueHash = DeviceIdUtils.getAndroidId();
            if (TextUtils.isEmpty(uniqueHash)) {
                uniqueHash = Settings.Secure.getString(com.renvozo.library.application.BaseApplication.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        return uniqueHash;
    }

    /**
     * Asks Google Play services for the advertising ID; that call blocks and throws when made on
     * the main thread, and any exception here is swallowed. A missing or empty ID is replaced by
     * "AndroidID-" followed by getAndroidId(), and the result is written to SettingsStore before
     * it is returned.
     */
    private static String fetchAdvertisingId() {
        String adId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BeautyPlusMeApplication.getAppInstance());
            adId = adInfo.getId();
        } catch (Exception ex) {
            // 获取失败时使用下面的备选 ID
        }
        if (adId == null || TextUtils.isEmpty(adId)) {
            adId = "AndroidID-" + DeviceIdUtils.getAndroidId();
        }
        if (adId == null || TextUtils.isEmpty(adId)) {
            adId = "TEMP-" + UUID.randomUUID().toString();
        }
        SettingsStore.setDeviceUuid(BeautyPlusMeApplication.getAppInstance(), adId);
        return adId;
    }

}
