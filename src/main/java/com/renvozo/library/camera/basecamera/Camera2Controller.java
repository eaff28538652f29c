/*
 * Drives an Android camera through the camera2 API, turning main-thread calls into work posted to
 * a camera thread and reporting progress through the base class's notify methods. Opening waits on
 * a shared close lock, then device callbacks record the device and its info; having a preview size
 * and a surface set together raises a one-time prepared notice. startPreview builds image readers
 * and a capture session over every output surface, and the session's configured callback starts a
 * repeating preview request from a cached builder that the zoom, flash, focus and exposure calls
 * also edit. Preview frames and JPEG stills arrive through image reader listeners, and closing the
 * session or the device clears the shared fields and releases the output surfaces.
 */
package com.renvozo.library.camera.basecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import com.renvozo.library.camera.basecamera.FlashModes.CaptureKeyValue;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.ConditionVariable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.CameraUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the camera controller with the camera2 API.
 */
@TargetApi(21)
public class Camera2Controller extends AbsCameraController<Camera2CameraInfo> {
    private static final String TAG = Camera2Controller.class.getSimpleName();
    /**
     * Shared by every instance and created open, so the first open does not wait. openCamera
     * closes it before opening; onCameraClosed and onCameraError open it again, so an open blocks
     * while a device opened earlier has not yet reported closed or failed.
     */
    private static final ConditionVariable cameraCloseLock = new ConditionVariable(true);

    /**
     * Passed unchanged to each Camera2CameraInfo built during enumeration.
     */
    private Class infoClass;
    private Context context;
    private CameraManager cameraManager;
    /**
     * Set in onCameraOpened and cleared on close or disconnect; most public methods treat null as
     * not opened and only log.
     */
    private CameraDevice cameraDevice;
    /**
     * Set when a session finishes configuring and cleared when it closes; takePicture, stopPreview
     * and triggerFocus require it.
     */
    private CameraCaptureSession captureSession;
    /**
     * Cached across calls so that keys written by zoom, flash, focus and exposure stay on every
     * later repeating request. It is cleared when the session or device closes, which drops those
     * keys.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Cached like the preview builder, so keys set by one takePicture call remain on the next
     * unless overwritten.
     */
    private CaptureRequest.Builder pictureRequestBuilder;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    private MediaActionSound shutterSound;
    /**
     * Both readers hold at most one image; they are created on each startPreview from the current
     * sizes and closed in releaseSessionOutputs.
     */
    private ImageReader jpegReader;
    private ImageReader previewReader;
    /**
     * Wraps surfaceTexture as a session output; created in startPreview and released together with
     * the readers, since this class created it.
     */
    private Surface textureSurface;
    /**
     * Captured in takePicture and read later on the camera thread when the capture actually
     * starts.
     */
    private boolean playShutterSound;
    /**
     * hasPreviewSize and hasSurface together gate maybeStartPreview, while previewStarted keeps it
     * from firing twice.
     */
    private boolean hasPreviewSize;
    private boolean hasSurface;
    private boolean previewStarted;

    /**
     * Loads the shutter click once up front so playback at capture start has no loading delay,
     * then fills the camera info list before any open can happen.
     */
    public Camera2Controller(Context context, Class infoClass) {
        this.context = context;
        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        this.infoClass = infoClass;
        shutterSound = new MediaActionSound();
        shutterSound.load(MediaActionSound.SHUTTER_CLICK);
        enumerateCameras();
    }

    /**
     * Adds an info for each id the manager reports; front-facing ones also go to setBackupInfo and
     * back-facing ones to setNextInfo, while other facings are only added. An access failure stops
     * the loop, keeping the infos added before it.
     */
    private void enumerateCameras() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Camera2CameraInfo info = new Camera2CameraInfo(id, characteristics,
                        infoClass);
                addCameraInfo(info);
                if (info.getFacing() == MTCamera.Facing.FRONT) {
                    setBackupInfo(info);
                } else if (info.getFacing() == MTCamera.Facing.BACK) {
                    setNextInfo(info);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread, because the listener is registered with getHandler().
     */
    private class PreviewImageListener implements ImageReader.OnImageAvailableListener {

        @WorkerThread
        @Override
        public void onImageAvailable(ImageReader reader) {
            onPreviewFrame(reader);
        }
    }

    /**
     * Fires when the JPEG reader has a still ready, independently of the capture callback below.
     */
    private class PictureImageListener implements ImageReader.OnImageAvailableListener {

        @WorkerThread
        @Override
        public void onImageAvailable(ImageReader reader) {
            onPictureTaken(reader);
        }
    }

    /**
     * Maps capture callbacks to the before, failed and after notices; a failed capture still ends
     * with the after notice, so listeners see a closing event for either outcome.
     */
    private class PictureCaptureCallback extends CameraCaptureSession.CaptureCallback {

        @WorkerThread
        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);
            onTakePictureStarted();
        }

