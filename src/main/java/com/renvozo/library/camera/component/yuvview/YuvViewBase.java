package com.renvozo.library.camera.component.yuvview;

import android.graphics.Bitmap;

import com.renvozo.flycamera.BitmapOps;
import com.renvozo.flycamera.Callbacks;
import com.renvozo.flycamera.FrameSize;

/**
 * These are the preview and recording calls shared by every YuvView, and both adapters implement
 * all of them. Several implementations name parameters differently from these declarations
 * (startRecordingWithCrop, setWaterMark, startRecordingWithParams). Arguments bind by position, so
 * keep the order.
 */
public interface YuvViewBase {
    /**
     * 开始预览
     */
    void startPreview();

    /**
     * Both adapters pass the mode to the backing view unchanged, and that view decides the valid
     * values.
     */
    void setClippingMode(int clippingMode);

    /**
     * 设置预览大小
     *
     * @param width  宽
     * @param height 高
     */
    void setPreviewSize(int width, int height);

    /**
     * 设置水印位图
     * @param bitmap 水印位图
     * @param gravity 位置
     */
    void setWaterMark(Bitmap bitmap, int gravity, FrameSize frameSize);


    /**
     * 开始录制，使用默认参数
     *
     * @see #startRecordingWithParams
     */
    void startRecording(BitmapOps.BitmapCallback callback);

    /**
     * 开始录制 带有参数
     */
    void startRecordingWithParams(BitmapOps.BitmapCallback callback, boolean isRecordVideo,
                                  float percent, float fadeInMillis,
                                  float fadeOutMillis, float aspectRatio,
                                  int flipMode, boolean isPic);

    /**
     * 开始以裁剪模式录制
     */
    void startRecordingWithCrop(BitmapOps.BitmapCallback callback, boolean isRecordVideo, int startFrame, int delayMillis,
                                int aspectX, boolean aspectY);

    /**
     * 设置 GL 回调
     */
    void setGLListener(BitmapOps.GLListener listener);

    /**
     * 设置 SurfaceTexture 回调
     */
    void setSurfaceTextureListener(BitmapOps.SurfaceTextureListener listener);

    /**
     * 设置纹理回调
     */
    void setTextureModifier(BitmapOps.TextureModifier modifier);

    /**
     * 设置首帧渲染回调
     */
    void setFirstFrameRenderCallback(Callbacks.FirstFrameCallback firstFrameCallback);

    /**
     * 设置水印的大小
     */
    void setWaterMarkSize(FrameSize frameSize);

    /**
     * 停止预览
     */
    void stopPreview();

    /**
     * 在 GL线程 执行一段代码
     */
    void runOnRenderThread(Runnable runnable);

    /**
     * 暂停后是否保持 在GL线程的上下文
     */
    void setPreserveEGLContextOnPause(boolean preserveEGLContextOnPause);

    /**
     * 设置处理方向
     */
    void setProcessOrientation(int rotation);

    /**
     * Both adapters forward this unchanged.
     */
    void setShouldCreateSharedContextThread(boolean shouldCreateSharedContextThread);


    /**
     * 设置当前设备显示方向
     */
    void setDisplayOrientation(int displayOrientation);

    /**
     * 拍摄时是否禁用自动镜像
     */
    void setDisableAutoMirrorWhenCapturing(boolean disable);



    /**
     * 暂停录制
     */
    void pauseRecording();

    /**
     * This is a separate call from setDisplayOrientation, with its own setter on the view. Setting
     * one does not set the other.
     */
    void setOrientation(int displayOrientation);

    /**
     * 停止录制
     */
    void stopRecording();


    /**
     * 设置水印的位置
     */
    void setWaterMarkPosition(int gravity);

    /**
     * 准备录制
     */
    void prepareRecording();

    /**
     * 加入一个事件到队列
     */
    void queueEvent(Runnable r);

    /** Asks for the next frame to be drawn. */
    void requestRender();

    /** The view's GL renderer, or null for a view drawn by the platform GLSurfaceView. */
    com.renvozo.flycamera.GLRenderer getRenderer();

    /**
     * Both adapters forward this unchanged.
     */
    void setHint(boolean hint);


}
