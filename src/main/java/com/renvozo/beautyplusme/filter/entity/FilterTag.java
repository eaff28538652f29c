/*
 * Holds one key/value tag of a filter; FilterBean keeps a list of these and exposes the first
 * tag's value through getFirstTagName.
 */
package com.renvozo.beautyplusme.filter.entity;

/***
 * 一个滤镜可能有多个tag {@link FilterTag}
 */
public class FilterTag {
    private String tagKey;
    private String tagValue;

    public String getTagKey() {
        return tagKey;
    }

    public void setTagKey(String tagKey) {
        this.tagKey = tagKey;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }
}
