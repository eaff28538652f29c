/*
 * Holds the ad's creative (texts, call to action, logo, image, video), its platform, and the URL
 * lists for impressions and clicks. expiration_time and isShowed are the only fields with setters,
 * so they are the state that can change after the ad is built. Every field is serializable, so a
 * whole instance, lists included, can be written out together.
 */
package com.renvozo.hwbusinesskit.core.s2s.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ad from the S2S ad server, as it is parsed and cached.
 */
public class S2sAd implements Serializable {
    private String ad_id;
    private String ad_type;
    private String title;
    private String body;
    private String call_title;
    private String call_url;
    private String logo_url;
    private String image_url;
    private String video_url;
    private String platform;
    /**
     * Has no initializer, so it is null unless it is filled when the object is read in; callers
     * should check before iterating, and the same holds for click_urls.
     */
    private ArrayList<String> impression_urls;
    private ArrayList<String> click_urls;
    private long expiration_time;
    /**
     * False on a new instance. It is not transient, so a serialized ad keeps its shown mark.
     */
    private boolean isShowed;

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCall_title() {
        return call_title;
    }

    public String getCall_url() {
        return call_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getPlatform() {
        return platform;
    }

    public ArrayList<String> getImpression_urls() {
        return impression_urls;
    }

    public ArrayList<String> getClick_urls() {
        return click_urls;
    }

    public long getExpiration_time() {
        return expiration_time;
    }

    public void setExpiration_time(long expiration_time) {
        this.expiration_time = expiration_time;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }
}
