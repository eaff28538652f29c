package com.renvozo.realtimefilter.parse;

/**
 * Metadata for one effect package. path and thumbPath are stored with the prefix already
 * prepended.
 */
public class EffectInfo {
    private int groupId = 0;
    private int index;
    private String path = null;
    private String prefix = "";
    private float scale = 1.0f;
    private int subId = 0;
    private String thumbPath = null;
    private int typeId = 0;

    public String getPath() {
        return this.path;
    }

    public void setScale(float scale2) {
        this.scale = scale2;
    }

    public void setIndex(int index2) {
        this.index = index2;
    }

    /**
     * Uses the prefix current at call time: prefix "a/" and "b.png" give "a/b.png". Set the prefix
     * first, because changing it later does not rewrite stored paths.
     */
    public void setPath(String path2) {
        this.path = String.valueOf(this.prefix) + path2;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public void setGroupId(int groupId2) {
        this.groupId = groupId2;
    }

    public float getScale() {
        return this.scale;
    }

    public void setSubId(int subId2) {
        this.subId = subId2;
    }

    public void setPrefix(String preffix) {
        this.prefix = preffix;
    }

    public int getIndex() {
        return this.index;
    }

    public void setTypeId(int typeId2) {
        this.typeId = typeId2;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public int getSubId() {
        return this.subId;
    }

    public int getTypeId() {
        return this.typeId;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setThumbPath(String thumbPath2) {
        this.thumbPath = String.valueOf(this.prefix) + thumbPath2;
    }
}
