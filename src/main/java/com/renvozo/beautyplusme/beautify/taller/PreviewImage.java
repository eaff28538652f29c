/*
 * Holds a preview bitmap with its top-left position, a centre and a scale factor with limits. The
 * centre is computed once in the constructor and afterwards moves only through translate, while x
 * and y change only through their setters, so the two are not kept in step. setBitmap updates
 * neither. scale multiplies the current factor and does not apply the limits.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.Bitmap;

/**
 * 效果预览区管理的图片
 */
public class PreviewImage {
    private Bitmap bitmap;// 图片
    private float x, y;// 左上角坐标
    private float centerX, centerY;// 图片中心坐标
    private float scale = 1, maxScale = 4f, minScale = 0.5f;
    private boolean centered = true;

    public PreviewImage(Bitmap bitmap, float initialX, float initialY, float maxScale, float minScale, boolean centered){
        x = initialX;
        y = initialY;

        this.bitmap = bitmap;
        // Needs a non-null bitmap; a 200x100 bitmap at (40, 710) gets centre (140, 760).
        centerX = x + bitmap.getWidth() * 0.5f;
        centerY = y + bitmap.getHeight() * 0.5f;

        this.maxScale = maxScale;
        this.minScale = minScale;
        this.centered = centered;
    }

    public float getScale() {
        return scale;
    }
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }
    public void translate(float offsetX, float offsetY){
        centerX += offsetX;
        centerY += offsetY;
    }
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }
    public float getMaxScale() {
        return maxScale;
    }
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
    public float getMinScale() {
        return minScale;
    }
    public void scale(float scaleFactor){
        scale *= scaleFactor;
    }
    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }
    public float getCenterX() {
        return centerX;
    }
    public float getCenterY() {
        return centerY;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }
    public boolean isCentered() {
        return centered;
    }
}
