package com.renvozo.library.camera;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.library.camera.basecamera.AbsCameraInfo;
import com.renvozo.library.camera.basecamera.CameraControl;
import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.List;

/**
 * 事件分发相机
 * 重写父类的事件方法，在自己的事件处理过程中回调其持有的所有组件的相应事件，
 * 并且在其自身被设置的回调监听中回调相应的事件方法。
 */
class DispatchingCamera extends CameraImpl {

    /**
     * Components supplied by the builder. Almost every callback notifies them in list order. The
     * list is iterated without a null check, so it must not be null. An empty list leaves only the
     * superclass and the builder listeners.
     */
    private List<CameraComponent> listeners;

    /**
     * Each listener field below may be null and is checked before every use. This one is sent
     * permission-denied and security-program events.
     */
    private MTCamera.SecurityListener sessionListener;
    private MTCamera.StateListener stateListener;
    /**
     * Gets take-picture start, shutter, take-picture failure and the JPEG result.
     */
    private MTCamera.PictureListener captureListener;
    /**
     * Gets the preview-frame-callback-ready signal and every preview frame.
     */
    private MTCamera.PreviewFrameListener shutterListener;
    private MTCamera.RenderListener renderListener;
    private MTCamera.FocusListener focusListener;
    private MTCamera.ZoomListener zoomListener;
    private MTCamera.GestureListener gestureListener;

    public DispatchingCamera(StateCamera camera, MTCamera.Builder builder) {
        super(camera, builder);
        this.sessionListener = builder.securityListener;
        this.stateListener = builder.stateListener;
        this.captureListener = builder.pictureListener;
        this.shutterListener = builder.previewFrameListener;
        this.focusListener = builder.focusListener;
        this.gestureListener = builder.gestureListener;
        this.zoomListener = builder.zoomListener;
        this.listeners = builder.components;
        this.renderListener = builder.renderListener;
    }

    /**
     * Dispatch order used throughout: the superclass first, then each component, then the matching
     * builder listener if one is set. Components and listeners therefore run only after the
     * superclass has handled the event.
     */
    @Override
    protected void onCameraOpenStart() {
        super.onCameraOpenStart();
        for (CameraComponent listener : listeners) {
            listener.onCameraOpenStart(this);
        }
        if (stateListener != null) {
            stateListener.onCameraOpenStart(this, getCameraInfo());
        }
    }

    @Override
    protected void onCameraCloseStart() {
        super.onCameraCloseStart();
        for (CameraComponent listener : listeners) {
            listener.onCameraCloseStart(this);
        }
        if (stateListener != null) {
            stateListener.onCameraCloseStart(this, getCameraInfo());
        }
    }

    @Override
    protected void onCameraPermissionDenied() {
        super.onCameraPermissionDenied();
        for (CameraComponent listener : listeners) {
            listener.onCameraPermissionDenied();
        }
        if (sessionListener != null) {
            sessionListener.onCameraPermissionDenied();
        }
    }

    @Override
    protected void onPreviewFrameCallbackReady() {
        super.onPreviewFrameCallbackReady();
        for (CameraComponent listener : listeners) {
            listener.onPreviewFrameCallbackReady();
        }
        if (shutterListener != null) {
            shutterListener.onPreviewFrameCallbackReady();
        }
    }

