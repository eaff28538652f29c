/*
 * Life-cycle calls (onCreate, onViewCreated, onStart, onResume and their counterparts) drive the
 * StateCamera, and the camera reports back through onCameraOpened, onCameraPrepared and the
 * preview, capture and focus callbacks. Each of these callbacks is turned into an empty hook for
 * subclasses. cameraInfo is non-null only between onCameraOpened and onCameraClosed, and it gates
 * capture, preview restarts and the support checks. pendingCameraId carries an id chosen by
 * switchCamera or configure into the next openCamera. The last surface texture or holder is kept,
 * so a camera that opens later is still bound to it.
 */
package com.renvozo.library.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.library.camera.basecamera.AbsCameraInfo;
import com.renvozo.library.camera.basecamera.CameraControl;
import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.security.SecurityProgramLoader;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * The camera engine behind MTCamera: it drives a StateCamera through the host's life cycle,
 * applies the strategy (camera, sizes, flash, focus, preview params) when a camera opens, starts
 * the preview once a size and a surface are set, and turns the controller's callbacks into the
 * hooks that DispatchingCamera hands on to components and listeners.
 *
 * The controller's ActionListener.onAction is the shutter.
 */
abstract class CameraImpl extends CameraCallbackBase {
    private static final String TAG = "MTCameraImpl";
    /**
     * Passed to camera.openCamera with every open request.
     */
    private static final long OPEN_TIMEOUT = 3000;
    /**
     * Tags the camera permission request, so onRequestPermissionsResult ignores results of the
     * host's other requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x4d54;

    protected final StateCamera camera;
    protected final MTCamera.Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraContainer container;
    private MTCameraLayout layout;
    /**
     * Set in onCameraOpened and cleared in onCameraClosed; a non-null value means a camera is
     * open.
     */
    private AbsCameraInfo cameraInfo;
    /**
     * Replaced, never edited in place: onCreate and setPreviewParams store the result of copy(),
     * and getPreviewParams returns copy() rather than the field.
     */
    private MTCamera.PreviewParams previewParams = new MTCamera.PreviewParams();
    /**
     * The last surface given, kept so onCameraOpened can bind a camera that opens after it; only
     * the matching clear call removes it, and the same holds for surfaceHolder.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;
    /**
     * Consumed and reset to null by the next openCamera, so later opens fall back to
     * selectCameraId.
     */
    private String pendingCameraId;
    /**
     * True between onStart and onStop; it decides whether a permission grant or
     * setCameraEnabled(true) opens the camera right away.
     */
    private boolean started;
    /**
     * Read only when a preview would start (onResume, onCameraPrepared); changing it does not stop
     * a running preview.
     */
    private boolean previewEnabled = true;
    private boolean cameraEnabled = true;
    private boolean shutterSoundEnabled = true;
    private boolean autoFocusEnabled;
    /**
     * Degrees set through setDisplayOrientation; takePicture uses it and it is copied into each
     * PictureInfo.
     */
    private int deviceRotation = 0;

    CameraImpl(StateCamera camera, MTCamera.Builder builder) {
        super(camera);
        this.camera = camera;
        this.builder = builder;
        this.container = builder.host;
        this.autoFocusEnabled = builder.autoFocus;
    }

    protected CameraContainer getCameraContainer() {
        return container;
    }

