/*
 * Base class for pluggable camera add-ons that hold references to the host container, layout,
 * camera and sibling components. They receive container lifecycle, camera state, render and touch
 * events through overridable hooks that do nothing by default. Package-private setters take the
 * context, camera, component list, attached flag and scaling flag, while the @CallSuper hooks
 * onContainerCreated, onLayoutCreated and onCameraInfoReady capture container, layout and camera
 * info as they arrive. Components look each other up with findComponent over the list, and push
 * changes back to the camera through setCameraEnabled and requestCameraUpdate, both of which do
 * nothing until a camera is set.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.MotionEvent;

import com.renvozo.library.camera.basecamera.LegacyCameraInfo;

import java.util.List;

public abstract class CameraComponent {
    private Context context;
    private CameraContainer container;
    /**
     * This flag is written only through setScaling and read through isScaling; nothing in this
     * class sets it itself.
     */
    private boolean scaling;
    private MTCameraLayout layout;
    private MTCamera camera;
    /**
     * List given through setComponents; findComponent searches it and returns null while it is
     * unset.
     */
    private List<CameraComponent> components;

    /**
     * Orientation values are stored exactly as given, with no range check or normalisation.
     */
    private int displayOrientation;
    private int cameraOrientation;
    /**
     * This flag changes only through setAttached.
     */
    private boolean attached;

    /**
     * Last info passed to onCameraInfoReady; null until that runs.
     */
    private MTCamera.CameraInfo cameraInfo;

    protected Context getContext() {
        return context;
    }

    protected CameraContainer getContainer() {
        return container;
    }

    /**
     * Null until onLayoutCreated stores the layout.
     */
    @Nullable
    protected MTCameraLayout getLayout() {
        return layout;
    }

    //region Lifecycle
    protected boolean canHandleBack() {
        return false;
    }

    @CallSuper
    protected void onContainerCreated(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        this.container = container;
    }

    protected void onContainerSaveState(@NonNull CameraContainer container, @NonNull Bundle outState) {
    }

    protected void onContainerDetached(@NonNull CameraContainer container) {
    }

    protected void onContainerDestroyed(@NonNull CameraContainer container) {
    }

    protected void onContainerPaused(@NonNull CameraContainer container) {
    }

    protected void onContainerResumed(@NonNull CameraContainer container) {
    }

    /**
     * Same rule as onContainerCreated: skipping super leaves getLayout null. layoutState is not
     * read here.
     */
    @CallSuper
    protected void onLayoutCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout layout,
                                   Bundle layoutState) {
        this.layout = layout;
    }

    /**
     * Each rect hook gets the full rectangle and the one fitted to the aspect ratio.
     */
    protected void onPreviewRectChanged(@NonNull Rect previewRect, @NonNull Rect previewRectInRatio) {
    }

    protected void onVideoRectChanged(@NonNull Rect videoRect, @NonNull Rect videoRectInRatio) {
    }

    protected void onPictureRectChanged(@NonNull Rect pictureRect, @NonNull Rect pictureRectInRatio) {
    }

    /**
     * Camera lifecycle hooks are empty, and this class never calls them itself.
     */
    protected void onCameraPaused(@NonNull MTCamera camera) {
    }

    protected void onCameraPreviewStarted(@NonNull MTCamera camera) {
    }

    protected void onCameraPreviewStopped(@NonNull MTCamera camera) {
    }

    protected void onCameraReleased(@NonNull MTCamera camera) {
    }

    protected void onCameraDestroyed(@NonNull MTCamera camera) {
    }

    protected void onCameraSwitched(@NonNull MTCamera camera) {
    }

    protected void onCameraSwitchDone(@NonNull MTCamera camera) {
    }

    protected void onCameraClosed(@NonNull MTCamera camera) {
    }

    protected void onCameraFailure(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
    }

    protected void onCameraResumed(@NonNull MTCamera camera) {
    }

    protected void onCameraStartPreview(@NonNull MTCamera camera) {
    }

    protected void onCameraStarted(@NonNull MTCamera camera) {

    }

    protected void onCameraStopped(@NonNull MTCamera camera) {

    }

    protected void onCameraEnabled(@NonNull MTCamera camera) {

    }

    protected void onCameraDetached(@NonNull MTCamera camera) {
    }

    //endregion


    //region State change
    protected void onContainerReady(@NonNull CameraContainer container) {
    }

    @CallSuper
    protected void setDisplayOrientation(int newOrientation) {
        displayOrientation = newOrientation;
    }

    protected int getDisplayOrientation() {
        return displayOrientation;
    }

    @CallSuper
    protected void setCameraOrientation(int newOrientation) {
        cameraOrientation = newOrientation;
    }

    protected int getCameraOrientation() {
        return cameraOrientation;
    }

    /**
     * Forwards to the camera, and quietly does nothing before setCamera has supplied one.
     */
    @CallSuper
    protected void setCameraEnabled(boolean enable) {
        if (camera != null) {
            camera.setCameraEnabled(enable);
        }
    }

    /**
     * Returns whatever setCamera last stored, without a check.
     */
    @NonNull
    protected MTCamera getCamera() {
        return camera;
    }

    void setCamera(MTCamera camera) {
        this.camera = camera;
    }

    protected void onCameraError(@NonNull MTCamera camera, @NonNull MTCamera.CameraError error) {
    }

    protected void onCameraParameterChanged(@NonNull MTCamera camera, MTCamera.PictureInfo pictureInfo) {
    }

    /**
     * Stores the info, then calls onCameraOpened with its id, facing and parameters, but only for
     * a LegacyCameraInfo whose Camera.Parameters are non-null. Info of any other type, or legacy
     * info without parameters, updates getCameraInfo but fires no onCameraOpened. An override that
     * skips super loses both.
     */
    @CallSuper
    protected void onCameraInfoReady(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        cameraInfo = info;
        if (cameraInfo instanceof LegacyCameraInfo) {
            Camera.Parameters resultParams = ((LegacyCameraInfo) cameraInfo).getParameters();
            if (resultParams != null) {
                onCameraOpened(cameraInfo.getCameraId(), cameraInfo.getFacing(), resultParams);
            }
        }
    }

    /**
     * Within this class it is called only by onCameraInfoReady, and only with legacy
     * Camera.Parameters.
     */
    protected void onCameraOpened(@NonNull String cameraId, @NonNull MTCamera.Facing facing, @NonNull Camera.Parameters params) {
    }

    @Nullable
    protected MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> securityPrograms) {
    }

    @WorkerThread
    protected void onFrameAvailable(byte[] frame) {
    }

    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio ratio) {
    }

    protected void onAspectRatioApplied(@NonNull MTCamera.AspectRatio ratio) {
    }

    protected void onStateChanged(@NonNull MTCamera.Size2 stateSize) {
    }

    protected void onStateApplied(@NonNull MTCamera.Size2 stateSize) {
    }

    protected void onFocusPoint(PointF point, MotionEvent event) {
    }

    protected void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
    //endregion

    protected void onReady() {
    }

    protected void onPause() {
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    protected void onResume() {
    }

    // Events the camera hands on with no other counterpart here.
    protected void onCameraPermissionDenied() {
    }

    protected void onFirstFrameRendered() {
    }

    protected void onRenderStopped() {
    }

    protected void onTakePictureStart(@NonNull MTCamera camera) {
    }

    protected void onTakePictureFailed(@NonNull MTCamera camera) {
    }

    protected void onShutter(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusStart(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusSuccess(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusFailed(@NonNull MTCamera camera) {
    }

    protected void onAutoFocusCanceled(@NonNull MTCamera camera) {
    }

    /** Whether this component takes scale gestures (zoom); asked when a scale gesture begins. */
    protected boolean isScaleGestureEnabled() {
        return false;
    }

    /**
     * The scaling setter and getter are package-private, so only code in this package changes or
     * reads the flag.
     */
    void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    boolean isScaling() {
        return scaling;
    }

    protected void onScaleEnd() {
    }

    @CallSuper
    protected void requestCameraUpdate() {
        if (camera != null) {
            camera.requestUpdate();
        }
    }

    //region Events
    protected boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    protected boolean onTouchDown(MotionEvent event) {
        return false;
    }

    protected void onTouchUp(MotionEvent event) {
    }

    protected boolean onSingleTap(MotionEvent event) {
        return false;
    }

    protected boolean onMultiTouch(MotionEvent curEvent, MotionEvent moveEvent, MotionEvent stillEvent) {
        return false;
    }

    protected boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    protected boolean onLongPress(MotionEvent event) {
        return false;
    }

    protected boolean onScrollEvent(MotionEvent oldEvent,
                                    MotionEvent curEvent, float distanceX, float distanceY) {
        return false;
    }

    protected void onScrolled(MotionEvent origin, MotionEvent current, boolean finished) {
    }

    protected boolean onFling(MotionEvent down, MotionEvent event) {
        return false;
    }

    protected boolean onSwipeEvent(MotionEvent origin,
                                   MotionEvent current, float velocityX, float velocityY) {
        return false;
    }

    protected boolean onScaleEvent(MotionEvent moveEvent, MotionEvent curEvent,
                                   float x0, float y0) {
        return false;
    }

    protected boolean onRotateEvent(MotionEvent moveEvent, MotionEvent curEvent,
                                    float x0, float y0) {
        return false;
    }

    protected boolean onPinchEvent(MotionEvent moveEvent, MotionEvent curEvent,
                                   float x0, float y0) {
        return false;
    }

    protected boolean onFlingEvent(MotionEvent origin,
                                   MotionEvent current, float velocityX, float velocityY) {
        return false;
    }

    protected boolean onDragEvent(MotionEvent origin,
                                  MotionEvent current, float velocityX, float velocityY) {
        return false;
    }

    protected boolean onKeyEvent(MotionEvent event) {
        return false;
    }

    protected boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    protected boolean onGenericMotion(MotionEvent event) {
        return false;
    }

    /**
     * There are two zoom overloads, one taking a float scale and one an int level; onZoomFinished
     * takes the level.
     */
    protected void onZoomChanged(float zoomScale) {
    }

    protected void onZoomChanged(int level) {
    }

    protected void onZoomFinished(int level) {
    }
    //endregion

    //region Internal APIs
    void setContext(Context context) {
        this.context = context;
    }

    void setComponents(List<CameraComponent> components) {
        this.components = components;
    }

    /**
     * Walks the component list in order and returns the first entry that is an instance of the
     * class, subclasses included, cast to that type. Example: with a list [A, B] where B extends
     * A, findComponent(A.class) returns the A entry and findComponent(B.class) returns B. Returns
     * null when the list was never set or nothing matches; the calling component itself can be the
     * result if it is in the list.
     */
    @Nullable
    protected <T extends CameraComponent> T findComponent(Class<T> componentClass) {
        if (components != null) {
            for (CameraComponent component : components) {
                if (componentClass.isInstance(component)) {
                    return componentClass.cast(component);
                }
            }
        }
        return null;
    }

    boolean isAttached() {
        return attached;
    }

    void setAttached(boolean mAttached) {
        this.attached = mAttached;
    }
    //endregion
}
