/*
 * Holds the settings for one real-time filter pass as a mutable bean. Each constructor hands its
 * arguments to init, which fills every field, gives the instance its own empty EffectData and its
 * own FilterOperation, and copies the three option flags from the caller's object when one is
 * given. After construction the setters replace fields directly, and the getters hand back the
 * stored objects rather than copies.
 */
package com.renvozo.realtimefilter.param;

import com.renvozo.realtimefilter.parse.EffectData;
import com.renvozo.realtimefilter.util.FilterOperation;

/**
 * Settings for one real-time filter pass: filter id, random id, target, beauty mode, strength and three
 * option flags. Every constructor funnels into init.
 */
public class EffectParam {
    private int randomId = 0;
    private FilterOperation options = null;
    private EffectData filterData = null;
    /**
     * The -1 default is always replaced, since every constructor passes a strength through init.
     */
    private float strength = -1f;
    private int filterId = 0;
    private RealFilterTargetType targetType = RealFilterTargetType.MT_TAKE_PHOTO;
    private RealFilterMeiYanType meiYanType = RealFilterMeiYanType.MT_NORMAL;

    public EffectParam(int filterId2, int randomId2, RealFilterTargetType target, float strength2) {
        init(null, filterId2, randomId2, null, target, RealFilterMeiYanType.MT_NORMAL, strength2);
    }

    public EffectParam(int filterId2, int randomId2, RealFilterTargetType target, RealFilterMeiYanType meiYanType2, float strength2) {
        init(null, filterId2, randomId2, null, target, meiYanType2, strength2);
    }

    public EffectParam(int filterId2, int randomId2, FilterOperation options2, RealFilterTargetType target, float strength2) {
        init(null, filterId2, randomId2, options2, target, RealFilterMeiYanType.MT_NORMAL, strength2);
    }

    public EffectParam(int filterId2, int randomId2, FilterOperation options2, RealFilterTargetType target, RealFilterMeiYanType meiYanType2, float strength2) {
        init(null, filterId2, randomId2, options2, target, meiYanType2, strength2);
    }

    /**
     * When filter is non-null it supplies the filter id in place of filterId2; target and
     * meiYanType2 are stored as given, even if null.
     */
    private void init(EffectData filter, int filterId2, int randomId2, FilterOperation options2, RealFilterTargetType target, RealFilterMeiYanType meiYanType2, float strength2) {
        this.filterId = filterId2;
        // A fresh empty EffectData each time, so getFilterData returns this object, not null,
        // until setFilterData replaces it.
        this.filterData = new EffectData();
        // Starts with all three flags false, so a null options2 leaves beauty, focus blur and dark
        // corner off.
        this.options = new FilterOperation(false, false, false);
        this.randomId = randomId2;
        this.targetType = target;
        this.meiYanType = meiYanType2;
        this.strength = strength2;
        if (filter != null) {
            this.filterId = filter.getFilterId();
        }
        // The flags are copied, not the object, so later changes to the caller's FilterOperation
        // do not reach this param.
        if (options2 != null) {
            this.options.setBeautyEnabled(options2.isBeautyEnabled());
            this.options.setFocusBlurEnabled(options2.isFocusBlurEnabled());
            this.options.setDarkCornerEnabled(options2.isDarkCornerEnabled());
        }
    }

    public EffectData getFilterData() {
        return this.filterData;
    }

    public void setStrength(float strength2) {
        this.strength = strength2;
    }

    public void setRandomId(int randomId2) {
        this.randomId = randomId2;
    }

    public void setMeiYanType(RealFilterMeiYanType meiYanType2) {
        this.meiYanType = meiYanType2;
    }

    public void setTargetType(RealFilterTargetType targetType2) {
        this.targetType = targetType2;
    }

    public void setFilterData(EffectData filterData2) {
        this.filterData = filterData2;
    }

    /**
     * Unlike the constructors, this stores the caller's object itself, so changes made to it
     * afterwards show through getOptions.
     */
    public void setOptions(FilterOperation options2) {
        this.options = options2;
    }

    public FilterOperation getOptions() {
        return this.options;
    }

    public void setFilterId(int filterId2) {
        this.filterId = filterId2;
    }

    public RealFilterTargetType getTargetType() {
        return this.targetType;
    }

    public int getFilterId() {
        return this.filterId;
    }

    public int getRandomId() {
        return this.randomId;
    }

    public float getStrength() {
        return this.strength;
    }

    public RealFilterMeiYanType getMeiYanType() {
        return this.meiYanType;
    }

    public enum RealFilterTargetType {
        MT_TAKE_PHOTO,
        MT_TAKE_VIDEO
    }

    public enum RealFilterMeiYanType {
        MT_NORMAL,
        MT_MEIPAI,
        MT_MEIYAN_NEW
    }

    public enum RealFilterScaleType {
        Scale_4_3,
        Scale_16_9,
        Scale_1_1
    }
}
