/*
 * Connects the camera component to a GL-backed YuvView. Camera frames arrive through
 * onFrameAvailable and are fed to the view, which renders them. The view hands frames back through
 * callbacks for face detection and for the registered frame, face and worker listeners. Container
 * lifecycle hooks create the view, add it to the layout, and start or stop the preview. The
 * surface-texture listener attaches the texture to the camera and only then re-enables a camera
 * that onCameraInfoReady disabled. Orientation setters keep surfaceOrientation in step with the
 * camera, and captureFrame reads rendered bitmaps back, rotates, crops and scales them, and posts
 * them to the CaptureCallback on the main thread.
 */
package com.renvozo.library.camera.component.yuvview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.view.ViewGroup;

import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.BitmapOps;
import com.renvozo.flycamera.Callbacks;
import com.renvozo.flycamera.GLRenderer;
import com.renvozo.library.camera.BitmapUtils;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.facedetect.FaceDetectComponent;
import com.renvozo.library.camera.util.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements FpsCounter.FpsCallback so the counter ticked on each rendered texture can report
 * frames per second, which onFps forwards to the timestamp listener.
 */
public class MTYuvViewAgent extends CameraComponent implements FpsCounter.FpsCallback {
    /**
     * With ROTATION_AUTO the processing orientation tracks cameraOrientation; a fixed value sets
     * it to (rotation + 90) % 360, so ROTATION_90 gives 180 and ROTATION_270 gives 0.
     */
    public static final int ROTATION_AUTO = -1;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;
    private static final String TAG = MTYuvViewAgent.class.getSimpleName();

    /**
     * Gates the capture-time switch to the full preview size and back, together with a positive
     * previewRotation and known camera info.
     */
    private static final boolean IS_API_18_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    public static final int SCALE_FIT = 0;

    public static final int SCALE_NONE = 0;

    public static final int SCALE_FILL_1 = 2;

    public static final int SCALE_FILL_2 = 1;



    private MTCamera mtCamera;
    private MTCamera.CameraInfo cameraInfo;
    private volatile boolean previewRunning;
    private YuvView yuvView;
    private MTCameraLayout cameraLayout;
    private FaceDetectComponent faceDetector;
    private AudioManager audioManager;
    private FrameProcessor frameProcessor;

    /**
     * 相机画面显示的方向
     */
    private int cameraOrientation;

    /**
     * 设置给渲染视图的处理方向
     */
    private int surfaceOrientation;

    /**
     * Value from setDisplayRotation; applyPreviewSize treats it as the limit for the short side of
     * the surface texture size, and 0 or less keeps the full camera size and skips the resize
     * around captures.
     */
    private int previewRotation;


    /**
     * Face data of the most recent frame that had at least one face, paired with the frameCounter
     * value of that frame, so a pending capture can reuse the previous frame's faces.
     */
    private final AtomicReference<FaceData> lastFaceData = new AtomicReference<>();
    private volatile int lastFaceFrameIndex = Integer.MIN_VALUE;
    /**
     * Counts frames that went through detection, starting at Integer.MIN_VALUE like
     * lastFaceFrameIndex; if it wraps past MAX_VALUE, lastFaceFrameIndex + 1 wraps the same way,
     * so the comparison stays consistent.
     */
    private volatile int frameCounter = Integer.MIN_VALUE;
    /**
     * True from the full-size switch in captureFrame until a bitmap callback restores the scaled
     * size; only then may a faceless frame reuse the previous frame's faces.
     */
    private final AtomicBoolean faceCaptureRequested = new AtomicBoolean(false);

    @Nullable
    private TimestampListener timestampListener;

    private ShutterSoundPlayer shutterSoundPlayer;

    private FpsCounter fpsCounter;

    /**
     * Size set on the surface texture; it is scaled down by
     * {@link YuvView#setPreviewSize(int, int)} when a smaller size is requested.
     */
    private MTCamera.Size2 previewSize;

    /**
     * Set on the main thread once the surface texture exists; until then onCameraInfoReady keeps
     * the camera disabled.
     */
    private boolean surfaceReady;
    /**
     * Receives the render view's surface texture lifecycle and wires the YUV callbacks, the
     * camera's output target, and the surface and preview listeners.
     */
    private final BitmapOps.SurfaceTextureListener previewCallback = new BitmapOps.SurfaceTextureListener() {
        private SurfaceTexture surfaceTexture;

        // Hands each YUV frame to every registered FrameCallback and always returns false.
        private Callbacks.FrameProcessor frameForwarder = new Callbacks.FrameProcessor() {
            @Override
            public boolean processFrame(byte[] data, int width, int height, int format) {
                final List<FrameCallback> callbacks = frameCallbacks;
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onFrame(data, width, height, format);
                }

                return false;
            }
        };