    /**
     * Only components learn of the first rendered frame and of rendering stopping; no builder
     * listener is called for either.
     */
    @Override
    protected void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        for (CameraComponent listener : listeners) {
            listener.onFirstFrameRendered();
        }
    }

    @Override
    protected void onRenderStopped() {
        super.onRenderStopped();
        for (CameraComponent listener : listeners) {
            listener.onRenderStopped();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (CameraComponent listener : listeners) {
            listener.onStart(getCameraContainer());
        }
    }

    /**
     * Permission results reach components only. The security listener hears a denial through
     * onCameraPermissionDenied instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (CameraComponent listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTap(PointF point, MotionEvent event) {
        super.onTap(point, event);
        for (CameraComponent listener : listeners) {
            listener.onTap(point, event);
        }
        if (gestureListener != null) {
            gestureListener.onTap(point, event);
        }
    }

    @Override
    public void onGestureEnd(MotionEvent event, MotionEvent event2, boolean rotate) {
        super.onGestureEnd(event, event2, rotate);
        for (CameraComponent listener : listeners) {
            listener.onGestureEnd(event, event2, rotate);
        }
        if (gestureListener != null) {
            gestureListener.onGestureEnd(event, event2, rotate);
        }
    }

    @Override
    protected void afterAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio) {
        super.afterAspectRatioChanged(aspectRatio);
        for (CameraComponent listener : listeners) {
            listener.afterAspectRatioChanged(aspectRatio);
        }
        if (stateListener != null) {
            stateListener.afterAspectRatioChanged(aspectRatio);
        }
    }

    /**
     * canZSL and canMTK reach only the superclass. Components and the state listener are given the
     * aspect ratio alone.
     */
    @Override
    protected void beforeAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio, boolean canZSL, boolean canMTK) {
        super.beforeAspectRatioChanged(aspectRatio, canZSL, canMTK);
        for (CameraComponent listener : listeners) {
            listener.beforeAspectRatioChanged(aspectRatio);
        }
        if (stateListener != null) {
            stateListener.beforeAspectRatioChanged(aspectRatio);
        }
    }

    /**
     * Errors here go to components only. The state listener hears of open failures through
     * onCameraOpenFailed instead.
     */
    @Override
    public void onCameraError(MTCamera.CameraError cameraError) {
        super.onCameraError(cameraError);
        for (CameraComponent listener : listeners) {
            listener.onCameraError(this, cameraError);
        }
    }

    /**
     * Flash and focus mode changes go only to the state listener; components are not told.
     */
    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
        super.onFlashModeChanged(flashMode);
        if (stateListener != null) {
            stateListener.onFlashModeChanged(flashMode);
        }
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {
        super.onFocusModeChanged(focusMode);
        if (stateListener != null) {
            stateListener.onFocusModeChanged(focusMode);
        }
    }

    @Override
    public void onJpegPictureTaken(MTCamera.PictureInfo pictureInfo) {
        super.onJpegPictureTaken(pictureInfo);

        // Assert statements run only when assertions are enabled. Otherwise nothing here stops a
        // picture with null data, ratio or crop rect from reaching components and the picture
        // listener.
        assert pictureInfo.jpegData != null : "Jpeg picture data must not be null on jpeg picture taken.";
        assert pictureInfo.aspectRatio != null : "Jpeg picture ratio must not be null on jpeg picture taken.";
        assert pictureInfo.cropRect != null : "Jpeg picture crop rect must not be null on jpeg picture taken.";

        for (CameraComponent listener : listeners) {
            listener.onJpegPictureTaken(this, pictureInfo);
        }
        if (captureListener != null) {
            captureListener.onJpegPictureTaken(this, getCameraInfo(), pictureInfo);
        }
    }

    @Override
    protected void onPreviewSizeChanged(MTCamera.Size2 size) {
        super.onPreviewSizeChanged(size);
        for (CameraComponent listener : listeners) {
            listener.onPreviewSizeChanged(size);
        }
    }

    /**
     * Components get only the frame and mask rects; the layout argument goes to the superclass
     * alone. The display-rect and preview-rect callbacks follow the same rule.
     */
    @Override
    public void onValidRectChanged(MTCameraLayout input, Rect frame, Rect mask) {
        super.onValidRectChanged(input, frame, mask);
        for (CameraComponent listener : listeners) {
            listener.onValidRectChanged(frame, mask);
        }
    }

    @Override
    public void onCameraClosed(CameraControl camera) {
        super.onCameraClosed(camera);
        for (CameraComponent listener : listeners) {
            listener.onCameraClosed(this);
        }
        if (stateListener != null) {
            stateListener.onCameraClosed(this, getCameraInfo());
        }
    }

    @Override
    public void onCameraOpenFailed(CameraControl camera, @NonNull MTCamera.CameraError error) {
        super.onCameraOpenFailed(camera, error);
        for (CameraComponent listener : listeners) {
            listener.onCameraOpenFailed(this, error);
        }
        if (stateListener != null) {
            stateListener.onCameraOpenFailed(this, error);
        }
    }

    @Override
    public void onCameraOpenSuccess(CameraControl camera, @NonNull AbsCameraInfo info) {
        super.onCameraOpenSuccess(camera, info);

        // As with the picture checks, these run only with assertions enabled. They state what
        // receivers may rely on after a successful open, but do not enforce it.
        assert info.getCurrentFlashMode() != null : "Current flash mode must not be null on camera opened.";
        assert info.getCurrentFocusMode() != null : "Current focus mode must not be null on camera opened.";
        assert info.getCurrentAspectRatio() != null : "Current preview ratio must not be null on camera opened.";
        assert info.getCurrentPreviewSize() != null : "Current preview size must not be null on camera opened.";

        for (CameraComponent listener : listeners) {
            listener.onCameraOpenSuccess(this, info);
        }
        if (stateListener != null) {
            stateListener.onCameraOpenSuccess(this, info);
        }
    }

    /**
     * Components are passed getCameraContainer() instead of the container argument, and only after
     * the superclass has run. The start, resume, pause, stop, destroy and save-state callbacks
     * work the same way.
     */
    @Override
    protected void onCreate(CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        for (CameraComponent listener : listeners) {
            listener.onCreate(getCameraContainer(), savedInstanceState);
        }
    }

    /**
     * Here the order is reversed: the gesture listener gets the layout before the components are
     * told the view exists. Everywhere else, components go first.
     */
    @Override
    protected void onViewCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout input, Bundle savedInstanceState) {
        super.onViewCreated(container, input, savedInstanceState);
        if (gestureListener != null) {
            gestureListener.onViewCreated(input);
        }
        for (CameraComponent listener : listeners) {
            listener.onViewCreated(getCameraContainer(), input, savedInstanceState);
        }
    }

    @Override
    protected void onSecurityProgramsFound(@NonNull List<MTCamera.SecurityProgram> programList) {
        super.onSecurityProgramsFound(programList);
        for (CameraComponent listener : listeners) {
            listener.onSecurityProgramsFound(programList);
        }
        if (sessionListener != null) {
            sessionListener.onSecurityProgramsFound(programList);
        }
    }

    /**
     * This runs on the thread that delivers preview frames, so every component and the
     * preview-frame listener also run on that thread. All of them receive the same array instance,
     * so a change one makes to the bytes is seen by every receiver called after it. Camera info is
     * looked up only when a preview-frame listener is set.
     */
    @Override
    @WorkerThread
    public void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        for (CameraComponent listener : listeners) {
            listener.onPreviewFrame(data);
        }
        if (shutterListener != null) {
            MTCamera.CameraInfo info = getCameraInfo();
            shutterListener.onPreviewFrame(this, info, data);
        }
    }

    /**
     * Every receiver is called even after one returns true, because a boolean |= always evaluates
     * its right side. The result is true if the superclass, any component or the gesture listener
     * consumed the event. All the boolean gesture callbacks below follow this same rule.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        boolean result = super.onDown(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onDown(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onDown(event);
        }
        return result;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent e1, MotionEvent e2) {
        boolean result = super.onMinorFingerDown(e1, e2);
        for (CameraComponent listener : listeners) {
            result |= listener.onMinorFingerDown(e1, e2);
        }
        if (gestureListener != null) {
            result |= gestureListener.onMinorFingerDown(e1, e2);
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = super.onFling(e1, e2, velocityX, velocityY);
        for (CameraComponent listener : listeners) {
            result |= listener.onFling(e1, e2, velocityX, velocityY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFling(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
        boolean result = super.onMinorFingerUp(e1, e2, e3);
        for (CameraComponent listener : listeners) {
            result |= listener.onMinorFingerUp(e1, e2, e3);
        }
        if (gestureListener != null) {
            result |= gestureListener.onMinorFingerUp(e1, e2, e3);
        }
        return result;
    }

    /**
     * Components are never sent onScaleBegin. Instead, each component's isScaleGestureEnabled
     * answer is stored through setScaling, and that stored flag alone decides whether it sees
     * onScale and onScaleEnd for this gesture. The result is true if the superclass, any enabled
     * component or the gesture listener takes the scale.
     */
    @Override
    public boolean onScaleBegin(MTGestureDetector detector) {
        boolean detected = super.onScaleBegin(detector);
        for (CameraComponent listener : listeners) {
            boolean enable = listener.isScaleGestureEnabled();
            listener.setScaling(enable);
            detected |= enable;
        }
        if (gestureListener != null) {
            detected |= gestureListener.onScaleBegin(detector);
        }
        return detected;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (CameraComponent listener : listeners) {
            listener.onResume(getCameraContainer());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        for (CameraComponent listener : listeners) {
            listener.onSaveInstanceState(getCameraContainer(), bundle);
        }
    }

    @Override
    protected void onPictureSizeChanged(MTCamera.Size2 size) {
        super.onPictureSizeChanged(size);
        for (CameraComponent listener : listeners) {
            listener.onPictureSizeChanged(size);
        }
    }

    @Override
    public void onDisplayRectChanged(MTCameraLayout input, Rect frame, Rect mask) {
        super.onDisplayRectChanged(input, frame, mask);
        for (CameraComponent listener : listeners) {
            listener.onDisplayRectChanged(frame, mask);
        }
    }

    @Override
    public void onPreviewStarted(CameraControl camera) {
        super.onPreviewStarted(camera);
        for (CameraComponent listener : listeners) {
            listener.onPreviewStarted(this);
        }
        if (stateListener != null) {
            stateListener.onPreviewStarted(this, getCameraInfo());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        boolean result = super.onSingleTapUp(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onSingleTapUp(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onSingleTapUp(event);
        }
        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onScroll(e1, e2, distanceX, distanceY);
        for (CameraComponent listener : listeners) {
            result |= listener.onScroll(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onScroll(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    /**
     * This does not call super.onScale and always reports the scale as handled. Only components
     * that onScaleBegin marked as scaling get the event, and they get the bare scale factor
     * instead of the detector. The gesture listener still receives the detector itself.
     */
    @Override
    public boolean onScale(MTGestureDetector detector) {
        float scale = detector.getScaleFactor();
        for (CameraComponent listener : listeners) {
            if (listener.isScaling()) {
                listener.onScale(scale);
            }
        }
        if (gestureListener != null) {
            gestureListener.onScale(detector);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        for (CameraComponent listener : listeners) {
            listener.onPause(getCameraContainer());
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        for (CameraComponent listener : listeners) {
            listener.onLongPress(event);
        }
        if (gestureListener != null) {
            gestureListener.onLongPress(event);
        }
    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout input, Rect frame, Rect mask) {
        super.onPreviewRectChanged(input, frame, mask);
        for (CameraComponent listener : listeners) {
            listener.onPreviewRectChanged(frame, mask);
        }
    }

    @Override
    public void onPreviewStopped(CameraControl camera) {
        super.onPreviewStopped(camera);
        for (CameraComponent listener : listeners) {
            listener.onPreviewStopped(this);
        }
        if (stateListener != null) {
            stateListener.onPreviewStopped(this, getCameraInfo());
        }
    }

    /**
     * The same stored flag gates onScaleEnd. Nothing here resets it, so it keeps its value until
     * the next onScaleBegin overwrites it.
     */
    @Override
    public void onScaleEnd(MTGestureDetector detector) {
        super.onScaleEnd(detector);
        for (CameraComponent listener : listeners) {
            if (listener.isScaling()) {
                listener.onScaleEnd();
            }
        }
        if (gestureListener != null) {
            gestureListener.onScaleEnd(detector);
        }
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onFlingFromLeftToRight(e1, e2, distanceX, distanceY);
        for (CameraComponent listener : listeners) {
            result |= listener.onFlingFromLeftToRight(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFlingFromLeftToRight(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        for (CameraComponent listener : listeners) {
            listener.onStop(getCameraContainer());
        }
    }

    @Override
    public void onFirstFrameAvailable(CameraControl camera) {
        super.onFirstFrameAvailable(camera);
        for (CameraComponent listener : listeners) {
            listener.onFirstFrameAvailable(this);
        }
        if (stateListener != null) {
            stateListener.onFirstFrameAvailable(this, getCameraInfo());
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        boolean result = super.onSingleTapConfirmed(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onSingleTapConfirmed(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onSingleTapConfirmed(event);
        }
        return result;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onFlingFromRightToLeft(e1, e2, distanceX, distanceY);
        for (CameraComponent listener : listeners) {
            result |= listener.onFlingFromRightToLeft(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFlingFromRightToLeft(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (CameraComponent listener : listeners) {
            listener.onDestroy(getCameraContainer());
        }
    }

    @Override
    protected void onZoomChanged(int maxFps) {
        super.onZoomChanged(maxFps);
        for (CameraComponent listener : listeners) {
            listener.onZoomChanged(maxFps);
        }
        if (zoomListener != null) {
            zoomListener.onZoomChanged(maxFps);
        }
    }

    @Override
    public void onPreviewStopping(CameraControl camera) {
        super.onPreviewStopping(camera);
        for (CameraComponent listener : listeners) {
            listener.onPreviewStopping(this);
        }
        if (stateListener != null) {
            stateListener.onPreviewStopping(this, getCameraInfo());
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        boolean result = super.onDoubleTap(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onDoubleTap(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onDoubleTap(event);
        }
        return result;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onFlingFromTopToBottom(e1, e2, distanceX, distanceY);
        for (CameraComponent listener : listeners) {
            result |= listener.onFlingFromTopToBottom(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFlingFromTopToBottom(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    /**
     * Camera info is fetched again for each listener call here rather than kept from an earlier
     * event.
     */
    @Override
    public void onTakePictureStart() {
        super.onTakePictureStart();
        for (CameraComponent listener : listeners) {
            listener.onTakePictureStart(this);
        }
        if (captureListener != null) {
            captureListener.onTakePictureStart(this, getCameraInfo());
        }
    }

    @Override
    protected void onZoomFinished(int timeoutMilliseconds) {
        super.onZoomFinished(timeoutMilliseconds);
        for (CameraComponent listener : listeners) {
            listener.onZoomFinished(timeoutMilliseconds);
        }
        if (zoomListener != null) {
            zoomListener.onZoomFinished(timeoutMilliseconds);
        }
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        boolean result = super.onMajorFingerUp(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onMajorFingerUp(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onMajorFingerUp(event);
        }
        return result;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onFlingFromBottomToTop(e1, e2, distanceX, distanceY);
        for (CameraComponent listener : listeners) {
            result |= listener.onFlingFromBottomToTop(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFlingFromBottomToTop(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onTakePictureFailed() {
        super.onTakePictureFailed();
        for (CameraComponent listener : listeners) {
            listener.onTakePictureFailed(this);
        }
        if (captureListener != null) {
            captureListener.onTakePictureFailed(this, getCameraInfo());
        }
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        boolean result = super.onDoubleTapEvent(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onDoubleTapEvent(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onDoubleTapEvent(event);
        }
        return result;
    }

    @Override
    public boolean onLongPressScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onLongPressScroll(e1, e2, distanceX, distanceY);
        for (CameraComponent listener : listeners) {
            result |= listener.onLongPressScroll(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onLongPressScroll(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onShutter() {
        super.onShutter();
        for (CameraComponent listener : listeners) {
            listener.onShutter(this);
        }
        if (captureListener != null) {
            captureListener.onShutter(this, getCameraInfo());
        }
    }

    /**
     * Raw touch events go only to the superclass and the components. The gesture listener is not
     * consulted, so it only sees the gesture callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onAutoFocusStart() {
        super.onAutoFocusStart();
        for (CameraComponent listener : listeners) {
            listener.onAutoFocusStart(this);
        }
        if (focusListener != null) {
            focusListener.onAutoFocusStart(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusSuccess() {
        super.onAutoFocusSuccess();
        for (CameraComponent listener : listeners) {
            listener.onAutoFocusSuccess(this);
        }
        if (focusListener != null) {
            focusListener.onAutoFocusSuccess(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusFailed() {
        super.onAutoFocusFailed();
        for (CameraComponent listener : listeners) {
            listener.onAutoFocusFailed(this);
        }
        if (focusListener != null) {
            focusListener.onAutoFocusFailed(this, getCameraInfo());
        }
    }

    @Override
    public void onAutoFocusCanceled() {
        super.onAutoFocusCanceled();
        for (CameraComponent listener : listeners) {
            listener.onAutoFocusCanceled(this);
        }
        if (focusListener != null) {
            focusListener.onAutoFocusCanceled(this, getCameraInfo());
        }
    }

    /**
     * The reverse case: only the render listener hears that rendering is ready, and components are
     * not told.
     */
    @Override
    public void onRenderReady() {
        super.onRenderReady();
        if (renderListener != null) {
            renderListener.onRenderReady();
        }
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        boolean result = super.onMajorFingerDown(event);
        for (CameraComponent listener : listeners) {
            result |= listener.onMajorFingerDown(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onMajorFingerDown(event);
        }
        return result;
    }
}
