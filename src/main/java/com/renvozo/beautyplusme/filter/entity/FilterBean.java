/*
 * Holds one filter's display and tuning values (ids, smoothing, whitening, alpha and dark-corner
 * settings, image paths, tags) and lets Android pass it between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel is a plain sequential stream with no field names. filterParams, sortIndex and weight
 * have setters but are not part of that stream. A bean rebuilt through CREATOR therefore has them
 * at null, 0 and 0.
 */
package com.renvozo.beautyplusme.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FilterBean implements Parcelable {
    public static final int DEFAULT_TYPE = 0;
    public int filterType;
    public String name;
    private String thumbPath;
    private int filterId;
    private int smoothValue;
    private int whitenValue;
    private String staticsId;
    private int filterAlpha;
    private int beautyAlpha;
    private int darkCornerType;
    private int darkCornerAlpha;
    private List<FilterTag> tagList;
    private FilterParams filterParams;

    private int selectedColor;
    private int sortIndex;
    private int weight;
    /**
     * Starts at 1 for beans made with the public constructor; a bean read from a Parcel takes
     * whatever level was written.
     */
    private int level = 1;
    public String resourcePath;
    public String previewPath;  //预览图Path
    public String maskPath;


    /**
     * Sets only filterType and name; every other field keeps its Java default, or 1 for level,
     * until its setter runs.
     */
    public FilterBean(int type, String name) {
        filterType = type;
        this.name = name;
    }

    public int getWhitenValue() {
        return whitenValue;
    }

    public void setWhitenValue(int whitenValue) {
        this.whitenValue = whitenValue;
    }

    public void setFilterParams(FilterParams filterParams) {
        this.filterParams = filterParams;
    }

    public void setStaticsId(String staticsId) {
        this.staticsId = staticsId;
    }

    public void setTagList(List<FilterTag> tagList) {
        this.tagList = tagList;
    }

    public FilterParams getFilterParams() {
        return filterParams;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. If one read is out of step,
     * every later read lands on the wrong value in the stream.
     */
    protected FilterBean(Parcel in) {
        filterType = in.readInt();
        name = in.readString();
        smoothValue = in.readInt();
        whitenValue = in.readInt();
        filterId = in.readInt();
        // matches the writeList in writeToParcel
        tagList = in.readArrayList(FilterTag.class.getClassLoader());
        filterAlpha = in.readInt();
        beautyAlpha = in.readInt();
        darkCornerType = in.readInt();
        darkCornerAlpha = in.readInt();
        thumbPath = in.readString();
        selectedColor = in.readInt();
        staticsId = in.readString();
        level = in.readInt();
        resourcePath = in.readString();
        previewPath = in.readString();
        maskPath = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a FilterBean from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<FilterBean> CREATOR = new Creator<FilterBean>() {
        @Override
        public FilterBean createFromParcel(Parcel in) {
            return new FilterBean(in);
        }

        @Override
        public FilterBean[] newArray(int size) {
            return new FilterBean[size];
        }
    };

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getFilterId() {
        return filterId;
    }

    public void setSmoothValue(int smoothValue) {
        this.smoothValue = smoothValue;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public int getSmoothValue() {
        return smoothValue;
    }

    public void setFilterAlpha(int filterAlpha) {
        this.filterAlpha = filterAlpha;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }


    /**
     * Gives the first tag's value, or the empty string when tagList is null or empty, so callers
     * need no check on the list. The returned value can still be null if that tag's setTagValue
     * was never called.
     */
    public String getFirstTagName() {
        return tagList != null && tagList.size() > 0 ? tagList.get(0).getTagValue() : "";
    }

    public void setBeautyAlpha(int beautyAlpha) {
        this.beautyAlpha = beautyAlpha;
    }


    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    /**
     * Returns the same list reference that setTagList stored or the Parcel constructor read, so
     * changes made by the caller show up in this bean.
     */
    public List<FilterTag> getTagList() {
        return tagList;
    }

    public void setDarkCornerType(int darkCornerType) {
        this.darkCornerType = darkCornerType;
    }

    public int getFilterAlpha() {
        return filterAlpha;
    }

    public void setDarkCornerAlpha(int darkCornerAlpha) {
        this.darkCornerAlpha = darkCornerAlpha;
    }

    public int getBeautyAlpha() {
        return beautyAlpha;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getDarkCornerType() {
        return darkCornerType;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDarkCornerAlpha() {
        return darkCornerAlpha;
    }

    public String getStaticsId() {
        return staticsId;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getLevel() {
        return level;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the stream format shared with the Parcel constructor. A new field
        // must be written here and read there at the same position; appending it after maskPath
        // keeps every earlier field in place.
        dest.writeInt(filterType);
        dest.writeString(name);
        dest.writeInt(smoothValue);
        dest.writeInt(whitenValue);
        dest.writeInt(filterId);
        // tagList sits between filterId and filterAlpha in the stream. Moving it here means moving
        // readArrayList in the constructor too.
        dest.writeList(tagList);
        dest.writeInt(filterAlpha);
        dest.writeInt(beautyAlpha);
        dest.writeInt(darkCornerType);
        dest.writeInt(darkCornerAlpha);
        dest.writeString(thumbPath);
        dest.writeInt(selectedColor);
        dest.writeString(staticsId);
        // Written so that a parceled bean keeps a level other than the default 1.
        dest.writeInt(level);
        dest.writeString(resourcePath);
        dest.writeString(previewPath);
        dest.writeString(maskPath);
    }
}
