/*
 * Describes one filter step: shader, file and mask paths, scale types, blend style, alpha,
 * priority and two blur switches. Path setters and the two mask adders prepend the prefix that is
 * current at the time of the call, so setPrefix must run first. Getters return the internal lists
 * themselves, so changes made through them alter the item.
 */
package com.renvozo.realtimefilter.parse;

import java.util.ArrayList;

/**
 * One filter step read from a plist. Shader paths, file path, mask paths and 16:9 mask paths get the
 * prefix prepended when set; scale types are stored as given.
 */
public class FilterItem {
    /**
     * The three lists start empty and are never replaced, so they are never null; entries keep
     * insertion order and duplicates are kept.
     */
    private ArrayList<String> maskPaths169 = new ArrayList<>();
    private int blendStyle = 0;
    private ArrayList<String> scaleTypes = new ArrayList<>();
    private ArrayList<String> maskPaths = new ArrayList<>();
    /**
     * The constructor overwrites this null with "", so an item that never sees setPrefix gets
     * unprefixed paths.
     */
    private String prefix = null;
    /**
     * EffectData.setItems treats a priority above 10 as a face step.
     */
    private int priority = 0;
    private float alpha = 1.0f;
    /**
     * No initializer, so it stays null until setVertexShaderPath runs.
     */
    private String vertexShaderPath;
    private String filePath = null;
    private String fragmentShaderPath = null;
    private int realTimeForceOpenBlur = 0;
    private int afterForceOpenBlur = 0;

    public ArrayList<String> getMaskPaths169() {
        return this.maskPaths169;
    }

    public String getFragmentShaderPath() {
        return this.fragmentShaderPath;
    }

    public ArrayList<String> getScaleTypes() {
        return this.scaleTypes;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getAfterForceOpenBlur() {
        return this.afterForceOpenBlur;
    }

    public String getVertexShaderPath() {
        return this.vertexShaderPath;
    }

    public int getBlendStyle() {
        return this.blendStyle;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public ArrayList<String> getMaskPaths() {
        return this.maskPaths;
    }

    public int getRealTimeForceOpenBlur() {
        return this.realTimeForceOpenBlur;
    }

    public FilterItem() {
        this.prefix = "";
    }

    public void setBlendStyle(int blendStyle2) {
        this.blendStyle = blendStyle2;
    }

    public void setVertexShaderPath(String vertexShaderPath2) {
        // Prefix "pkg/" with "v.vsh" gives "pkg/v.vsh"; the strings join with no separator, and a
        // null argument ends in the text "null".
        this.vertexShaderPath = String.valueOf(this.prefix) + vertexShaderPath2;
    }

    public void setAlpha(float alpha2) {
        this.alpha = alpha2;
    }

    public void setAfterForceOpenBlur(int afterForceOpenBlur2) {
        this.afterForceOpenBlur = afterForceOpenBlur2;
    }

    public void addMaskPath(String name) {
        this.maskPaths.add(String.valueOf(this.prefix) + name);
    }

    public void setFragmentShaderPath(String fragmentShaderPath2) {
        this.fragmentShaderPath = String.valueOf(this.prefix) + fragmentShaderPath2;
    }

    public void setFilePath(String filePath2) {
        this.filePath = String.valueOf(this.prefix) + filePath2;
    }

    public void setPriority(int priority2) {
        this.priority = priority2;
    }

    /**
     * Not prefixed, unlike addMaskPath and addMaskPath169.
     */
    public void addScaleType(String name) {
        this.scaleTypes.add(name);
    }

    public void addMaskPath169(String name) {
        this.maskPaths169.add(String.valueOf(this.prefix) + name);
    }

    /**
     * Affects only values set after this call; paths already stored keep the old prefix.
     */
    public void setPrefix(String prefix2) {
        this.prefix = prefix2;
    }

    public void setRealTimeForceOpenBlur(int realTimeForceOpenBlur2) {
        this.realTimeForceOpenBlur = realTimeForceOpenBlur2;
    }
}
