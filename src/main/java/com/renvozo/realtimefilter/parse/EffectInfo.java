/*
 * Holds the metadata of one effect: blend states, alpha, a dark-after value and two prefixed
 * paths. The prefix is applied at the moment a path is set, so setPrefix must come before
 * setMaterialPath and setStyle; changing the prefix later leaves stored paths as they were.
 */
package com.renvozo.realtimefilter.parse;

/**
 * Metadata for one effect package. materialPath and style are stored with the prefix already
 * prepended.
 */
public class EffectInfo {
    private int realTimeBlendState = 0;
    /**
     * Has no initializer, so like the other int fields it reads 0 until setBlendState runs.
     */
    private int blendState;
    private String materialPath = null;
    private String prefix = "";
    private float alpha = 1.0f;
    private int afterBlendState = 0;
    private String style = null;
    private int darkAfter = 0;

    public String getMaterialPath() {
        return this.materialPath;
    }

    public void setAlpha(float alpha2) {
        this.alpha = alpha2;
    }

    public void setBlendState(int blendState2) {
        this.blendState = blendState2;
    }

    public void setMaterialPath(String materialPath2) {
        // Plain concatenation: prefix "fx/" and "a.png" give "fx/a.png"; no separator is added,
        // and a null argument becomes the text "null".
        this.materialPath = String.valueOf(this.prefix) + materialPath2;
    }

    public String getStyle() {
        return this.style;
    }

    public void setRealTimeBlendState(int realTimeBlendState2) {
        this.realTimeBlendState = realTimeBlendState2;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setAfterBlendState(int afterBlendState2) {
        this.afterBlendState = afterBlendState2;
    }

    public void setPrefix(String preffix) {
        this.prefix = preffix;
    }

    public int getBlendState() {
        return this.blendState;
    }

    public void setDarkAfter(int darkAfter2) {
        this.darkAfter = darkAfter2;
    }

    public int getRealTimeBlendState() {
        return this.realTimeBlendState;
    }

    public int getAfterBlendState() {
        return this.afterBlendState;
    }

    public int getDarkAfter() {
        return this.darkAfter;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setStyle(String style2) {
        this.style = String.valueOf(this.prefix) + style2;
    }
}
