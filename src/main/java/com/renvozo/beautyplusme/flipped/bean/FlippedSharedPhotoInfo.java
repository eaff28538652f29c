/*
 * Gson-mapped shared photo with its comment list; unlike FlippedSharedPhotoBean it keeps
 * totalCount and updateTime as strings and uses FlippedComment entries.
 */
package com.renvozo.beautyplusme.flipped.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 图片的bean，带有评论列表
 */

public class FlippedSharedPhotoInfo {

    @SerializedName("totalCount")
    public String totalCount;
    @SerializedName("photoId")
    public String photoId;
    @SerializedName("url")
    public String url;
    @SerializedName("contentList")
    public ArrayList<FlippedComment> contentList;
    @SerializedName("updateTime")
    public String updateTime;

}
