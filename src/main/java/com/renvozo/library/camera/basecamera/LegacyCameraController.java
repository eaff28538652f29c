/*
 * Drives a device camera through the legacy android.hardware.Camera API and reports each state
 * change to listeners held by the base controller. At construction it lists the cameras and
 * records one front entry and one back entry. openCamera waits on a static condition, shared by
 * all instances, until any earlier camera has been released, and then opens the requested id on
 * the camera thread. Preview needs an open camera, an attached surface and an applied preview
 * size; once the surface and size are both present, the controller announces it is prepared.
 * Frames reuse three callback buffers, and capture, focus, flash, zoom and fps changes each read
 * fresh parameters, change them and write them back.
 */
package com.renvozo.library.camera.basecamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.SupportUtils;

import java.util.ArrayList;
import java.util.List;

public class LegacyCameraController extends AbsCameraController<LegacyCameraInfo> {

    private static final String TAG = LegacyCameraController.class.getSimpleName();

    /**
     * Starts open and is static, so opening and releasing are serialized across every instance.
     * openCamera blocks until it is open and then closes it. It is reopened when a camera is
     * released or when an open attempt fails; without the reopen on failure, the next openCamera
     * would wait out its whole timeout.
     */
    private static final ConditionVariable cameraClosedLock = new ConditionVariable(true);

    private Camera camera;
    private Context context;
    /**
     * True from beginAutoFocus until the focus callback or a cancel. While it is set, the focus,
     * close and capture paths call cancelAutoFocus before changing device state.
     */
    private boolean autoFocusing;
    /**
     * Set only after camera.startPreview returns without error, and cleared after stopPreview.
     * stopPreview, takePicture and triggerFocus refuse to run while it is false.
     */
    private boolean previewStarted;
    /**
     * surfaceSet and previewSizeSet together gate startPreview and the prepared notification.
     * configured records that the notification was sent, so it is not repeated until a surface is
     * cleared or a new camera is opened.
     */
    private boolean surfaceSet;
    private boolean previewSizeSet;
    private boolean configured;
    /**
     * Copied from takePicture's argument on the camera thread before each capture. When it is
     * false on API 23 and below, the ringer is silenced for the shot and restored afterwards.
     */
    private boolean playShutterSound;
    /**
     * Ringer mode read before capture, used to put it back once the JPEG arrives or the capture
     * fails.
     */
    private int savedRingerMode;
    /**
     * Compared by reference, so passing the same texture or holder object again does nothing.
     */
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;


    /**
     * Cameras are listed here, so their infos exist before any open call looks up an id.
     */
    public LegacyCameraController(Context context) {
        this.context = context;
        collectCameraInfo();
    }

    /**
     * Registers one info per camera index the platform reports. A front camera becomes the backup
     * info and a back camera the next info; if two cameras face the same way, the later index
     * overwrites the earlier one. An exception stops the loop, keeps the infos already added and
     * reports FAILED_TO_GET_CAMERA_INFO.
     */
    private void collectCameraInfo() {
        try {
            LegacyCameraInfo info;
            Camera.CameraInfo cameraInfo;
            final int cameraNum = Camera.getNumberOfCameras();
            for (int index = 0; index < cameraNum; index++) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                info = new LegacyCameraInfo(index, cameraInfo);
                addCameraInfo(info);

                if (info.getFacing() == MTCamera.Facing.FRONT) {
                    setBackupInfo(info);
                } else if (info.getFacing() == MTCamera.Facing.BACK) {
                    setNextInfo(info);
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            notifyErrorListeners(MTCamera.CameraError.FAILED_TO_GET_CAMERA_INFO);
        }
    }

    private void beginAutoFocus() {
        CameraLog.debug(TAG, "Start auto focus.");
        autoFocusing = true;
        notifyFocusStart();
    }

    private void cancelAutoFocusState() {
        CameraLog.debug(TAG, "Cancel auto focus.");
        autoFocusing = false;
        notifyFocusCanceled();
    }

    /**
     * Calls the device cancel only while a focus run is in flight, so it can be called before
     * every capture or new focus trigger.
     */
    private void cancelPendingAutoFocus() {
        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusState();
        }
    }

    private void onAutoFocusSuccess() {
        CameraLog.debug(TAG, "Auto focus success.");
        notifyFocusSuccess();
    }

