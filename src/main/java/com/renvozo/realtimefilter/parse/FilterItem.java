package com.renvozo.realtimefilter.parse;

import java.util.ArrayList;

/**
 * One filter step read from a plist. key, file path, mask path, includes and excludes get the
 * prefix prepended when set; names are stored as given.
 */
public class FilterItem {
    private ArrayList<String> excludes = new ArrayList<>();
    private int level = 0;
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> includes = new ArrayList<>();
    private String prefix = null;
    private int priority = 0;
    private float weight = 1.0f;
    private String key;
    private String filePath = null;
    private String maskPath = null;
    private int startIndex = 0;
    private int endIndex = 0;

    public ArrayList<String> getExcludes() {
        return this.excludes;
    }

    public String getMaskPath() {
        return this.maskPath;
    }

    public ArrayList<String> getNames() {
        return this.names;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public String getKey() {
        return this.key;
    }

    public int getLevelValue() {
        return this.level;
    }

    public float getWeight() {
        return this.weight;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public ArrayList<String> getIncludes() {
        return this.includes;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public FilterItem() {
        this.prefix = "";
    }

    public void setLevel(int level2) {
        this.level = level2;
    }

    /**
     * The prefix is read at call time, so setPrefix must come before this and the other prefixed
     * setters. With prefix "fx/" and "lut.png" the stored value is "fx/lut.png". A null prefix
     * becomes the text "null".
     */
    public void setKey(String key2) {
        this.key = String.valueOf(this.prefix) + key2;
    }

    public void setWeight(float weight2) {
        this.weight = weight2;
    }

    public void setEndIndex(int endIndex2) {
        this.endIndex = endIndex2;
    }

    public void addInclude(String name) {
        this.includes.add(String.valueOf(this.prefix) + name);
    }

    public void setMaskPath(String maskPath2) {
        this.maskPath = String.valueOf(this.prefix) + maskPath2;
    }

    public void setFilePath(String filePath2) {
        this.filePath = String.valueOf(this.prefix) + filePath2;
    }

    public void setPriority(int priority2) {
        this.priority = priority2;
    }

    /**
     * Not prefixed, unlike addInclude and addExclude.
     */
    public void addName(String name) {
        this.names.add(name);
    }

    public void addExclude(String name) {
        this.excludes.add(String.valueOf(this.prefix) + name);
    }

    public void setPrefix(String prefix2) {
        this.prefix = prefix2;
    }

    public void setStartIndex(int startIndex2) {
        this.startIndex = startIndex2;
    }
}
