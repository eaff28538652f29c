/*
 * Usage record for one filter: its id, its current weight in the random pick, its category and its
 * click count. RandomFilterPicker creates these from the filter list, raises click counts and
 * weights as filters are used, and saves the map of records through CameraConfig.
 */
package com.renvozo.beautyplusme.camera.utils;

/**
 * 滤镜使用统计
 */
public class FilterRecord {
    private int filterId;
    private int weight;
    private String category;
    private int clickCount;

    /**
     * Leaves every field at its default: 0 for the numbers and null for the category.
     */
    public FilterRecord() {

    }

    public FilterRecord(int filterId, int weight, String category, int clickCount) {
        this.filterId = filterId;
        this.weight = weight;
        this.category = category;
        this.clickCount = clickCount;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getCategory() {
        return category;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getClickCount() {
        return clickCount;
    }
}
