/*
 * Serializable bean holding one ad record: an id, picture and url strings, two block strings, an
 * after-action code and a loading time, plus two flags that callers set to record whether the ad
 * was shown or its showing failed. Every field is reached only through its getter and setter, and
 * none of them checks its value.
 */
package com.renvozo.hwbusinesskit.core.mt.bean;

import java.io.Serializable;

public class HWBusinessMtAd implements Serializable {

    private int id;
    private String picture;
    private String block_show;
    private String block_click;
    private int after_action;
    private String url;

    /**
     * Stays 0 until a caller sets it.
     */
    private int loading_time = 0;

    /**
     * Starts false and changes only through setShowed; no code ties it to isShowFailed, so both
     * flags may be true at once.
     */
    private boolean isShowed = false;

    private boolean isShowFailed = false;

    public int getAfter_action() {
        return after_action;
    }

    public String getBlock_click() {
        return block_click;
    }

    public String getBlock_show() {
        return block_show;
    }

    public int getId() {
        return id;
    }

    public int getLoading_time() {
        return loading_time;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowFailed() {
        return isShowFailed;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setAfter_action(int after_action) {
        this.after_action = after_action;
    }

    public void setBlock_click(String block_click) {
        this.block_click = block_click;
    }

    public void setBlock_show(String block_show) {
        this.block_show = block_show;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoading_time(int loading_time) {
        this.loading_time = loading_time;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setShowFailed(boolean showFailed) {
        isShowFailed = showFailed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
