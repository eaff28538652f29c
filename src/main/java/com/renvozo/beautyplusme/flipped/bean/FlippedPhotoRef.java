/*
 * Plain photo holder: id, name and image URL, with no serialization annotations.
 */
package com.renvozo.beautyplusme.flipped.bean;

/**
 * 反卡图片的bean
 */

public class FlippedPhotoRef{
    public String photoId;
    public String name;
    /**
     * 图片地址
     */
    public String url;
}
