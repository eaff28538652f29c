/*
 * Records one history step: its statistics mode, the class that produced it, an optional filter
 * bean with a selection count, and the 1-based index that ImageStack.pushCacheImage assigns.
 * ImageStack.getProcessType treats only MODE_MANUAL differently from the other modes. The filter
 * count is summed only for steps whose class is the filter fragment.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import com.renvozo.beautyplusme.filter.entity.FilterBean;

import java.io.Serializable;

/**
 * 图片栈数据结构类
 *
 */
public class ImageStackModel implements Serializable {

    /**
     * 自动模式
     */
    public static final int MODE_AUTO = 1;

    /**
     * 手动模式
     */
    public static final int MODE_MANUAL = MODE_AUTO << 1;

    /**
     * 空模式
     */
    public static final int MODE_NULL = -1;

    /**
     * 滤镜实体
     */
    private FilterBean mFilterEntity;
    /**
     * 滤镜选择个数
     */
    private int mFilterSelectNum = 0;
    /**
     * 本步骤对应的类
     */
    private Class mClazz;

    /**
     * 操作模式
     */
    private int mStatisticsMode = MODE_NULL;

    public Class getClazz() {
        return mClazz;
    }

    /**
     * 得到记录的滤镜实体对象
     *
     * @return 滤镜使用实体
     */
    public FilterBean getFilterEntity() {
        return mFilterEntity;
    }

    /**
     * 得到记录的滤镜个数
     *
     * @return 滤镜个数
     */
    public int getFilterSelectNum() {
        return mFilterSelectNum;
    }

    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    public int getStatisticsMode() {
        return mStatisticsMode;
    }

    public void setClazz(Class clazz) {
        mClazz = clazz;
    }

    /**
     * 设置滤镜栈的实体类Bean对象
     *
     * @param entity 滤镜栈实体
     */
    public void setFilterEntity(FilterBean entity) {
        mFilterEntity = entity;
    }

    /**
     * 记录滤镜操作个数
     *
     * @param filterSelectNum 滤镜操作个数
     */
    public void setFilterSelectNum(int filterSelectNum) {
        mFilterSelectNum = filterSelectNum;
    }

    /**
     * ImageStack.pushCacheImage sets this to the position the step occupies.
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * @param mode MODE_AUTO or MODE_MANUAL or MODE_NULL
     */
    public ImageStackModel(int mode) {
        // MODE_MANUAL equals 2 (MODE_AUTO shifted left by one bit). The two-argument
        // ImageStack.pushCacheImage passes MODE_NULL.
        this.mStatisticsMode = mode;
    }
}
