package com.renvozo.beautyplusme.flipped.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 反卡返回的评论bean
 */

public class FlippedCommentBean implements Serializable {
    /**
     * 评论文字
     */
    @SerializedName("content")
    public String content;

    /**
     * 评论类型
     */
    @SerializedName("type")
    public int type;

    /**
     * 数量
     */
    @SerializedName("count")
    public int count;
}
