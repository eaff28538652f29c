/*
 * Holds the full ad configuration, a list of AdSlot with a config version. It offers lookup of a
 * slot by id, a flattened list of every slot's platforms, and a deep clone down through slots,
 * platforms and ad ids.
 */
package com.renvozo.hwbusinesskit.core.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Business implements Serializable, Cloneable {
    private ArrayList<AdSlot> ads;
    private int config_version;

    /**
     * Returns the first slot whose id equals the argument, or null for an empty id, a missing list
     * or no match.
     */
    public AdSlot getAdSlotById(String adSlotId) {
        if (!TextUtils.isEmpty(adSlotId) && ads != null) {
            for (AdSlot adSlot : ads) {
                if (adSlotId.equals(adSlot.getAd_slot_id())) {
                    return adSlot;
                }
            }
        }
        return null;
    }

    public ArrayList<AdSlot> getAds() {
        return ads;
    }

    /**
     * 获取所有的广告平台信息
     *
     * @return
     */
    public ArrayList<Platform> getAllPlatforms() {
        ArrayList<Platform> platforms = null;
        if (ads != null) {
            for (AdSlot adSlot : ads) {
                if (adSlot.getPlatforms() != null) {
                    if (platforms == null) {
                        platforms = new ArrayList<>();
                    }
                    platforms.addAll(adSlot.getPlatforms());
                }
            }
        }
        return platforms;
    }

    public int getConfig_version() {
        return config_version;
    }

    public void setAds(ArrayList<AdSlot> ads) {
        this.ads = ads;
    }

    public void setConfig_version(int config_version) {
        this.config_version = config_version;
    }

    @Override
    public Business clone() {
        Business o = null;
        try {
            o = (Business) super.clone();
            //super.clone() 只是浅拷贝，广告位列表需要逐个克隆
            if (ads != null) {
                ArrayList<AdSlot> _ads = new ArrayList<>();
                for (AdSlot adSlot : ads) {
                    _ads.add(adSlot.clone());
                }
                o.setAds(_ads);
            }
        } catch (CloneNotSupportedException e) {
        }
        return o;
    }
}
