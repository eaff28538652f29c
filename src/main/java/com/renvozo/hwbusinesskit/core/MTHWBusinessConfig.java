/*
 * Holds ad-business settings in two tiers: static fields shared across the process and read
 * through static getters, and per-object fields carried by each config instance. The nested
 * Builder collects values through chained calls. Its build() then copies six of them into the
 * static fields and the rest onto a new instance. The Wi-Fi flag, GAID, tracking limit, equipment
 * type and hot-startup flag are never touched by the Builder and change only through their own
 * static setters.
 */
package com.renvozo.hwbusinesskit.core;

import android.os.Build;
import android.text.TextUtils;

import java.util.Map;

/**
 * MTHwBusiness 配置类
 */
public class MTHWBusinessConfig {

    /**
     * The gender setters accept any string without checking it against these codes; FEMALE is the
     * starting value of both the static field and the Builder.
     */
    public static final String MALE = "m";//性别：男
    public static final String FEMALE = "f";//性别：女

    /**
     * This empty string is the Builder's starting country code, so a build without
     * setLocationCountryCode stores it into the static country code.
     */
    public static final String COUNTRY_CODE_NONE = "";//国家代码：无
    public static final String COUNTRY_CODE_CN = "CN";//国家代码：中国
    public static final String COUNTRY_CODE_TW = "TW";//国家代码：中国台湾
    public static final String COUNTRY_CODE_HK = "HK";//国家代码：中国香港
    public static final String COUNTRY_CODE_MO = "MO";//国家代码：中国澳门

    /**
     * Four int codes numbered 0 to 3; nothing in this class checks that values put in the
     * AdChoices placement map fall in this range.
     */
    public static final int GADCHOICES_TOP_LEFT = 0;
    public static final int GADCHOICES_TOP_RIGHT = 1;
    public static final int GADCHOICES_BOTTOM_RIGHT = 2;
    public static final int GADCHOICES_BOTTOM_LEFT = 3;

    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Every instance and caller sees the same values here, and each build() or setter call
     * replaces them for all of them, so the most recent build decides them.
     */
    private static boolean mWifiOnly = false;
    private static boolean mIsDebug = false;
    private static boolean mIsUseFormalAdId = false;
    private static String mGaid = "";
    private static boolean mIsLimitAdTrackingEnabled = false;
    private static String mLanguage = DEFAULT_LANGUAGE;
    private static String mCountryCode = "";
    private static String mUserGender = FEMALE;
    private static String mS2SAppId = "";
    private static int mEquipmentType = 0;
    /**
     * Per-instance state, filled by build() on the object it returns; unlike the statics above,
     * separate config objects can hold different values here.
     */
    private boolean mIsGoogleServiceAvailable = true;   // 是否google service可用
    private int mFirebaseDefaultConfig;
    private int mFirebaseDefaultConfigCn;
    private String mChannel;
    private Map<String, Integer> mGoogleAdChoicesPlacementMap;
    private static boolean mIsEnableHotStartup = true;

    public static boolean isIsLimitAdTrackingEnabled() {
        return mIsLimitAdTrackingEnabled;
    }

