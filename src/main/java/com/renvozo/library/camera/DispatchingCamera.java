/*
 * Forwards camera lifecycle, preview, capture, zoom, autofocus and touch-gesture events from the
 * base camera to every registered component and to optional listeners taken from the builder. Most
 * overrides call super first, then each component in list order, and then the matching listener if
 * it is non-null, so base-class state is updated before anyone else is told. The gesture overrides
 * OR together the boolean results of super, the components and usually the gesture listener, so
 * one consumer is enough to mark the event handled. Scale gestures share per-component state:
 * onScaleBegin records which components take part, and onScale and onScaleEnd reach only those.
 */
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
     * Iterated with for-each by every dispatch method, so it must be non-null before the first
     * event or a NullPointerException is thrown; the list's order is the order components are
     * notified in.
     */
    private List<CameraComponent> components;

    /**
     * Optional; a null value skips the permission-denied and security-program notifications after
     * the components have been told.
     */
    private MTCamera.PermissionCallback permissionCallback;
    /**
     * Optional listener for open, close, preview, aspect-ratio, flash, focus and error events; it
     * is always called after the components.
     */
    private MTCamera.CameraListener cameraListener;
    /**
     * Gets take-picture start, take-picture failure and the JPEG result.
     */
    private MTCamera.CaptureCallback captureCallback;
    /**
     * Gets the shutter and the JPEG bytes; preview frames go to the components alone.
     */
    private MTCamera.PictureCallback pictureCallback;
    /**
     * Used only by onRenderReady; null means nothing happens there beyond super.
     */
    private MTCamera.ActionCallback actionCallback;
    /**
     * Receives the zoom level when zooming starts and when it finishes, after the components.
     */
    private MTCamera.ZoomListener zoomListener;
    /**
     * Besides gesture events, it is handed the camera layout in onViewCreated, before the
     * components get theirs.
     */
    private MTCamera.GestureListener gestureListener;

    /**
     * The listeners and component list are read from the builder once here and assigned nowhere
     * else in this class, so the set of recipients is fixed for the life of this camera.
     */
    public DispatchingCamera(StateCamera camera, MTCamera.Builder builder) {
        super(camera, builder);
        this.permissionCallback = builder.permissionCallback;
        this.cameraListener = builder.cameraListener;
        this.captureCallback = builder.captureCallback;
        this.pictureCallback = builder.pictureCallback;
        this.gestureListener = builder.gestureListener;
        this.zoomListener = builder.zoomListener;
        this.components = builder.components;
        this.actionCallback = builder.actionCallback;
    }

    @Override
    protected void onCameraOpenStart() {
        super.onCameraOpenStart();
        // Components are told first so they can be ready before the outside listener reacts to the
        // start, and the listener gets the current camera info along with the camera.
        for (CameraComponent component : components) {
            component.onCameraStarted(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraStarted(this, getCameraInfo());
        }
    }

    @Override
    protected void onCameraCloseStart() {
        super.onCameraCloseStart();
        // Components see the camera as stopped while the listener is notified through its switched
        // callback at the same point in the close sequence.
        for (CameraComponent component : components) {
            component.onCameraStopped(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraSwitched(this, getCameraInfo());
        }
    }

    @Override
    protected void onCameraPermissionDenied() {
        super.onCameraPermissionDenied();
        // Every component learns of the denial before the permission callback is asked to check,
        // so a component can update its state before any permission prompt flow begins.
        for (CameraComponent component : components) {
            component.onCameraPermissionDenied();
        }
        if (permissionCallback != null) {
            permissionCallback.onPermissionCheck();
        }
    }

    @Override
    protected void onPreviewFrameCallbackReady() {
        super.onPreviewFrameCallbackReady();
        // Only components hear that preview frame callbacks are ready; no listener has a matching
        // hook.
        for (CameraComponent component : components) {
            component.onReady();
        }
    }

    @Override
    protected void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        for (CameraComponent component : components) {
            component.onFirstFrameRendered();
        }
    }

    @Override
    protected void onRenderStopped() {
        super.onRenderStopped();
        for (CameraComponent component : components) {
            component.onRenderStopped();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Host lifecycle calls (start, resume, pause, stop, destroy) reach only components, never
        // the listeners.
        for (CameraComponent component : components) {
            component.onStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and arrays are passed through unchanged, so each component must check
        // the request code itself to pick out its own request.
        for (CameraComponent component : components) {
            component.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTap(PointF point, MotionEvent event) {
        // The tap point is treated as a focus point for both the components and the gesture
        // listener; nothing is returned, so a tap cannot be marked consumed here.
        super.onTap(point, event);
        for (CameraComponent component : components) {
            component.onFocusPoint(point, event);
        }
        if (gestureListener != null) {
            gestureListener.onFocusPoint(point, event);
        }
    }

    @Override
    public void onGestureEnd(MotionEvent down, MotionEvent event, boolean finished) {
        super.onGestureEnd(down, event, finished);
        for (CameraComponent component : components) {
            component.onScrolled(down, event, finished);
        }
        if (gestureListener != null) {
            gestureListener.onScrolled(down, event, finished);
        }
    }

    @Override
    protected void afterAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio) {
        // Runs after the ratio has been applied, as the second half of the pair with
        // beforeAspectRatioChanged.
        super.afterAspectRatioChanged(aspectRatio);
        for (CameraComponent component : components) {
            component.onAspectRatioApplied(aspectRatio);
        }
        if (cameraListener != null) {
            cameraListener.onAspectRatioChanged(aspectRatio);
        }
    }

    @Override
    protected void beforeAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio, boolean canZSL, boolean canMTK) {
        // canZSL and canMTK reach only super; components and the listener receive the ratio alone,
        // before it is applied.
        super.beforeAspectRatioChanged(aspectRatio, canZSL, canMTK);
        for (CameraComponent component : components) {
            component.onAspectRatioChanged(aspectRatio);
        }
        if (cameraListener != null) {
            cameraListener.onAspectRatioSelected(aspectRatio);
        }
    }

    @Override
    public void onCameraError(MTCamera.CameraError cameraError) {
        // Only components hear about general camera errors; the listener's error callback is
        // reached through onCameraOpenFailed.
        super.onCameraError(cameraError);
        for (CameraComponent component : components) {
            component.onCameraError(this, cameraError);
        }
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
        // Flash and focus mode changes go to the camera listener only, not to the components.
        super.onFlashModeChanged(flashMode);
        if (cameraListener != null) {
            cameraListener.onFlashModeChanged(flashMode);
        }
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {
        super.onFocusModeChanged(focusMode);
        if (cameraListener != null) {
            cameraListener.onFocusModeChanged(focusMode);
        }
    }

    @Override
    public void onJpegPictureTaken(MTCamera.PictureInfo pictureInfo) {
        super.onJpegPictureTaken(pictureInfo);

        // These asserts run only when assertions are enabled; otherwise a null field is passed on
        // to the components and callbacks unchecked.
        assert pictureInfo.jpegData != null : "Jpeg picture data must not be null on jpeg picture taken.";
        assert pictureInfo.aspectRatio != null : "Jpeg picture ratio must not be null on jpeg picture taken.";
        assert pictureInfo.cropRect != null : "Jpeg picture crop rect must not be null on jpeg picture taken.";

        // Components see the whole PictureInfo first, then captureCallback gets it with the camera
        // info, and pictureCallback last gets just the JPEG byte array.
        for (CameraComponent component : components) {
            component.onCameraParameterChanged(this, pictureInfo);
        }
        if (captureCallback != null) {
            captureCallback.onCaptureCompleted(this, getCameraInfo(), pictureInfo);
        }
        if (pictureCallback != null) {
            pictureCallback.onPictureTaken(this, getCameraInfo(), pictureInfo.jpegData);
        }
    }

    @Override
    protected void onPreviewSizeChanged(MTCamera.Size2 size) {
        // Preview size changes are forwarded to components only; picture size changes use
        // onPictureSizeChanged.
        super.onPreviewSizeChanged(size);
        for (CameraComponent component : components) {
            component.onStateChanged(size);
        }
    }

    @Override
    public void onValidRectChanged(MTCameraLayout input, Rect frame, Rect mask) {
        super.onValidRectChanged(input, frame, mask);
        for (CameraComponent component : components) {
            component.onVideoRectChanged(frame, mask);
        }
    }

    @Override
    public void onCameraReleased(CameraControl camera) {
        // Components hear the camera is closed before the listener is told it stopped.
        super.onCameraReleased(camera);
        for (CameraComponent component : components) {
            component.onCameraClosed(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraStopped(this, getCameraInfo());
        }
    }

    @Override
    public void onCameraOpenFailed(CameraControl camera, @NonNull MTCamera.CameraError error) {
        // The error is forwarded both to components and, as an error, to the camera listener.
        super.onCameraOpenFailed(camera, error);
        for (CameraComponent component : components) {
            component.onCameraFailure(this, error);
        }
        if (cameraListener != null) {
            cameraListener.onCameraError(this, error);
        }
    }

    @Override
    public void onCameraOpenSuccess(CameraControl camera, @NonNull AbsCameraInfo info) {
        super.onCameraOpenSuccess(camera, info);

        // The same assertion rule as in onJpegPictureTaken applies: without assertions enabled, a
        // null mode, ratio or size reaches the components unchecked.
        assert info.getCurrentFlashMode() != null : "Current flash mode must not be null on camera opened.";
        assert info.getCurrentFocusMode() != null : "Current focus mode must not be null on camera opened.";
        assert info.getAspectRatio() != null : "Current preview ratio must not be null on camera opened.";
        assert info.getCurrentPreviewSize() != null : "Current preview size must not be null on camera opened.";

        for (CameraComponent component : components) {
            component.onCameraInfoReady(this, info);
        }
        if (cameraListener != null) {
            cameraListener.onCameraInfoReady(this, info);
        }
    }

    @Override
    protected void onCreate(CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onCreate(container, savedInstanceState);
        // Components get the container through getCameraContainer() after super.onCreate has run,
        // not the container parameter directly.
        for (CameraComponent component : components) {
            component.onContainerCreated(getCameraContainer(), savedInstanceState);
        }
    }

    @Override
    protected void onViewCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout input, Bundle savedInstanceState) {
        super.onViewCreated(container, input, savedInstanceState);
        // Unlike most methods here, the gesture listener is served before the components, so it
        // already holds the layout when they see it.
        if (gestureListener != null) {
            gestureListener.setLayout(input);
        }
        for (CameraComponent component : components) {
            component.onLayoutCreated(getCameraContainer(), input, savedInstanceState);
        }
    }

    @Override
    protected void onSecurityProgramsFound(@NonNull List<MTCamera.SecurityProgram> programList) {
        super.onSecurityProgramsFound(programList);
        // Components and then the permission callback receive the same list instance.
        for (CameraComponent component : components) {
            component.onSecurityProgramsChanged(programList);
        }
        if (permissionCallback != null) {
            permissionCallback.onSecurityProgramsChanged(programList);
        }
    }

    /**
     * This runs on the thread that delivers preview frames, so every component also runs on that
     * thread. All of them receive the same array instance, so a change one makes to the bytes is
     * seen by every component called after it.
     */
    @Override
    @WorkerThread
    public void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        for (CameraComponent component : components) {
            component.onFrameAvailable(data);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Using |= rather than || means every component and the listener are always called; for
        // example super false, one component true and the listener false still returns true.
        boolean result = super.onDown(event);
        for (CameraComponent component : components) {
            result |= component.onTouchDown(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent e1, MotionEvent e2) {
        // Each component and the gesture listener get both events and can claim the gesture by
        // returning true.
        boolean result = super.onMinorFingerDown(e1, e2);
        for (CameraComponent component : components) {
            result |= component.onFling(e1, e2);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFling(e1, e2);
        }
        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Velocities are forwarded unchanged; the return value is true if super or any component
        // or the listener returns true.
        boolean result = super.onFling(e1, e2, velocityX, velocityY);
        for (CameraComponent component : components) {
            result |= component.onFlingEvent(e1, e2, velocityX, velocityY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onFlingEvent(e1, e2, velocityX, velocityY);
        }
        return result;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
        boolean result = super.onMinorFingerUp(e1, e2, e3);
        for (CameraComponent component : components) {
            result |= component.onMultiTouch(e1, e2, e3);
        }
        if (gestureListener != null) {
            result |= gestureListener.onMultiTouch(e1, e2, e3);
        }
        return result;
    }

    @Override
    public boolean onScaleBegin(MTGestureDetector detector) {
        // Each component's scale flag is set from its own isScaleGestureEnabled here; that flag
        // decides which components onScale and onScaleEnd reach. For example with two components
        // where only the second is enabled, detected becomes true and only the second gets zoom
        // updates.
        boolean detected = super.onScaleBegin(detector);
        for (CameraComponent component : components) {
            boolean enable = component.isScaleGestureEnabled();
            component.setScaling(enable);
            detected |= enable;
        }
        if (gestureListener != null) {
            detected |= gestureListener.onScaleBegin(detector);
        }
        return detected;
    }

    @Override
    public void onResume() {
        // Components receive the container from getCameraContainer() rather than a parameter.
        super.onResume();
        for (CameraComponent component : components) {
            component.onContainerResumed(getCameraContainer());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        // Every component can write into the same bundle after super has saved its own state, so
        // keys must not clash between components.
        super.onSaveInstanceState(bundle);
        for (CameraComponent component : components) {
            component.onContainerSaveState(getCameraContainer(), bundle);
        }
    }

    @Override
    protected void onPictureSizeChanged(MTCamera.Size2 size) {
        // Picture size changes reach components through a separate callback from preview size
        // changes.
        super.onPictureSizeChanged(size);
        for (CameraComponent component : components) {
            component.onStateApplied(size);
        }
    }

    @Override
    public void onDisplayRectChanged(MTCameraLayout input, Rect frame, Rect mask) {
        super.onDisplayRectChanged(input, frame, mask);
        for (CameraComponent component : components) {
            component.onPictureRectChanged(frame, mask);
        }
    }

    @Override
    public void onPreviewStarted(CameraControl camera) {
        // Components hear first, then the camera listener with the current camera info.
        super.onPreviewStarted(camera);
        for (CameraComponent component : components) {
            component.onCameraPreviewStarted(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraPreviewStarted(this, getCameraInfo());
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Result is the OR of super, every component and the gesture listener's touch-up handling.
        boolean result = super.onSingleTapUp(event);
        for (CameraComponent component : components) {
            result |= component.onGenericMotion(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onTouchUp(event);
        }
        return result;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are passed unchanged to every component and the listener; any true
        // makes the result true.
        boolean result = super.onScroll(e1, e2, distanceX, distanceY);
        for (CameraComponent component : components) {
            result |= component.onScrollEvent(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onScrollEvent(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public boolean onScale(MTGestureDetector detector) {
        // super is not called and true is always returned; the factor is read once and passed only
        // to components whose scale flag was set in onScaleBegin.
        float scale = detector.getScaleFactor();
        for (CameraComponent component : components) {
            if (component.isScaling()) {
                component.onZoomChanged(scale);
            }
        }
        if (gestureListener != null) {
            gestureListener.onScaleReset(detector);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        for (CameraComponent component : components) {
            component.onContainerPaused(getCameraContainer());
        }
    }

    @Override
    public boolean onLongPress(MotionEvent event) {
        // The result combines super and the components; the gesture listener is called but its
        // outcome does not affect the return value.
        boolean result = super.onLongPress(event);
        for (CameraComponent component : components) {
            result |= component.onLongPress(event);
        }
        if (gestureListener != null) {
            gestureListener.onLongPress(event);
        }
        return result;
    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout input, Rect frame, Rect mask) {
        super.onPreviewRectChanged(input, frame, mask);
        // Preview, valid and display rect changes each reach components through their own callback
        // with the frame and mask rects.
        for (CameraComponent component : components) {
            component.onPreviewRectChanged(frame, mask);
        }
    }

    @Override
    public void onPreviewStopped(CameraControl camera) {
        // Components and then the camera listener learn the preview has stopped.
        super.onPreviewStopped(camera);
        for (CameraComponent component : components) {
            component.onCameraPreviewStopped(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraPreviewStopped(this, getCameraInfo());
        }
    }

    @Override
    public void onScaleEnd(MTGestureDetector detector) {
        super.onScaleEnd(detector);
        // Only components flagged in onScaleBegin get the end call; the flag is not cleared here,
        // so it stays until the next onScaleBegin sets it again.
        for (CameraComponent component : components) {
            if (component.isScaling()) {
                component.onScaleEnd();
            }
        }
        if (gestureListener != null) {
            gestureListener.onScaleEnd(detector);
        }
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Left-to-right and right-to-left flings both go to the same swipe callbacks; receivers
        // tell the direction apart only from the events and distances.
        boolean result = super.onFlingFromLeftToRight(e1, e2, distanceX, distanceY);
        for (CameraComponent component : components) {
            result |= component.onSwipeEvent(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onSwipeEvent(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        for (CameraComponent component : components) {
            component.onStop();
        }
    }

    @Override
    public void onFirstFrameAvailable(CameraControl camera) {
        // The first available frame is reported to components and the listener as the camera being
        // resumed.
        super.onFirstFrameAvailable(camera);
        for (CameraComponent component : components) {
            component.onCameraResumed(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraResumed(this, getCameraInfo());
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Result is the OR of super, every component and the listener.
        boolean result = super.onSingleTapConfirmed(event);
        for (CameraComponent component : components) {
            result |= component.onSingleTap(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onSingleTap(event);
        }
        return result;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Same forwarding as onFlingFromLeftToRight, so both horizontal directions share one
        // handler path.
        boolean result = super.onFlingFromRightToLeft(e1, e2, distanceX, distanceY);
        for (CameraComponent component : components) {
            result |= component.onSwipeEvent(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onSwipeEvent(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (CameraComponent component : components) {
            // Components get the container for teardown after super has finished its own.
            component.onContainerDestroyed(getCameraContainer());
        }
    }

    @Override
    protected void onZoomChanged(int level) {
        // Components get the level first, then the zoom listener is told zooming started at that
        // level.
        super.onZoomChanged(level);
        for (CameraComponent component : components) {
            component.onZoomChanged(level);
        }
        if (zoomListener != null) {
            zoomListener.onZoomStart(level);
        }
    }

    @Override
    public void onPreviewStopping(CameraControl camera) {
        super.onPreviewStopping(camera);
        for (CameraComponent component : components) {
            // The stopping stage is reported to components and the camera listener as a pause.
            component.onCameraPaused(this);
        }
        if (cameraListener != null) {
            cameraListener.onCameraPaused(this, getCameraInfo());
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Result is the OR of super, every component and the listener.
        boolean result = super.onDoubleTap(event);
        for (CameraComponent component : components) {
            result |= component.onDoubleTap(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onDoubleTap(event);
        }
        return result;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Top-to-bottom and bottom-to-top flings both reach the same drag callbacks.
        boolean result = super.onFlingFromTopToBottom(e1, e2, distanceX, distanceY);
        for (CameraComponent component : components) {
            result |= component.onDragEvent(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onDragEvent(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onTakePictureStart() {
        // Components are told before captureCallback, so they can react before the outside code
        // sees the capture start.
        super.onTakePictureStart();
        for (CameraComponent component : components) {
            component.onTakePictureStart(this);
        }
        if (captureCallback != null) {
            captureCallback.onCaptureStarted(this, getCameraInfo());
        }
    }

    @Override
    protected void onZoomFinished(int level) {
        // Mirrors onZoomChanged for the end of a zoom.
        super.onZoomFinished(level);
        for (CameraComponent component : components) {
            component.onZoomFinished(level);
        }
        if (zoomListener != null) {
            zoomListener.onZoomEnd(level);
        }
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        // Result is the OR of super, every component and the listener.
        boolean result = super.onMajorFingerUp(event);
        for (CameraComponent component : components) {
            result |= component.onKeyEvent(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onKeyEvent(event);
        }
        return result;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Same forwarding as onFlingFromTopToBottom.
        boolean result = super.onFlingFromBottomToTop(e1, e2, distanceX, distanceY);
        for (CameraComponent component : components) {
            result |= component.onDragEvent(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onDragEvent(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onTakePictureFailed() {
        // Components are told before captureCallback gets the failure with the camera info.
        super.onTakePictureFailed();
        for (CameraComponent component : components) {
            component.onTakePictureFailed(this);
        }
        if (captureCallback != null) {
            captureCallback.onCaptureFailed(this, getCameraInfo());
        }
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Result is the OR of super, every component and the listener.
        boolean result = super.onDoubleTapEvent(event);
        for (CameraComponent component : components) {
            result |= component.onHoverEvent(event);
        }
        if (gestureListener != null) {
            result |= gestureListener.onHoverEvent(event);
        }
        return result;
    }

    @Override
    public boolean onLongPressScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Distances are forwarded unchanged to components and the listener, and their results are
        // ORed.
        boolean result = super.onLongPressScroll(e1, e2, distanceX, distanceY);
        for (CameraComponent component : components) {
            result |= component.onPinchEvent(e1, e2, distanceX, distanceY);
        }
        if (gestureListener != null) {
            result |= gestureListener.onPinchEvent(e1, e2, distanceX, distanceY);
        }
        return result;
    }

    @Override
    public void onShutter() {
        // pictureCallback's shutter hook takes no arguments, while components receive this camera.
        super.onShutter();
        for (CameraComponent component : components) {
            component.onShutter(this);
        }
        if (pictureCallback != null) {
            pictureCallback.onShutter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw touch events reach only the components; the gesture listener is not consulted here.
        boolean result = super.onTouchEvent(event);
        for (CameraComponent component : components) {
            result |= component.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onAutoFocusStart() {
        // Autofocus start, success, failure and cancel are reported to components only.
        super.onAutoFocusStart();
        for (CameraComponent component : components) {
            component.onAutoFocusStart(this);
        }
    }

    @Override
    public void onAutoFocusSuccess() {
        super.onAutoFocusSuccess();
        for (CameraComponent component : components) {
            component.onAutoFocusSuccess(this);
        }
    }

    @Override
    public void onAutoFocusFailed() {
        super.onAutoFocusFailed();
        for (CameraComponent component : components) {
            component.onAutoFocusFailed(this);
        }
    }

    @Override
    public void onAutoFocusCanceled() {
        super.onAutoFocusCanceled();
        for (CameraComponent component : components) {
            component.onAutoFocusCanceled(this);
        }
    }

    @Override
    public void onRenderReady() {
        // Only actionCallback is notified that rendering is ready; components are not.
        super.onRenderReady();
        if (actionCallback != null) {
            actionCallback.onAction();
        }
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent event) {
        boolean result = super.onMajorFingerDown(event);
        for (CameraComponent component : components) {
            // Components receive the single event as both motion events and its own x and y as the
            // two float arguments.
            result |= component.onRotateEvent(event, event, event.getX(), event.getY());
        }
        if (gestureListener != null) {
            result |= gestureListener.onGenericMotion(event);
        }
        return result;
    }
}
