/*
 * Holds the state of one taken or imported picture: path, size, exif value, camera facing, capture
 * source, screen orientation, filter alpha and an x/y position, each with a plain getter and
 * setter. It is Serializable so an instance can be passed along whole. The raw picture bytes sit
 * in a static field instead, shared by every instance and not serialized, so only the bytes from
 * the latest setData call are visible.
 */
package com.renvozo.beautyplusme.camera.data;

import android.util.Log;

import java.io.Serializable;

/**
 * 拍摄/上传图片保存的实体
 */
public class PictureEntity implements Serializable {


    /**
     * A fixed serialVersionUID keeps instances that were already serialized readable as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 14564564254514L;

    private int exif;

    private int height;

    private int width;

    private String picturePath=null;

    private boolean isFront;

    private boolean isCameraCapture = false;

    /**
     * Defaults: orientation 0 and filter alpha 1.0 (full strength) until a setter changes them.
     */
    private int screenOrientation = 0;

    private float filterAlpha = 1.0f;

    private boolean isAddLighten;

    /**
     * Static, so setData on any instance's class replaces the bytes for all of them, and the bytes
     * never travel with a serialized instance.
     */
    private static byte[] data;

    private int x;

    private int y;


    public static byte[] getData() {
        return data;
    }

    public static void setData(byte[] data) {
        PictureEntity.data = data;
    }

    public int getExif() {
        return exif;
    }

    public float getFilterAlpha() {
        return filterAlpha;
    }

    public int getHeight() {
        return height;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isAddLighten() {
        return isAddLighten;
    }

    public boolean isCameraCapture() {
        return isCameraCapture;
    }

    public boolean isFront() {
        return isFront;
    }

    public void setAddLighten(boolean addLighten) {
        isAddLighten = addLighten;
    }

    public void setCameraCapture(boolean cameraCapture) {
        isCameraCapture = cameraCapture;
    }

    public void setExif(int exif) {
        this.exif = exif;
    }

    public void setFilterAlpha(float filterAlpha) {
        this.filterAlpha = filterAlpha;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public String toString() {
        String result = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Lists every declared field, static ones included, as name=value pairs separated by
            // two spaces; the byte array prints as its default object string, not its contents. If
            // any field read throws, a warning is logged and null is returned instead of a partial
            // string.
            java.lang.reflect.Field fields[] = getClass().getDeclaredFields();
            for (java.lang.reflect.Field field : fields) {
                sb.append(field.getName() + "=" + field.get(this) + "  ");
            }
            result = sb.toString();
        } catch (Exception e) {
            Log.w("xyz log", e);
        }
        return result;
    }
}
