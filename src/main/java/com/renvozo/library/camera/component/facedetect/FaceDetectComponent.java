/*
 * Runs face detection on camera preview frames on a background thread and hands the results to a
 * view callback and to registered listeners. Camera lifecycle hooks set the started flag, and
 * pause() and resume() set the paused flag. onFrameAvailable posts a frame only when started, not
 * paused, enabled and not suspended, and the queue keeps just the newest frame. On the detect
 * thread, detect() initialises the tracker and derives an EXIF orientation from the preview
 * rotation, which updateRotation keeps current from camera facing, sensor orientation and device
 * orientation; it then remaps the face rects into preview coordinates. onContainerCreated must run
 * before the other container hooks, because it creates the orientation listener, thread, handler
 * and tracker they use.
 */
package com.renvozo.library.camera.component.facedetect;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.util.Log;
import android.view.OrientationEventListener;

import com.renvozo.core.facedetect.MTFaceTracker;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.CameraLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 人脸检测的组件
 */
public class FaceDetectComponent extends CameraComponent {
    private static final String TAG = FaceDetectComponent.class.getSimpleName();

    /**
     * Constant to indicate that limit face count is not set
     */
    public static final int NO_FACE_LIMIT = -1;

    /**
     * Static, so one successful faceDetect_init covers every instance in the process; after a
     * failed init it stays true, and each later detect() call retries the init and returns null.
     */
    private static volatile boolean needsInit = true;

    /**
     * Implemented by the view found through container.findView(componentKey); onFaceRectsChanged
     * is called from detect(), which runs on the detect thread for frames sent through postDetect.
     */
    public interface FaceDetectCallback {
        /**
         * Callback of face rects of preview frame. Each rect has coordinates relevant in display.
         *
         * @param rects face rects displayed on preview, or null when no face detected
         */
        @WorkerThread
        void onFaceRectsChanged(@Nullable List<Rect> rects);

        /**
         * Callback when detect starts
         */
        void onDetectStart();

        /**
         * Callback when detect stops
         */
        void onDetectStop();
    }

    /**
     * Listeners are notified through mainHandler on the main looper, with the same FaceData that
     * detect() returned, including null.
     */
    @MainThread
    public interface FaceDataListener {
        /**
         * Called when face data detected, or {@code null} if none.
         */
        void onFaceDataDetected(@Nullable FaceData faceData);
    }

    /**
     * Filled by onPreviewRectChanged; its size and offset are the target area of
     * mapRectsToPreview.
     */
    private Rect previewBounds; //在预览视图里的位置
    private OrientationListener orientationListener; //设备方向监听器
    /**
     * Written by updateRotation and read by detectFaces on the detect thread, hence volatile;
     * always in 0..359.
     */
    private volatile int previewRotation; //视图旋转角度
    /**
     * Snapped to 0, 90, 180 or 270 by OrientationListener; it drives both updateRotation and the
     * matrix in mapRectsToPreview.
     */
    private volatile int deviceOrientation = 0; //设备方向
    private MTFaceTracker faceTracker;
    /**
     * One result object, created lazily by detectFaces and reused for every later frame.
     */
    private FaceData faceData;
    private HandlerThread detectThread;
    private Handler detectHandler;
    private FaceDetectCallback detectCallback;
    /**
     * Rects from the latest detection that found faces, already mapped in place to preview
     * coordinates.
     */
    private List<Rect> faceRects;
    private List<FaceDataListener> listeners = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by setDetectEnabled(false) so that frames stop being posted while the camera keeps
     * running.
     */
    private final AtomicBoolean detectEnabled = new AtomicBoolean(true);
    /**
     * Only ever set to the non-null object from detectFaces, so later frames with no faces do not
     * reset it to null.
     */
    private final AtomicReference<FaceData> lastFaceData = new AtomicReference<>(null);
    /**
     * Set by onCameraInfoReady; the orientation listener skips its updates while this is still
     * null.
     */
    private volatile MTCamera.CameraInfo cameraInfo;
    /**
     * Passed to the tracker before each frame; NO_FACE_LIMIT (-1) marks that no limit is set.
     */
    private volatile int maxFaceCount = NO_FACE_LIMIT;
    /**
     * Set by camera start and cleared on camera switch; together with paused it decides
     * isDetecting and whether the start and stop callbacks fire.
     */
    private boolean started; //是否已经开始检测

