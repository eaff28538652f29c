/*
 * Produces a new Rect from the stored one with its bottom edge (STYLE_DOUBLE) or right edge (any
 * other style) pushed outward, leaving the stored rect unchanged. In single mode the edge moves by
 * scale times the given value. In dual-layer mode it moves by the value plus one, times the rect's
 * own height or width. setRect must be called first, otherwise expandRect returns null.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.Rect;

/**
 * 按特定模式将矩形沿一边扩展。
 */
public class RectScaler {
    private static final String TAG = RectScaler.class.getSimpleName();
    private Rect rect;
    /**
     * Multiplier for single mode, also used by scaleToInt and unscale; unscale divides by it, so
     * zero gives an infinite or NaN result.
     */
    private float scale = 1f;
    private int direction = STYLE_DOUBLE;
    private int mode = MODE_SINGLE;

    public static final int STYLE_SINGLE = 1;
    public static final int STYLE_DOUBLE = 2;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;

    /**
     * Both constructors reset the mode to single; setMode switches it afterwards.
     */
    public RectScaler(int style){
        direction = style;
        scale = 1f;
        mode = MODE_SINGLE;
    }

    public RectScaler(int style, float initialValue){
        direction = style;
        scale = initialValue;
        mode = MODE_SINGLE;
    }

    public float unscale(int val){
        return val / scale;
    }

    public Rect getRect() {
        return rect;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setMode(boolean dualLayer){
        if(dualLayer){
            mode = MODE_DOUBLE;
        } else {
            mode = MODE_SINGLE;
        }
    }

    public float getScale() {
        return scale;
    }

    public int scaleToInt(float val){
        // Truncates toward zero: scale 1.5 and value 3.0 give 4.
        return (int) (scale * val);
    }

    public Rect expandRect(float val){
        Rect expanded = null;
        if(rect == null){
            expanded = null;

        } else {
            expanded = new Rect();
            // Example with top 100 and bottom 300: single mode with scale 2 and val 15 gives
            // bottom 330; dual-layer mode with val 0.5 gives 300 + 1.5 × 200 = 600. Results are
            // truncated to int.
            if(direction == STYLE_DOUBLE){
                expanded.top = rect.top;
                if(mode == MODE_SINGLE) {
                    if(rect.bottom <= rect.top) {// 空矩形或上下颠倒时不扩展
                        expanded.bottom = rect.bottom;
                    } else {
                        expanded.bottom = (int)( rect.bottom + scale * val );
                    }
                } else {
                    // Dual-layer mode ignores scale.
                    expanded.bottom = (int)( rect.bottom + (val + 1) * (rect.bottom - rect.top) );
                }
                expanded.left = rect.left;
                expanded.right = rect.right;

            } else {
                expanded.left = rect.left;
                if(mode == MODE_SINGLE){
                    if(rect.right <= rect.left) {// 空矩形或左右颠倒时不扩展
                        expanded.right = rect.right;
                    } else {
                        expanded.right = (int)( rect.right + scale * val );
                    }
                } else {
                    expanded.right = (int)( rect.right + (val + 1) * (rect.right - rect.left) );
                }
                expanded.top = rect.top;
                expanded.bottom = rect.bottom;
            }
        }
        return expanded;
    }
}
