/*
 * Holds one remote platform entry: name, view type, show counts and an ad type. The type defaults
 * to "native", the same value as AdSlot.TYPE_NATIVE but written here as a literal.
 */
package com.renvozo.hwbusinesskit.core.bean;

import java.io.Serializable;

/**
 * 远端返回的平台数据
 */

public class RemotePlatform implements Serializable {
    /**
     * 广告平台或者自带广告类型
     */
    private String platform;
    /**
     * 广告视图类型
     */
    private int ad_view_type;
    /**
     * 平台一个展示区域下，最大展示次数
     */
    private int max_show_times;

    /**
     * Starts at 0, whereas Platform.show_times starts at 1, so an unset remote value reads
     * differently from an unset local one.
     */
    private int show_times;

    /**
     * 广告id的类型，banner，interstitial
     */
    private String type = "native";


    public int getAdViewType() {
        return ad_view_type;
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

    public String getType() {
        return type;
    }

    public void setAdViewType(int ad_view_type) {
        this.ad_view_type = ad_view_type;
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

    public void setType(String type) {
        this.type = type;
    }
}