    /**
     * componentKey defaults to 0, which on its own leaves isFaceDetectNeeded false until a
     * listener is added.
     */
    public static final class FaceDetectComponentBuilder {
        private int componentKey;
        private boolean autoStart = true;

        public FaceDetectComponentBuilder setComponentKey(int componentKey) {
            this.componentKey = componentKey;
            return this;
        }

        /**
         * Set whether detection may run without a manual resume. Enabled by default. If set to {@code false}, the
         * component is created paused and {@link FaceDetectComponent#resume()} must be called to run detection.
         *
         * @param autoStart {@code true} to auto start, {@code false} to not.
         * @return the builder
         */
        public FaceDetectComponentBuilder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public FaceDetectComponent build() {
            return new FaceDetectComponent(this);
        }
    }

    /**
     * Returns null only when no tracker is set; otherwise it runs the tracker on one frame with
     * the orientation derived here and returns the shared faceData object, which is also stored as
     * lastFaceData.
     */
    private FaceData detectFaces(byte[] data, int width, int heigth) {
        if (faceTracker != null) {
            // Any value other than 90, 180 or 270 falls to the default branch of the switch below.
            int rotation = previewRotation % 360;

            int exifOrientation;
            // cameraInfo must already be set by onCameraInfoReady before a frame reaches this
            // point.
            if (cameraInfo.getFacing() == MTCamera.Facing.BACK) {
                // Back camera uses the plain rotations; for example, sensor orientation 90 with
                // the device at 90 gives previewRotation 180 in updateRotation, so
                // ORIENTATION_ROTATE_180.
                switch (rotation) {
                    case 90:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case 180:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case 270:
                        exifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                    default:
                        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
            } else {
                // Front camera uses the mirrored EXIF variants; for example, rotation 0 gives
                // ORIENTATION_FLIP_HORIZONTAL and 90 gives ORIENTATION_TRANSVERSE.
                switch (rotation) {
                    case 0:
                        exifOrientation = ExifInterface.ORIENTATION_FLIP_HORIZONTAL;
                        break;
                    case 90:
                        exifOrientation = ExifInterface.ORIENTATION_TRANSVERSE;
                        break;
                    case 180:
                        exifOrientation = ExifInterface.ORIENTATION_FLIP_VERTICAL;
                        break;
                    case 270:
                        exifOrientation = ExifInterface.ORIENTATION_TRANSPOSE;
                        break;
                    default:
                        exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
            }

            if (faceData == null) {
                faceData = new FaceData();
            }
            // The limit is applied again on every frame because stopTracking resets it on the
            // tracker to NO_FACE_LIMIT.
            faceTracker.faceDetect_setMaxFaceCount(maxFaceCount);
            faceTracker.faceDetect_detect(data, width, heigth, 3, width, exifOrientation, faceData);
            MTFaceUtils.rotateFaceDataByExifOrientation(faceData, exifOrientation);

            lastFaceData.set(faceData);
            return faceData;
        }
        return null;
    }

    //================================ Lifecycle begin =================================

    @Deprecated
    public FaceDetectComponent() {
        this(0);
    }

    /**
     * Constructor
     *
     * @param componentKey key to distinguish multiple FD component
     */
    @Deprecated
    public FaceDetectComponent(int componentKey) {
        // The deprecated constructors take no autoStart setting, so they always create the
        // component unpaused.
        this.previewBounds = new Rect();
        this.componentKey = componentKey;
        updateFaceDetectNeeded();
    }

    private FaceDetectComponent(FaceDetectComponentBuilder builder) {
        previewBounds = new Rect();
        componentKey = builder.componentKey;
        // Because started is still false, pause() here only sets the paused flag; nothing is
        // stopped or notified.
        if (!builder.autoStart) {
            pause();
        }
        updateFaceDetectNeeded();
    }

    /**
     * True when componentKey is positive or at least one listener is registered; it is recomputed
     * by the constructors and by addListener and removeListener.
     */
    private boolean faceDetectNeeded;

    private void updateFaceDetectNeeded() {
        faceDetectNeeded = componentKey > 0 || !listeners.isEmpty();
    }

    @Override
    protected void onContainerResumed(@NonNull CameraContainer container) {
        super.onContainerResumed(container);
        orientationListener.enable();
    }

    @Override
    protected void onContainerReady(@NonNull CameraContainer container) {
        super.onContainerReady(container);
        orientationListener.enable();
    }

    @Override
    protected void onContainerDestroyed(@NonNull CameraContainer container) {
        super.onContainerDestroyed(container);
        orientationListener.disable();
        // Stopping the thread here means frames are no longer processed unless onContainerCreated
        // runs again.
        stopDetectThread();
    }

    /**
     * Drops queued frames, quits the looper so no further messages run, and interrupts the thread
     * so that detect() discards a result still being computed.
     */
    private void stopDetectThread() {
        detectHandler.removeMessages(0);
        detectThread.getLooper().quit();
        if (detectThread.isAlive() && !detectThread.isInterrupted()) {
            try {
                detectThread.interrupt();
            } catch (Exception e) {
                Log.e(TAG, "mDetectThread.interrupt exception.", e);
            }
        }
    }

    private Context context;

    @Override
    protected void onContainerCreated(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onContainerCreated(container, savedInstanceState);
        context = container.getContext();
        orientationListener = new OrientationListener(context);
        // The thread is started before FaceDetectHandler is built, because the handler's
        // constructor takes this thread's looper.
        detectThread = new HandlerThread("MTFaceDetect");
        detectThread.start();
        detectHandler = new FaceDetectHandler(this);
        // A tracker that is already set is kept; otherwise the shared instance is taken.
        if (faceTracker == null) {
            faceTracker = MTFaceTracker.instance();
        }
    }

    @Override
    protected void onLayoutCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout mtCameraLayout, Bundle savedInstanceState) {
        super.onLayoutCreated(container, mtCameraLayout, savedInstanceState);
        // The view registered under componentKey is cast to the callback; every use of
        // detectCallback checks it for null first.
        detectCallback = (FaceDetectCallback) container.findView(componentKey);
    }

    @Override
    protected void onCameraInfoReady(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        super.onCameraInfoReady(camera, cameraInfo);
        this.cameraInfo = cameraInfo;
        // Computes previewRotation from the last known device orientation, so frames have a
        // rotation before the orientation listener first reports.
        updateRotation(cameraInfo, deviceOrientation);
    }

    @Override
    protected void onVideoRectChanged(@NonNull Rect rect, @NonNull Rect otherRect) {
        // Only checked for null in mapRectsToPreview; the mapping geometry comes from
        // previewBounds.
        previewRect = rect;
    }

    @Override
    protected void onPreviewRectChanged(@NonNull Rect rect, @NonNull Rect otherRect) {
        super.onPreviewRectChanged(rect, otherRect);
        // Copied into the existing Rect, so the field keeps the same instance for the component's
        // whole life.
        previewBounds.set(rect);
    }

    @Override
    protected void onCameraStarted(@NonNull MTCamera camera) {
        super.onCameraStarted(camera);
        startDetection();
    }

    /**
     * Marks detection as started and notifies the callback unless paused.
     */
    private void startDetection() {
        // started is set even while paused, so that a later resume() can send onDetectStart.
        started = true;
        if (!paused && detectCallback != null) {
            detectCallback.onDetectStart();
        }
    }

    /**
     * Marks detection as stopped; stops tracking and notifies the callback unless paused.
     */
    private void stopDetection() {
        started = false;
        // When paused, pause() has already stopped tracking and sent onDetectStop, so neither is
        // repeated.
        if (!paused) {
            stopTracking();
            if (detectCallback != null) {
                detectCallback.onDetectStop();
            }
        }
    }

    @Override
    protected void onCameraSwitched(@NonNull MTCamera camera) {
        super.onCameraSwitched(camera);
        // Detection stays stopped until onCameraStarted runs again.
        stopDetection();
    }

    @Override
    protected void onCameraDestroyed(@NonNull MTCamera camera) {
        super.onCameraDestroyed(camera);
    }

    //================================ Lifecycle end =================================

    /**
     * Enable detection. Trigger face detect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setDetectEnabled(boolean detect) {
        // Before the handler exists there is no queue to clear, so only the flag is set.
        if (detectHandler != null) {
            // Clearing before enabling drops frames queued under the old state; clearing after
            // disabling drops frames that onFrameAvailable posted before it saw the flag turn
            // false.
            if (detect) {
                // clear all pending messages
                detectHandler.removeMessages(0);
            }
            detectEnabled.set(detect);
            if (!detect) {
                // clear pending messages after detection is disabled
                detectHandler.removeMessages(0);
            }
        } else {
            detectEnabled.set(detect);
        }
    }

    private boolean paused;

    /**
     * Resume face detection
     */
    public void resume() {
        // Only a real change notifies, and onDetectStart goes out only if the camera has started;
        // otherwise startDetection sends it later.
        if (paused) {
            paused = false;
            if (started && detectCallback != null) {
                detectCallback.onDetectStart();
            }
        }
    }

    /**
     * Pause face detection
     */
    public void pause() {
        if (!paused) {
            paused = true;
            // Tracking is stopped only if the camera had started.
            if (started) {
                stopTracking();
                if (detectCallback != null) {
                    detectCallback.onDetectStop();
                }
            }
        }
    }

    /**
     * Returns whether detection is enabled
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isDetectEnabled() {
        return detectEnabled.get();
    }

    /**
     * Check whether face detection is needed
     *
     * @return component requires face detection or not
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isFaceDetectNeeded() {
        return faceDetectNeeded;
    }

    /**
     * Returns whether detection is running
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isDetecting() {
        // Example: started by the camera but paused by the caller gives false.
        return started && !paused;
    }

    /**
     * Checked in onFrameAvailable like detectEnabled, but setting it does not clear frames already
     * queued.
     */
    private final AtomicBoolean suspended = new AtomicBoolean();

    /**
     * Suspend face detection
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setSuspended(boolean suspended) {
        this.suspended.set(suspended);
    }

    @Override
    protected void onFrameAvailable(byte[] data) {
        super.onFrameAvailable(data);
        // A frame that fails any of the four checks is dropped, not queued.
        if (started && !paused && detectEnabled.get() && !suspended.get()) {
            // Uses the base class's camera info; a frame is skipped when there is no info or no
            // preview size.
            final MTCamera.CameraInfo info = getCameraInfo();
            if (info != null) {
                MTCamera.Size2 previewSize = info.getCurrentPreviewSize();
                if (previewSize != null) {
                    postDetect(data, previewSize.width, previewSize.height);
                } else {
                    CameraLogger.log(TAG, "Preview size must not be null on set preview size.");
                }
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void postDetect(byte[] data, int width, int height) {
        // Frames are ignored before the handler exists or once the thread has finished.
        if (detectHandler != null && detectThread.isAlive()) {
            // Throw away pending frames
            detectHandler.removeMessages(0);
            // Removing first keeps at most one pending frame, so a slow detector always takes the
            // newest frame; width and height travel in arg1 and arg2, and the buffer in obj.
            detectHandler.obtainMessage(0, width, height, data).sendToTarget();
        }
    }

    private static class FaceDetectHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep the component reachable; once the
         * component is collected, frames are ignored.
         */
        private final WeakReference<FaceDetectComponent> owner;

        public FaceDetectHandler(FaceDetectComponent owner) {
            super(owner.detectThread.getLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // 0 is the only message type, the same one that postDetect sends and removeMessages(0)
            // clears.
            if (msg.what == 0) {
                byte[] data = (byte[]) msg.obj;
                FaceDetectComponent fdc = owner.get();
                if (fdc != null) {
                    fdc.detect(data, msg.arg1, msg.arg2);
                }
            }
        }
    }

    /**
     * Reached from FaceDetectHandler on the detect thread, but it can also be called directly; it
     * returns the same object it passes to the callback and the listeners.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public FaceData detect(byte[] data, int width, int height) {
        if (needsInit) {
            // Example: a failed init leaves needsInit true, so this frame returns null without any
            // callbacks, and the next frame tries the init again.
            needsInit = !faceTracker.faceDetect_init(context);
            if (needsInit) {
                return null;
            }
        }
        if (data == null) {
            return null;
        }
        FaceData faceData = detectFaces(data, width, height);
        // stopDetectThread interrupts this thread, and a result that finishes after that is
        // reported as null.
        if (Thread.currentThread().isInterrupted()) {
            faceData = null;
        }
        if (faceData != null) {
            // The returned rects are changed in place by mapRectsToPreview, so faceRects ends up
            // in preview coordinates.
            faceRects = faceData.getFaceRectList();

            // remap rectangle to preview coordinates
            mapRectsToPreview(faceRects, width, height);

            if (detectCallback != null) {
                detectCallback.onFaceRectsChanged(faceRects);
            }
        } else {
            // No faces, no tracker or an interrupted thread all give null here rather than an
            // empty list.
            if (detectCallback != null) {
                detectCallback.onFaceRectsChanged(null);
            }
        }

        final FaceData finalFaceData = faceData;
        // Listener delivery moves to the main thread; the loop reads listeners.size() once at the
        // start.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0, size = listeners.size(); i < size; ++i) {
                    listeners.get(i).onFaceDataDetected(finalFaceData);
                }
            }
        });
        return faceData;
    }

    /**
     * Called from pause() and stopDetection(): it drops queued frames, resets the tracker's face
     * limit and stops the tracker's tracking.
     */
    private void stopTracking() {
        detectHandler.removeMessages(0);
        faceTracker.faceDetect_setMaxFaceCount(NO_FACE_LIMIT);
        faceTracker.faceDetect_StopTracking();
    }

    /**
     * Keeps the last list that had faces; a frame with no faces does not clear it.
     */
    @Nullable
    public List<Rect> getFaceRects() {
        return faceRects;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Nullable
    public FaceData getLastFaceData() {
        return lastFaceData.get();
    }

    private int componentKey;
    /**
     * Snaps the sensor angle to the nearest quarter turn; for example, 100 gives 90 and 350 gives
     * 0, while ORIENTATION_UNKNOWN keeps the current value.
     */
    private class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int newOrientation;
            if (orientation == ORIENTATION_UNKNOWN) {
                newOrientation = deviceOrientation;
            } else if (orientation < 45) {
                newOrientation = 0;
            } else if (orientation < 135) {
                newOrientation = 90;
            } else if (orientation < 225) {
                newOrientation = 180;
            } else if (orientation < 315) {
                newOrientation = 270;
            } else {
                newOrientation = 0;
            }
            // deviceOrientation changes only once cameraInfo is set; until then a turned device
            // keeps its old value.
            if (newOrientation != deviceOrientation && cameraInfo != null) {
                updateRotation(cameraInfo, newOrientation);
                deviceOrientation = newOrientation;
            }
        }
    }

