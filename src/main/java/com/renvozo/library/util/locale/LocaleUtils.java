/*
 * Maps the default Locale to one of the int language codes, switches a context's Resources to the
 * Locale for such a code, and tells whether the default Locale is Chinese. getLanguageType and
 * setLanguage share the same codes; setLanguage maps UNKNOWN and any other value to the default
 * Locale.
 */
package com.renvozo.library.util.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    public static final int UNKNOWN = 0;

    public static final int CHINESE_SIMPLIFIED = 1;

    public static final int CHINESE_TRADITIONAL = 2;

    public static final int ENGLISH = 3;

    public static final int KOREAN = 4;

    public static final int JAPANESE = 5;

    public static final String LANGUAGE_CHINESE = "zh";

    public static final String COUNTRY_CHINA = "cn";

    /**
     * 获取当前语言类型
     *
     * @return 语言类型
     */
    public static int getLanguageType() {
        Locale locale = Locale.getDefault();
        // Branches are tested in order and the first match wins; a locale that matches none keeps
        // ENGLISH, so UNKNOWN is never returned. Examples: zh_HK gives CHINESE_TRADITIONAL, zh_SG
        // gives ENGLISH, en_KR gives ENGLISH because the English test comes before the Korean one,
        // and ko_US gives KOREAN.
        int languageType = ENGLISH;
        if (locale != null && locale.getCountry() != null) {
            // Both parts are upper-cased before comparison so that lower-case forms such as "zh"
            // match the upper-case literals below.
            String country = locale.getCountry().toUpperCase(locale);
            String language = locale.getLanguage().toUpperCase(locale);
            if ("CN".equals(country) && "ZH".equals(language)) {
                languageType = CHINESE_SIMPLIFIED;
            } else if (("TW".equals(country) || "HK".equals(country)) && "ZH".equals(language)) {
                languageType = CHINESE_TRADITIONAL;
            } else if ("EN".equals(country) || "EN".equals(language)) {
                languageType = ENGLISH;
            } else if ("KR".equals(country) || "KO".equals(language)) {
                languageType = KOREAN;
            } else if ("JP".equals(country)  || "JA".equals(language)) {
                languageType = JAPANESE;
            }
        }
        return languageType;
    }

    public static void setLanguage(Context context, int language) {
        // Mutates the Configuration held by the context's Resources and then pushes it back with
        // updateConfiguration, so later lookups through that Resources object use the chosen
        // locale.
        Configuration configuration = context.getResources().getConfiguration();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        switch (language) {
            case CHINESE_SIMPLIFIED:
                configuration.locale = Locale.CHINA;
                break;
            case CHINESE_TRADITIONAL:
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case ENGLISH:
                configuration.locale = Locale.ENGLISH;
                break;
            case KOREAN:
                configuration.locale = Locale.KOREAN;
                break;
            case JAPANESE:
                configuration.locale = Locale.JAPANESE;
                break;
            default:
                // UNKNOWN and any unlisted code fall back to the JVM default locale.
                configuration.locale = Locale.getDefault();
                break;

        }
        context.getResources().updateConfiguration(configuration, displayMetrics);
    }

    public static boolean isChineseType(int type) {
        return type == CHINESE_SIMPLIFIED || type == CHINESE_TRADITIONAL;
    }

    /**
     * 判断是否为简体中文
     */
    public static boolean isChineseMainland() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Only the country is lower-cased to match "cn"; the language is compared as getLanguage
        // returns it, which is lower case. For example zh_CN gives true and zh_TW gives false.
        String country = locale.getCountry().toLowerCase();
        return LANGUAGE_CHINESE.equals(language) && COUNTRY_CHINA.equals(country);
    }

    /**
     * 判断默认语言是否为中文
     */
    public static boolean isChineseLanguage() {
        // True for any Chinese locale whatever the country, for example both zh_CN and zh_TW.
        String language = Locale.getDefault().getLanguage();
        return LANGUAGE_CHINESE.equals(language);
    }
}