    private void onAutoFocusFailed() {
        CameraLog.error(TAG, "Failed to auto focus.");
        notifyFocusFailed();
    }

    @WorkerThread
    private void onCameraClosed() {
        CameraLog.debug(TAG, "On camera closed.");
        camera = null;
        currentInfo.closeCamera();
        currentInfo = null;
        surfaceSet = false;
        previewSizeSet = false;
        configured = false;
        autoFocusing = false;
        previewStarted = false;
        surfaceHolder = null;
        surfaceTexture = null;

        notifyCameraClosed();
        cameraClosedLock.open();
    }

    @WorkerThread
    private void onBeforePreviewStart() {
        CameraLog.debug(TAG, "Before camera start preview.");
        Camera.Parameters params = getCameraParameters();
        // If parameters cannot be read, the preview still starts but without the buffered frame
        // callback, so no frames are dispatched.
        if (params != null) {
            MTCamera.Size2 previewSize = currentInfo.getCurrentPreviewSize();
            int width = previewSize.width;
            int height = previewSize.height;
            int previewFormat = params.getPreviewFormat();
            PixelFormat pixelInfo = new PixelFormat();
            PixelFormat.getPixelFormatInfo(previewFormat, pixelInfo);
            // The size comes from the preview size and the format's bit depth. For a 1280x720
            // preview in a 12-bit format, 1280 * 720 * 12 / 8 = 1,382,400 bytes. Three buffers are
            // queued so the camera can fill one while others are dispatched, and
            // PreviewCallbackImpl hands each one back after delivery. Registering them before
            // startPreview makes the first frames arrive through the buffered callback.
            int bufSize = width * height * pixelInfo.bitsPerPixel / 8;
            camera.addCallbackBuffer(new byte[bufSize]);
            camera.addCallbackBuffer(new byte[bufSize]);
            camera.addCallbackBuffer(new byte[bufSize]);
            camera.setPreviewCallbackWithBuffer(new PreviewCallbackImpl());
        } else {
            CameraLog.error(TAG, "Failed to set preview buffer and listener for camera parameters is null.");
        }
        notifyBeforePreviewStart();
    }

    @WorkerThread
    private void onAfterPreviewStart() {
        CameraLog.debug(TAG, "After camera start preview.");
        previewStarted = true;
        notifyAfterPreviewStart();
    }

