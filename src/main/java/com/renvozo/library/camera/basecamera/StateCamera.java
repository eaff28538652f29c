/*
 * Wraps another CameraControl and lets each call through only when a tracked camera state allows
 * it. Open, switch, close, start and stop preview and release are queued as StateTasks; TaskRunner
 * takes them in order on the wrapped camera's handler, waiting on the head task until its
 * condition holds or it expires. Other setters and actions run at once if the state permits and
 * are otherwise ignored without error. Task bodies move the state into transitional values, and
 * the wrapped camera's callbacks, which the constructor registers this object for, move it on to
 * settled ones.
 */
package com.renvozo.library.camera.basecamera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.constants.CameraConstants;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class StateCamera implements CameraControl,
                                    CameraControl.SessionListener,
                                    CameraControl.ErrorListener,
                                    CameraControl.StateListener,
                                    CameraControl.PreviewListener {

    private static final String TAG = StateCamera.class.getSimpleName();

    /**
     * All work is delegated to this camera, and its callbacks are what move the state forward.
     */
    private CameraControl camera;
    private Handler handler;
    private TaskRunner taskRunner;
    /**
     * Pending queued operations in call order; only the head is ever attempted, so one blocked
     * task holds back everything behind it.
     */
    private ArrayDeque<StateTask> taskQueue;

    /**
     * Starts at IDLE and changes only through setState.
     */
    private volatile AtomicReference<State> state;

    /**
     * Usual path: IDLE, OPENING (open or switch task), OPENED (onCameraOpened), PREPARED
     * (onCameraPrepared), STARTING_PREVIEW (start task), PREVIEWING (onAfterPreviewStart), then
     * STOPPING_PREVIEW back to PREPARED; a close task sets CLOSING, and onCameraClosed or
     * onCameraError returns to IDLE.
     */
    private enum State {
        IDLE,
        OPENING,
        OPENED,
        PREPARED,
        STARTING_PREVIEW,
        PREVIEWING,
        STOPPING_PREVIEW,
        CAPTURING,
        FOCUSING,
        CLOSING
    }

    private void setState(State state) {
        this.state.set(state);
    }

    // Runs queued tasks one by one on the camera handler, dropping expired tasks that cannot run.
    private class TaskRunner implements Runnable {

        private volatile AtomicBoolean running = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                // The head is peeked rather than polled so it stays first while its canRun is
                // false; the runner then reposts itself at once, re-checking the condition until a
                // callback changes the state.
                final StateTask next = taskQueue.peek();
                if (next != null) {
                    if (next.canRun()) {
                        next.execute();
                        // The contains check keeps removeFirst from throwing
                        // NoSuchElementException when the queue has been cleared, for example by
                        // reset(), while the task ran.
                        if (taskQueue.contains(next)) {
                            taskQueue.removeFirst();
                        }
                    } else {
                        // Age counts from task creation, not from reaching the head: a closeCamera
                        // queued while OPENING is dropped unrun if the camera is still not open
                        // more than TASK_TIMEOUT (3000 ms) after the call, and a task that waited
                        // behind others may expire before its first try.
                        if (next.isExpired()) {
                            if (taskQueue.contains(next)) {
                                taskQueue.removeFirst();
                            }
                        }
                    }
                }
                Handler handler = getHandler();
                // Keeps running while work remains; clearing running when the queue empties lets
                // the next enqueueTask post the runner again.
                if (handler != null && !taskQueue.isEmpty()) {
                    handler.post(this);
                } else {
                    running.set(false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                // The failed task is dropped and the runner carries on with the rest of the queue.
                taskQueue.poll();
                Handler handler = getHandler();
                if (handler != null && !taskQueue.isEmpty()) {
                    handler.post(this);
                } else {
                    running.set(false);
                }
            }
        }
    }

    /**
     * canRun is re-evaluated on every attempt; isExpired decides when a task that still cannot run
     * is discarded.
     */
    private static abstract class StateTask {

        private long createdAt;

        public StateTask() {
            createdAt = System.currentTimeMillis();
        }

        public abstract boolean canRun();
        public abstract void execute();

        public boolean isExpired() {
            long runningTime = System.currentTimeMillis() - createdAt;
            return runningTime > CameraConstants.TASK_TIMEOUT;
        }
    }

    public StateCamera(CameraControl camera) {
        this.handler = new Handler(Looper.getMainLooper());
        this.taskQueue = new ArrayDeque<>();
        this.taskRunner = new TaskRunner();
        this.state = new AtomicReference<>(State.IDLE);
        this.camera = camera;
        this.camera.addErrorListener(this);
        this.camera.addStateListener(this);
        this.camera.addPreviewListener(this);
        this.camera.addSessionListener(this);
    }

    /**
     * The running flag keeps a single runner posted at a time, so a call made while tasks are
     * pending just appends. If the wrapped camera has no handler, the task is discarded without
     * notice.
     */
    private void enqueueTask(StateTask task) {
        final Handler handler = getHandler();
        if (handler != null) {
            taskQueue.add(task);
            if (!taskRunner.running.get()) {
                taskRunner.running.set(true);
                handler.post(taskRunner);
            }
        }
    }

    @Override
    public synchronized void closeCamera() {
        // Waits for any state but IDLE, OPENING and CLOSING, so a close queued straight after an
        // open runs once onCameraOpened has set OPENED.
        enqueueTask(new StateTask() {
            @Override
            public boolean canRun() {
                return canClose();
            }

            @Override
            public void execute() {
                setState(State.CLOSING);
                camera.closeCamera();
            }

            @Override
            public String toString() {
                return "Close Camera";
            }
        });
    }

    @Override
    public synchronized void startPreview() {
        enqueueTask(new StateTask() {
            @Override
            public boolean canRun() {
                // Runs only from PREPARED; the state then stays STARTING_PREVIEW until
                // onAfterPreviewStart, or falls back to PREPARED on START_PREVIEW_ERROR.
                return isPrepared();
            }

            @Override
            public void execute() {
                setState(State.STARTING_PREVIEW);
                camera.startPreview();
            }

            @Override
            public String toString() {
                return "Start Preview";
            }
        });
    }

    @Override
    public synchronized void stopPreview() {
        enqueueTask(new StateTask() {
            @Override
            public boolean canRun() {
                // Waits for PREVIEWING or FOCUSING; the state reaches PREPARED only when
                // onAfterPreviewStop follows.
                return canStopPreview();
            }

            @Override
            public void execute() {
                if (isPreviewActive()) {
                    setState(State.STOPPING_PREVIEW);
                }
                camera.stopPreview();
            }

            @Override
            public String toString() {
                return "Stop Preview";
            }
        });
    }

    public synchronized boolean isOpenedOrPreparedForPreviewSize() {
        return isInState(State.OPENED, State.PREPARED);
    }

    public synchronized boolean canOpenCamera() {
        return isNotInState(State.IDLE, State.OPENING);
    }

    public synchronized boolean canZoom() {
        return isInState(State.OPENED, State.PREPARED, State.STARTING_PREVIEW, State.PREVIEWING);
    }

    public synchronized boolean isPreparedOrStarting() {
        return isInState(State.OPENED, State.PREPARED, State.STARTING_PREVIEW);
    }

    public synchronized boolean canSetBeautyLevel() {
        return isInState(State.OPENED, State.PREPARED, State.STARTING_PREVIEW, State.PREVIEWING);
    }

    public synchronized boolean isOpened() {
        return isInState(State.OPENED);
    }

    public synchronized boolean canSetOisEnabled() {
        return isInState(State.OPENED, State.PREPARED, State.STARTING_PREVIEW);
    }

    public synchronized boolean canSetPictureSize() {
        return isInState(State.OPENED, State.PREPARED);
    }

    public synchronized boolean canSetExposureCompensation() {
        // Excludes STARTING_PREVIEW, CAPTURING and FOCUSING.
        return isInState(State.OPENED, State.PREPARED, State.PREVIEWING);
    }

    public synchronized boolean canSetFlashMode() {
        // FOCUSING counts as active preview here, but STARTING_PREVIEW and CAPTURING do not, so a
        // flash change during capture is ignored.
        return isInState(State.OPENED, State.PREPARED) || isPreviewActive();
    }

    public synchronized boolean canSetFocusMode() {
        return isInState(State.OPENED, State.PREPARED) || isPreviewActive();
    }

    @Override
    public synchronized void release() {
        enqueueTask(new StateTask() {
            @Override
            public boolean canRun() {
                // Always runnable, so release happens as soon as earlier tasks are done, whatever
                // the state, and the state itself is left unchanged.
                return true;
            }

            @Override
            public void execute() {
                camera.release();
            }

            @Override
            public String toString() {
                return "Release Camera";
            }
        });
    }

    @Override
    public void setFpsRange(int minFps, int maxFps) {
        // Only before preview starts; in any later state the range is ignored.
        if (isInState(State.OPENED, State.PREPARED)) {
            camera.setFpsRange(minFps, maxFps);
        }
    }

    @Override
    public synchronized void takePicture(int rotation, boolean isMirror, boolean playSound) {
        // CAPTURING makes canCapture false. Further calls are ignored until a callback such as
        // onAfterPreviewStart restores PREVIEWING.
        if (canCapture()) {
            setState(State.CAPTURING);
            camera.takePicture(rotation, isMirror, playSound);
        }
    }

    @Override
    public synchronized void setPreviewTexture(SurfaceTexture surface) {
        // Allowed in any state but IDLE, OPENING and CLOSING. Detaching with null drops the state
        // to OPENED even from PREVIEWING, so a queued startPreview then waits until
        // onCameraPrepared sets PREPARED again.
        if (canSetSurface()) {
            camera.setPreviewTexture(surface);
            if (surface == null) {
                setState(State.OPENED);
            }
        }
    }

    @Override
    public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        if (canSetSurface()) {
            camera.setPreviewDisplay(surfaceHolder);
            if (surfaceHolder == null) {
                setState(State.OPENED);
            }
        }
    }

    @Override
    public synchronized void onError(MTCamera.CameraError error) {
        // START_PREVIEW_ERROR returns to PREPARED so startPreview can be queued again;
        // STOP_PREVIEW_ERROR restores PREVIEWING so stopPreview can run again; other errors leave
        // the state as it is.
        switch (error) {
            case START_PREVIEW_ERROR:
                setState(State.PREPARED);
                break;
            case STOP_PREVIEW_ERROR:
                setState(State.PREVIEWING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode) {
    }

    @Override
    public void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode) {
    }

    @Override
    public synchronized void onPictureTaken(MTCamera.PictureInfo pictureInfo) {
    }

    @Override
    public synchronized void setPictureSize(final MTCamera.PictureSize pictureSize) {
        if (canSetPictureSize()) {
            camera.setPictureSize(pictureSize);
        }
    }

    @Override
    public synchronized void setPreviewSize(final MTCamera.PreviewSize previewSize) {
        if (isOpenedOrPreparedForPreviewSize()) {
            camera.setPreviewSize(previewSize);
        }
    }

    /**
     * Listener registration passes straight to the wrapped camera and does not touch the state.
     */
    @Override
    public synchronized void addSessionListener(CameraControl.SessionListener listener) {
        camera.addSessionListener(listener);
    }

    @Override
    public synchronized void addErrorListener(CameraControl.ErrorListener listener) {
        camera.addErrorListener(listener);
    }

    @Override
    public synchronized void addStateListener(CameraControl.StateListener listener) {
        camera.addStateListener(listener);
    }

    @Override
    public synchronized void addFrameListener(CameraControl.FrameListener listener) {
        camera.addFrameListener(listener);
    }

    @Override
    public void addActionListener(CameraControl.ActionListener listener) {
        camera.addActionListener(listener);
    }

    @Override
    public synchronized void addPreviewListener(CameraControl.PreviewListener listener) {
        camera.addPreviewListener(listener);
    }

    @Override
    public synchronized void onCameraClosed(CameraControl camera) {
        setState(State.IDLE);
    }

    @Override
    public synchronized void onCameraError(CameraControl camera, @NonNull MTCamera.CameraError error) {
        // Any camera error reported here ends in IDLE, which is also the condition a queued
        // switchCamera waits for.
        setState(State.IDLE);
    }

    @Override
    public synchronized void onCameraOpened(CameraControl camera, @NonNull AbsCameraInfo cameraInfo) {
        setState(State.OPENED);
    }

    @Override
    public synchronized void openCamera(final String cameraId, final long timeout) {
        enqueueTask(new StateTask() {
            @Override
            public boolean canRun() {
                // Always runnable, so an open runs as soon as it reaches the head, even if a
                // camera is already open.
                return true;
            }

            @Override
            public void execute() {
                setState(State.OPENING);
                camera.openCamera(cameraId, timeout);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    @Override
    public void triggerFocus(List<MTCamera.Region> focusRegions, List<MTCamera.Region> meteringRegions) {
        if (canTriggerFocus()) {
            camera.triggerFocus(focusRegions, meteringRegions);
        }
    }

    @Override
    public synchronized void setOisEnabled(boolean isEnabled) {
        if (canSetOisEnabled()) {
            camera.setOisEnabled(isEnabled);
        }
    }

    @Override
    public synchronized boolean applyZoom(int zoom) {
        // Short-circuits: when zoom is not allowed the wrapped camera is not called and false is
        // returned.
        return canZoom() && camera.applyZoom(zoom);
    }

    @Override
    public synchronized void setPreviewFps(int fps) {
        // Allowed only from OPENED through STARTING_PREVIEW, so fps changes during preview or
        // focusing are ignored.
        if (isPreparedOrStarting()) {
            camera.setPreviewFps(fps);
        }
    }

    @Override
    public synchronized void setFlashMode(MTCamera.FlashMode flashMode) {
        if (canSetFlashMode()) {
            camera.setFlashMode(flashMode);
        }
    }

    @Override
    public synchronized void setFocusMode(MTCamera.FocusMode focusMode) {
        if (canSetFocusMode()) {
            camera.setFocusMode(focusMode);
        }
    }

    @Override
    public synchronized void removeSessionListener(CameraControl.SessionListener listener) {
        camera.removeSessionListener(listener);
    }

    @Override
    public synchronized void removeErrorListener(CameraControl.ErrorListener listener) {
        camera.removeErrorListener(listener);
    }

    @Override
    public synchronized void removeStateListener(CameraControl.StateListener listener) {
        camera.removeStateListener(listener);
    }

    @Override
    public synchronized void removeFrameListener(CameraControl.FrameListener listener) {
        camera.removeFrameListener(listener);
    }

    @Override
    public synchronized void removePreviewListener(CameraControl.PreviewListener listener) {
        camera.removePreviewListener(listener);
    }

    @Override
    public synchronized void onBeforePreviewStart(CameraControl camera) {
    }

    @Override
    public synchronized void switchCamera(final String cameraId) {
        enqueueTask(new StateTask() {
            @Override
            public boolean canRun() {
                // Waits for IDLE, so calling closeCamera and then switchCamera runs the switch
                // after onCameraClosed.
                return isIdle();
            }

            @Override
            public void execute() {
                setState(State.OPENING);
                camera.switchCamera(cameraId);
            }

            @Override
            public String toString() {
                return "Open Camera";
            }
        });
    }

    public synchronized boolean isBusy() {
        return isInState(State.OPENING, State.STARTING_PREVIEW, State.STOPPING_PREVIEW, State.CAPTURING, State.CLOSING);
    }

    /**
     * With no arguments isNotInState returns true and isInState returns false.
     */
    public boolean isNotInState(State... states) {
        for (State next : states) {
            if (state.get() == next) {
                return false;
            }
        }
        return true;
    }

    public boolean isInState(State... states) {
        for (State next : states) {
            if (state.get() == next) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void setBeautyLevel(int level) {
        if (canSetBeautyLevel()) {
            camera.setBeautyLevel(level);
        }
    }

    @Override
    public synchronized void onAfterPreviewStart(CameraControl camera) {
        setState(State.PREVIEWING);
    }

    public synchronized boolean canTriggerFocus() {
        return isInState(State.PREVIEWING, State.FOCUSING);
    }

    @Override
    public synchronized void setExposureCompensation(int exposure) {
        if (canSetExposureCompensation()) {
            camera.setExposureCompensation(exposure);
        }
    }

    @Override
    public synchronized void onBeforePreviewStop(CameraControl camera) {
    }

    public synchronized boolean isIdle() {
        return isInState(State.IDLE);
    }

    @Override
    public synchronized void setDisplayOrientation(int orientation) {
        // Display orientation is applied only in OPENED, not once PREPARED or later.
        if (isOpened()) {
            camera.setDisplayOrientation(orientation);
        }
    }

    @Override
    public synchronized void onAfterPreviewStop(CameraControl camera) {
        // Only a stop that follows stopPreview completes it. One in any other state
        // leaves the state unchanged.
        if (state.get() == State.STOPPING_PREVIEW) {
            setState(State.PREPARED);
        }
    }

    public synchronized boolean canClose() {
        return isNotInState(State.IDLE, State.OPENING, State.CLOSING);
    }

    @Override
    public synchronized void onBeforeCapture() {
    }

    @Override
    public synchronized void onCameraPrepared(CameraControl camera) {
        setState(State.PREPARED);
    }

    @Override
    public synchronized void onCaptureFailed() {
    }

    @Override
    public synchronized void onAfterCapture() {
        // PREVIEWING is set first so the queued stop passes canStopPreview; a finished capture
        // therefore ends with preview stopped, reaching PREPARED once onAfterPreviewStop arrives.
        setState(State.PREVIEWING);
        stopPreview();
    }

    @Override
    public synchronized void onFocusStart() {
        // FOCUSING marks a running auto focus, and the other focus callbacks return it to PREVIEWING.
        // While FOCUSING, capture and flash or focus mode changes stay allowed, but
        // setExposureCompensation and setPreviewFps are ignored.
        if (state.get() == State.PREVIEWING) {
            setState(State.FOCUSING);
        }
    }

    @Override
    public synchronized void onFocusSuccess() {
        if (state.get() == State.FOCUSING) {
            setState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onFocusFailed() {
        if (state.get() == State.FOCUSING) {
            setState(State.PREVIEWING);
        }
    }

    @Override
    public synchronized void onFocusCanceled() {
        if (state.get() == State.FOCUSING) {
            setState(State.PREVIEWING);
        }
    }

    public synchronized boolean isPreviewActive() {
        return isInState(State.PREVIEWING, State.FOCUSING);
    }

    public synchronized boolean isPrepared() {
        return isInState(State.PREPARED);
    }

    public synchronized boolean canCapture() {
        return isPreviewActive();
    }

    @Nullable
    @Override
    public synchronized String getCurrentCameraId() {
        return camera.getCurrentCameraId();
    }

    @Nullable
    @Override
    public synchronized String getCurrentBackupId() {
        return camera.getCurrentBackupId();
    }

    @Override
    public synchronized boolean isCameraOpened() {
        return camera.isCameraOpened();
    }

    @Override
    public synchronized boolean hasBackupCamera() {
        return camera.hasBackupCamera();
    }

    @Override
    public synchronized boolean hasNextCamera() {
        return camera.hasNextCamera();
    }

    @Override
    public synchronized boolean isCurrentNext() {
        return camera.isCurrentNext();
    }

    @Override
    public synchronized boolean isCurrentBackup() {
        return camera.isCurrentBackup();
    }

    /**
     * Tasks run on this handler; when it is null, enqueueTask discards tasks and the runner stops
     * reposting.
     */
    @Override
    public Handler getHandler() {
        return camera.getHandler();
    }

    public synchronized void reset() {
        // Drops all pending tasks and every callback and message on the wrapped camera's handler,
        // not only the runner, then clears running so the next enqueue posts afresh. The state is
        // not changed, and a null handler makes this throw.
        taskQueue.clear();
        getHandler().removeCallbacksAndMessages(null);
        taskRunner.running.set(false);
    }

    public synchronized boolean canStopPreview() {
        return isPreviewActive();
    }

    public synchronized boolean canSetSurface() {
        return isNotInState(State.IDLE, State.OPENING, State.CLOSING);
    }

}
