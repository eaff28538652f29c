/*
 * Holds one touch point in three forms, which GestureListener builds from a MotionEvent for its
 * callback: raw view pixels in x and y, the toGlX and toGlY results in imageX and imageY, and the
 * pan- and zoom-adjusted toNormX and toNormY results in normX and normY.
 */
package com.renvozo.beautyplusme.beautify.opengl;

public class TouchInfo {
    private float x;
    private float y;
    private float imageX;
    private float imageY;
    private float normX;
    private float normY;

    public TouchInfo(float x, float y, float imageX, float imageY, float normX, float normY) {
        this.x = x;
        this.y = y;
        this.imageX = imageX;
        this.imageY = imageY;
        this.normX = normX;
        this.normY = normY;
    }

    /**
     * The listener creates a new instance for each event, so a receiver can change a point through
     * the setters without affecting later events.
     */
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

    public float getImageX() {
        return imageX;
    }

    public void setImageX(float imageX) {
        this.imageX = imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public void setImageY(float imageY) {
        this.imageY = imageY;
    }

    public float getNormX() {
        return normX;
    }

    public void setNormX(float normX) {
        this.normX = normX;
    }

    public float getNormY() {
        return normY;
    }

    public void setNormY(float normY) {
        this.normY = normY;
    }
}