    @WorkerThread
    private void onBeforeTakePicture() {
        CameraLog.debug(TAG, "Before take picture.");
        // A focus run left in flight could move the lens during exposure, so it is cancelled
        // first.
        cancelPendingAutoFocus();

        // Switch to silent ringer mode before the picture is taken; restored in onAfterTakePicture.
        if (!playShutterSound && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                try {
                    savedRingerMode = manager.getRingerMode();
                    // Silent and vibrate modes are left alone, so only a ringing mode is switched.
                    // For example, NORMAL is saved and replaced by SILENT, then written back after
                    // capture. Above API 23 this whole ringer path is skipped.
                    if (savedRingerMode != AudioManager.RINGER_MODE_SILENT && savedRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                        manager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        notifyBeforeCapture();
    }

    @WorkerThread
    private void onTakePictureFailed() {
        CameraLog.debug(TAG, "On take picture failed.");
        notifyCaptureFailed();
    }

    @WorkerThread
    private void onAfterTakePicture() {
        CameraLog.debug(TAG, "After take picture.");
        if (!playShutterSound && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (manager != null) {
                try {
                    // Writes only when the current mode differs from the saved one. A saved
                    // VIBRATE mode that was never changed therefore causes no write.
                    if (manager.getRingerMode() != savedRingerMode) {
                        manager.setRingerMode(savedRingerMode);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
        notifyAfterCapture();
    }

    @WorkerThread
    private void onBeforePreviewStop() {
        CameraLog.debug(TAG, "Before camera stop preview.");
        // Detaching the frame callback before stopping keeps frame dispatch from racing the stop,
        // and the queued buffers are no longer used.
        camera.setPreviewCallbackWithBuffer(null);
        notifyBeforePreviewStop();
    }

    @WorkerThread
    private void onAfterPreviewStop() {
        CameraLog.debug(TAG, "After camera stop preview.");
        previewStarted = false;
        notifyAfterPreviewStop();
    }

    @WorkerThread
    private void onOpenCameraFailed(@NonNull MTCamera.CameraError error) {
        CameraLog.warn(TAG, "Failed to open camera.");
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        cameraClosedLock.open();
        notifyCameraError(error);
        notifyErrorListeners(error);
    }

    /**
     * Sends the prepared notification on whichever of setPreviewTexture, setPreviewDisplay,
     * setPreviewSize or setPictureSize completes the surface and size pair. For example, if the
     * size is set first, the later surface call triggers it. Setting another size after that does
     * not, because configured is already true.
     */
    private void maybeApplyPendingStart() {
        if (previewSizeSet && surfaceSet && !configured) {
            applyPendingStart();
            configured = true;
        }
    }

    private void applyPendingStart() {
        notifyCameraPrepared();
    }

    @Override
    public void closeCamera() {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before close it.");
            return;
        }

        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusState();
        }
        final List<MTCamera.FlashMode> flashModes = currentInfo.getSupportedFlashModes();
        // Flash is turned off before release with notify false, so setFlashMode is not called
        // during close.
        if (SupportUtils.isSupported(MTCamera.FlashMode.OFF, flashModes)) {
            setFlashModeInternal(MTCamera.FlashMode.OFF, false);
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    try {
                        camera.release();
                        onCameraClosed();
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        notifyErrorListeners(MTCamera.CameraError.CLOSE_CAMERA_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void startPreview() {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before start preview.");
            return;
        }

        if (!surfaceSet) {
            CameraLog.error(TAG, "You must set surface before start preview.");
            return;
        }

        if (!previewSizeSet) {
            CameraLog.error(TAG, "You must set preview size before start preview.");
            return;
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onBeforePreviewStart();

                    camera.startPreview();
                    CameraLog.debug(TAG, "Start preview.");
                    onAfterPreviewStart();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    CameraLog.error(TAG, "Failed to start preview.");
                    notifyErrorListeners(MTCamera.CameraError.START_PREVIEW_ERROR);
                }
            }
        });
    }

    @Override
    public void stopPreview() {
        if (!previewStarted) {
            CameraLog.error(TAG, "You must start preview before stop preview.");
            return;
        }

        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onBeforePreviewStop();

                    camera.stopPreview();
                    CameraLog.debug(TAG, "Stop preview.");
                    onAfterPreviewStop();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    CameraLog.error(TAG, "Failed to stop preview: " + e.getMessage());
                    notifyErrorListeners(MTCamera.CameraError.STOP_PREVIEW_ERROR);
                }
            }
        });
    }

    @Nullable
    public Camera.Parameters getCameraParameters() {
        if (camera != null) {
            try {
                CameraLog.debug(TAG, "Get camera parameters.");
                Camera.Parameters params = camera.getParameters();
                currentInfo.setParameters(params);
                return params;
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                CameraLog.error(TAG, "Failed to get camera parameters for " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    public void setFpsRange(@IntRange(from = 10, to = 24) int rangeMin, @IntRange(from = 10, to = 24) int rangeMax) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before setMeiosPreviewFpsRange.");
            return;
        }

        assert currentInfo != null : "Opened camera info must not be null on setMeiosPreviewFpsRange";

        if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
            Camera.Parameters params = getCameraParameters();
            if (params != null) {
                params.setPreviewFpsRange(rangeMin, rangeMax);
                if (setParameters(params)) {
                    CameraLog.debug(TAG, "setMeiosPreviewFpsRange() called with: min = [" + rangeMin + "], max = [" + rangeMax + "]");
                } else {
                    CameraLog.error(TAG, "Failed to call setMeiosPreviewFpsRange() called with: min = [" + rangeMin + "], max = [" + rangeMax + "]");
                }
            } else {
                CameraLog.error(TAG, "Failed to call setMeiosPreviewFpsRange() due to camera parameters is null.");
            }
        }
    }

    /**
     * Takes a picture on the camera thread.
     *
     * @param rotation  picture rotation set on the camera parameters
     * @param playSound whether a shutter callback is passed and the ringer mode is left unchanged
     */
    @Override
    public void takePicture(int rotation, final boolean flipH, final boolean playSound) {
        // Capture needs a running preview, and the rest happens on the camera thread. The rotation
        // is written to the parameters before capture; if that write fails, the picture is still
        // taken and only an error is logged.
        if (!previewStarted) {
            CameraLog.error(TAG, "You must start preview before take picture.");
            return;
        }
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    playShutterSound = playSound;
                    onBeforeTakePicture();
                    Camera.Parameters params = getCameraParameters();
                    if (params != null) {
                        params.setRotation(rotation);
                        currentInfo.setRotation(rotation);

                        if (!setParameters(params)) {
                            CameraLog.error(TAG, "Failed to set picture rotation before take picture.");
                        } else {
                            CameraLog.debug(TAG, "Set picture rotation: " + rotation);
                        }
                    } else {
                        CameraLog.error(TAG, "Failed to set picture rotation for camera parameters is null.");
                    }
                    // A shutter callback is passed only when playSound is set. No raw-image
                    // callback is requested. onAfterTakePicture then runs from PictureCallbackImpl
                    // once the JPEG arrives.
                    camera.takePicture(playSound ? new ShutterCallbackImpl() : null, null, new PictureCallbackImpl());
                } catch (Exception e) {
                    // On any exception, listeners get capture-failed and then the usual
                    // after-capture step, which also restores the ringer so it is not left
                    // silenced.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    CameraLog.error(TAG, "Failed to take picture: " + e.getMessage());
                    onTakePictureFailed();
                    onAfterTakePicture();
                }
            }
        });
    }

    @WorkerThread
    private void onCameraOpened(String cameraId, Camera camera) {
        CameraLog.debug(TAG, "Camera has been opened success.");
        notifyCameraOpened(currentInfo);
    }

    @WorkerThread
    private void onPreviewFrameReceived(byte[] data) {
        dispatchFrameData(data);
    }

    @WorkerThread
    private void onJpegPictureTaken(@NonNull byte[] data) {
        CameraLog.debug(TAG, "On JPEG picture taken.");
        assert (currentInfo != null) : "Opened camera info must not be null on jpeg picture taken.";
        assert currentInfo.getAspectRatio() != null : "Preview ratio must not be null on jpeg picture taken.";
        MTCamera.PictureInfo info = new MTCamera.PictureInfo();
        info.jpegData = data;
        notifyPictureTaken(info);
    }

    private boolean setParameters(Camera.Parameters params) {
        // The single write point for parameters. Returns false without touching the device when
        // the camera or the parameters are null, and turns a device rejection into false so each
        // caller decides whether to report an error.
        if (camera != null && params != null) {
            try {
                camera.setParameters(params);
                return true;
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }

        return false;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set surface.");
            return;
        }

        // A new non-null texture is attached and may complete the prepared pair; the same texture
        // again is ignored. Null clears the surface flags, so the next texture triggers prepared
        // again. A failed attach reports SET_SURFACE_ERROR and leaves the flags unchanged.
        if (surfaceTexture != null && surfaceTexture != this.surfaceTexture) {
            try {
                CameraLog.debug(TAG, "Set camera preview surface.");
                camera.setPreviewTexture(surfaceTexture);
                this.surfaceTexture = surfaceTexture;
                surfaceSet = true;

                maybeApplyPendingStart();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                CameraLog.error(TAG, "Failed to set preview surface texture.");
                notifyErrorListeners(MTCamera.CameraError.SET_SURFACE_ERROR);
            }
        } else if (surfaceTexture == null) {
            this.surfaceTexture = null;
            surfaceSet = false;
            configured = false;
        }
    }

    @MainThread
    @Override
    public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set surface.");
            return;
        }

        // Follows the same rules as setPreviewTexture but tracks the holder separately. surfaceSet
        // is shared by both paths, so clearing the holder clears the flag even if a texture is
        // attached.
        if (surfaceHolder != null && surfaceHolder != this.surfaceHolder) {
            try {
                CameraLog.debug(TAG, "Set camera preview surface.");
                camera.setPreviewDisplay(surfaceHolder);
                this.surfaceHolder = surfaceHolder;
                surfaceSet = true;

                maybeApplyPendingStart();
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                CameraLog.error(TAG, "Failed to set preview surface holder.");
                notifyErrorListeners(MTCamera.CameraError.SET_SURFACE_ERROR);
            }
        } else if (surfaceHolder == null) {
            this.surfaceHolder = null;
            surfaceSet = false;
            configured = false;
        }
    }

    @MainThread
    @Override
    public void setPictureSize(MTCamera.PictureSize pictureSize) {
        // Returns early when the size equals the current one, and always requests JPEG output. It
        // never sets previewSizeSet; it only checks whether the prepared notification is now due.
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set picture size.");
            return;
        }

        assert (currentInfo != null) : "Opened camera info must not be null on set picture size";

        final Camera.Parameters params = getCameraParameters();
        if (params != null) {
            MTCamera.Size2 oldSize = currentInfo.getCurrentPictureSize();
            if (oldSize != null && oldSize.equals(pictureSize)) {
                return;
            }

            currentInfo.setPictureSize(pictureSize);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            params.setPictureFormat(ImageFormat.JPEG);

            if (setParameters(params)) {
                CameraLog.debug(TAG, "Set picture size: " + pictureSize);
                maybeApplyPendingStart();
            } else {
                CameraLog.error(TAG, "Failed to set picture size.");
                notifyErrorListeners(MTCamera.CameraError.SET_PICTURE_SIZE_ERROR);
            }
        } else {
            CameraLog.error(TAG, "Failed to set picture size for camera parameters is null.");
        }
    }

    @MainThread
    @Override
    public void setPreviewSize(MTCamera.PreviewSize previewSize) {
        // A null size is rejected even before the open check. Only a successful device write sets
        // previewSizeSet; a size equal to the current one returns early without touching the flag.
        if (previewSize == null) {
            CameraLog.error(TAG, "Preview size must not be null on set preview size.");
            return;
        }

        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set preview size.");
            return;
        }

        assert (currentInfo != null) : "Opened camera info must not be null on set preview size.";

        final Camera.Parameters params = getCameraParameters();
        if (params != null) {
            MTCamera.Size2 oldSize = currentInfo.getCurrentPreviewSize();
            if (oldSize != null && oldSize.equals(previewSize)) {
                return;
            }

            currentInfo.setPreviewSize(previewSize);
            params.setPreviewSize(previewSize.width, previewSize.height);

            if (setParameters(params)) {
                CameraLog.debug(TAG, "Set preview size: " + previewSize);
                previewSizeSet = true;
                maybeApplyPendingStart();
            } else {
                CameraLog.error(TAG, "Failed to set preview size\uFF1A" + previewSize);
                notifyErrorListeners(MTCamera.CameraError.SET_PREVIEW_SIZE_ERROR);
            }
        } else {
            CameraLog.error(TAG, "Failed to set preview size for camera parameters is null.");
        }
    }

    @MainThread
    @Override
    public void openCamera(final String cameraId, final long timeout) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                boolean timeoutHappened = !cameraClosedLock.block(timeout);
                if (timeoutHappened) {
                    CameraLog.error(TAG, "Open camera timeout.");
                    onOpenCameraFailed(MTCamera.CameraError.OPEN_CAMERA_TIMEOUT);
                } else {
                    cameraClosedLock.close();
                    long time = System.currentTimeMillis() - startTime;
                    if (time > 0) {
                        CameraLog.warn(TAG, "It costs " + time + "ms to close previous camera.");
                    }
                    switchCamera(cameraId);
                }
            }
        });
    }

    @Override
    public void triggerFocus(
        List<MTCamera.Region> focusRegions,
        @Nullable List<MTCamera.Region> meteringRegions) {
        // Focus needs a running preview, a camera that supports focus or metering, and a known
        // current focus mode. Each missing condition is logged and ends the call.
        if (!previewStarted) {
            CameraLog.error(TAG, "You must start preview before trigger focus.");
            return;
        }

        if (currentInfo == null) {
            CameraLog.error(TAG, "Opened camera info must not be null on auto focus.");
            return;
        }

        if (!currentInfo.isFocusSupported() && !currentInfo.isMeteringSupported()) {
            CameraLog.warn(TAG, "Camera device don't support focus or metering.");
            return;
        }

        final MTCamera.FocusMode focusMode = currentInfo.getCurrentFocusMode();
        if (focusMode == null) {
            CameraLog.warn(TAG, "Failed to auto focus for current focus mode is null.");
            return;
        }

        try {
            // A previous run is cancelled before new areas are written, so its callback cannot
            // report on the new regions.
            cancelPendingAutoFocus();

            final Camera.Parameters parameters = getCameraParameters();
            if (parameters != null) {
                if (currentInfo.isFocusSupported()) {
                    // A null or empty list writes null, which leaves area choice to the device.
                    // Otherwise each region's rect becomes an area, and its id is passed as the
                    // area weight.
                    if (focusRegions == null || focusRegions.isEmpty()) {
                        parameters.setFocusAreas(null);
                    } else {
                        List<Camera.Area> areas = new ArrayList<>();
                        for (MTCamera.Region region : focusRegions) {
                            areas.add(new Camera.Area(region.rect, region.id));
                        }
                        parameters.setFocusAreas(areas);
                    }
                }
                if (currentInfo.isMeteringSupported()) {
                    if (meteringRegions == null || meteringRegions.isEmpty()) {
                        parameters.setMeteringAreas(null);
                    } else {
                        List<Camera.Area> areas = new ArrayList<>();
                        for (MTCamera.Region region : meteringRegions) {
                            areas.add(new Camera.Area(region.rect, region.id));
                        }
                        parameters.setMeteringAreas(areas);
                    }
                }

                List<MTCamera.FocusMode> supportFocusModes = currentInfo.getSupportedFocusModes();
                // autoFocus runs in AUTO mode, so any other current mode is switched to AUTO for
                // this run when the device supports it. The finally block in the callback switches
                // it back.
                if (focusMode != MTCamera.FocusMode.AUTO && SupportUtils.isSupported(MTCamera.FocusMode.AUTO, supportFocusModes)) {
                    CameraLog.debug(TAG, "Switch to AUTO mode to trigger focus.");
                    parameters.setFocusMode(FocusModes.nameOf(MTCamera.FocusMode.AUTO));
                }

                if (setParameters(parameters)) {
                    beginAutoFocus();
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            try {
                                // A failure counts only when focus is supported, so a camera that
                                // supports only metering always reports success.
                                if (!success && currentInfo.isFocusSupported()) {
                                    onAutoFocusFailed();
                                } else {
                                    onAutoFocusSuccess();
                                }

                                autoFocusing = false;
                                // Cancelling after the result releases the focus lock that an AUTO
                                // run leaves, and clears autoFocusing before it.
                                LegacyCameraController.this.camera.cancelAutoFocus();
                            } catch (Exception e) {
                                autoFocusing = false;
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            } finally {
                                // Runs whatever the outcome and writes back the mode read at
                                // trigger time. It reuses the same parameters object, which still
                                // holds the areas written above.
                                if (focusMode != MTCamera.FocusMode.AUTO) {
                                    parameters.setFocusMode(FocusModes.nameOf(focusMode));
                                    if (setParameters(parameters)) {
                                        CameraLog.debug(TAG, "Resume to " + focusMode + " mode and clear areas.");
                                    } else {
                                        CameraLog.error(TAG, "Failed to resume to " + focusMode + " mode.");
                                    }
                                }
                            }
                        }
                    });
                } else {
                    CameraLog.error(TAG, "Failed to trigger auto focus for unable to apply camera parameters.");
                }
            } else {
                CameraLog.error(TAG, "Failed to trigger auto focus for camera parameters is null.");
            }
        } catch (Exception e) {
            // Reports TRIGGER_AUTO_FOCUS_ERROR. If the run had already started, it also reports
            // focus failure and cancels it; errors during that cleanup are only printed.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            try {
                CameraLog.error(TAG, "Failed to trigger auto focus: " + e.getMessage());
                notifyErrorListeners(MTCamera.CameraError.TRIGGER_AUTO_FOCUS_ERROR);

                if (autoFocusing) {
                    onAutoFocusFailed();
                    autoFocusing = false;
                    camera.cancelAutoFocus();
                }
            } catch (Exception e1) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
            }
        }
    }

    @Override
    public void setOisEnabled(boolean enabled) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before setMeiosOisEnabled.");
            return;
        }

        assert currentInfo != null : "Opened camera info must not be null on setMeiosOisEnabled";

        // Applies only on the same vendor check as setFpsRange, and only when the current camera
        // is not back-facing. It writes a vendor key as 1 or 0.
        if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER) && currentInfo.getFacing() != MTCamera.Facing.BACK) {
            Camera.Parameters params = getCameraParameters();
            if (params != null) {
                params.set("meitu-ois-onoff", enabled ? 1 : 0);
                if (setParameters(params)) {
                    CameraLog.debug(TAG, "setMeiosOisEnabled() called with: enabled = [" + enabled + "]");
                } else {
                    CameraLog.error(TAG, "Failed to call setMeiosOisEnabled() called with: enabled = [" + enabled + "]");
                }
            } else {
                CameraLog.error(TAG, "Failed to call setMeiosOisEnabled() due to camera parameters is null.");
            }
        }
    }

    @Override
    public boolean applyZoom(int zoom) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set zoom.");
            return false;
        }

        assert (currentInfo != null) : "Opened camera info must not be null on set zoom";

        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            params.setZoom(zoom);

            if (setParameters(params)) {
                currentInfo.setZoom(zoom);
                CameraLog.debug(TAG, "Set zoom: " + zoom);
                return true;
            } else {
                CameraLog.error(TAG, "Failed to set zoom: " + zoom);
            }
        } else {
            CameraLog.error(TAG, "Failed to set zoom for camera parameters is null.");
        }

        return false;
    }

    @Override
    public void setPreviewFps(int fps) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before setPreviewFps.");
            return;
        }

        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            List<int[]> fpsList = params.getSupportedPreviewFpsRange();
            if (fpsList != null && !fpsList.isEmpty()) {
                for (int[] range : fpsList) {
                    if (range[0] == range[1] && range[0] == fps * 1000) {
                        params.setPreviewFpsRange(range[0], range[1]);
                        if (setParameters(params)) {
                            CameraLog.debug(TAG, "setPreviewFps: " + fps);
                        } else {
                            CameraLog.error(TAG, "setPreviewFps error! ");
                        }

                        break;
                    }
                }
            } else {
                CameraLog.error(TAG, "Failed to set preview fps for fpsList is null or empty.");
            }
        } else {
            CameraLog.error(TAG, "Failed to set preview fps for camera parameters is null.");
        }
    }

    private void setFlashModeInternal(
        MTCamera.FlashMode flashMode,
        final boolean notify) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set flash mode.");
            return;
        }

        assert (currentInfo != null) : "Opened camera info must not be null on set flash mode.";

        if (!SupportUtils.isSupported(flashMode, currentInfo.getSupportedFlashModes())) {
            CameraLog.warn(TAG, "Flash mode [" + flashMode + "] is not supported.");
            return;
        }

        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            MTCamera.FlashMode currentMode = currentInfo.getCurrentFlashMode();
            if (currentMode == null || !currentMode.equals(flashMode)) {
                currentInfo.setFlashMode(flashMode);
                params.setFlashMode(FlashModes.nameOf(flashMode));
                if (setParameters(params)) {
                    CameraLog.debug(TAG, "Set flash mode: " + flashMode);
                    if (notify) {
                        notifyFlashModeChanged(flashMode);
                    }
                } else {
                    CameraLog.error(TAG, "Failed to set flash mode.");
                    notifyErrorListeners(MTCamera.CameraError.SET_FLASH_MODE_ERROR);
                }
            }
        } else {
            CameraLog.error(TAG, "Failed to set flash mode for camera parameters is null.");
        }
    }

    @Override
    public void setFlashMode(MTCamera.FlashMode flashMode) {
        setFlashModeInternal(flashMode, true);
    }

    @Override
    public void setFocusMode(MTCamera.FocusMode focusMode) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set focus mode.");
            return;
        }

        assert (currentInfo != null) : "Opened camera info must not be null on set focus mode.";

        if (!SupportUtils.isSupported(focusMode, currentInfo.getSupportedFocusModes())) {
            CameraLog.warn(TAG, "Focus mode [" + focusMode + "] is not supported.");
            return;
        }

        if (autoFocusing) {
            camera.cancelAutoFocus();
            cancelAutoFocusState();
        }

        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            MTCamera.FocusMode currentMode = currentInfo.getCurrentFocusMode();
            if (currentMode == null || !currentMode.equals(focusMode)) {
                currentInfo.setFocusMode(focusMode);
                params.setFocusMode(FocusModes.nameOf(focusMode));

                if (setParameters(params)) {
                    CameraLog.debug(TAG, "Set focus mode: " + focusMode);
                    notifyFocusModeChanged(focusMode);
                } else {
                    notifyErrorListeners(MTCamera.CameraError.SET_FOCUS_MODE_ERROR);
                }
            }
        } else {
            CameraLog.error(TAG, "Failed to set focus mode for camera parameters is null.");
        }
    }

    @MainThread
    @Override
    public void switchCamera(final String cameraId) {
        // Runs on the camera thread and refuses while a camera is open. A non-numeric id makes
        // parseInt throw, which is reported as OPEN_CAMERA_ERROR. configured is reset so the new
        // camera sends the prepared notification again.
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (camera != null) {
                        CameraLog.error(TAG, "You must close current camera before open a new camera.");
                        return;
                    }

                    if (TextUtils.isEmpty(cameraId)) {
                        CameraLog.error(TAG, "Camera id must not be null or empty on open camera.");
                        return;
                    }

                    configured = false;
                    camera = Camera.open(Integer.parseInt(cameraId));
                    currentInfo = findCameraInfo(cameraId);
                    // Reading the parameters right after open checks that the device answers and
                    // seeds the info. If the read fails, the open counts as failed and the device
                    // is released.
                    Camera.Parameters params = getCameraParameters();
                    if (camera != null && params != null) {
                        currentInfo.setParameters(params);
                        onCameraOpened(cameraId, camera);
                    } else {
                        CameraLog.error(TAG, "Failed to open camera for camera parameters is null.");
                        onOpenCameraFailed(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                    }
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    CameraLog.error(TAG, "Failed to open camera for " + e.getMessage());
                    onOpenCameraFailed(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    @Override
    public void setBeautyLevel(final int beautyLevel) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before setMeiosBeautyLevel.");
            return;
        }

        if ("Meitu".equalsIgnoreCase(Build.MANUFACTURER)) {
            Camera.Parameters params = getCameraParameters();
            if (params != null) {
                params.set("face-beauty", beautyLevel);
                if (setParameters(params)) {
                    CameraLog.debug(TAG, "setMeiosBeautyLevel() called with: beautyLevel = [" + beautyLevel + "]");
                } else {
                    CameraLog.error(TAG, "Failed to call setMeiosBeautyLevel() called with: beautyLevel = [" + beautyLevel + "]");
                }
            } else {
                CameraLog.error(TAG, "Failed to call setMeiosBeautyLevel() due to camera parameters is null.");
            }
        }
    }

    @Override
    public void setExposureCompensation(int exposure) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set Exposure value.");
            return;
        }

        assert (currentInfo != null) : "Opened camera info must not be null on Exposure value";

        // Returns silently, without a log, when exposure is unsupported or the value falls outside
        // the bounds read from the current info.
        if (!currentInfo.isExposureSupported()
            || (exposure > currentInfo.getMaxFocusAreas())
            || (exposure < currentInfo.getMinExposure()))
            return;

        Camera.Parameters params = getCameraParameters();
        if (params != null) {
            params.setExposureCompensation(exposure);
            if (setParameters(params)) {
                CameraLog.debug(TAG, "Set Exposure: " + exposure);
            } else {
                CameraLog.error(TAG, "Set Exposure error! ");
            }
        } else {
            CameraLog.error(TAG, "Failed to set exposure for camera parameters is null.");
        }
    }

    @Override
    public void setDisplayOrientation(final int orientation) {
        if (camera == null) {
            CameraLog.error(TAG, "You must open camera before set display orientation.");
            return;
        }

        final LegacyCameraInfo info = currentInfo;
        assert (info != null)
            : "Opened camera info must not be null on set display orientation.";
        try {
            camera.setDisplayOrientation(orientation);
            currentInfo.setExposureCompensation(orientation);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            CameraLog.error(TAG, e.getMessage());
        }
    }

    @Override
    public boolean isCameraOpened() {
        return camera != null;
    }

    /**
     * Each frame is dispatched and its array is then handed back to the camera queue. A listener
     * that keeps the array past the call will see it overwritten by later frames.
     */
    private class PreviewCallbackImpl implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            onPreviewFrameReceived(data);
            camera.addCallbackBuffer(data);
        }
    }

    /**
     * Receives the JPEG callback passed in takePicture. It delivers the bytes before the
     * after-capture step, so listeners get the picture before the ringer is restored.
     */
    private class PictureCallbackImpl implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            onJpegPictureTaken(data);
            onAfterTakePicture();
        }
    }

    /**
     * Registered only when sound is requested, and it tells listeners the moment the shutter
     * fires.
     */
    private class ShutterCallbackImpl implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            notifyAction();
        }
    }
}