    // ---- life cycle -------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The strategy adjusts a copy of the default params before any layout exists; the
        // onViewCreated call below hands the result to the layout, so this step must come first.
        previewParams = builder.strategy.adjustPreviewParams(previewParams.copy());
        onCreate(container, savedInstanceState);
        // A null view makes onViewCreated look the layout up in the container, using builder.flags
        // as the view id.
        onViewCreated(null, savedInstanceState);
    }

    protected void onCreate(CameraContainer container, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View found = view != null ? view.findViewById(builder.flags) : container.findView(builder.flags);
        // A view that is not an MTCameraLayout is ignored. The found != layout check makes a
        // repeated call with the same layout a no-op, so the callback and gesture detector are
        // attached only once.
        if (found instanceof MTCameraLayout && found != layout) {
            layout = (MTCameraLayout) found;
            layout.setCallback(this);
            layout.setGestureDetector(new MTGestureDetector(layout.getContext(), this));
            layout.setPreviewParams(previewParams);
            onViewCreated(container, layout, savedInstanceState);
        }
    }

    protected void onViewCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
    }

    @Override
    public void onStart() {
        started = true;
        // With autoStart off, the host must call openCamera itself; cameraEnabled false holds the
        // open back until setCameraEnabled(true).
        if (builder.autoStart && cameraEnabled) {
            openCamera();
        }
    }

    @Override
    public void onResume() {
        // Restarts only the preview of a camera that is already open; a first open starts its
        // preview from onCameraPrepared instead.
        if (cameraInfo != null && previewEnabled) {
            camera.startPreview();
        }
    }

    @Override
    public void onPause() {
        if (camera.isPreviewActive()) {
            camera.stopPreview();
        }
    }

    @Override
    public void onStop() {
        started = false;
        // The next onStart reopens the camera only when autoStart is set.
        closeCamera();
    }

    @Override
    public void onDestroy() {
        camera.release();
    }

    public void onSaveInstanceState(@NonNull Bundle bundle) {
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are left alone; an empty grantResults counts as a
        // denial.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If the host stopped while the dialog was up, nothing opens here.
                if (started) {
                    openCamera();
                }
            } else {
                onCameraPermissionDenied();
            }
        }
    }

    // ---- opening and closing ----------------------------------------------------------------

    /** Opens the strategy's camera: its default id, else its facing, else the back camera. */
    @Override
    public void openCamera() {
        Context context = container.getContext();
        // Runtime permissions exist only from API 23, so older devices and a null context skip the
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null
                && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Nothing opens yet; on a grant, onRequestPermissionsResult calls openCamera again.
            container.requestContainerPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
            return;
        }
        // A pending id from switchCamera or configure wins over the strategy, and it is used only
        // once.
        String cameraId = pendingCameraId != null ? pendingCameraId : selectCameraId();
        pendingCameraId = null;
        // A null id is reported as OPEN_CAMERA_ERROR instead of being handed to the controller,
        // and onCameraOpenStart does not fire.
        if (cameraId == null) {
            onCameraOpenFailed(camera, MTCamera.CameraError.OPEN_CAMERA_ERROR);
            return;
        }
        onCameraOpenStart();
        camera.openCamera(cameraId, OPEN_TIMEOUT);
    }

    private String selectCameraId() {
        MTCamera.DefaultStrategy strategy = builder.strategy;
        // A negative id means no default is set; a default of 1 opens camera "1".
        if (strategy.getDefaultCameraId() >= 0) {
            return String.valueOf(strategy.getDefaultCameraId());
        }
        // In this code the backup camera stands for the front facing and the next camera for the
        // back one; the same pairing picks the id below and in switchCamera.
        boolean hasFront = camera.hasBackupCamera();
        boolean hasBack = camera.hasNextCamera();
        MTCamera.Facing facing = strategy.selectFacing(hasFront, hasBack);
        if (facing == null) {
            // When the strategy picks nothing, back is used if it exists, else front.
            facing = hasBack ? MTCamera.Facing.BACK : MTCamera.Facing.FRONT;
        }
        return facing == MTCamera.Facing.FRONT ? camera.getCurrentBackupId() : camera.getCurrentCameraId();
    }

    @Override
    public void closeCamera() {
        // Closing a camera that is not open is skipped, so onCameraCloseStart fires only for real
        // closes.
        if (camera.isCameraOpened()) {
            onCameraCloseStart();
            camera.closeCamera();
        }
    }

    @Override
    public void stopCamera() {
        closeCamera();
    }

    /** Reopens on the other facing: the current camera closes and the other one opens. */
    @Override
    public void switchCamera() {
        // A switch is ignored while the controller is busy or no camera is open, so it never opens
        // a camera from the closed state.
        if (camera.isBusy() || !camera.isCameraOpened()) {
            return;
        }
        // Chooses the other facing: from the backup camera it goes to the current camera id,
        // otherwise to the backup id; openCamera then consumes it.
        pendingCameraId = camera.isCurrentBackup() ? camera.getCurrentCameraId() : camera.getCurrentBackupId();
        closeCamera();
        openCamera();
    }

    // ---- controller callbacks ---------------------------------------------------------------

    @Override
    public void onCameraOpened(CameraControl control, @NonNull AbsCameraInfo info) {
        cameraInfo = info;
        MTCamera.DefaultStrategy strategy = builder.strategy;
        // Strategy answers win and a null answer falls back to the pick methods; the picture size
        // is chosen first so the preview size can match its aspect.
        MTCamera.PictureSize pictureSize = strategy.selectPictureSize(info);
        if (pictureSize == null) {
            pictureSize = pickPictureSize(info.getSupportedPictureSizes(), previewParams.aspectRatio);
        }
        MTCamera.PreviewSize previewSize = strategy.selectPreviewSize(info, pictureSize);
        if (previewSize == null) {
            previewSize = pickPreviewSize(info.getSupportedPreviewSizes(), pictureSize);
        }
        // With no size found (an empty list), the camera keeps its own picture size and no size
        // hook fires.
        if (pictureSize != null) {
            camera.setPictureSize(pictureSize);
            onPictureSizeChanged(pictureSize);
        }
        MTCamera.FlashMode flashMode = strategy.defaultFlashMode(info);
        // A mode the device does not list is skipped without error; the focus mode below is
        // handled the same way.
        if (flashMode != null && info.getSupportedFlashModes().contains(flashMode)) {
            camera.setFlashMode(flashMode);
        }
        MTCamera.FocusMode focusMode = strategy.defaultFocusMode(info);
        if (focusMode != null && info.getSupportedFocusModes().contains(focusMode)) {
            camera.setFocusMode(focusMode);
        }
        info.setAspectRatio(previewParams.aspectRatio);
        if (previewSize != null) {
            camera.setPreviewSize(previewSize);
            onPreviewSizeChanged(previewSize);
            if (layout != null) {
                layout.setPreviewSize(previewSize);
            }
        }
        // Fires after sizes and modes are set, so success hooks see the final setup, and before
        // the surface is bound.
        onCameraOpenSuccess(control, info);
        // When both surfaces are held, the texture is used.
        if (surfaceTexture != null) {
            camera.setPreviewTexture(surfaceTexture);
        } else if (surfaceHolder != null) {
            camera.setPreviewDisplay(surfaceHolder);
        }
    }

    /**
     * Default picture size: the largest whose aspect matches the preview ratio (4:3 or 1:1 take
     * 4:3 pictures, full screen any), else the largest. The list is sorted small to large.
     */
    static MTCamera.PictureSize pickPictureSize(List<MTCamera.PictureSize> sizes, MTCamera.AspectRatio ratio) {
        // Since the list runs small to large, the last match is the largest. For example, with
        // RATIO_4_3 and [640x480, 1280x720, 1600x1200], both 640x480 and 1600x1200 match, and
        // 1600x1200 is kept.
        MTCamera.PictureSize selected = null;
        for (MTCamera.PictureSize size : sizes) {
            if (ratio == null || ratio == MTCamera.AspectRatio.FULL_SCREEN || sameAspect(size, 4f / 3f)) {
                selected = size;
            }
        }
        // Returns null only for an empty list; with no match it returns the last, largest size.
        return selected != null || sizes.isEmpty() ? selected : sizes.get(sizes.size() - 1);
    }

    /** Default preview size: the largest with the picture's aspect, else the largest. */
    static MTCamera.PreviewSize pickPreviewSize(List<MTCamera.PreviewSize> sizes, @Nullable MTCamera.Size2 pictureSize) {
        MTCamera.PreviewSize selected = null;
        for (MTCamera.PreviewSize size : sizes) {
            // For example, picture 1600x1200 (1.333) with previews [640x480, 1280x720, 1440x1080]
            // yields 1440x1080; a null picture size lets every entry match, so the largest wins.
            if (pictureSize == null || sameAspect(size, pictureSize.getAspectRatioValue())) {
                selected = size;
            }
        }
        return selected != null || sizes.isEmpty() ? selected : sizes.get(sizes.size() - 1);
    }

    private static boolean sameAspect(MTCamera.Size2 size, float aspect) {
        // Long side over short side, so 1080x1920 and 1920x1080 both give 1.778; a 0.02 margin
        // lets 1088x1920 (1.765) match 16:9, and a zero side gives Infinity or NaN, which matches
        // nothing.
        float value = Math.max(size.width, size.height) / (float) Math.min(size.width, size.height);
        // The target is normalised the same way, so 0.75 and 1.333 count as one aspect.
        float target = aspect >= 1 ? aspect : 1 / aspect;
        return Math.abs(value - target) < 0.02f;
    }

    @Override
    public void onCameraPrepared(CameraControl control) {
        // With the preview disabled, the camera is opened and prepared but waits for a later
        // startPreview.
        if (previewEnabled) {
            camera.startPreview();
        }
    }

    @Override
    public void onAfterPreviewStart(CameraControl control) {
        // Hooks fire in this order: preview started, frame callback ready, first frame available.
        onPreviewStarted(control);
        onPreviewFrameCallbackReady();
        onFirstFrameAvailable(control);
    }

    @Override
    public void onBeforePreviewStop(CameraControl control) {
        onPreviewStopping(control);
    }

    @Override
    public void onAfterPreviewStop(CameraControl control) {
        onPreviewStopped(control);
        onRenderStopped();
    }

    @Override
    public void onCameraClosed(CameraControl control) {
        // Clearing it makes takePicture, onResume and the support checks do nothing until the next
        // open.
        cameraInfo = null;
        onCameraReleased(control);
    }

    @Override
    public void onCameraError(CameraControl control, @NonNull MTCamera.CameraError error) {
        // Every controller error reaches the hooks as an open failure, whatever stage it happened
        // in.
        onCameraOpenFailed(control, error);
        // When an XML resource is set, the programs it lists are loaded and passed on; a null or
        // empty list fires no hook.
        if (builder.xmlRes != 0 && container.getContext() != null) {
            List<MTCamera.SecurityProgram> programs = new SecurityProgramLoader(container.getContext()).loadPrograms(builder.xmlRes);
            if (programs != null && !programs.isEmpty()) {
                onSecurityProgramsFound(programs);
            }
        }
    }

    /**
     * Routes errors from the other callback path to onCameraError(error), not to the open-failure
     * hook.
     */
    @Override
    public void onError(MTCamera.CameraError error) {
        onCameraError(error);
    }

    @Override
    public void onBeforeCapture() {
        onTakePictureStart();
    }

    @Override
    public void onCaptureFailed() {
        onTakePictureFailed();
    }

    @Override
    public void onPictureTaken(final MTCamera.PictureInfo pictureInfo) {
        // Records what post-processing needs: the crop rect as surface fractions (the full frame
        // without a layout), mirroring for the front camera, and the device and camera rotations.
        pictureInfo.aspectRatio = previewParams.aspectRatio;
        pictureInfo.cropRect = layout != null ? layout.getDisplayRectOnSurface() : new RectF(0f, 0f, 1f, 1f);
        pictureInfo.needMirror = cameraInfo != null && cameraInfo.getFacing() == MTCamera.Facing.FRONT;
        pictureInfo.deviceOrientation = deviceRotation;
        pictureInfo.rotation = cameraInfo != null ? cameraInfo.getRotation() : 0;
        // If the JPEG bytes cannot be parsed, exif and exifRotation keep their earlier values and
        // the picture is still delivered.
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(pictureInfo.jpegData));
            pictureInfo.exif = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            pictureInfo.exifRotation = exif.getRotationDegrees();
        } catch (Exception e) {
            CameraLog.warn(TAG, "No EXIF in the picture: " + e.getMessage());
        }
        onJpegPictureTaken(pictureInfo);
    }

    @Override
    public void onAction() {
        onShutter();
    }

    @Override
    public void onFocusStart() {
        onAutoFocusStart();
    }

    @Override
    public void onFocusSuccess() {
        onAutoFocusSuccess();
    }

    @Override
    public void onFocusFailed() {
        onAutoFocusFailed();
    }

    @Override
    public void onFocusCanceled() {
        onAutoFocusCanceled();
    }

    @Override
    public void onFrameData(byte[] frame) {
        onPreviewFrame(frame);
    }

    @Override
    public void onPreviewRectChanged(MTCameraLayout layout, Rect displayRect, Rect surfaceRect) {
        onDisplayRectChanged(layout, displayRect, surfaceRect);
    }

    // ---- MTCamera -----------------------------------------------------------------------------

    @Override
    void startPreview() {
        camera.startPreview();
    }

    @Override
    public void stopPreview() {
        camera.stopPreview();
    }

    /** Captures at the camera's orientation plus the device's, with the shutter sound as set. */
    @Override
    public void takePicture() {
        // Capture needs an open camera with a running preview; otherwise the call does nothing and
        // no hook fires.
        if (cameraInfo == null || !camera.isPreviewActive()) {
            return;
        }
        int orientation = cameraInfo.getOrientation();
        // The back camera adds the device rotation: orientation 90 and device 270 give 0. The
        // front camera subtracts it, and the +360 keeps the result non-negative: orientation 90
        // and device 270 give 180, not -180.
        int rotation = cameraInfo.getFacing() == MTCamera.Facing.FRONT
                ? (orientation - deviceRotation + 360) % 360 : (orientation + deviceRotation) % 360;
        camera.takePicture(rotation, cameraInfo.getFacing() == MTCamera.Facing.FRONT, shutterSoundEnabled);
    }

    @Override
    public void configure(boolean useBackup, boolean keepZoom) {
        // Only records the id for the next openCamera; a camera that is already open is not
        // reopened here.
        pendingCameraId = useBackup ? camera.getCurrentBackupId() : camera.getCurrentCameraId();
    }

    @Override
    public MTCamera.CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    @Override
    public void setPreviewSize(MTCamera.PreviewSize size) {
        // Same order as in onCameraOpened: the camera first, then the hook, then the layout if one
        // is found.
        camera.setPreviewSize(size);
        onPreviewSizeChanged(size);
        if (layout != null) {
            layout.setPreviewSize(size);
        }
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) {
        setSurfaceHolder(holder);
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        setSurfaceTexture(texture);
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        // Stored so a camera that opens later is bound to it in onCameraOpened; the texture setter
        // works the same way.
        surfaceHolder = holder;
        camera.setPreviewDisplay(holder);
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
        camera.setPreviewTexture(texture);
    }

    @Override
    public void clearSurfaceTexture(SurfaceTexture texture) {
        // Clears only when the given texture is the current one, so a late clear of an old surface
        // does not unbind a newer one.
        if (surfaceTexture == texture) {
            surfaceTexture = null;
            camera.setPreviewTexture(null);
        }
    }

    @Override
    public void clearSurfaceHolder(SurfaceHolder holder) {
        if (surfaceHolder == holder) {
            surfaceHolder = null;
            camera.setPreviewDisplay(null);
        }
    }

    @Override
    public void setFlashMode(MTCamera.FlashMode flashMode) {
        camera.setFlashMode(flashMode);
    }

    @Override
    public void setFocusMode(MTCamera.FocusMode focusMode) {
        camera.setFocusMode(focusMode);
    }

    @Override
    public boolean isFlashModeSupported(MTCamera.FlashMode mode) {
        // False while no camera is open.
        return cameraInfo != null && cameraInfo.getSupportedFlashModes().contains(mode);
    }

    @Override
    public boolean isFocusModeSupported(MTCamera.FocusMode mode) {
        return cameraInfo != null && cameraInfo.getSupportedFocusModes().contains(mode);
    }

    /** Focuses (and meters) on the given areas; the camera reports the result as auto focus. */
    @Override
    public void triggerFocus(List<MTCamera.Region> focusRegions, List<MTCamera.Region> meteringRegions) {
        camera.triggerFocus(focusRegions, meteringRegions);
    }

    @Override
    public void autoFocus() {
        if (autoFocusEnabled) {
            // Passes no regions; the result comes back through the focus callbacks.
            camera.triggerFocus(null, null);
        }
    }

    @Override
    void setAutoFocusEnabled(boolean enabled) {
        autoFocusEnabled = enabled;
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        // Only stored; it takes effect at the next takePicture.
        deviceRotation = orientation;
    }

    @Override
    public void setExposureCompensation(int value) {
        camera.setExposureCompensation(value);
    }

    @Override
    public void setShutterSoundEnabled(boolean enabled) {
        shutterSoundEnabled = enabled;
    }

    @Override
    public void setFpsRange(int min, int max) {
        camera.setFpsRange(min, max);
    }

    @Override
    public void setZoom(int level) {
        // The zoom hook fires only when the camera reports that the level was applied.
        if (camera.applyZoom(level)) {
            onZoomChanged(level);
        }
    }

    @Override
    public boolean isBusy() {
        return camera.isBusy();
    }

    @Override
    public boolean applyZoom(int zoom) {
        return camera.applyZoom(zoom);
    }

    @Override
    public boolean hasBackupCamera() {
        return camera.hasBackupCamera();
    }

    @Override
    public boolean hasNextCamera() {
        return camera.hasNextCamera();
    }

    @Override
    public boolean isCurrentNext() {
        return camera.isCurrentNext();
    }

    @Override
    public boolean isCurrentBackup() {
        return camera.isCurrentBackup();
    }

    @Override
    public boolean isInitialized() {
        // True once a layout has been found and wired; it says nothing about whether a camera is
        // open.
        return layout != null;
    }

    @Override
    public boolean isCameraOpened() {
        return camera.isCameraOpened();
    }

    @Override
    public boolean isPreviewing() {
        return camera.isPreviewActive();
    }

    @Override
    public boolean isPreviewActive() {
        return camera.isPreviewActive();
    }

    /** New preview params (aspect ratio, margins) re-lay the preview. */
    @Override
    public void setPreviewParams(MTCamera.PreviewParams params) {
        MTCamera.PreviewParams adjusted = params.copy();
        // Equal params, judged by PreviewParams.equals, return before any hook fires.
        if (adjusted.equals(previewParams)) {
            return;
        }
        boolean ratioChanged = adjusted.aspectRatio != previewParams.aspectRatio;
        // The before hook runs while the old params are still installed; the after hook runs once
        // camera info and layout have the new ones.
        if (ratioChanged) {
            beforeAspectRatioChanged(adjusted.aspectRatio, false, false);
        }
        previewParams = adjusted;
        if (cameraInfo != null) {
            cameraInfo.setAspectRatio(adjusted.aspectRatio);
        }
        if (layout != null) {
            layout.setPreviewParams(adjusted);
        }
        if (ratioChanged) {
            afterAspectRatioChanged(adjusted.aspectRatio);
        }
    }

    @Override
    public MTCamera.PreviewParams getPreviewParams() {
        return previewParams.copy();
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
        // Also calls setOisEnabled with the same flag; it does not start or stop a running
        // preview.
        camera.setOisEnabled(enabled);
    }

    @Override
    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
        // Disabling closes the camera at once; enabling reopens it only between onStart and onStop
        // and when it is not already open.
        if (!enabled) {
            closeCamera();
        } else if (started && !camera.isCameraOpened()) {
            openCamera();
        }
    }

    @Override
    public void notifyFirstFrameRendered() {
        // The render-ready hook follows the first-frame hook.
        onFirstFrameRendered();
        onRenderReady();
    }

    /** Re-applies the strategy's preview params. */
    @Override
    public void requestUpdate() {
        // A no-op unless the strategy's adjusted copy differs, because setPreviewParams returns
        // early on equal params.
        setPreviewParams(builder.strategy.adjustPreviewParams(previewParams.copy()));
    }

    @Override
    public void release() {
        // Same call as onDestroy; after it, an open needs a controller that can open again.
        camera.release();
    }

    @Override
    public void reset() {
        camera.reset();
    }

    // ---- hooks for DispatchingCamera ----------------------------------------------------------

    protected void onCameraOpenStart() {
    }

    protected void onCameraCloseStart() {
    }

    protected void onCameraPermissionDenied() {
    }

    protected void onPreviewFrameCallbackReady() {
    }

    protected void onFirstFrameRendered() {
    }

    protected void onRenderStopped() {
    }

    public void onRenderReady() {
    }

    protected void afterAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio) {
    }

    /**
     * setPreviewParams passes false for both flags.
     */
    protected void beforeAspectRatioChanged(@NonNull MTCamera.AspectRatio aspectRatio, boolean canZSL, boolean canMTK) {
    }

    public void onCameraError(MTCamera.CameraError cameraError) {
    }

    public void onJpegPictureTaken(MTCamera.PictureInfo pictureInfo) {
    }

    protected void onPreviewSizeChanged(MTCamera.Size2 size) {
    }

    protected void onPictureSizeChanged(MTCamera.Size2 size) {
    }

    public void onValidRectChanged(MTCameraLayout layout, Rect frame, Rect mask) {
    }

    public void onDisplayRectChanged(MTCameraLayout layout, Rect frame, Rect mask) {
    }

    public void onCameraOpenFailed(CameraControl control, @NonNull MTCamera.CameraError error) {
    }

    public void onCameraOpenSuccess(CameraControl control, @NonNull AbsCameraInfo info) {
    }

    protected void onSecurityProgramsFound(@NonNull List<MTCamera.SecurityProgram> programs) {
    }

    public void onPreviewFrame(byte[] data) {
    }

    public void onPreviewStarted(CameraControl control) {
    }

    public void onPreviewStopping(CameraControl control) {
    }

    public void onPreviewStopped(CameraControl control) {
    }

    public void onFirstFrameAvailable(CameraControl control) {
    }

    public void onTakePictureStart() {
    }

    public void onTakePictureFailed() {
    }

    public void onShutter() {
    }

    public void onAutoFocusStart() {
    }

    public void onAutoFocusSuccess() {
    }

    public void onAutoFocusFailed() {
    }

    public void onAutoFocusCanceled() {
    }

    protected void onZoomChanged(int level) {
    }

    protected void onZoomFinished(int level) {
    }

    // ---- gestures (MTGestureDetector) ---------------------------------------------------------

    @Override
    public boolean onDown(MotionEvent event) {
        // Every gesture callback here either returns false, leaving the event unconsumed, or does
        // nothing, so a subclass overrides only the gestures it handles.
        return false;
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent down, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent down, MotionEvent minorDown, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public void onTap(PointF point, MotionEvent event) {
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onLongPressScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent down, MotionEvent event, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onGestureEnd(MotionEvent down, MotionEvent event, boolean finished) {
    }
}
