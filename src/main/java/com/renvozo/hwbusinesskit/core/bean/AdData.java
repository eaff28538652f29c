/*
 * Holds one ad in two groups of fields. The slot-side identity (slot id, slot, tag, platform,
 * order) can only be set through the nested Builder. The loaded ad's texts, url, action and id are
 * set through public setters after build. adType and showTimeSecond can be set either way, so
 * whichever call runs last wins.
 */
package com.renvozo.hwbusinesskit.core.bean;

/**
 * One ad as the listeners see it: the slot and platform it came from, filled in by the manager
 * with the texts and ids of the loaded ad.
 */
public class AdData {
    private String adSlotId;
    private AdSlot adSlot;
    private String tag;
    private String platform;
    private String subPlatform;
    /**
     * Stays 0 when the builder's setPlatformOrder is not called.
     */
    private int platformOrder;
    private String adType;
    /**
     * Stays 0 unless it is set through the builder or the setter.
     */
    private int showTimeSecond;
    private String title;
    private String content;
    private String btnText;
    private String url;
    private String action;
    private String adId;

    public String getAdSlotId() {
        return adSlotId;
    }

    public AdSlot getAdSlot() {
        return adSlot;
    }

    public String getTag() {
        return tag;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSubPlatform() {
        return subPlatform;
    }

    public void setSubPlatform(String subPlatform) {
        this.subPlatform = subPlatform;
    }

    public int getPlatformOrder() {
        return platformOrder;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getShowTimeSecond() {
        return showTimeSecond;
    }

    public void setShowTimeSecond(int showTimeSecond) {
        this.showTimeSecond = showTimeSecond;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * Sets the fields that have no public setters; a field whose builder setter is not called
     * keeps its default (null, or 0 for the ints).
     */
    public static class Builder {
        /**
         * The single instance every builder setter writes into. build returns this same object, so
         * repeated build calls return one shared AdData, and builder calls made after build still
         * change it.
         */
        private final AdData adData = new AdData();

        public Builder setAdSlotId(String adSlotId) {
            adData.adSlotId = adSlotId;
            return this;
        }

        public Builder setAdSlot(AdSlot adSlot) {
            adData.adSlot = adSlot;
            return this;
        }

        public Builder setTag(String tag) {
            adData.tag = tag;
            return this;
        }

        public Builder setPlatform(String platform) {
            adData.platform = platform;
            return this;
        }

        public Builder setPlatformOrder(int platformOrder) {
            adData.platformOrder = platformOrder;
            return this;
        }

        public Builder setAdType(String adType) {
            adData.adType = adType;
            return this;
        }

        public Builder setShowTimeSecond(int showTimeSecond) {
            adData.showTimeSecond = showTimeSecond;
            return this;
        }

        /**
         * Does no checks: an AdData built with no setter calls has a null slot id and platform.
         */
        public AdData build() {
            return adData;
        }
    }
}