        // Runs detection on each YUV frame, then passes the frame and any face data to face
        // callbacks and worker callbacks; returns true only when the face data holds at least one
        // face.
        private Callbacks.YuvCallback yuvCallback = new Callbacks.YuvCallback() {
            @Override
            public boolean onYuvFrame(byte[] data, int w, int h, int orientation) {
                FaceData faceData = null;

                // Detection runs only when the detector exists and is detecting, and either a
                // preview listener reports face detection or the detector itself says detection is
                // needed.
                if (faceDetector != null && faceDetector.isDetecting() &&
                    (isFaceDetectionEnabled() || faceDetector.isFaceDetectNeeded())) {

                    // With detection enabled, postDetect is called and faceData comes from
                    // getLastFaceData rather than from this call; otherwise detect's return value
                    // for this frame is used directly.
                    if (faceDetector.isDetectEnabled()) {
                        faceDetector.postDetect(data, w, h);
                        faceData = faceDetector.getLastFaceData();
                    } else {
                        faceData = faceDetector.detect(data, w, h);
                    }

                    // Example: counter and index both start at MIN_VALUE, so the first faceless
                    // frame makes the counter MIN_VALUE + 1, matching index + 1, but lastFaceData
                    // is empty and faceData stays null. If frame 5 has faces and frame 6 has none
                    // during a capture, frame 6 reports frame 5's data; a faceless frame 7 gets
                    // null.
                    frameCounter++;
                    if (faceData != null && faceData.getFaceCount() > 0) {
                        lastFaceData.set(faceData);
                        lastFaceFrameIndex = frameCounter;
                    } else if (faceCaptureRequested.get() && lastFaceFrameIndex + 1 == frameCounter) {
                        // Reuse the face data of the frame right before this one while capturing
                        faceData = lastFaceData.get();
                    }
                }

                // The list is copy-on-write, so the loop iterates over a stable snapshot;
                // cameraInfo is dereferenced only when at least one callback exists.
                List<FaceFrameCallback> callbacks = faceCallbacks;
                if (!callbacks.isEmpty()) {
                    MTCamera.Facing facing = cameraInfo.getFacing();
                    for (int i = 0; i < callbacks.size(); i++) {
                        callbacks.get(i).onFaceFrame(faceData, data, w, h, orientation, facing);
                    }
                }

                // Worker callbacks receive every frame, whether or not detection ran.
                List<WorkerFrameCallback> workerCallbacks = workerFrameCallbacks;
                for (int i = 0; i < workerCallbacks.size(); i++) {
                    workerCallbacks.get(i).onWorkerFrame(data, w, h, orientation);
                }

                return faceData != null && faceData.getFaceCount() > 0;
            }
        };

