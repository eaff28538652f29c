/*
 * Gson-mapped result of posting a photo: its id, its URL, and a new-comment notice count kept as a
 * string.
 */
package com.renvozo.beautyplusme.flipped.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 反卡发图后返回的bean：包括照片id、照片url、新评论通知数
 */

public class CommentedBean implements Serializable {

    @SerializedName("photoId")
    public String photoId;

    @SerializedName("url")
    public String url;

    @SerializedName("newCommentNoticeCount")
    public String newCommentNoticeCount;
}