    public static void setIsLimitAdTrackingEnabled(boolean isLimitAdTrackingEnabled) {
        mIsLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static String getGaid() {
        return mGaid;
    }

    public static void setGaid(String gaid) {
        mGaid = gaid;
    }

    public static String getLanguage() {
        return mLanguage;
    }

    public static void setLanguage(String language) {
        mLanguage = language;
    }

    public static String getCountryCode() {
        return mCountryCode;
    }

    public static void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public static String getUserGender() {
        return mUserGender;
    }

    public static void setUserGender(String userGender) {
        mUserGender = userGender;
    }

    public static boolean isUseFormalAdId() {
        return mIsUseFormalAdId;
    }

    public static void setIsUseFormalAdId(boolean isUseFormalAdId) {
        mIsUseFormalAdId = isUseFormalAdId;
    }

    public static int getEquipmentType() {
        return mEquipmentType;
    }

    public static void setEquipmentType(int equipmentType) {
        mEquipmentType = equipmentType;
    }

    public static String getS2SAppId() {
        return mS2SAppId;
    }

    public static void setS2SAppId(String s2SAppId) {
        mS2SAppId = s2SAppId;
    }

    public boolean isGoogleServiceAvailable() {
        return mIsGoogleServiceAvailable;
    }

    public void setIsGoogleServiceAvailable(boolean isGoogleServiceAvailable) {
        mIsGoogleServiceAvailable = isGoogleServiceAvailable;
    }

    public int getFirebaseDefaultConfig() {
        return mFirebaseDefaultConfig;
    }

    public void setFirebaseDefaultConfig(int firebaseDefaultConfig) {
        mFirebaseDefaultConfig = firebaseDefaultConfig;
    }

    public int getFirebaseDefaultConfigCn() {
        return mFirebaseDefaultConfigCn;
    }

    public void setFirebaseDefaultConfigCn(int firebaseDefaultConfigCn) {
        mFirebaseDefaultConfigCn = firebaseDefaultConfigCn;
    }

    public static boolean isWifiOnly() {
        return mWifiOnly;
    }

    public static void setWifiOnly(boolean wifiOnly) {
        mWifiOnly = wifiOnly;
    }

    public String getChannel() {
        return mChannel;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public static boolean isEnableHotStartup() {
        return mIsEnableHotStartup;
    }

    public static void setIsEnableHotStartup(boolean isEnableHotStartup) {
        mIsEnableHotStartup = isEnableHotStartup;
    }

    public Map<String, Integer> getGoogleAdChoicesPlacementMap() {
        return mGoogleAdChoicesPlacementMap;
    }

    /**
     * The map is stored as given, not copied, so later changes the caller makes to it show through
     * the getter; null is accepted.
     */
    public void setGoogleAdChoicesPlacementMap(Map<String, Integer> googleAdChoicesPlacementMap) {
        mGoogleAdChoicesPlacementMap = googleAdChoicesPlacementMap;
    }

    public static class Builder {

        private boolean isDebug = false;

        private boolean isUseFormalAdId = false;

        private String countryCode = COUNTRY_CODE_NONE;

        private String language = DEFAULT_LANGUAGE;

        private String userGender = FEMALE;

        /**
         * The static field starts as an empty string, but this starts as null, so a build without
         * setS2SAppId sets the static S2S app id to null.
         */
        private String S2SAppId;

        private boolean isGoogleServiceAvailable = true;

        private int firebaseDefaultConfig;
        private int firebaseDefaultConfigCn;
        private String channel;

        private Map<String, Integer> googleAdChoicesPlacementMap;

        /**
         * 检查google service 是否可用：设备型号或产品名含 "oppo" 时视为不可用。
         */
        public Builder isCheckGoogleServiceAvailable(boolean check) {
            // With check false the flag keeps its current value, which is true unless an earlier
            // call changed it.
            if (check) {
                // For example, MODEL "X1" and PRODUCT "abc" give "X1abc", which is lowercased and
                // searched for the marker substring. An empty result, possible only when both
                // fields are empty, leaves the flag unchanged.
                String deviceName = Build.MODEL + Build.PRODUCT;
                if (!TextUtils.isEmpty(deviceName)) {
                    // Any model or product containing the marker in any letter case marks Google
                    // services unavailable; a later call on a non-matching device sets the flag
                    // back to true.
                    this.isGoogleServiceAvailable = !deviceName.toLowerCase().contains("oppo");
                }
            }
            return this;
        }

        public Builder setGoogleAdChoicesPlacement(Map<String, Integer> googleAdChoicesPlacementMap) {
            this.googleAdChoicesPlacementMap = googleAdChoicesPlacementMap;
            return this;
        }

        public Builder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder isUseFormalAdId(boolean isUseFormalAdId) {
            this.isUseFormalAdId = isUseFormalAdId;
            return this;
        }

        public Builder setLocationCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setUserGender(String gender) {
            this.userGender = gender;
            return this;
        }

        public Builder setS2SAppId(String s2SAppId) {
            this.S2SAppId = s2SAppId;
            return this;
        }

        public Builder setFirebaseDefaultConfig(int firebaseDefaultConfig) {
            this.firebaseDefaultConfig = firebaseDefaultConfig;
            return this;
        }

        public Builder setFirebaseDefaultConfigCn(int firebaseDefaultConfigCn) {
            this.firebaseDefaultConfigCn = firebaseDefaultConfigCn;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public MTHWBusinessConfig build() {
            MTHWBusinessConfig config = new MTHWBusinessConfig();
            setIsDebug(isDebug);
            setIsUseFormalAdId(isUseFormalAdId);
            // These three calls need the class name because Builder declares methods with the same
            // names, and unqualified calls would reach the Builder's own setters instead of the
            // static ones. setIsDebug and setCountryCode have no Builder namesake, so they resolve
            // to the outer static methods directly.
            MTHWBusinessConfig.setLanguage(language);
            setCountryCode(countryCode);
            MTHWBusinessConfig.setUserGender(userGender);
            MTHWBusinessConfig.setS2SAppId(S2SAppId);

            // These values go only onto the new instance, so callers reach them through the
            // returned config, not through static getters.
            config.setFirebaseDefaultConfig(firebaseDefaultConfig);
            config.setFirebaseDefaultConfigCn(firebaseDefaultConfigCn);
            config.setChannel(channel);
            config.setGoogleAdChoicesPlacementMap(googleAdChoicesPlacementMap);
            config.setIsGoogleServiceAvailable(isGoogleServiceAvailable);

            return config;
        }
    }

}
