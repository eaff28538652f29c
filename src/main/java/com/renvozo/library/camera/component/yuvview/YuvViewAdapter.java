/*
 * Wraps an STYUVView so that it answers the YuvView interface, and, unlike the legacy adapter, it
 * passes every call through to the view, including the recording, cropping and continuous-capture
 * settings. Most calls keep their name. setPreviewRotation goes to the three-argument
 * setPreviewSize, setYUVFrameProcessor to setFrameProcessor and feedData to submitFrame, and the
 * continuous-capture calls go to setContinousCaptureCallback and setContinousCaptureFrameSize, as
 * the view names them. getRenderer and getEncoder return whatever the view returns. No state is
 * kept beyond the view, so any order the view needs between calls is not checked here.
 */
package com.renvozo.library.camera.component.yuvview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.flycamera.STYUVView;
import com.renvozo.flycamera.BitmapOps;
import com.renvozo.flycamera.Callbacks;
import com.renvozo.flycamera.FrameSize;

final class YuvViewAdapter implements YuvView {

    /**
     * Built once by a constructor and never replaced; every method below acts on this single view.
     */
    private final STYUVView view;

    YuvViewAdapter(Context context) {
        view = new STYUVView(context);
    }

    /**
     * XML path of createView: the attribute set goes straight to the STYUVView constructor.
     */
    YuvViewAdapter(Context context, AttributeSet set) {
        view = new STYUVView(context, set);
    }

    @Override
    public void startPreview() {
        view.startPreview();
    }

    /**
     * Forwarded here, whereas the legacy adapter drops the speed.
     */
    @Override
    public void setRecordSpeed(float percent) {
        view.setRecordSpeed(percent);
    }

    @Override
    public void setRecordRegion(float left, float top, float right, float bottom) {
        view.setRecordRegion(left, top, right, bottom);
    }

    @Override
    public void setClippingMode(int mode) {
        view.setClippingMode(mode);
    }

    @Override
    public void setPreviewSize(int width, int height) {
        view.setPreviewSize(width, height);
    }

    @Override
    public void setPreviewRotation(int width, int height, int previewRotation) {
        // Same view method name as setPreviewSize above, but with the rotation as a third
        // argument, so size and rotation are set in one call.
        view.setPreviewSize(width, height, previewRotation);
    }

    @Override
    public void setCropRect(int x, int y, int width, int height) {
        view.setCropRect(x, y, width, height);
    }

    @Override
    public void setWaterMark(Bitmap bitmap, int location, FrameSize offset) {
        view.setWaterMark(bitmap, location, offset);
    }

    @Override
    public void startRecording(BitmapOps.BitmapCallback callback) {
        // Fills in the defaults in this order: no preview, percent 0, fade-in 1, fade-out 1,
        // aspect ratio 0, flip direction 1 and shouldRecord true. Change them here and in the
        // legacy adapter together so that both views keep starting a recording alike.
        startRecordingWithParams(callback, false, 0.0F, 1.0F, 1.0F, 0.0F, 1, true);
    }

    @Override
    public void startRecordingWithParams(BitmapOps.BitmapCallback callback, boolean withPreview, float percent, float fadeInMillis, float fadeOutMillis, float aspectRatio, int flipDirection, boolean shouldRecord) {
        view.startRecordingWithParams(callback, withPreview, percent, fadeInMillis, fadeOutMillis, aspectRatio, flipDirection, shouldRecord);
    }

    @Override
    public void startRecordingWithCrop(BitmapOps.BitmapCallback callback, boolean withPreview, int duration, int aspectX, int aspectY, boolean isHorizontal) {
        view.startRecordingWithCrop(callback, withPreview, duration, aspectX, aspectY, isHorizontal);
    }

    @Override
    public void setContinuousCaptureCallback(BitmapOps.ContinuousCaptureCallback callback) {
        view.setContinousCaptureCallback(callback);
    }

    @Override
    public void setGLListener(BitmapOps.GLListener listener) {
        view.setGLListener(listener);
    }

    @Override
    public void setSurfaceTextureListener(BitmapOps.SurfaceTextureListener listener) {
        view.setSurfaceTextureListener(listener);
    }

    @Override
    public void setTextureModifier(BitmapOps.TextureModifier modifier) {
        view.setTextureModifier(modifier);
    }

    @Override
    public void setFirstFrameRenderCallback(Callbacks.FirstFrameCallback callback) {
        view.setFirstFrameRenderCallback(callback);
    }