        @WorkerThread
        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            onTakePictureFailed();
            onTakePictureCompleted();
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            onTakePictureCompleted();
        }
    }

    private class PreviewSessionCallback extends CameraCaptureSession.StateCallback {

        @WorkerThread
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // Stored first because applyRepeatingRequest does nothing while captureSession is
            // null.
            captureSession = session;
            try {
                // Reuses the cached builder, so zoom, flash or focus keys set after the camera
                // opened but before the session existed take effect in this first repeating
                // request.
                CaptureRequest.Builder builder = createPreviewRequest();
                applyRepeatingRequest(builder);
                Camera2Controller.this.onPreviewStarted();
            } catch (CameraAccessException e) {
                e.printStackTrace();
                CameraLog.error(TAG, "Failed to start preview: " + e.getMessage());
                notifyErrorListeners(MTCamera.CameraError.START_PREVIEW_ERROR);
            }
        }

        @WorkerThread
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            // No session is stored here, so captureSession stays null and the readers and texture
            // surface made for this attempt stay open until the device closes.
            CameraLog.error(TAG, "Failed to start preview.");
            notifyErrorListeners(MTCamera.CameraError.START_PREVIEW_ERROR);
        }

        @WorkerThread
        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            // Reached after stopPreview closes the session; the controller then drops its session
            // state.
            super.onClosed(session);
            Camera2Controller.this.onPreviewStopped();
        }
    }

    private class CameraStateCallback extends CameraDevice.StateCallback {

        @WorkerThread
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Camera2Controller.this.onCameraOpened(camera);
        }

        @WorkerThread
        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Drops the device reference and closes the device. Callers see isCameraOpened()
            // return false from here on.
            Camera2Controller.this.onCameraDisconnected(camera);
        }

        @WorkerThread
        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // Closing the device first is followed by onClosed, which resets the controller state
            // and reopens the close lock; the switch below only chooses which error to report.
            camera.close();
            switch (error) {
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                    Camera2Controller.this
                            .onCameraError(MTCamera.CameraError.CAMERA_IN_USE);
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    Camera2Controller.this
                            .onCameraError(MTCamera.CameraError.CAMERA_DISABLED);
                    break;
                // Codes other than in-use and disabled, such as device or service errors, are all
                // reported as OPEN_CAMERA_ERROR, even when they arrive after a successful open.
                default:
                    Camera2Controller.this
                            .onCameraError(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                    break;
            }
        }

        @WorkerThread
        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            super.onClosed(camera);
            Camera2Controller.this.onCameraClosed(camera);
        }
    }

    /**
     * Must run before startPreview builds its surface list, since the readers' surfaces are
     * session outputs. Both sizes are read from currentInfo, so a size change only reaches readers
     * made by the next startPreview. Example: a 1280x720 preview yields a 1280x720 YUV reader, and
     * a 4000x3000 picture size yields a 4000x3000 JPEG reader.
     */
    @WorkerThread
    private void prepareImageReaders() {
        CameraLog.debug(TAG, "Before camera start preview.");

        MTCamera.Size2 size = currentInfo.getCurrentPreviewSize();
        previewReader = ImageReader.newInstance(size.width, size.height, ImageFormat.YUV_420_888, 1);
        previewReader.setOnImageAvailableListener(new Camera2Controller.PreviewImageListener(), getHandler());

        MTCamera.Size2 pictureSize = currentInfo.getCurrentPictureSize();
        jpegReader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat.JPEG, 1);
        jpegReader.setOnImageAvailableListener(new Camera2Controller.PictureImageListener(), getHandler());

        notifyBeforePreviewStart();
    }

    @WorkerThread
    private void onPreviewStarted() {
        CameraLog.debug(TAG, "After camera start preview.");
        notifyAfterPreviewStart();
    }

    /**
     * Called from onCaptureStarted, so the shutter sound lines up with the start of the capture
     * rather than with the takePicture call.
     */
    @WorkerThread
    private void onTakePictureStarted() {
        CameraLog.debug(TAG, "Before take picture.");
        if (playShutterSound) {
            CameraLog.debug(TAG, "Play shutter sound.");
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        notifyBeforeCapture();
    }

    @WorkerThread
    private void onTakePictureFailed() {
        CameraLog.debug(TAG, "On take picture failed.");
        notifyCaptureFailed();
    }

    @WorkerThread
    private void onTakePictureCompleted() {
        CameraLog.debug(TAG, "After take picture.");
        notifyAfterCapture();
    }

    @WorkerThread
    private void onPreviewStopping() {
        CameraLog.debug(TAG, "Before camera stop preview.");
        notifyCaptureFailed();
    }

    /**
     * Clears both builders, so every key applied through them is lost and has to be set again
     * after the next startPreview.
     */
    @WorkerThread
    private void onPreviewStopped() {
        CameraLog.debug(TAG, "After camera stop preview.");
        captureSession = null;
        previewRequestBuilder = null;
        pictureRequestBuilder = null;
        releaseSessionOutputs();
        notifyAfterCapture();
    }

    /**
     * Closes and nulls each output that is present, so the calls from both onPreviewStopped and
     * onCameraClosed become no-ops once everything is cleared.
     */
    private void releaseSessionOutputs() {
        if (jpegReader != null) {
            jpegReader.close();
            jpegReader = null;
        }
        if (previewReader != null) {
            previewReader.close();
            previewReader = null;
        }
        if (textureSurface != null) {
            textureSurface.release();
            textureSurface = null;
        }
    }

    @Nullable
    private CaptureRequest.Builder createPreviewRequest() throws CameraAccessException {
        CaptureRequest.Builder builder = previewRequestBuilder != null ? previewRequestBuilder
                : (previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
        if (surfaceHolder != null) {
            builder.addTarget(surfaceHolder.getSurface());
        }
        if (surfaceTexture != null) {
            if (textureSurface != null) {
                builder.addTarget(textureSurface);
            }
        }
        if (previewReader != null) {
            builder.addTarget(previewReader.getSurface());
        }
        return builder;
    }

    @Nullable
    private CaptureRequest.Builder createPictureRequest() throws CameraAccessException {
        CaptureRequest.Builder builder = pictureRequestBuilder != null ? pictureRequestBuilder
                : (pictureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE));
        builder.addTarget(jpegReader.getSurface());
        return builder;
    }

    /**
     * The previewStarted flag makes the prepared notice go out once per surface and size pairing.
     * Clearing a surface or opening a camera resets it.
     */
    private void maybeStartPreview() {
        if (hasPreviewSize && hasSurface && !previewStarted) {
            requestPreview();
            previewStarted = true;
        }
    }

    /**
     * Only raises the prepared notice; the capture session itself is built later by startPreview.
     */
    private void requestPreview() {
        notifyCameraPrepared();
    }

    /**
     * Returns a crop centered on the sensor active array whose width and height are the array's
     * divided by zoomRatio, truncated to ints. Example: a 4000x3000 array at ratio 2 gives center
     * (2000, 1500), half sizes 1000 and 750, and Rect(1000, 750, 3000, 2250). Ratio 1 gives the
     * whole array, and ratio 0 or below returns it unchanged.
     */
    private Rect calculateZoomCropRegion(CameraCharacteristics characteristics, float zoomRatio) {
        Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int centerX = rect.width() / 2;
        int centerY = rect.height() / 2;
        if (zoomRatio <= 0) {
            return rect;
        }

        int halfWidth = (int) (0.5f * rect.width() / zoomRatio);
        int halfHeight = (int) (0.5f * rect.height() / zoomRatio);
        return new Rect(centerX - halfWidth, centerY - halfHeight,
                centerX + halfWidth, centerY + halfHeight);
    }

    /**
     * Looks up the info by the opened device's own id and publishes it; every setter checks
     * cameraDevice, so none of them proceeds before this point.
     */
    @WorkerThread
    private void onCameraOpened(CameraDevice camera) {
        CameraLog.debug(TAG, "Camera has been opened success.");
        cameraDevice = camera;
        currentInfo = findCameraInfo(cameraDevice.getId());
        notifyCameraOpened(currentInfo);
    }

    /**
     * Replaces the session's repeating request with a fresh build of the builder. With no session
     * it silently does nothing, which leaves changes on the cached builder only.
     */
    private void applyRepeatingRequest(CaptureRequest.Builder builder) throws CameraAccessException {
        if (captureSession != null) {
            captureSession.setRepeatingRequest(builder.build(), null, getHandler());
        }
    }

    /**
     * Try-with-resources closes the Image, which the one-image reader needs before it can hand out
     * another frame. Only plane 0, the luma plane of YUV_420_888, is copied, so dispatched frames
     * carry no chroma; for 640x480 that is about 307200 bytes, or more if rows are padded to a
     * larger stride.
     */
    @WorkerThread
    private void onPreviewFrame(ImageReader reader) {
        try (Image image = reader.acquireNextImage()) {
            ByteBuffer planeY = image.getPlanes()[0].getBuffer();
            byte[] frame = new byte[planeY.remaining()];
            planeY.get(frame);
            dispatchFrameData(frame);
        }
    }

    /**
     * Closing the device also leads to onClosed, where the rest of the state is reset and the
     * close lock reopened.
     */
    @WorkerThread
    private void onCameraDisconnected(CameraDevice camera) {
        CameraLog.debug(TAG, "Camera has disconnected.");
        cameraDevice = null;
        camera.close();
    }

    @WorkerThread
    private void onPictureTaken(@NonNull ImageReader reader) {
        CameraLog.debug(TAG, "On JPEG picture taken.");
        try (Image image = reader.acquireNextImage()) {
            assert currentInfo != null : "Opened camera info must not be null on jpeg picture taken.";
            assert currentInfo.getAspectRatio() != null : "Preview ratio must not be null on jpeg picture taken.";
            ByteBuffer planeY = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[planeY.remaining()];
            planeY.get(jpeg);

            MTCamera.PictureInfo pictureInfo = new MTCamera.PictureInfo();
            pictureInfo.jpegData = jpeg;
            notifyPictureTaken(pictureInfo);
        }
    }

    @WorkerThread
    private void onCameraClosed(CameraDevice camera) {
        CameraLog.debug(TAG, "On camera closed.");

        if (currentInfo != null) {
            currentInfo.closeCamera();
        }
        currentInfo = null;
        cameraDevice = null;
        captureSession = null;
        previewRequestBuilder = null;
        pictureRequestBuilder = null;
        hasSurface = false;
        hasPreviewSize = false;
        previewStarted = false;
        releaseSessionOutputs();
        surfaceHolder = null;
        surfaceTexture = null;

        notifyCameraClosed();
        cameraCloseLock.open();
    }

    @WorkerThread
    private void onCameraError(@NonNull MTCamera.CameraError error) {
        cameraCloseLock.open();
        notifyCameraError(error);
        notifyErrorListeners(error);
    }

    @Override
    @MainThread
    public void closeCamera() {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before close it.");
        } else {
            runOnCameraThread(new Runnable() {
                @Override
                public void run() {
                    if (cameraDevice != null) {
                        cameraDevice.close();
                    }
                }
            });
        }
    }

    @Override
    @MainThread
    public void startPreview() {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before start preview.");
        } else if (!hasSurface) {
            CameraLog.error(TAG, "You must set surface before start preview.");
        } else if (!hasPreviewSize) {
            CameraLog.error(TAG, "You must set preview size before start preview.");
        } else {
            runOnCameraThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        prepareImageReaders();
                        // Every surface a later request targets must be listed here, because
                        // camera2 rejects requests whose targets were not configured in the
                        // session. The holder, texture, JPEG and preview reader surfaces are each
                        // added when present.
                        List<Surface> surfaces = new ArrayList<>();
                        if (surfaceHolder != null) {
                            surfaces.add(surfaceHolder.getSurface());
                        }
                        if (surfaceTexture != null) {
                            textureSurface = new Surface(surfaceTexture);
                            surfaces.add(textureSurface);
                        }
                        if (jpegReader != null) {
                            surfaces.add(jpegReader.getSurface());
                        }
                        if (previewReader != null) {
                            surfaces.add(previewReader.getSurface());
                        }

                        // Returns before configuration finishes; the preview actually starts in
                        // PreviewSessionCallback.onConfigured.
                        cameraDevice.createCaptureSession(surfaces, new PreviewSessionCallback(), getHandler());

                        CameraLog.debug(TAG, "Start preview.");
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        CameraLog.error(TAG, "Failed to start preview: " + e.getMessage());
                        notifyErrorListeners(MTCamera.CameraError.START_PREVIEW_ERROR);
                    }
                }
            });
        }
    }

    @Override
    @MainThread
    public void stopPreview() {
        if (captureSession == null) {
            CameraLog.error(TAG, "You must start preview before stop preview.");
        } else {
            runOnCameraThread(new Runnable() {
                @Override
                public void run() {
                    if (captureSession != null) {
                        onPreviewStopping();
                        captureSession.close();
                        CameraLog.debug(TAG, "Stop preview.");
                    }
                }
            });
        }
    }

    @Override
    @MainThread
    public void release() {
        shutterSound.release();
        super.release();
    }

    @Override
    public void setFpsRange(int min, int max) {

    }

    @Override
    @MainThread
    public void takePicture(int rotation, boolean flipH, boolean playSound) {
        if (captureSession == null) {
            CameraLog.error(TAG, "You must start preview before take picture.");
        } else {
            try {
                // Stored for onTakePictureStarted, which runs later on the camera thread.
                playShutterSound = playSound;
                final CaptureRequest.Builder builder = createPictureRequest();
                if (builder != null) {
                    // JPEG_ORIENTATION takes the clockwise rotation in degrees that the JPEG
                    // should carry; the same value is also kept on the info.
                    builder.set(CaptureRequest.JPEG_ORIENTATION, rotation);
                    currentInfo.setRotation(rotation);
                    CameraLog.debug(TAG, "Set picture rotation: " + rotation);

                    // Flash keys come from the info's current mode; a null mapping leaves any
                    // earlier flash key on the cached builder untouched.
                    CaptureKeyValue params = FlashModes.paramsOf(currentInfo.getCurrentFlashMode());
                    if (params != null) {
                        builder.set(params.key, params.value);
                    }

                    captureSession.capture(builder.build(), new PictureCaptureCallback(), getHandler());
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                onTakePictureFailed();
                onTakePictureCompleted();
            }
        }
    }

    public void setFlip(boolean isFlipH, boolean isFlipV) {

    }


    @Override
    @MainThread
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set surface.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            if (surfaceTexture != null && surfaceTexture != this.surfaceTexture) {
                assert info != null : "Opened camera info must not be null on set surface.";
                CameraLog.debug(TAG, "Set SurfaceTexture.");
                this.surfaceTexture = surfaceTexture;

                MTCamera.Size2 size = info.getCurrentPreviewSize();
                if (size != null) {
                    CameraLog.debug(TAG, "Set surface size: " + size);
                    this.surfaceTexture.setDefaultBufferSize(size.width, size.height);
                }
                hasSurface = true;
                maybeStartPreview();
            } else if (surfaceTexture == null) {
                this.surfaceTexture = null;
                hasSurface = false;
                previewStarted = false;
            }
        }
    }

    @Override
    @MainThread
    public void setPreviewDisplay(SurfaceHolder preview) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set surface.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            if (preview != null && preview != this.surfaceHolder) {
                assert info != null : "Opened camera info must not be null on set surface.";
                CameraLog.debug(TAG, "Set SurfaceHolder.");
                surfaceHolder = preview;

                MTCamera.Size2 size = info.getCurrentPreviewSize();
                if (size != null) {
                    CameraLog.debug(TAG, "Set surface size: " + size);
                    surfaceHolder.setFixedSize(size.width, size.height);
                }
                hasSurface = true;
                maybeStartPreview();
            } else if (preview == null) {
                this.surfaceHolder = null;
                hasSurface = false;
                previewStarted = false;
            }
        }
    }

    @Override
    @MainThread
    public void setPictureSize(MTCamera.PictureSize pictureSize) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set picture size.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            assert info != null : "Opened camera info must not be null on set picture size";

            MTCamera.Size2 currentSize = info.getCurrentPictureSize();
            if (currentSize == null || !currentSize.equals(pictureSize)) {
                info.setPictureSize(pictureSize);
                CameraLog.debug(TAG, "Set picture size: " + pictureSize);
                maybeStartPreview();
            }
        }
    }

    @Override
    @MainThread
    public void setPreviewSize(MTCamera.PreviewSize previewSize) {
        if (previewSize == null) {
            CameraLog.error(TAG, "Preview size must not be null on set preview size.");
        } else if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set preview size.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            assert info != null : "Opened camera info must not be null on set preview size.";

            MTCamera.Size2 size = info.getCurrentPreviewSize();
            if (size == null || !size.equals(previewSize)) {
                info.setPreviewSize(previewSize);
                hasPreviewSize = true;
                maybeStartPreview();

                CameraLog.debug(TAG, "Set preview size: " + previewSize);
                if (surfaceHolder != null) {
                    CameraLog.debug(TAG, "Set surface size: " + previewSize);
                    surfaceHolder.setFixedSize(previewSize.width, previewSize.height);
                } else if (surfaceTexture != null) {
                    CameraLog.debug(TAG, "Set surface size: " + previewSize);
                    surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height);
                }
            }
        }
    }

    @Override
    @MainThread
    public void openCamera(final String cameraId, final long timeout) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Wait for the previous camera to be closed before opening a new one.
                if (!cameraCloseLock.block(timeout)) {
                    CameraLog.error(TAG, "Open camera timeout.");
                    Camera2Controller.this.onCameraError(MTCamera.CameraError.OPEN_CAMERA_TIMEOUT);
                } else {
                    cameraCloseLock.close();
                    // Any wait of one millisecond or more is logged as a warning.
                    long costTime = System.currentTimeMillis() - startTime;
                    if (costTime > 0) {
                        CameraLog.warn(TAG, "It costs " + costTime + "ms to close previous camera.");
                    }
                    // switchCamera posts another runnable, so the actual open runs after this one
                    // returns.
                    Camera2Controller.this.switchCamera(cameraId);
                }
            }
        });
    }

    @Override
    public void triggerFocus(List<MTCamera.Region> focusAreas, List<MTCamera.Region> meteringAreas) {
        if (captureSession == null) {
            CameraLog.error(TAG, "You must start preview before trigger focus.");
        } else if (!currentInfo.isFocusSupported()) {
            CameraLog.debug(TAG, "The camera is not support focus.");
        }
    }

    @Override
    public void setOisEnabled(boolean enabled) {

    }

    @Override
    public boolean applyZoom(int zoom) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set zoom.");
            return false;
        } else {
            final Camera2CameraInfo info = currentInfo;
            assert info != null : "Opened camera info must not be null on set zoom";
            try {
                CaptureRequest.Builder builder = createPreviewRequest();
                if (builder != null) {
                    Rect rect = calculateZoomCropRegion(info.getCameraCharacteristics(), zoom);
                    builder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                    applyRepeatingRequest(builder);
                    info.setZoom(zoom);
                    CameraLog.debug(TAG, "Set zoom value: " + zoom);

                    return true;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
                CameraLog.error(TAG, "Failed to set zoom: " + e.getMessage());
            }
            return false;
        }
    }

    @Override
    public void setPreviewFps(int fps) {
    }

    @Override
    @MainThread
    public void setFlashMode(MTCamera.FlashMode flashMode) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set flash mode.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            assert info != null : "Opened camera info must not be null on set flash mode.";
            if (!CameraUtils.isSupported(flashMode, info.getSupportedFlashModes())) {
                CameraLog.warn(TAG, flashMode + " is not supported.");
            } else {
                MTCamera.FlashMode currentFlashMode = info.getCurrentFlashMode();
                if (currentFlashMode == null || !currentFlashMode.equals(flashMode)) {
                    info.setFlashMode(flashMode);
                } else {
                    return;
                }

                try {
                    CaptureRequest.Builder builder = createPreviewRequest();
                    if (builder != null) {
                        CaptureKeyValue params = FlashModes.paramsOf(flashMode);
                        if (params != null) {
                            builder.set(params.key, params.value);
                            applyRepeatingRequest(builder);
                        }
                    }
                    CameraLog.debug(TAG, "Set flash mode: " + flashMode);
                    notifyFlashModeChanged(flashMode);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    CameraLog.error(TAG, "Failed to set flash mode: " + e.getMessage());
                    notifyErrorListeners(MTCamera.CameraError.SET_FLASH_MODE_ERROR);
                }
            }
        }
    }

    @Override
    @MainThread
    public void setFocusMode(MTCamera.FocusMode focusMode) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set focus mode.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            assert info != null : "Opened camera info must not be null on set focus mode.";

            if (!CameraUtils.isSupported(focusMode, info.getSupportedFocusModes())) {
                CameraLog.warn(TAG, focusMode + " is not supported.");
            } else {
                MTCamera.FocusMode currentFocusMode = info.getCurrentFocusMode();
                if (currentFocusMode == null || !currentFocusMode.equals(focusMode)) {
                    info.setFocusMode(focusMode);
                } else {
                    return;
                }

                try {
                    CaptureRequest.Builder builder = createPreviewRequest();
                    if (builder != null) {
                        // The focus setting is written to the AF mode key with the value from
                        // FocusModes.valueOf.
                        builder.set(CaptureRequest.CONTROL_AF_MODE,
                                FocusModes.valueOf(focusMode));
                        applyRepeatingRequest(builder);
                    }
                    CameraLog.debug(TAG, "Set focus mode: " + focusMode);
                    notifyFocusModeChanged(focusMode);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    CameraLog.error(TAG, "Failed to set focus mode: " + e.getMessage());
                    notifyErrorListeners(MTCamera.CameraError.SET_FOCUS_MODE_ERROR);
                }
            }
        }
    }

    @Override
    @MainThread
    public void switchCamera(final String cameraId) {
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (cameraDevice != null) {
                        CameraLog.error(TAG, "You must close current camera before open a new camera.");
                    } else if (TextUtils.isEmpty(cameraId)) {
                        CameraLog.error(TAG, "Camera id must not be null or empty on open camera.");
                    } else {
                        previewStarted = false;
                        // previewStarted is reset before the open, so the new camera's first
                        // surface and size pairing triggers a fresh prepared notice.
                        cameraManager.openCamera(cameraId, new Camera2Controller.CameraStateCallback(), getHandler());
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    CameraLog.error(TAG, "Failed to open camera: " + e.getMessage());
                    onCameraError(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                } catch (Exception e) {
                    e.printStackTrace();
                    CameraLog.error(TAG, "Failed to open camera: " + e.getMessage());
                    onCameraError(MTCamera.CameraError.OPEN_CAMERA_ERROR);
                }
            }
        });
    }

    @Override
    public void setBeautyLevel(int level) {

    }

    @Override
    public void setExposureCompensation(int value) {
        if (cameraDevice == null) {
            CameraLog.error(TAG, "You must open camera before set Exposure value.");
        } else {
            final Camera2CameraInfo info = currentInfo;
            assert info != null : "Opened camera info must not be null on Exposure value";
            // Unsupported exposure, or a value outside either bound, returns silently with no log
            // and no error notice.
            if (!info.isExposureSupported()) {
                return;
            }
            if (value > info.getMaxFocusAreas()) {
                return;
            }
            if (value < info.getMinExposure()) {
                return;
            }
            try {
                CaptureRequest.Builder builder = createPreviewRequest();
                if (builder != null) {
                    // The value counts compensation steps and goes on the cached builder, and it
                    // is applied at once only if a session exists.
                    builder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, value);
                    applyRepeatingRequest(builder);
                    CameraLog.debug(TAG, "Set Exposure: " + value);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDisplayOrientation(int orientation) {

    }

    @Override
    public boolean isCameraOpened() {
        return cameraDevice != null;
    }
}
