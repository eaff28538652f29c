/*
 * Gson-mapped comment entry holding the comment text, a numeric type and an integer count.
 */
package com.renvozo.beautyplusme.flipped.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 反卡评论的bean
 */

public class FlippedComment {

    @SerializedName("content")
    public String content;
    @SerializedName("type")
    public int type; //评论的类型
    @SerializedName("count")
    public int count;
}