    @Override
    public void setYUVFrameProcessor(Callbacks.FrameProcessor processor, int  width, int  height) {
        // The YUV-named processor call goes to the view's setFrameProcessor with width and height
        // unchanged; the legacy adapter routes the same call to setRgbaOutput.
        view.setFrameProcessor(processor,width,height);
    }

    @Override
    public void setSegmentDetectCallback(Callbacks.SegmentCallback callback) {
        view.setSegmentDetectCallback(callback);
    }

    @Override
    public void setYUVDataCallback(Callbacks.YuvCallback callback) {
        view.setYUVDataCallback(callback);
    }

    @Override
    public void setWaterMarkSize(FrameSize offset) {
        view.setWaterMarkSize(offset);
    }

    @Override
    public void queueEvent(@NonNull Runnable r) {
        view.queueEvent(r);
    }

    @Override
    public void requestRender() {
        view.requestRender();
    }

    @Override
    public com.renvozo.flycamera.GLRenderer getRenderer() {
        // Returns the view's renderer as is, which may differ from the constant null of the legacy
        // adapter.
        return view.getRenderer();
    }

    @Override
    public void setHint(boolean hint) {
        view.setHint(hint);
    }

    @Override
    public void feedData(byte[] data) {
        // Frames go to submitFrame, and the array is handed over without a copy here, so whether
        // the caller may reuse it at once depends on the view.
        view.submitFrame(data);
    }

    @Override
    public void stopPreview() {
        view.stopPreview();
    }

    @Override
    public void setProcessOrientation(int orientation) {
        view.setProcessOrientation(orientation);
    }

    @Override
    public void setContinuousCaptureFrameSize(FrameSize size) {
        view.setContinousCaptureFrameSize(size);
    }

    @Override
    public void runOnRenderThread(Runnable runnable) {
        view.runOnRenderThread(runnable);
    }

    @Override
    public void setPreserveEGLContextOnPause(boolean enable) {
        view.setPreserveEGLContextOnPause(enable);
    }

    @Override
    public @Nullable com.renvozo.flycamera.MediaEncoder getEncoder() {
        // May be null, as the annotation marks, so callers should check before use.
        return view.getEncoder();
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        view.setDisplayOrientation(orientation);
    }

    @Override
    public void setShouldCreateSharedContextThread(boolean enable) {
        view.setShouldCreateSharedContextThread(enable);
    }

    @Override
    public @NonNull
    <V extends View> V getView() {
        // Unchecked cast to the type the caller picks; asking for a type that STYUVView is not
        // assignable to throws ClassCastException at the caller's assignment.
        return (V) view;
    }

    @Override
    public void setTextureMode(int mode) {
        view.setTextureMode(mode);
    }

    @Override
    public void setDisableAutoMirrorWhenCapturing(boolean disable) {
        view.setDisableAutoMirrorWhenCapturing(disable);
    }

    @Override
    public void pauseRecording() {
        view.pauseRecording();
    }

    @Override
    public void setOrientation(int orientation) {
        view.setOrientation(orientation);
    }

    @Override
    public void setAutoScaleYUV(boolean isAuto) {
        view.setAutoScaleYUV(isAuto);
    }

    @Override
    public void stopRecording() {
        view.stopRecording();
    }

    @Override
    public void setWaterMarkPosition(int position) {
        view.setWaterMarkPosition(position);
    }

    @Override
    public void setRecordWithGLRender(boolean isGLRender) {
        view.setRecordWithGLRender(isGLRender);
    }

    /**
     * Forwarded here, whereas the legacy adapter leaves this call and the recording settings below
     * as empty bodies.
     */
    @Override
    public void prepareRecording() {
        view.prepareRecording();
    }

    @Override
    public void setRecordOrientation(int mode) {
        view.setRecordOrientation(mode);
    }

    @Override
    public void setRecordWithWaterMark(boolean withWaterMark) {
        view.setRecordWithWaterMark(withWaterMark);
    }

    @Override
    public void flushRecording() {
        view.flushRecording();
    }

    @Override
    public void setXMirrorWhenRecord(boolean xMirror) {
        view.setXMirrorWhenRecord(xMirror);
    }

    @Override
    public void cancelRecording() {
        view.cancelRecording();
    }

    @Override
    public void setUsePBO(boolean usePBO) {
        view.setUsePBO(usePBO);
    }

    @Override
    public void resetEncoder() {
        view.resetEncoder();
    }

    @Override
    public void setDiscardVideoFrame(boolean discardVideoFrame) {
        view.setDiscardVideoFrame(discardVideoFrame);
    }

    @Override
    public void destroy() {
        // Forwards teardown to the view; the adapter keeps its reference, so later calls still
        // reach the same view.
        view.destroy();
    }
}
