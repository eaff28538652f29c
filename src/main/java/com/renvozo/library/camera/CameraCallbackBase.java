/*
 * Gives the camera class empty implementations of the layout, session, error, state, frame, action
 * and preview callbacks, so a subclass overrides only the events it cares about. The constructor
 * registers this object with the supplied StateCamera under each listener kind, and from then on
 * the handler delivers its events to these methods. Extra lifecycle, surface and gesture hooks
 * with the same empty bodies sit alongside them, and each boolean hook answers false until a
 * subclass replaces it.
 */
package com.renvozo.library.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.library.camera.basecamera.AbsCameraInfo;
import com.renvozo.library.camera.basecamera.CameraControl;
import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

/**
 * Base implementation containing all kinds of callbacks, but doing nothing.
 */
abstract class CameraCallbackBase extends MTCamera implements MTCameraLayout.CameraLayoutCallback
        , CameraControl.SessionListener, CameraControl.ErrorListener, CameraControl.StateListener
        , CameraControl.FrameListener, CameraControl.ActionListener, CameraControl.PreviewListener {
    /**
     * @param handler camera handler to bind on.
     */
    CameraCallbackBase(StateCamera handler) {
        // MTCamera is fully built before this object is handed to the handler as a listener.
        super();
        // Six registrations, one for each CameraControl listener interface this class implements;
        // the MTCameraLayout callback is not registered with the handler here.
        handler.addErrorListener(this);
        handler.addPreviewListener(this);
        handler.addStateListener(this);
        handler.addFrameListener(this);
        handler.addSessionListener(this);
        handler.addActionListener(this);
    }

    public void onCameraPermissionResolved(int camEnabled, @NonNull String[] key
            , @NonNull int[] state) {

    }

    /**
     * Host lifecycle hooks, each empty; nothing in this class calls them, so they take effect only
     * through a subclass or an outside caller.
     */
    public void onResume2() {

    }

    public void onPause2() {

    }

    public void onDestroy2() {

    }

    public void onStart2() {

    }

    public void onStop2() {

    }

    /**
     * The saved-state Bundle may be null on creation but is always given when saving, as the
     * annotations state.
     */
    public void onContainerCreated(@Nullable Bundle savedInstanceState) {

    }

    public void onContainerSaveState(@NonNull Bundle outState) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout layout, Rect rect, Rect aspectRatioRect) {

    }

    public void onVideoRectChanged(MTCameraLayout layout, Rect rect, Rect aspectRatioRect) {

    }

    public void onPictureRectChanged(MTCameraLayout layout, Rect rect, Rect aspectRatioRect) {

    }

    @Override
    public void onError(CameraError error) {

    }

    @Override
    public void onFlashModeChanged(@NonNull FlashMode flashMode) {

    }

    @Override
    public void onFocusModeChanged(@NonNull FocusMode focusMode) {

    }

    public void onCameraParameterChanged(PictureInfo info) {

    }

    /**
     * Every boolean gesture hook here returns false, so a subclass changes the answer only for the
     * gestures it overrides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent motionEvent) {
        return false;
    }

    public void onTouchUp(MotionEvent motionEvent) {

    }

    public boolean onSingleTap(MotionEvent event) {
        return false;
    }

    public void onFocusPoint(PointF area, MotionEvent event) {

    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        return false;
    }

    public boolean onScrollEvent(MotionEvent origin, MotionEvent current,
                                 float distanceX, float distanceY) {
        return false;
    }

    public void onScrolled(MotionEvent origin, MotionEvent current,
                                 boolean finished) {

    }

    public boolean onFling(MotionEvent down, MotionEvent event) {
        return false;
    }

    public boolean onFlingEvent(MotionEvent origin,
                                 MotionEvent current, float velocityX, float velocityY) {
        return false;
    }

    public boolean onSwipeEvent(MotionEvent origin,
                                MotionEvent current, float velocityX, float velocityY) {
        return false;
    }

    public boolean onDragEvent(MotionEvent origin,
                               MotionEvent current, float velocityX, float velocityY) {
        return false;
    }

    public boolean onKeyEvent(MotionEvent event) {
        return false;
    }

    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    public boolean onMultiTouch(MotionEvent event, MotionEvent event2, MotionEvent event3) {
        return false;
    }

    public boolean onScaleEvent(MotionEvent moveEvent, MotionEvent curEvent,
                                 float x0, float y0) {
        return false;
    }

    public boolean onRotateEvent(MotionEvent moveEvent, MotionEvent curEvent,
                                 float x0, float y0) {
        return false;
    }

    public boolean onPinchEvent(MotionEvent moveEvent, MotionEvent curEvent,
                                float x0, float y0) {
        return false;
    }

    /**
     * Scale callbacks take the MTGestureDetector rather than a MotionEvent; onScaleBegin and
     * onScale return false and onScaleEnd has no result.
     */
    @Override
    public boolean onScale(MTGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(MTGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(MTGestureDetector detector) {

    }

    /**
     * There are two sets of surface hooks, one for a SurfaceTexture and one for a SurfaceHolder,
     * each with created, changed and destroyed steps.
     */
    public void onSurfaceTextureCreated(SurfaceTexture texture) {

    }

    public void onSurfaceTextureChanged(SurfaceTexture texture) {

    }

    public void onSurfaceTextureDestroyed(SurfaceTexture texture) {

    }

    public void onSurfaceCreated(SurfaceHolder holder) {

    }

    public void onSurfaceChanged(SurfaceHolder holder) {

    }

    public void onSurfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Auto-focus callbacks: start, then success, failure or cancel.
     */
    @Override
    public void onFocusStart() {

    }

    @Override
    public void onFocusSuccess() {

    }

    @Override
    public void onFocusFailed() {

    }

    @Override
    public void onFocusCanceled() {

    }

    @WorkerThread
    @Override
    public void onFrameData(byte[] frame) {

    }

    @Override
    public void onBeforeCapture() {

    }

    @Override
    public void onCaptureFailed() {

    }

    @Override
    public void onAfterCapture() {

    }

    /**
     * Session callbacks receive the CameraControl that raised them; onCameraError and
     * onCameraOpened also get a non-null error or AbsCameraInfo.
     */
    @Override
    public void onCameraClosed(CameraControl camera) {

    }

    @Override
    public void onCameraError(CameraControl camera, @NonNull CameraError error) {

    }

    @Override
    public void onCameraOpened(CameraControl camera, @NonNull AbsCameraInfo info) {

    }

    @Override
    public void onBeforePreviewStart(CameraControl camera) {

    }

    @Override
    public void onAfterPreviewStart(CameraControl camera) {

    }

    @Override
    public void onBeforePreviewStop(CameraControl camera) {

    }

    /**
     * Like the preview hooks above, these take the CameraControl involved and do nothing by
     * default.
     */
    public void onCameraReleased(CameraControl camera) {

    }

    public void onCameraStateChanged(CameraControl camera) {

    }

    /**
     * onAction takes no arguments, so an override learns only that the event occurred.
     */
    @Override
    public void onAction() {

    }
}
