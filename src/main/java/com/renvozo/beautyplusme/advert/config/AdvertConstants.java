/*
 * Holds the shared state codes, platform ids, default position and weight, expiry time and
 * preference keys used across the advert code.
 */
package com.renvozo.beautyplusme.advert.config;

/**
 * @Description: 这里存放常量
 */
public class AdvertConstants {
    public static final String TAG_LOG = "Advert_Log";

    /**
     * 广告状态:
     * 广告请求中
     */
    public static final int STATE_LOADING = 1;
    /**
     * 请求成功
     */
    public static final int STATE_LOADED = 2;

    /**
     * facebook 平台
     */
    public static final String PLATFORM_FACEBOOK = "facebook";
    /**
     * admob 平台
     */
    public static final String PLATFORM_ADMOB = "admob";
    /**
     * null 平台
     */
    public static final String PLATFORM_NULL = "null";

    /**
     * 默认位置
     */
    public static final int DEFAULT_POSITION = 99999;
    /**
     * 广告状态:
     * 请求失败
     */
    public static final int STATE_FAILED = 0;
    /**
     * Show-limit codes reuse the load-state values: STATE_SHOWING equals STATE_LOADING (1), and
     * STATE_CLICKED equals STATE_LOADED (2).
     */
    public static final int STATE_SHOWING = 1;
    public static final int STATE_CLICKED = 2;

    public static final int CACHE_NONE = 0;
    public static final int CACHE_ICON = 1;
    public static final int CACHE_ALL = 2;
    public static final long LOAD_EXPIRY_MILLIS = 60 * 60 * 1000; //有效期, 一个小时. 时间间隔
    /**
     * With two default platforms of this weight, one rotation spans 6 shows.
     */
    public static final int DEFAULT_WEIGHT = 3;
    /**
     * 广告显示次数
     */
    public static final String PREF_KEY_SHOW_TIMES = "KEY_ADVERT_SHOW_TIMES";
    /**
     * As with the show-times key, the position is appended, giving one entry per position.
     */
    public static final String PREF_KEY_PLATFORMS_DATA = "KEY_ADVERT_PLATFORMS_DATA";
}