    /**
     * Swaps 90 and 270 before combining with the sensor orientation. Example for a front camera
     * with sensor orientation 270 and the device at 90: newOrientation becomes 270, (270 + 270) %
     * 360 = 180, so previewRotation = (360 - 180) % 360 = 180.
     */
    private void updateRotation(@NonNull MTCamera.CameraInfo info, int newOrientation) {
        int orientationOffset = info.getOrientation();
        if (newOrientation == 90) {
            newOrientation = 270;
        } else if (newOrientation == 270) {
            newOrientation = 90;
        }
        MTCamera.Facing type = info.getFacing();
        if (type == MTCamera.Facing.FRONT) {
            previewRotation = (360 - (orientationOffset + newOrientation) % 360) % 360;
        } else {
            // Adding 360 keeps the result non-negative; sensor orientation 90 with the device at 0
            // gives 90.
            previewRotation = (orientationOffset - newOrientation + 360) % 360;
        }
    }

    // The face data is rotated, so the frame's width maps to the vertical axis and its height to the horizontal one.
    private void mapRectsToPreview(List<Rect> rects, int dataWidth, int dataHeight) {
        // Nothing is mapped until onVideoRectChanged has supplied a rect.
        if (rects == null || rects.isEmpty() || previewRect == null) {
            return;
        }
        Matrix matrix = this.matrix;
        matrix.reset();
        // Rotating by the negative device angle and then translating puts the frame back at the
        // origin; at 90 degrees a point (x, y) becomes (y, -x), and the translate adds dataWidth
        // to y.
        matrix.setRotate(-deviceOrientation);
        switch (deviceOrientation) {
            case 0:
                break;
            case 90:
                matrix.postTranslate(0, dataWidth);
                break;
            case 180:
                matrix.postTranslate(dataHeight, dataWidth);
                break;
            case 270:
                matrix.postTranslate(dataHeight, 0);
                break;
        }
        // Example: a 1280x720 frame shown in 1080x1920 preview bounds gives scaleWidth 1080/720 =
        // 1.5 and scaleHeight 1920/1280 = 1.5, and then the bounds' left and top are added.
        float scaleWidth = (float) previewBounds.width() / dataHeight;
        float scaleHeight = (float) previewBounds.height() / dataWidth;
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postTranslate(previewBounds.left, previewBounds.top);
        for (Rect rect : rects) {
            tempRect.set(rect.left, rect.top, rect.right, rect.bottom);
            matrix.mapRect(tempRect);
            // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
            // integer; every rect in the list is overwritten.
            rect.set((int) (tempRect.left + 0.5f), (int) (tempRect.top + 0.5f),
                    (int) (tempRect.right + 0.5f), (int) (tempRect.bottom + 0.5f));
        }
    }

    private Rect previewRect;
    /**
     * Reset and reused on each mapRectsToPreview call rather than allocated per frame.
     */
    private final Matrix matrix = new Matrix();
    private final RectF tempRect = new RectF();

    /**
     * Add a listener to FaceDetectComponent
     *
     * @param listener face data listener
     */
    public void addListener(FaceDataListener listener) {
        // Null is ignored; ArrayList accepts duplicates, so a listener added twice is notified
        // twice.
        if (listener != null) {
            listeners.add(listener);
            updateFaceDetectNeeded();
        }
    }

    /**
     * Remove a listener from FaceDetectComponent
     *
     * @param listener face data listener
     */
    public void removeListener(FaceDataListener listener) {
        // Removes one occurrence; faceDetectNeeded turns false when the last listener goes and
        // componentKey is not positive.
        if (listener != null) {
            listeners.remove(listener);
            updateFaceDetectNeeded();
        }
    }

    /**
     * Set max face count
     *
     * @param maxFaceCount max face count
     */
    public void setMaxFaceCount(@IntRange(from = NO_FACE_LIMIT) int maxFaceCount) {
        // Takes effect on the next frame, when detectFaces passes it to the tracker.
        this.maxFaceCount = maxFaceCount;
    }
}
