/*
 * Adds recording-control and capture settings on top of the base view interface, and YuvView
 * extends this interface in turn. The legacy adapter leaves many of these as empty bodies, while
 * YuvViewAdapter forwards all of them.
 */
package com.renvozo.library.camera.component.yuvview;

import android.support.annotation.Nullable;

import com.renvozo.flycamera.BitmapOps;
import com.renvozo.flycamera.FrameSize;

/**
 * 扩展的{@link YuvViewBase view基础}访问接口。
 */
public interface YuvViewExtended extends YuvViewBase {

    /**
     * 设置录制速度
     *
     * @param percent float 倍速
     */
    void setRecordSpeed(float percent);

    /**
     * 设置录制区域
     */
    void setRecordRegion(float left, float top, float right, float bottom);


    /**
     * 用于设置视频的裁剪尺寸
     */
    void setCropRect(int x, int y, int width, int height);

    /**
     * 设置连续拍摄监听
     */
    void setContinuousCaptureCallback(BitmapOps.ContinuousCaptureCallback callback);

    /**
     * 设置连续拍摄的帧大小
     */
    void setContinuousCaptureFrameSize(FrameSize frameSize);



    /**
     * The legacy adapter always returns null; YuvViewAdapter returns whatever its view gives, so
     * callers must check.
     */
    @Nullable
    com.renvozo.flycamera.MediaEncoder getEncoder();


    /**
     * 是否使用 GL 渲染录制
     */
    void setRecordWithGLRender(boolean isGLRender);


    /**
     * false 不打水印
     */
    void setRecordWithWaterMark(boolean withWaterMark);


    /**
     * 录制编码输出 的图像 旋转角度
     */
    void setRecordOrientation(int degree);

    /**
     * Has no effect on the legacy adapter; YuvViewAdapter forwards it to the view's
     * flushRecording.
     */
    void flushRecording();

    /**
     * 设置录制视频镜像模式
     */
    void setXMirrorWhenRecord(boolean xMirror);

    /**
     * 中断视频录制
     */
    void cancelRecording();


    /**
     * 编码时是否使用 PBO
     */
    void setUsePBO(boolean usePBO);

    /**
     * 重置编码器
     */
    void resetEncoder();


    /**
     * 是否视频帧丢弃
     */
    void setDiscardVideoFrame(boolean discardVideoFrame);

    /**
     * YuvViewAdapter passes this to its view's destroy, while the legacy adapter's body is empty.
     */
    void destroy();
}
