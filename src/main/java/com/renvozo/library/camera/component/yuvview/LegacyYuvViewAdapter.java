/*
 * Wraps an STYUVView10 so that it answers the YuvView interface, and passes most calls straight to
 * the view method of the same name. Some calls go to view methods with other names:
 * setPreviewRotation goes to setFrameSize, setYUVFrameProcessor to setRgbaOutput and feedData to
 * feedYuvFrame. Many recording and capture settings have empty bodies, so they are accepted and
 * ignored. getRenderer and getEncoder return null here, so callers must handle null from both.
 */
package com.renvozo.library.camera.component.yuvview;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renvozo.flycamera.STYUVView10;
import com.renvozo.flycamera.BitmapOps;
import com.renvozo.flycamera.Callbacks;
import com.renvozo.flycamera.FrameSize;

final class LegacyYuvViewAdapter implements YuvView {

    /**
     * Built by either constructor and never replaced; getView returns this same instance.
     */
    private final STYUVView10 view;
    LegacyYuvViewAdapter(Context context) {
        view = new STYUVView10(context);
    }

    /**
     * Takes the attribute set from the XML path of createView and passes it to the view
     * constructor.
     */
    LegacyYuvViewAdapter(Context context, AttributeSet set) {
        view = new STYUVView10(context, set);
    }

    @Override
    public void startPreview() {
        view.startPreview();
    }

    /**
     * Empty body, so the requested speed never reaches the view.
     */
    @Override
    public void setRecordSpeed(float percent) {

    }

    @Override
    public void setRecordRegion(float left, float top, float right, float bottom) {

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
        // Size and rotation go together to setFrameSize, unlike setPreviewSize above, which passes
        // the size alone.
        view.setFrameSize(width, height, previewRotation);
    }

    @Override
    public void setCropRect(int x, int y, int width, int height) {

    }

    @Override
    public void setWaterMark(Bitmap bitmap, int location, FrameSize offset) {
        view.setWaterMark(bitmap, location, offset);
    }

    @Override
    public void startRecording(BitmapOps.BitmapCallback callback) {
        // Fills in the default arguments in this order: no preview, percent 0, fade-in 1, fade-out
        // 1, aspect ratio 0, flip direction 1 and shouldRecord true. YuvViewAdapter uses the same
        // values, so both views start a recording alike.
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

    /**
     * Empty body, so a continuous-capture callback is never registered with the view.
     */
    @Override
    public void setContinuousCaptureCallback(BitmapOps.ContinuousCaptureCallback callback) {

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
        // Goes to setRgbaOutput rather than to a method named after the interface call; width and
        // height pass through unchanged.
        view.setRgbaOutput(processor,width,height);
    }

    /**
     * Empty body, so segment callbacks are dropped.
     */
    @Override
    public void setSegmentDetectCallback(Callbacks.SegmentCallback callback) {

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
        // Always null on this adapter, whatever the view holds.
        return null;
    }

    @Override
    public void setHint(boolean hint) {
        view.setHint(hint);
    }

    @Override
    public void feedData(byte[] data) {
        // Each YUV frame goes to feedYuvFrame, and the byte array is passed as is, without a copy
        // here.
        view.feedYuvFrame(data);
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
        // Always null, so code that asks for an encoder must check the result before use.
        return null;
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
        // Unchecked cast to the type the caller picks; asking for a type that STYUVView10 is not
        // assignable to throws ClassCastException where the result is assigned.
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

    }

    /**
     * Empty body, as is every method below through destroy, so those settings and actions never
     * reach the view; starting, pausing and stopping a recording are still forwarded.
     */
    @Override
    public void prepareRecording() {

    }

    @Override
    public void setRecordOrientation(int mode) {

    }

    @Override
    public void setRecordWithWaterMark(boolean withWaterMark) {

    }

    @Override
    public void flushRecording() {

    }

    @Override
    public void setXMirrorWhenRecord(boolean xMirror) {

    }

    @Override
    public void cancelRecording() {

    }

    @Override
    public void setUsePBO(boolean usePBO) {

    }

    @Override
    public void resetEncoder() {

    }

    @Override
    public void setDiscardVideoFrame(boolean discardVideoFrame) {

    }

    /**
     * Empty body: nothing is released here, unlike YuvViewAdapter, which calls destroy on its
     * view.
     */
    @Override
    public void destroy() {

    }
}
