/*
 * Mirrors AdSlot's settings (switch, cache mode, interval, display timings and a platform list)
 * with the same defaults: mode MODE_NO_CACHE and interval -1. It has no slot id, type list or
 * clone, and its RemotePlatform entries carry no ad ids.
 */
package com.renvozo.hwbusinesskit.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 远端返回的广告位数据
 */

public class RemoteAdSlot implements Serializable {

    //广告位开关（默认false）
    private boolean ad_switch = false;
    //广告位的模式：1，缓存模式 2，非缓存模式;（默认非缓存模式）
    private int mode = AdSlot.MODE_NO_CACHE;
    //请求资源间隔时间
    private long interval_times = -1;


    /**
     * tag and style start as empty strings, while link and platforms start null, so callers
     * reading link or iterating platforms must allow for null.
     */
    private String tag = "";
    private String style = "";

    private String link;
    private ArrayList<RemotePlatform> platforms;
    private int wait_time_second;
    private int show_time_second;
    private int diff_time_second;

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

    /**
     * Matches on name only and returns the first entry with that name. AdSlot.getPlatform instead
     * prefers a name-and-type match and otherwise falls back to the last same-name entry. An empty
     * name or a missing list gives null.
     */
    public RemotePlatform getPlatformByName(String platformName) {
        if (!TextUtils.isEmpty(platformName) && platforms != null) {
            for (RemotePlatform platform : platforms) {
                if (platformName.equals(platform.getPlatform())) {
                    return platform;
                }
            }
        }
        return null;
    }

    public ArrayList<RemotePlatform> getPlatforms() {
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

    public boolean isAd_switch() {
        return ad_switch;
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

    public void setPlatforms(ArrayList<RemotePlatform> platforms) {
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
