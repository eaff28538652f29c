/*
 * Holds one ad id with an optional style and a cache mode, and copies itself by shallow clone;
 * Platform picks among these by style and mode.
 */
package com.renvozo.hwbusinesskit.core.bean;

import java.io.Serializable;

public class AdId implements Serializable, Cloneable {
    private String ad_id = "";
    private String style = "";
    //缓存模式 0非缓存模式 1缓存模式
    private int cache_mode = 0;

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public int getCache_mode() {
        return cache_mode;
    }

    public void setCache_mode(int cache_mode) {
        this.cache_mode = cache_mode;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @Override
    public AdId clone() {
        AdId o = null;
        try {
            o = (AdId) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
