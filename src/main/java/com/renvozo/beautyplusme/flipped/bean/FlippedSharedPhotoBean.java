/*
 * Serializable, Gson-mapped record of one shared photo: total comment count, photo id, full and
 * middle-size image URLs with their dimensions, an update timestamp held as an int, and the list
 * of comment entries, each a FlippedCommentBean.
 */
package com.renvozo.beautyplusme.flipped.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 反卡回调返回的内容
 */

public class FlippedSharedPhotoBean implements Serializable {
    /**
     * 评论总数
     */
    @SerializedName("totalCount")
    public int totalCount;

    /**
     * 照片的id
     */
    @SerializedName("photoId")
    public String photoId;

    /**
     * 完整照片的url
     */
    @SerializedName("url")
    public String url;

    /**
     * 更新时间戳
     */
    @SerializedName("updateTime")
    public int updateTime;

    /**
     * 原图width
     */
    @SerializedName("width")
    public int width;
    /**
     * 原图height
     */
    @SerializedName("height")
    public int height;
    /**
     * 中等图width
     */
    @SerializedName("middle_width")
    public int middle_width;
    /**
     * 中等图height
     */
    @SerializedName("middle_height")
    public int middle_height;

    /**
     * URL of the middle-size image whose dimensions are middle_width and middle_height.
     */
    @SerializedName("middle_url")
    public String middle_url;

    /**
     * 评论列表
     */
    @SerializedName("contentList")
    public ArrayList<FlippedCommentBean> contentList;

}
