/*
 * Describes one ad platform inside a slot: its name, its ad type, show counts and a list of AdId
 * entries. The name is one of the PLATFORM_ constants or another string. getAdIdByStyleAndMode
 * picks the id to request for a given style and cache mode by a fixed order of preference. clone
 * copies the id list, so edits to a copy stay local.
 */
package com.renvozo.hwbusinesskit.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Platform implements Serializable, Cloneable {


    public static final String PLATFORM_EVLARA = "evlara";

    /**
     * MT 平台
     */
    public static final String PLATFORM_MT = "mt";

    /**
     * mopub平台
     */
    public static final String PLATFORM_MOPUB = "mopub";

    /**
     * DFP 平台
     */
    public static final String PLATFORM_DFP = "dfp";

    /**
     * ADMOB 平台
     */
    public static final String PLATFORM_ADMOB = "admob";

    /**
     * ADMOB 渠道 平台
     */
    public static final String PLATFORM_ADMOB_MEDIATION = "admob_mediation";

    /**
     * ADX 平台
     */
    public static final String PLATFORM_ADX = "adx";
    /**
     * DISPLAY 平台
     */
    public static final String PLATFORM_DISPLAY = "display";

    /**
     * koala 平台
     */
    public static final String PLATFORM_KOALA = "koala";

    /**
     * MobVista 平台
     */
    public static final String PLATFORM_MOBVISTA = "mobvista";

    /**
     * facebook 平台
     */
    public static final String PLATFORM_FACEBOOK = "facebook";

    /**
     * S2S 平台
     */
    public static final String PLATFORM_S2S = "s2s";

    /**
     * MobPower 平台
     */
    public static final String PLATFORM_MOBPOWER = "mobpower";
    /**
     * 广告平台或者自带广告类型
     */
    private String platform;

    /**
     * 平台一个展示区域下，最大展示次数
     */
    private int max_show_times;

    /**
     * Defaults to 1, while RemotePlatform leaves its show_times at 0; hasSamePlatform compares
     * this value between slots.
     */
    private int show_times = 1;

    /**
     * 广告id的类型，banner，interstitial
     */
    private String type = AdSlot.TYPE_NATIVE;
    private String custom_id = "";

    private String test_custom_id = "";
    /**
     * 用于测试的id
     */
    private String test_id;

    private ArrayList<AdId> ad_ids;

    public String getAdId() {
        // Returns the first entry's id, or an empty string when the list is null or empty.
        return ad_ids != null && !ad_ids.isEmpty() ? ad_ids.get(0).getAd_id() : "";
    }

    /**
     * First pass, in list order: an entry with no style and cache mode 0 wins at once, as does one
     * whose style matches case-insensitively and whose non-zero mode equals cacheMode. So a
     * generic entry listed early beats an exact match listed later. Second pass: a style match
     * with mode 0, or a mode match with no style. Otherwise the first entry is returned. Example:
     * [A big/1, B none/0] asked for big/2 gives B in the first pass, and asked for BIG/1 gives A.
     * [C small/0] asked for big/1 gives C as the fallback.
     */
    public String getAdIdByStyleAndMode(String style, int cacheMode) {

        if (ad_ids == null || ad_ids.isEmpty()) {
            return "";
        }

        for (AdId adId : ad_ids) {
            if (TextUtils.isEmpty(adId.getStyle()) && adId.getCache_mode() == 0) {
                return adId.getAd_id();
            }
            //style 不为空，cache_mode 不为0，两者都匹配
            if (!TextUtils.isEmpty(adId.getStyle()) && adId.getCache_mode() != 0
                    && adId.getStyle().equalsIgnoreCase(style) && adId.getCache_mode() == cacheMode) {
                return adId.getAd_id();
            }
        }

        //其次只按样式或只按缓存模式匹配
        for (AdId adId : ad_ids) {
            if (!TextUtils.isEmpty(adId.getStyle()) && adId.getCache_mode() == 0
                    && adId.getStyle().equalsIgnoreCase(style)) {
                return adId.getAd_id();
            }
            //style 为空，cache_mode 不为0
            if (TextUtils.isEmpty(adId.getStyle()) && adId.getCache_mode() != 0
                    && adId.getCache_mode() == cacheMode) {
                return adId.getAd_id();
            }
        }

        //没有找到
        return ad_ids.get(0).getAd_id();
    }

    public ArrayList<AdId> getAd_ids() {
        return ad_ids;
    }

    public String getCustom_id() {
        return custom_id;
    }

    public int getMaxShowTimes() {
        return max_show_times;
    }

    public String getPlatform() {
        return platform;
    }

    public int getShow_times() {
        return show_times;
    }

    public String getTest_custom_id() {
        return test_custom_id;
    }

    public String getTest_id() {
        return test_id;
    }

    public String getType() {
        return type;
    }

    public void setAd_ids(ArrayList<AdId> ad_ids) {
        this.ad_ids = ad_ids;
    }

    public void setCustom_id(String custom_id) {
        this.custom_id = custom_id;
    }

    public void setMaxShowTimes(int max_show_times) {
        this.max_show_times = max_show_times;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setShow_times(int show_times) {
        this.show_times = show_times;
    }

    public void setTest_custom_id(String test_custom_id) {
        this.test_custom_id = test_custom_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Platform clone() {
        Platform o = null;
        try {
            o = (Platform) super.clone();
            //super.clone() 只是浅拷贝，广告id列表需要逐个克隆
            if (ad_ids != null) {
                ArrayList<AdId> _ad_ids = new ArrayList<AdId>();
                for (AdId adId : ad_ids) {
                    _ad_ids.add(adId.clone());
                }
                o.setAd_ids(_ad_ids);
            }
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
