/*
 * Widens the extended view interface with YUV frame input, frame and data callbacks, and access to
 * the wrapped Android view; both adapters implement it, and the factory returns it.
 */
package com.renvozo.library.camera.component.yuvview;

import android.support.annotation.NonNull;
import android.view.View;

import com.renvozo.flycamera.Callbacks;

/**
 * A yuv view backed by STYUVView.
 * @see YuvViewExtended
 * @see YuvViewFactory
 */
public interface YuvView extends YuvViewExtended {

    /**
     * 设置预览尺寸及旋转角度
     */
    void setPreviewRotation(int width, int height, int rotation);

    void setYUVFrameProcessor(Callbacks.FrameProcessor frameProcessor, int  width, int  height);

    void setSegmentDetectCallback(Callbacks.SegmentCallback segmentDetectCallback);

    /**
     * 设置YUV回调
     */
    void setYUVDataCallback(Callbacks.YuvCallback yuvCallback);

    /**
     * Each adapter passes the byte array on to its view's own frame-submission method without
     * checking it.
     */
    void feedData(byte[] data);

    /**
     * 设置纹理模式
     */
    void setTextureMode(int isPreview);

    /**
     * 是否自动缩放 YUV
     */
    void setAutoScaleYUV(boolean isAuto);

    /**
     * 获取内部View。
     */
    @NonNull <V extends View> V getView();

    @Override
    void setRecordOrientation(int degree);
}
