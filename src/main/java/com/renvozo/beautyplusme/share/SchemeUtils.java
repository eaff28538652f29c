/*
 * Holds the string keys, platform values and custom-scheme URLs used for in-app links. It also
 * reads one query parameter from such a link and decides whether the app can open a link.
 * getQueryParam runs replaceHash before parsing, and isSchemeSupported compares against the URL_
 * constants.
 */
package com.renvozo.beautyplusme.share;

import android.net.Uri;
import android.text.TextUtils;

public class SchemeUtils {

    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_TEXT = "text";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_LINK = "link";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_ITEM = "item";
    public static final String KEY_MODE = "mode";
    public static final String KEY_HTML = "html";

    public static final String PLATFORM_FACEBOOK = "facebook";
    public static final String PLATFORM_TWITTER = "twitter";
    public static final String PLATFORM_INSTAGRAM = "instagram";
    public static final String PLATFORM_APPWALL = "appwall";
    public static final String PLATFORM_APPWALL_MOBPOWER = "appwall_mobpower";
    public static final String PLATFORM_APPWALL_EVLARA = "appwall_evlara";

    public static final String URL_ZIPAI = "beautyplusme://zipai";

    public static final String URL_FILTER_ZIPAI = "beautyplusme://filterzipai";
    public static final String URL_MEIYAN = "beautyplusme://meiyan";
    public static final String URL_VIDEO = "beautyplusme://video";
    public static final String URL_MAGIC = "beautyplusme://magic";
    public static final String URL_FEEDBACK = "beautyplusme://feedback";
    public static final String URL_MZXJ = "mzxj://";
    public static final String URL_ADVERT = "beautyplus://advert";
    public static final String URL_DATOUTIE = "beautyplus://datoutie";
    public static final String URL_DATOUTIE_MUBAN = "beautyplus://datoutiemuban";
    public static final String URL_FILTER_CENTER = "beautyplusme://filterCenter";

    public static final String URL_SHARE_PAGE_INFO = "mtcommandme://sharePageInfo";

    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    /**
     * Returns null when the key is absent. A null url throws NullPointerException in replaceHash.
     */
    public static String getQueryParam(String url, String key) {
        Uri uri = Uri.parse(replaceHash(url));
        return uri.getQueryParameter(key);
    }

    public static boolean isSchemeSupported(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith(URL_ZIPAI)
                || URL_MEIYAN.equals(url)
                || URL_VIDEO.equals(url)
                || URL_MAGIC.equals(url)
                || URL_FEEDBACK.equals(url)
                || URL_FILTER_ZIPAI.equals(url)
                || url.startsWith(URL_DATOUTIE)
                || url.startsWith(URL_DATOUTIE_MUBAN));
    }

    private static String replaceHash(String url) {
        return url.replaceAll("#", "@_@");
    }


}
