/*
 * Serializable, Gson-mapped photo record passed to the comment screen, carrying the full image URL
 * and size, a middle-size URL with its own size, a comment count and a device id.
 */
package com.renvozo.beautyplusme.flipped.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 该类用来传递给评论页面的图片
 */

public class FlippedGetPhotoBean implements Serializable {

    @SerializedName("photoId")
    public String photoId;
    @SerializedName("url")
    public String url;
    @SerializedName("middle_url")
    public String middle_url;
    @SerializedName("height")
    public int height;
    @SerializedName("width")
    public int width;
    @SerializedName("middle_width")
    public int middle_width;
    @SerializedName("middle_height")
    public int middle_height;
    @SerializedName("comment_count")
    public int comment_count;
    @SerializedName("deviceId")
    public String deviceId;
}
