/*
 * Holds the shared string keys, URL schemes and integer codes that the web package matches
 * against. Query-parameter keys are read by WebEntity. Intent extra keys are read by WebActivity.
 * Scheme prefixes are tested with startsWith by WebPresenterImpl and WebRouter. The TYPE codes
 * carry the presenter's choice of screen to WebRouter.openByType.
 */
package com.renvozo.beautyplusme.web;

public class WebConstants {

    /**
     * Matched as a substring of the URI host, so any host that contains it is sent to an external
     * app.
     */
    public static final String ONELINK_HOST = "onelink";

    public static final String PROTOCOL_URL = "beautyplusme://protocol";

    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_IMAGE = "image";

    public static final String KEY_ITEM = "item";
    public static final String KEY_TEXT = "text";

    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LINK = "link";
    public static final String KEY_MODE = "mode";
    public static final String KEY_THEME = "theme";


    /**
     * Read both as an intent extra and as the query parameter of a webview deep link.
     */
    public static final String KEY_URL = "url";
    // 广告ID
    public static final String KEY_ID = "id";
    public static final String KEY_FROM = "from";
    /**
     * Makes WebActivity show the follow link.
     */
    public static final String FROM_HOME_AD4 = "home_ad4";
    public static final String FROM_SHARE_AD = "share_ad";
    /**
     * The only source value for which the presenter logs its web view analytics event.
     */
    public static final String FROM_OUT_PUSH = "out_push";


    /**
     * Has the same value as KEY_TITLE. WebActivity reads it as the page title extra.
     */
    public static final String KEY_TITLE_ALT = "title";

    public static final int REQUEST_CODE_WEB = 104;

    public static final String KEY_FILTER = "filter";

    // open modes
    public static final int MODE_ACTIVITY = 0;
    public static final int MODE_DIALOG = 1;

    public static final String REGION_SOUTH_KOREA = "BeautyPlusSouthKorea";
    public static final String REGION_JAPAN = "BeautyPlusJapan";
    public static final String REGION_INDONESIA = "BeautyPlusIndonesia";
    public static final String REGION_THAILAND = "BeautyPlusThailand";
    public static final String REGION_PHILIPPINES = "BeautyPlusPhilippines";
    public static final String REGION_INDIA = "BeautyPlusMeIndia";
    public static final String REGION_VIETNAM = "BeautyPlusAppVietnam";


    /**
     * Used by WebRouter.isProtocolUrl as the prefix that marks an app protocol URL.
     */
    public static final String SCHEME_APP = "beautyplusme://";
    /**
     * Market links are opened in an external app rather than in the web view.
     */
    public static final String SCHEME_MARKET = "market://";
    public static final String SCHEME_INTENT = "intent://";
    public static final String SCHEME_WEBVIEW = "beautyplusme://webview";
    public static final String SCHEME_PICTURE_LINK = "beautyplusme://picturelink";
    public static final String TWITTER_USER_SCHEME = "twitter://user?screen_name=";
    public static final String INSTAGRAM_USER_URL = "https://instagram.com/_u/";
    public static final String INSTAGRAM_NAME = "Instagram";
    public static final String INSTAGRAM_LOWER = "instagram";
    public static final String FACEBOOK_HTTP_URL = "http://www.facebook.com/";
    public static final String FACEBOOK_HTTPS_URL = "https://www.facebook.com/";
    public static final String TWITTER_HTTP_URL = "http://twitter.com/";
    public static final String TWITTER_HTTPS_URL = "https://twitter.com/";
    public static final String INSTAGRAM_HTTP_URL = "http://www.instagram.com/";
    public static final String INSTAGRAM_HTTPS_URL = "https://www.instagram.com/";

    /**
     * The in-app scheme prefixes. The zipai, filterzipai and meiyan prefixes are matched with
     * startsWith, and none of them is a prefix of another.
     */
    public static final String SCHEME_HOME = "beautyplusme://home";
    public static final String SCHEME_ZIPAI = "beautyplusme://zipai";
    public static final String SCHEME_FILTER_ZIPAI = "beautyplusme://filterzipai";
    public static final String SCHEME_MEIYAN = "beautyplusme://meiyan";
    public static final String SCHEME_VIDEO = "beautyplusme://video";
    public static final String SCHEME_MAGIC = "beautyplusme://magic";
    public static final String SCHEME_FEEDBACK = "beautyplusme://feedback";
    public static final String SCHEME_FILTER_CENTER = "beautyplusme://filterCenter";
    public static final String SCHEME_DATOUTIE = "beautyplusme://datoutie";
    public static final String SCHEME_DATOUTIE_MUBAN = "beautyplusme://datoutiemuban";
    public static final String SCHEME_MZXJ = "mzxj://";


    /**
     * Values of the platform query parameter, which WebEntity maps to an app package.
     */
    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_TWITTER = "twitter";
    public static final String PLATFORM_INSTAGRAM = "instagram";

    // intent Keys
    public static final String KEY_WEB_ENTITY = "KEY_WEB_ENTITY";
    public static final String KEY_WEB_FILTER = "KEY_WEB_FILTER";

    // web 相关
    public static final String MIME_HTML = "html";

    // 协议模式
    public static final String AR_MODE = "ar";


    /**
     * Codes that WebRouter.openByType acts on. Only 1, 2 and 10 are handled there, and every other
     * code does nothing.
     */
    public static final int TYPE_ZIPAI = 1;
    public static final int TYPE_MEIYAN = 2;
    public static final int TYPE_MZXJ = 3;
    public static final int TYPE_ALBUM = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_MAGIC = 6;
    public static final int TYPE_FEEDBACK = 7;
    public static final int TYPE_FILTER_CENTER = 8;
    public static final int TYPE_DATOUTIE = 9;
    public static final int TYPE_FILTER_ZIPAI = 10;
}
