/*
 * Describes one ad slot: its id, on/off switch, cache mode, request interval, display timings and
 * an ordered list of Platform entries. Callers look up platforms by index or by name and type,
 * test the slot's type list, and compare two slots' platform lineups with hasSamePlatform. clone
 * copies the platform list entry by entry, so a copy can be edited without touching the original's
 * platforms.
 */
package com.renvozo.hwbusinesskit.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class AdSlot implements Serializable, Cloneable {

    public static final String MT_AD_TYPE_LAUNCH = "launch_ad";

    /**
     * These are the values compared against mode; RewardedVideoAd.preload skips any slot whose
     * mode is not MODE_CACHE unless it is called with true.
     */
    public static final int MODE_CACHE = 1;
    public static final int MODE_NO_CACHE = 2;
    private String ad_slot_id = "";
    //广告位开关（默认false）
    private boolean ad_switch = false;
    //广告位的模式：1，缓存模式 2，非缓存模式;（默认非缓存模式）
    private int mode = AdSlot.MODE_NO_CACHE;
    //请求资源间隔时间
    private long interval_times = -1;

    public static final String TYPE_BRAND = "brand";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_DFP_TEMPLATE = "template";
    //激励视频
    public static final String TYPE_REWARDED_VIDEO = "rewarded_video";

    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    private String mt_ad_type;
    private String tag = "";
    private String style = "";
    private String link;
    private ArrayList<Platform> platforms;
    private int wait_time_second;
    private int show_time_second;
    private int diff_time_second;

    @Override
    public AdSlot clone() {
        AdSlot o = null;
        try {
            o = (AdSlot) super.clone();
            //super.clone() 只是浅拷贝，平台列表需要逐个克隆
            if (platforms != null) {
                ArrayList<Platform> _platforms = new ArrayList<>();
                for (Platform platform : platforms) {
                    _platforms.add(platform.clone());
                }
                o.setPlatforms(_platforms);
            }
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }

    private ArrayList<String> ad_slot_types;

    public static final long INVALID_INTERVAL_TIMES = -1L;

    /**
     * 判断是否包含某种广告类型
     *
     * @param type
     * @return
     */
    public boolean containsType(String type) {
        return ad_slot_types != null && !TextUtils.isEmpty(type) && ad_slot_types.contains(type);
    }

    public ArrayList<String> getAd_Slot_Types() {
        return ad_slot_types;
    }

    public String getAd_slot_id() {
        return ad_slot_id;
    }

    public int getDiffTimeSecond() {
        return diff_time_second;
    }

    public long getInterval_times() {
        return interval_times;
    }

    public String getLink() {
        return link;
    }

    /**
     * 获取广告位的模式
     *
     * @return
     */
    public int getMode() {
        return mode;
    }

    public String getMt_ad_type() {
        return mt_ad_type;
    }

    /**
     * Returns null for a missing list or an index outside 0..size-1 rather than throwing.
     */
    public Platform getPlatform(int index) {
        if (platforms != null && index >= 0 && index < platforms.size()) {
            return platforms.get(index);
        } else {
            return null;
        }
    }

    /**
     * An entry matching both name and type is returned at once; otherwise the last entry with the
     * same name is kept as a fallback. For [admob/banner, admob/native], asking for admob/video
     * returns admob/native, and admob/banner returns the first entry. An unknown name or an empty
     * argument returns null.
     */
    public Platform getPlatform(String platform, String type) {
        Platform result = null;
        if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(type) && platforms != null) {
            for (Platform _platform : platforms) {
                if (platform.equals(_platform.getPlatform())) {
                    if (type.equals(_platform.getType())) {
                        return _platform;
                    }
                    //类型不匹配时，记下最后一个同名平台
                    result = _platform;
                }
            }
        }
        return result;
    }

    public ArrayList<Platform> getPlatforms() {
        return platforms;
    }

    public int getShowTimeSecond() {
        return show_time_second;
    }

    public String getStyle() {
        return style;
    }

    public String getTag() {
        return tag;
    }

    public int getWaitTimeSecond() {
        return wait_time_second;
    }

    /**
     * 判断两个广告位展示的平台是否相同，
     * 包括，平台个数相同，平台对应次数相同，平台顺序相同，广告位id可以不同
     *
     * @param adSlot
     * @return
     */
    public boolean hasSamePlatform(AdSlot adSlot) {
        boolean result = false;
        if (adSlot != null) {
            if (this == adSlot) {
                result = true;
            } else {
                ArrayList<Platform> eqList = adSlot.getPlatforms();
                boolean otherHasPlatforms = eqList != null && !eqList.isEmpty();
                boolean hasPlatforms = platforms != null && !platforms.isEmpty();
                if (!otherHasPlatforms && !hasPlatforms) {
                    //两者都为空
                    result = true;
                } else if (otherHasPlatforms == hasPlatforms) {
                    if (platforms.size() == eqList.size()) {
                        //开始比较每一个节点
                        for (int i = 0; i < platforms.size(); i++) {
                            Platform platform1 = platforms.get(i);
                            Platform platform2 = eqList.get(i);
                            if (platform1.getPlatform().equals(platform2.getPlatform())
                                    && platform1.getShow_times() == platform2.getShow_times()
                                    && platform1.getMaxShowTimes() == platform2.getMaxShowTimes()) {
                                //都相同
                            } else {
                                // The first differing entry ends the comparison with result still
                                // false.
                                return result;
                            }
                        }
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public boolean isAd_switch() {
        return ad_switch;
    }

    public void setAd_Slot_Types(ArrayList<String> ad_slot_types) {
        this.ad_slot_types = ad_slot_types;
    }

    public void setAd_slot_id(String ad_slot_id) {
        this.ad_slot_id = ad_slot_id;
    }

    public void setAd_switch(boolean ad_switch) {
        this.ad_switch = ad_switch;
    }

    public void setDiffTimeSecond(int diff_time_second) {
        this.diff_time_second = diff_time_second;
    }

    public void setInterval_times(long interval_times) {
        this.interval_times = interval_times;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMt_ad_type(String mt_ad_type) {
        this.mt_ad_type = mt_ad_type;
    }

    public void setPlatforms(ArrayList<Platform> platforms) {
        this.platforms = platforms;
    }

    public void setShowTimeSecond(int show_time_second) {
        this.show_time_second = show_time_second;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWaitTimeSecond(int wait_time_second) {
        this.wait_time_second = wait_time_second;
    }
}