        @Override
        public void onSurfaceTextureCreated(final SurfaceTexture surfaceTexture) {
            // Stored for onSurfaceCreated, whose main-thread task hands this field to the camera
            // when it runs.
            this.surfaceTexture = surfaceTexture;

            yuvView.setYUVDataCallback(yuvCallback);
            final MTCamera.CameraInfo info = getCameraInfo();
            if (info != null) {
                MTCamera.Size2 previewSize = info.getCurrentPreviewSize();
                // The frame forwarder is installed only if at least one FrameCallback is already
                // registered and a current preview size is known at this moment; it is sized to
                // that preview.
                if (previewSize != null && !frameCallbacks.isEmpty()) {
                    yuvView.setYUVFrameProcessor(frameForwarder, previewSize.width, previewSize.height);
                }
            }

            for (int i = 0; i < surfaceListeners.size(); i++) {
                surfaceListeners.get(i).onSurfaceTextureChanged(surfaceTexture);
            }

            // Each new camera frame arriving on the texture requests a render of the view.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    yuvView.requestRender();
                }
            });

            // The texture is attached to mtCamera, the camera given in onCameraInfoReady, and
            // announced to preview listeners on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mtCamera != null) {
                        mtCamera.setSurfaceTexture(surfaceTexture);
                    }

                    for (PreviewListener listener : previewListeners) {
                        listener.onPreviewSurfaceReady(surfaceTexture);
                    }
                }
            });
            // Called after the post above; a handler runs posts in order, so onPreviewSurfaceReady
            // always runs before surfaceReady is set and before onPreviewStart.
            onSurfaceCreated();
        }

        @Override
        public void onSurfaceTextureDestroyed() {
            this.surfaceTexture = null;
        }

        // Notifies surface listeners immediately. Then, on the main thread, it marks the surface
        // ready, attaches the texture to the camera from getCamera, and re-enables the camera that
        // onCameraInfoReady disabled.
        private void onSurfaceCreated() {
            for (int i = 0; i < surfaceListeners.size(); i++) {
                surfaceListeners.get(i).onSurfaceCreated();
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    surfaceReady = true;
                    if (getCamera() != null) {
                        getCamera().setSurfaceTexture(surfaceTexture);
                        setCameraEnabled(true);
                    }

                    for (PreviewListener listener : previewListeners) {
                        listener.onPreviewStart();
                    }
                }
            });
        }
    };

    private final Callbacks.FirstFrameCallback cameraCallback = new Callbacks.FirstFrameCallback() {
        @Override
        public void onFirstFrameRendered() {
            // previewRunning lets captureFrame read real bitmaps; it stays true until
            // onCameraReleased.
            previewRunning = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mtCamera != null) {
                        mtCamera.notifyFirstFrameRendered();
                    }
                }
            });
        }
    };
    private final List<WorkerFrameCallback> workerFrameCallbacks = new ArrayList<>();
    private final List<FrameCallback> frameCallbacks = new ArrayList<>();
    private final List<PreviewListener> previewListeners = new ArrayList<>();
    /**
     * Iteration over a copy-on-write list sees a snapshot, so adding or removing during the face
     * loop does not disturb it; the other lists here are plain ArrayLists.
     */
    private final List<FaceFrameCallback> faceCallbacks = new CopyOnWriteArrayList<>();
    private final List<SurfaceListener> surfaceListeners = new ArrayList<>(3);
    /**
     * Holds the builder's face detection flag and is passed to the face detector's
     * setDetectEnabled in onContainerCreated and setMirror.
     */
    private boolean mirror;
    private CaptureCallback captureCallback;

    /**
     * Builds the YuvView in onContainerCreated; the builder falls back to DefaultYuvViewFactory
     * when none is supplied.
     */
    private final YuvViewFactory yuvViewProvider;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @RotationDegree
    private int rotation = ROTATION_AUTO;

    @ScaleMode
    private int scaleMode = SCALE_FIT;

    /**
     * When true, onContainerCreated sets the system sound stream to 0 at start-up;
     * onContainerDestroyed restores it.
     */
    private final boolean fixedOrientation;

    /**
     * Copies the builder's settings, with its face detection flag stored as mirror. The FpsCounter
     * receives this agent as its callback together with mainHandler.
     */
    private MTYuvViewAgent(Builder builder) {
        captureCallback = builder.captureCallback;
        rotation = builder.rotation;
        scaleMode = builder.scaleMode;
        mirror = builder.faceDetection;
        fixedOrientation = builder.fixedOrientation;

        timestampListener = builder.timestampListener;

        if (builder.yuvViewProvider != null) {
            yuvViewProvider = builder.yuvViewProvider;
        } else {
            yuvViewProvider = DefaultYuvViewFactory.getInstance();
        }

        fpsCounter = new FpsCounter(this, mainHandler);
    }

    /**
     * Do not use it directly.
     * Use {@link Builder} instead.
     *
     * @param legacyFlag This have no effect any more.
     * @param captureCallback Callback for capturing.
     * @param rotation See {@link RotationDegree}
     */
    @Deprecated
    public MTYuvViewAgent(boolean legacyFlag, @Nullable CaptureCallback captureCallback, @RotationDegree int rotation) {
        // Leaves scaleMode at SCALE_FIT, mirror and fixedOrientation off, and no timestamp
        // listener, and uses the default view factory.
        this.captureCallback = captureCallback;
        this.rotation = rotation;
        this.mirror = false;
        this.fixedOrientation = false;
        this.yuvViewProvider = DefaultYuvViewFactory.getInstance();

        fpsCounter = new FpsCounter(this, mainHandler);
    }

    /**
     * When requestedSizeMax is positive and below the preview's short side, it scales both sides
     * by requestedSizeMax / shortSide and rounds them; otherwise it keeps the full size. Either
     * way the result is recorded in previewSize. Example: 1280x720 with 480 gives alpha 480/720,
     * and 853.83 truncates to 853, so the size is 853x480. Both previewSize and yuvView must be
     * non-null.
     */
    private void applyPreviewSize(int requestedSizeMax, MTCamera.Size2 previewSize) {
        final int actualSize = previewSize.width;
        final int actualSizeMax = previewSize.height;
        final int actualSizeMin = Math.min(actualSize, actualSizeMax);
        if (requestedSizeMax > 0 && requestedSizeMax < actualSizeMin) {
            final float alpha = (float) requestedSizeMax / actualSizeMin;
            final int requestedSize = (int) (actualSize * alpha + 0.5F);
            final int requestedSizeMax2 = (int) (actualSizeMax * alpha + 0.5F);
            yuvView.setPreviewSize(requestedSize, requestedSizeMax2);
            this.previewSize = new MTCamera.Size2(requestedSize, requestedSizeMax2);

            Logger.log(TAG, "Set surface texture scaled size: " + requestedSize + 'x' + requestedSizeMax2);
        } else {
            this.previewSize = previewSize;
            yuvView.setPreviewSize(actualSize, actualSizeMax);

            Logger.log(TAG, "Set surface texture size: " + actualSize + 'x' + actualSizeMax);
        }
    }

    /**
     * Acts only when the notification stream is audible; it then drops the system stream to 0
     * through the shutter sound player, which saves the old volume first.
     */
    private void muteSystemSound() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
            shutterSoundPlayer.setVolume(0);
        }
    }

    @Override
    public void onFps(long fps) {
        if (this.timestampListener != null) {
            this.timestampListener.onFrameTimestamp(fps);
        }
    }

    @Override
    public void onCameraInfoReady(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        super.onCameraInfoReady(camera, cameraInfo);

        this.mtCamera = camera;
        this.cameraInfo = cameraInfo;

        // The hint passed to the view is true only for the front camera; before onContainerCreated
        // there is no view and the hint is skipped.
        if (yuvView != null) {
            yuvView.setHint(cameraInfo.getFacing() == MTCamera.Facing.FRONT);
        }

        // The camera waits closed for the preview surface, which re-enables it.
        if (!surfaceReady) {
            setCameraEnabled(false);
        }
    }

    /**
     * @param previewListener Listener of preview events. {@link PreviewListener}
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addPreviewListener(PreviewListener previewListener) {
        if (previewListener != null) {
            this.previewListeners.add(previewListener);
        }
    }

    /**
     * Callbacks are kept only if a face detector was found in onContainerCreated, so one
     * registered earlier, or without that component, is dropped; duplicates are ignored.
     */
    public void addFaceFrameCallback(@Nullable FaceFrameCallback callback) {
        if (callback != null && faceCallbacks.indexOf(callback) == -1) {
            if (faceDetector != null) {
                faceCallbacks.add(callback);
            }
        }
    }

    /**
     * Duplicates are ignored; the frame forwarder is installed only if callbacks are present when
     * the surface texture is created.
     */
    public void addFrameCallback(FrameCallback callback) {
        if (!frameCallbacks.contains(callback)) {
            frameCallbacks.add(callback);
        }
    }

    public void addWorkerFrameCallback(WorkerFrameCallback callback) {
        if (!workerFrameCallbacks.contains(callback)) {
            workerFrameCallbacks.add(callback);
        }
    }

    /**
     * Puts the given FrameProcessor in front of the current one.
     */
    public void setFrameProcessor(FrameProcessor frameProcessor) {
        if (frameProcessor != null) {
            // The new processor links to the previous head, so adding A and then B gives the chain
            // B then A; a null argument leaves the chain unchanged.
            frameProcessor.setNext(this.frameProcessor);
            this.frameProcessor = frameProcessor;
        }
    }

    public void addSurfaceListener(@Nullable SurfaceListener surfaceListener) {
        if (surfaceListener != null && surfaceListeners.indexOf(surfaceListener) == -1) {
            surfaceListeners.add(surfaceListener);
        }
    }

    @Override
    public void onContainerCreated(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onContainerCreated(container, savedInstanceState);
        Context context = container.getContext();

        // The face detector is looked up among the container's components; it starts suspended,
        // with detection switched on or off by mirror.
        faceDetector = findComponent(FaceDetectComponent.class);
        if (faceDetector != null) {
            faceDetector.setDetectEnabled(mirror);
            faceDetector.setSuspended(true);
        }

        // The audio manager must exist before the shutter sound player touches volumes; the player
        // does nothing without it.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.shutterSoundPlayer = new ShutterSoundPlayer();
        // The current system volume is saved before muting, so onContainerDestroyed can restore
        // it.
        if (fixedOrientation) {
            this.shutterSoundPlayer.setInitialVolume(0);
        }

        yuvView = this.yuvViewProvider.createView(context);
        yuvView.setSurfaceTextureListener(previewCallback);
        // Runs for each rendered texture. It ticks the fps counter, shows fps on the layout when
        // enabled, and runs the frame processor chain with the current surfaceOrientation; with no
        // processor it returns false.
        yuvView.setTextureModifier(new BitmapOps.TextureModifier() {
            @Override
            public boolean modifyTexture(int texture, int outputTexture, int w, int h) {
                long fps = fpsCounter.tick();
                MTCameraLayout cameraLayout = getLayout();
                if (cameraLayout != null && cameraLayout.isFpsEnabled()) {
                    cameraLayout.setFps(fps);
                }

                return frameProcessor != null && frameProcessor.dispatchFrame(texture, w, h, surfaceOrientation);
            }
        });
        // GL resource init and release map to onPreviewResume and onPreviewStop for every preview
        // listener.
        yuvView.setGLListener(new BitmapOps.GLListener() {
                                  @Override
                                  public void initGLResources() {
                                      for (PreviewListener listener : previewListeners) {
                                          listener.onPreviewResume();
                                      }
                                  }

                                  @Override
                                  public void releaseGLResources() {
                                      for (PreviewListener listener : previewListeners) {
                                          listener.onPreviewStop();
                                      }
                                  }
                              }
        );
        yuvView.setFirstFrameRenderCallback(cameraCallback);
        // The display orientation is fixed at 90 here; later rotation changes alter only the
        // processing orientation.
        yuvView.setDisplayOrientation(90);
        yuvView.pauseRecording();
        // Example: rotation 180 gives 270, while ROTATION_AUTO starts at 90, the value for
        // cameraOrientation 0, until setCameraOrientation updates it.
        surfaceOrientation = (rotation != ROTATION_AUTO ? (rotation + 90) % 360 : 90);
        yuvView.setProcessOrientation(surfaceOrientation);
        yuvView.setTextureMode(scaleMode);
        yuvView.setAutoScaleYUV(true);
    }

    @Override
    protected void onLayoutCreated(@NonNull CameraContainer container,
                                   @NonNull MTCameraLayout layout, Bundle outState) {
        super.onLayoutCreated(container, layout, outState);
        // Relies on onContainerCreated having created yuvView, which is used here without a null
        // check.
        cameraLayout = layout;

        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cameraLayout.addPreviewView(yuvView.getView(), vlp);
    }



    /**
     * Both render-thread helpers do nothing when the view does not exist yet; this one goes
     * through queueEvent.
     */
    public void postOnRenderThread(Runnable runnable) {
        if (yuvView != null) {
            yuvView.queueEvent(runnable);
        }
    }

    /**
     * @see #requestCaptureMuted(boolean, boolean, boolean)
     */
    public void requestCapture(boolean capturePreview, boolean capturePhoto) {
        // Passes mute false and flip true, and forwards 0 for both result dimensions.
        requestCaptureFlipped(capturePreview, capturePhoto, false, true);
    }

    /**
     * @see #requestCaptureFlipped(boolean, boolean, boolean, boolean)
     */
    public void requestCaptureMuted(boolean capturePreview, boolean capturePhoto, boolean mute) {
        requestCaptureFlipped(capturePreview, capturePhoto, mute, true);
    }

    /**
     * @see #captureFrame(boolean, boolean, boolean, boolean, int, int)
     */
    public void requestCaptureFlipped(boolean capturePreview, boolean capturePhoto, boolean mute, boolean mirror) {
        captureFrame(capturePreview, capturePhoto, mute, mirror, 0, 0);
    }

    /**
     * @param capturePreview if capture thumbnail
     * @param capturePhoto if capture photo
     * @param mute if muted
     * @param flip if flipped
     * @param resultWidth result width
     * @param resultHeight result height
     */
    public void captureFrame(final boolean capturePreview, final boolean capturePhoto, boolean mute, boolean flip, int resultWidth, int resultHeight) {
        // Does nothing unless at least one output is requested, the view and layout exist, and a
        // capture callback is set.
        if ((capturePreview || capturePhoto) && yuvView != null && cameraLayout != null) {
            if (captureCallback != null) {
                // A flip value of false turns off the view's automatic mirroring while capturing.
                yuvView.setDisableAutoMirrorWhenCapturing(!flip);

                if (mute) {
                    muteSystemSound();
                }

                // Before the first frame has rendered, each requested callback still fires on the
                // main thread, with a null bitmap.
                if (!previewRunning) {
                    if (capturePreview) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                captureCallback.onPreviewFrameCaptured(null, cameraOrientation);
                            }
                        });
                    }

                    if (capturePhoto) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                captureCallback.onPhotoCaptured(null, cameraOrientation);
                            }
                        });
                    }
                } else {
                    final MTCamera.CameraInfo info = getCameraInfo();
                    // On API 18 or later, with a positive previewRotation, the texture switches to
                    // the full camera size before read-back. faceCaptureRequested then lets
                    // faceless frames reuse the previous faces, and the bitmap callbacks switch
                    // back to the scaled size.
                    if (info != null && IS_API_18_OR_LATER && previewRotation > 0) {
                        applyPreviewSize(0, info.getCurrentPreviewSize());
                        yuvView.prepareRecording();
                        faceCaptureRequested.set(true);
                    }

                    Logger.log("captureOneFrame", "capturing!.");

                    if (capturePreview) {
                        // Reads back a rendered frame; the trailing int is 1 only with
                        // ROTATION_AUTO, and the final boolean is false here and true for the
                        // photo request.
                        yuvView.startRecordingWithParams(new BitmapOps.BitmapCallback() {
                            @Override
                            public void onBitmapCaptured(final Bitmap bitmap) {
                                // When a photo is also requested, the photo callback restores the
                                // scaled size instead, so the switch back happens once.
                                if (info != null && previewRotation > 0 && IS_API_18_OR_LATER && !capturePhoto) {
                                    faceCaptureRequested.set(false);
                                    applyPreviewSize(previewRotation, info.getCurrentPreviewSize());
                                }

                                // ROTATION_AUTO leaves the bitmap unrotated; otherwise a negative
                                // orientation is brought into range, so -90 becomes 270.
                                int rotation = MTYuvViewAgent.this.rotation == ROTATION_AUTO
                                        ? 0 : (getCameraOrientation() + 360) % 360;

                                final RectF originRect = cameraLayout.getDisplayRectOnSurface();
                                // For orientations 90 and 270 the display rect's x and y are
                                // swapped, so (10, 20, 110, 220) becomes (20, 10, 220, 110).
                                final RectF cropRect = cameraOrientation == 0 || cameraOrientation == 180
                                        ? new RectF(originRect.left, originRect.top, originRect.right, originRect.bottom)
                                        : new RectF(originRect.top, originRect.left, originRect.bottom, originRect.right);

                                // The steps run in order (rotate, crop, scale), each working on
                                // the previous step's result.
                                final Bitmap rotateResult = BitmapUtils.rotate(bitmap, rotation, true);
                                final Bitmap cropResult = BitmapUtils.crop(rotateResult, cropRect, true);
                                final Bitmap scaleFinal = BitmapUtils.scale(cropResult, resultWidth, resultHeight, true);

                                // The bitmap is delivered on the main thread together with
                                // cameraOrientation as it stands when the task runs.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        captureCallback.onPreviewFrameCaptured(scaleFinal, cameraOrientation);
                                    }
                                });
                            }
                        }, false, 0.0F, 1.0F, 1.0F, 0.0F, rotation == ROTATION_AUTO ? 1 : 0, false);
                    }

                    if (capturePhoto) {
                        // Same pipeline as the preview capture, except the scaled size is restored
                        // whenever the resize condition holds, and the result goes to
                        // onPhotoCaptured.
                        yuvView.startRecordingWithParams(new BitmapOps.BitmapCallback() {
                            @Override
                            public void onBitmapCaptured(final Bitmap bitmap) {
                                if (info != null && previewRotation > 0 && IS_API_18_OR_LATER) {
                                    faceCaptureRequested.set(false);
                                    applyPreviewSize(previewRotation, info.getCurrentPreviewSize());
                                }

                                int rotation = MTYuvViewAgent.this.rotation == ROTATION_AUTO
                                        ? 0 : (getCameraOrientation() + 360) % 360;

                                final RectF originRect = cameraLayout.getDisplayRectOnSurface();
                                final RectF cropRect = MTYuvViewAgent.this.cameraOrientation == 0 || MTYuvViewAgent.this.cameraOrientation == 180
                                        ? new RectF(originRect.left, originRect.top, originRect.right, originRect.bottom)
                                        : new RectF(originRect.top, originRect.left, originRect.bottom, originRect.right);

                                final Bitmap rotateResult = BitmapUtils.rotate(bitmap, rotation, true);
                                final Bitmap cropResult = BitmapUtils.crop(rotateResult, cropRect, true);
                                final Bitmap scaleFinal = BitmapUtils.scale(cropResult, resultWidth, resultHeight, true);

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        captureCallback.onPhotoCaptured(scaleFinal, cameraOrientation);
                                    }
                                });
                            }
                        }, false, 0.0F, 1.0F, 1.0F, 0.0F, rotation == ROTATION_AUTO ? 1 : 0, true);
                    }
                }
            }
        }
    }

    @Override
    protected void onFrameAvailable(byte[] data) {
        super.onFrameAvailable(data);
        // Each camera frame is handed to the view; frames that arrive before onContainerCreated
        // are dropped.
        if (yuvView != null) {
            yuvView.feedData(data);
        }
    }

    @Override
    protected void setCameraOrientation(int cameraOrientation) {
        super.setCameraOrientation(cameraOrientation);
        this.cameraOrientation = cameraOrientation;
        if (yuvView != null && rotation == ROTATION_AUTO) {
            // In auto mode the processing orientation follows the camera, e.g. 270 gives (270 +
            // 90) % 360 = 0. With a fixed rotation only cameraOrientation is updated; capture
            // still uses it for cropping and reporting.
            yuvView.setProcessOrientation(surfaceOrientation = (this.cameraOrientation + 90) % 360);
        }
    }

    /**
     * Once the last face callback is removed, the detector's detection flag is set to true.
     */
    public void removeFaceFrameCallback(@Nullable FaceFrameCallback callback) {
        if (callback != null && faceDetector != null) {
            faceCallbacks.remove(callback);
            if (faceCallbacks.isEmpty()) {
                faceDetector.setDetectEnabled(true);
            }
        }
    }

    public void removeSurfaceListener(@Nullable SurfaceListener surfaceListener) {
        if (surfaceListener != null) {
            surfaceListeners.remove(surfaceListener);
        }
    }

    /**
     * Detaching and pausing both stop the view's preview; only onContainerResumed starts it again.
     */
    @Override
    public void onContainerDetached(@NonNull CameraContainer container) {
        super.onContainerDetached(container);
        if (yuvView != null) {
            yuvView.stopPreview();
        }
    }

    @Override
    public void onContainerResumed(@NonNull CameraContainer container) {
        super.onContainerResumed(container);
        if (yuvView != null) {
            yuvView.startPreview();
        }
    }

    public void runOnRenderThread(Runnable runnable) {
        if (yuvView != null) {
            yuvView.runOnRenderThread(runnable);
        }
    }

    /**
     * see {@link RotationDegree}
     */
    public void setRotation(@RotationDegree int rotation) {
        // Recomputes surfaceOrientation at once: ROTATION_AUTO with cameraOrientation 270 gives 0,
        // and ROTATION_180 gives 270. An existing view is updated now; otherwise
        // onContainerCreated applies rotation itself.
        this.rotation = rotation;
        if (this.rotation == ROTATION_AUTO) {
            surfaceOrientation = (cameraOrientation + 90) % 360;
        } else {
            surfaceOrientation = (this.rotation + 90) % 360;
        }
        if (yuvView != null) {
            yuvView.setProcessOrientation(surfaceOrientation);
        }
    }

    @Override
    protected void onCameraStarted(@NonNull MTCamera camera) {
        super.onCameraStarted(camera);

        // The view first gets the preview dimensions as NV21, and then the surface texture size is
        // chosen from previewRotation.
        if (yuvView != null) {
            MTCamera.CameraInfo info = getCameraInfo();
            if (info != null) {
                MTCamera.Size2 previewSize = info.getCurrentPreviewSize();
                if (previewSize != null) {
                    yuvView.setPreviewRotation(previewSize.width, previewSize.height, ImageFormat.NV21);
                    applyPreviewSize(previewRotation, previewSize);
                }
            }
        }
    }

    @Override
    public void onContainerPaused(@NonNull CameraContainer container) {
        super.onContainerPaused(container);
        if (yuvView != null) {
            yuvView.stopPreview();
        }
    }

    public void setMirror(boolean mirror) {
        // Updates the flag that onContainerCreated reads and applies it at once to an existing
        // detector.
        this.mirror = mirror;
        if (faceDetector != null) {
            faceDetector.setDetectEnabled(mirror);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setDisplayRotation(int displayRotation) {
        // Stored even while the camera is closed, so onCameraStarted applies it later; with an
        // open camera the texture size is recomputed now.
        previewRotation = displayRotation;

        if (mtCamera != null && cameraInfo != null && mtCamera.isCameraOpened()) {
            applyPreviewSize(displayRotation, cameraInfo.getCurrentPreviewSize());
        }
    }

    @Override
    protected void onCameraReleased(@NonNull MTCamera camera) {
        super.onCameraReleased(camera);
        // With previewRunning false, captures fall back to null bitmaps until the next first frame
        // is rendered.
        previewRunning = false;
    }

    @Override
    protected void onContainerDestroyed(@NonNull CameraContainer container) {
        // The system stream volume is restored before the base class tears down; this needs
        // onContainerCreated to have created the player, and restore does nothing if no volume was
        // saved.
        this.shutterSoundPlayer.restore();

        super.onContainerDestroyed(container);
    }

    /**
     * True if any preview listener reports face detection, and false with no listeners; it is
     * checked on every YUV frame to decide whether to detect.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isFaceDetectionEnabled() {
        boolean enabled = false;
        for (int i = 0; i < previewListeners.size(); i++) {
            if (previewListeners.get(i).isFaceDetecting()) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public boolean isFaceTracking() {
        boolean tracking = false;
        for (int i = 0; i < previewListeners.size(); i++) {
            if (previewListeners.get(i).isTracking()) {
                tracking = true;
                break;
            }
        }
        return tracking;
    }

    @RotationDegree
    public int getRotation() {
        return rotation;
    }

    /**
     * Needs onContainerCreated to have run, since yuvView is dereferenced without a check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public GLRenderer getRenderer() {
        return yuvView.getRenderer();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public YuvView getYuvView() {
        return yuvView;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public MTCamera.Size2 getPreviewSize() {
        return previewSize;
    }

    public int getSurfaceOrientation() {
        return surfaceOrientation;
    }

    public interface SurfaceListener {
        void onSurfaceCreated();

        void onSurfaceTextureChanged(SurfaceTexture surfaceTexture);
    }

    public interface FaceFrameCallback {
        void onFaceFrame(@Nullable FaceData faceData, byte[] data, int w, int h, int orientation, MTCamera.Facing facing);
    }

    public interface FrameCallback {
        public void onFrame(byte[] data, int w, int h, int orientation);
    }

    public interface WorkerFrameCallback {

        @WorkerThread
        void onWorkerFrame(byte[] data, int w, int h, int orientation);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public interface PreviewListener extends FaceStateProvider {
        void onPreviewSurfaceReady(SurfaceTexture surfaceTexture);

        void onPreviewStart();

        void onPreviewResume();

        void onPreviewStop();
    }

    public interface TimestampListener {
        void onFrameTimestamp(long fps);
    }

    public interface FaceStateProvider {
        boolean isFaceDetecting();

        boolean isTracking();
    }

    /**
     * A link in the chain headed by the agent's frameProcessor field; setFrameProcessor sets each
     * link's next.
     */
    public abstract static class FrameProcessor {
        private FrameProcessor next;

        private void setNext(FrameProcessor frameProcessor) {
            this.next = frameProcessor;
        }

        /**
         * Enabled with a next link, it processes the texture returned by next.mapFrame; enabled
         * alone, it processes the input. Disabled, it calls next.processFrame directly, so links
         * beyond next are not reached; with neither, it returns false.
         */
        private boolean dispatchFrame(int texture, int w, int h, int orientation) {
            if (isEnabled() && next != null) {
                return processFrame(next.mapFrame(texture, w, h), w, h, orientation);
            } else if (isEnabled()) {
                return processFrame(texture, w, h, orientation);
            } else if (next != null) {
                return next.processFrame(texture, w, h, orientation);
            } else {
                return false;
            }
        }

        public abstract boolean processFrame(int texture, int w, int h, int orientation);

        /**
         * The default returns 0, which an enabled front link then receives as its texture.
         */
        public int mapFrame(int texture, int w, int h) {
            return 0;
        }

        public abstract boolean isEnabled();
    }

    /**
     * Both hooks default to no-ops; captureFrame calls them on the main thread, with null bitmaps
     * before the preview runs.
     */
    public static abstract class CaptureCallback {
        protected void onPhotoCaptured(@Nullable Bitmap bitmap, int orientation) {

        }

        protected void onPreviewFrameCaptured(@Nullable Bitmap bitmap, int orientation) {

        }
    }

    @Retention(RetentionPolicy.CLASS)
    public @interface RotationDegree {
    }

    /**
     * @see #SCALE_FIT
     * @see #SCALE_FILL_1
     * @see #SCALE_FILL_2
     * @see #SCALE_NONE
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ScaleMode {
    }

    /**
     * Defaults are ROTATION_AUTO, SCALE_FIT, no capture callback, the default view factory and
     * both flags off; build hands this builder to the private constructor.
     */
    public static class Builder {

        private boolean fixedOrientation = false;
        private CaptureCallback captureCallback = null;
        private boolean faceDetection;
        private boolean flip = false;
        private YuvViewFactory yuvViewProvider;
        @RotationDegree
        private int rotation = ROTATION_AUTO;
        private TimestampListener timestampListener;

        /**
         * Set image rotation.
         * see {@link #ROTATION_AUTO}, {@link #ROTATION_90}, {@link #ROTATION_180}, {@link #ROTATION_270}
         */
        public Builder setRotation(@RotationDegree int rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * fps listener
         */
        public Builder setTimestampListener(TimestampListener l) {
            this.timestampListener = l;
            return this;
        }

        public Builder setCaptureCallback(CaptureCallback captureCallback) {
            this.captureCallback = captureCallback;
            return this;
        }

        /**
         * Supply a custom YuvViewFactory.
         */
        public Builder setYuvViewProvider(@Nullable YuvViewFactory yuvViewProvider) {
            this.yuvViewProvider = yuvViewProvider;
            return this;
        }

        public Builder setFlip(boolean flip) {
            this.flip = flip;
            return this;
        }

        public MTYuvViewAgent build() {
            return new MTYuvViewAgent(this);
        }

        @ScaleMode
        private int scaleMode = SCALE_FIT;

        /**
         * Set how image being scaled.
         */
        public Builder setScaleMode(@ScaleMode int scaleMode) {
            this.scaleMode = scaleMode;
            return this;
        }

        @Deprecated
        public Builder setLegacyFlag(boolean legacyFlag) {
            // Returns the builder unchanged.
            return this;
        }

        public Builder setFixedOrientation(boolean fixed) {
            // When true, the agent sets the system sound stream to 0 as its container is created.
            this.fixedOrientation = fixed;
            return this;
        }

        public Builder setFaceDetection(boolean faceDetection) {
            // Becomes the agent's mirror flag, which switches the face detector's detection on or
            // off.
            this.faceDetection = faceDetection;
            return this;
        }
    }

    /** Turns the system (shutter) sound stream down for captures and back up on restore. */
    final class ShutterSoundPlayer {
        /**
         * -1 means no volume is saved; the first setVolume saves the system stream volume, so
         * later calls never overwrite the original.
         */
        private int savedVolume = -1;

        void setInitialVolume(int volume) {
            setVolume(volume);
        }

        void setVolume(int volume) {
            // Without an audio manager nothing is saved or changed.
            if (audioManager == null) {
                return;
            }
            if (savedVolume < 0) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            }
            // Flags 0 means no volume UI or feedback accompanies the change.
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
        }

        void restore() {
            if (audioManager != null && savedVolume >= 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, 0);
                // Reset to -1 so a later setVolume saves the volume afresh.
                savedVolume = -1;
            }
        }
    }
}
