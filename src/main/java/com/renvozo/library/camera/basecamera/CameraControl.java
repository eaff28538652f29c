/*
 * Contract between camera users and a camera backend. It covers opening, switching, closing and
 * releasing the device, starting and stopping preview, capture, and preview and capture settings.
 * It also covers registration of six listener kinds, whose callbacks report state, errors, focus
 * sessions, captures, actions and raw frames. The @MainThread annotations mark which calls and
 * callbacks belong on the UI thread, while frame data is delivered on a worker thread.
 */
package com.renvozo.library.camera.basecamera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

public interface CameraControl {

    void startPreview();

    void stopPreview();

    void release();

    @MainThread
    void setFpsRange(@IntRange(from = 10, to = 24) int min, @IntRange(from = 10, to = 24) int max);

    void closeCamera();

    void takePicture(int rotation, boolean flipH, boolean playSound);

    @MainThread
    void setPreviewTexture(SurfaceTexture surfaceTexture);

    @MainThread
    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    @MainThread
    void setPictureSize(MTCamera.PictureSize size);

    @MainThread
    void setPreviewSize(MTCamera.PreviewSize size);

    @MainThread
    void addSessionListener(SessionListener sessionListener);

    @MainThread
    void addErrorListener(ErrorListener errorListener);

    @MainThread
    void addStateListener(StateListener stateListener);

    @MainThread
    void addFrameListener(FrameListener frameListener);

    @MainThread
    void addActionListener(ActionListener actionListener);

    @MainThread
    void addPreviewListener(PreviewListener previewListener);

    /**
     * cameraId uses the same string ids the camera infos carry; for example, "0" is legacy camera
     * index 0.
     */
    void openCamera(String cameraId, long timeout);

    void triggerFocus(List<MTCamera.Region> focusRegions, List<MTCamera.Region> meteringRegions);

    @MainThread
    void setOisEnabled(boolean enabled);

    @MainThread
    boolean applyZoom(int zoom);

    @MainThread
    void setPreviewFps(int fps);

    @MainThread
    void setFlashMode(MTCamera.FlashMode flashMode);

    @MainThread
    void setFocusMode(MTCamera.FocusMode focusMode);

    @MainThread
    void removeSessionListener(SessionListener sessionListener);

    @MainThread
    void removeErrorListener(ErrorListener errorListener);

    @MainThread
    void removeStateListener(StateListener stateListener);

    @MainThread
    void removeFrameListener(FrameListener frameListener);

    @MainThread
    void removePreviewListener(PreviewListener previewListener);

    @MainThread
    void setBeautyLevel(int level);

    @MainThread
    void setExposureCompensation(int value);

    void switchCamera(String cameraId);

    void setDisplayOrientation(int orientation);

    /**
     * AbsCameraController answers with the id of the selected next camera rather than the opened
     * one, and null when none is selected.
     */
    @Nullable
    String getCurrentCameraId();

    @Nullable
    String getCurrentBackupId();

    boolean isCameraOpened();

    boolean hasBackupCamera();

    boolean hasNextCamera();

    boolean isCurrentNext();

    boolean isCurrentBackup();

    /**
     * In AbsCameraController this is the camera-thread Handler, which is null after the thread
     * stops.
     */
    Handler getHandler();

    @MainThread
    public interface SessionListener {
        void onFocusStart();

        void onFocusSuccess();

        void onFocusFailed();

        void onFocusCanceled();
    }

    @MainThread
    public interface ErrorListener {
        void onError(MTCamera.CameraError error);
    }

    @MainThread
    public interface StateListener {
        void onCameraClosed(CameraControl camera);

        void onCameraError(CameraControl camera, @NonNull MTCamera.CameraError error);

        /**
         * Receives the info passed to notifyCameraOpened; AbsCameraController invokes every
         * StateListener callback on the main thread.
         */
        void onCameraOpened(CameraControl camera, @NonNull AbsCameraInfo cameraInfo);

        void onBeforePreviewStart(CameraControl camera);

        void onAfterPreviewStart(CameraControl camera);

        void onBeforePreviewStop(CameraControl camera);

        void onAfterPreviewStop(CameraControl camera);

        void onCameraPrepared(CameraControl camera);

        void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode);

        void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode);
    }

    public interface FrameListener {
        /**
         * AbsCameraController calls this directly on the thread that delivers the frame, passing
         * one array shared by all listeners.
         */
        @WorkerThread
        void onFrameData(byte[] data);
    }

    public interface ActionListener {
        void onAction();
    }

    @MainThread
    public interface PreviewListener {
        void onPictureTaken(MTCamera.PictureInfo pictureInfo);

        void onBeforeCapture();

        void onCaptureFailed();

        void onAfterCapture();
    }

}
