/*
 * Base for camera backends that owns a dedicated camera HandlerThread and a main-thread Handler,
 * plus the listener registries and the three camera-info slots a subclass fills in. Subclasses do
 * camera work through runOnCameraThread and report outcomes through the notify* methods. Each
 * notify* method posts one loop over a listener list to the main looper, so callbacks arrive
 * asynchronously and in posting order. Frame data differs: dispatchFrameData calls FrameListeners
 * directly on the caller's thread. The camera thread starts in the constructor and stops through
 * release, after which posts to it are dropped.
 */
package com.renvozo.library.camera.basecamera;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsCameraController<CameraInfoImpl extends AbsCameraInfo> implements CameraControl {

    private static final String TAG = AbsCameraController.class.getSimpleName();
    private static final String THREAD_NAME = "MTCameraThread";
    /**
     * Created by startCameraThread and set to null by stopCameraThread; cameraHandler has the same
     * lifetime, so a null handler means no camera thread is running.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private Handler mainHandler;
    /**
     * currentInfo is the opened camera, which isCameraOpened tests against null. nextInfo and
     * backupInfo are the two candidates a subclass selects through setNextInfo and setBackupInfo,
     * and the is* queries compare these references by identity.
     */
    protected CameraInfoImpl currentInfo;
    protected CameraInfoImpl nextInfo;
    protected CameraInfoImpl backupInfo;
    /**
     * These lists, apart from frameListeners, are not synchronized. The notify* methods iterate them on the main thread, so
     * add and remove listeners there too. A listener that adds or removes listeners inside its own
     * callback makes that loop throw ConcurrentModificationException.
     */
    private List<CameraControl.ErrorListener> errorListeners = new ArrayList<>();
    private List<CameraControl.StateListener> stateListeners = new ArrayList<>();
    private List<CameraControl.PreviewListener> previewListeners = new ArrayList<>();
    private List<CameraControl.FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    private List<CameraControl.SessionListener> sessionListeners = new ArrayList<>();
    private List<CameraControl.ActionListener> actionListeners = new ArrayList<>();
    /**
     * Filled by addCameraInfo and searched by findCameraInfo; nothing in this class removes
     * entries.
     */
    protected List<CameraInfoImpl> cameraInfos = new ArrayList<>();

    public AbsCameraController() {
        // Bound to the main looper, so every Runnable posted through runOnMainThread, including
        // all notify* loops, runs on the UI thread no matter which thread posts it.
        mainHandler = new Handler(Looper.getMainLooper());
        // The camera thread exists from construction on, so runOnCameraThread works before any
        // camera is opened.
        startCameraThread();
    }

    /**
     * Linear search that returns the first info whose id equals cameraId, or null when none
     * matches; for example, ids "0" and "1" with cameraId "2" give null.
     */
    protected CameraInfoImpl findCameraInfo(String cameraId) {
        CameraInfoImpl cameraInfo = null;
        for (CameraInfoImpl info : cameraInfos) {
            if (info.getCameraId().equals(cameraId)) {
                cameraInfo = info;
                break;
            }
        }
        return cameraInfo;
    }

    @MainThread
    @Override
    public void release() {
        // Closing first means any close work a subclass posts to the camera thread is queued ahead
        // of the stop task below, since the Handler runs posts in order.
        if (isCameraOpened()) {
            closeCamera();
        }
        // Stopping through a post rather than directly lets tasks already queued on the camera
        // thread run before it quits.
        runOnCameraThread(new Runnable() {
            @Override
            public void run() {
                Logger.log(TAG, "Release camera.");
                stopCameraThread();
            }
        });
    }

    protected void runOnMainThread(Runnable r) {
        // Handler.post returns at once, and the Runnable runs later on the main thread even when
        // the caller is already on it.
        mainHandler.post(r);
    }

    protected void runOnCameraThread(Runnable r) {
        // Before the thread starts or after stopCameraThread the handler is null and the Runnable
        // is silently dropped, so work posted after release never runs.
        if (cameraHandler != null) {
            cameraHandler.post(r);
        }
    }

    protected void runOnCameraThreadDelayed(Runnable r, long delayMillis) {
        if (cameraHandler != null) {
            // Same null rule as runOnCameraThread; with quitSafely, delayed tasks not yet due when
            // the thread stops are discarded.
            cameraHandler.postDelayed(r, delayMillis);
        }
    }

    @WorkerThread
    protected void dispatchFrameData(byte[] data) {
        // Runs on whatever thread delivers frames, not the main thread. The CopyOnWriteArrayList
        // lets listeners be added or removed meanwhile, because the loop iterates a snapshot.
        // Every listener gets the same array instance, so one that writes into it changes what
        // later listeners see.
        for (FrameListener listener : frameListeners) {
            listener.onFrameData(data);
        }
    }

    protected void notifyCameraClosed() {
        // The listener loop runs on the main thread some time later, so the camera state may have
        // changed again by the time listeners see this event.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onCameraClosed(AbsCameraController.this);
                }
            }
        });
    }

    protected void notifyAfterPreviewStart() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onAfterPreviewStart(AbsCameraController.this);
                }
            }
        });
    }

    protected void notifyAfterPreviewStop() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onAfterPreviewStop(AbsCameraController.this);
                }
            }
        });
    }

    protected void notifyCameraPrepared() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onCameraPrepared(AbsCameraController.this);
                }
            }
        });
    }

    protected void notifyBeforePreviewStop() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onBeforePreviewStop(AbsCameraController.this);
                }
            }
        });
    }

    protected void notifyBeforePreviewStart() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onBeforePreviewStart(AbsCameraController.this);
                }
            }
        });
    }

    /**
     * error is captured as final for the posted Runnable. ErrorListeners form a separate list from
     * StateListeners, which notifyCameraError informs instead.
     */
    protected void notifyErrorListeners(final MTCamera.CameraError error) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ErrorListener listener : errorListeners) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * info is captured when posted, so listeners receive the info passed here even if the subclass
     * changes currentInfo before the loop runs.
     */
    protected void notifyCameraOpened(@NonNull final CameraInfoImpl info) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onCameraOpened(AbsCameraController.this, info);
                }
            }
        });
    }

    /**
     * Reports to StateListeners only; ErrorListeners hear about errors only through
     * notifyErrorListeners.
     */
    protected void notifyCameraError(@NonNull final MTCamera.CameraError error) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onCameraError(AbsCameraController.this, error);
                }
            }
        });
    }

    protected void notifyPictureTaken(final MTCamera.PictureInfo pictureInfo) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreviewListener listener : previewListeners) {
                    listener.onPictureTaken(pictureInfo);
                }
            }
        });
    }

    protected void notifyCaptureFailed() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreviewListener listener : previewListeners) {
                    listener.onCaptureFailed();
                }
            }
        });
    }

    protected void notifyBeforeCapture() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreviewListener listener : previewListeners) {
                    listener.onBeforeCapture();
                }
            }
        });
    }

    protected void notifyAfterCapture() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (PreviewListener listener : previewListeners) {
                    listener.onAfterCapture();
                }
            }
        });
    }

    /**
     * ActionListeners are the only list that rejects duplicates, so each registered listener runs
     * once per action.
     */
    protected void notifyAction() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ActionListener listener : actionListeners) {
                    listener.onAction();
                }
            }
        });
    }

    protected void notifyFocusStart() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : sessionListeners) {
                    listener.onFocusStart();
                }
            }
        });
    }

    protected void notifyFocusSuccess() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : sessionListeners) {
                    listener.onFocusSuccess();
                }
            }
        });
    }

    protected void notifyFocusFailed() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : sessionListeners) {
                    listener.onFocusFailed();
                }
            }
        });
    }

    protected void notifyFocusCanceled() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : sessionListeners) {
                    listener.onFocusCanceled();
                }
            }
        });
    }

    /**
     * Flash and focus mode changes reach StateListeners without the controller reference that the
     * other state callbacks receive.
     */
    protected void notifyFlashModeChanged(final MTCamera.FlashMode flashMode) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onFlashModeChanged(flashMode);
                }
            }
        });
    }

    protected void notifyFocusModeChanged(final MTCamera.FocusMode focusMode) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    listener.onFocusModeChanged(focusMode);
                }
            }
        });
    }

    @Override
    public void addSessionListener(SessionListener sessionListener) {
        // Null is ignored. Registering the same listener twice adds it twice, and it is then
        // called twice per event.
        if (sessionListener != null) {
            sessionListeners.add(sessionListener);
        }
    }

    @Override
    public void addErrorListener(ErrorListener errorListener) {
        if (errorListener != null) {
            errorListeners.add(errorListener);
        }
    }

    @MainThread
    @Override
    public void addStateListener(StateListener stateListener) {
        if (stateListener != null) {
            stateListeners.add(stateListener);

        }
    }

    @Override
    public void addFrameListener(FrameListener frameListener) {
        if (frameListener != null) {
            // Unlike the other lists this one is a CopyOnWriteArrayList, so it can be added to
            // from any thread even while frames are being dispatched; each add copies the backing
            // array.
            this.frameListeners.add(frameListener);
        }
    }

    @Override
    public void addActionListener(ActionListener actionListener) {
        // contains uses equals, so a listener that is already present is not added again.
        if (actionListener != null && !actionListeners.contains(actionListener)) {
            actionListeners.add(actionListener);
        }
    }

    @MainThread
    @Override
    public void addPreviewListener(PreviewListener previewListener) {
        if (previewListener != null) {
            previewListeners.add(previewListener);
        }
    }

    /**
     * These setters only store the reference; callers decide which entry of cameraInfos becomes
     * the next or backup camera.
     */
    protected void setBackupInfo(CameraInfoImpl backupInfo) {
        this.backupInfo = backupInfo;
    }

    protected void setNextInfo(CameraInfoImpl nextInfo) {
        this.nextInfo = nextInfo;
    }

    protected void addCameraInfo(CameraInfoImpl cameraInfo) {
        cameraInfos.add(cameraInfo);
    }

    @Override
    public void removeSessionListener(SessionListener sessionListener) {
        if (sessionListener != null) {
            // ArrayList.remove drops only the first equal entry, so a listener added twice stays
            // registered once.
            sessionListeners.remove(sessionListener);
        }
    }

    @MainThread
    @Override
    public void removeErrorListener(ErrorListener errorListener) {
        if (errorListener != null) {
            errorListeners.remove(errorListener);
        }
    }

    @MainThread
    @Override
    public void removeStateListener(StateListener stateListener) {
        if (stateListener != null) {
            stateListeners.remove(stateListener);
        }
    }

    @Override
    public void removeFrameListener(FrameListener frameListener) {
        if (frameListener != null) {
            this.frameListeners.remove(frameListener);
        }
    }

    @MainThread
    @Override
    public void removePreviewListener(PreviewListener previewListener) {
        if (previewListener != null) {
            previewListeners.remove(previewListener);
        }
    }

    @Nullable
    @Override
    public String getCurrentCameraId() {
        // Reports the id of nextInfo, the selected camera, not of currentInfo, so it can be
        // non-null before any camera is opened.
        return nextInfo != null ? nextInfo.getCameraId() : null;
    }

    @Nullable
    @Override
    public String getCurrentBackupId() {
        return backupInfo != null ? backupInfo.getCameraId() : null;
    }

    @Override
    public boolean isCameraOpened() {
        return currentInfo != null;
    }

    @Override
    public boolean hasBackupCamera() {
        return backupInfo != null;
    }

    @Override
    public boolean hasNextCamera() {
        return nextInfo != null;
    }

    @Override
    public boolean isCurrentNext() {
        // Compares references, so two different objects with the same id do not match. With
        // nothing opened and no next camera, both are null and this returns true.
        return currentInfo == nextInfo;
    }

    @Override
    public boolean isCurrentBackup() {
        return currentInfo == backupInfo;
    }

    @Override
    public Handler getHandler() {
        return cameraHandler;
    }

    @MainThread
    public void startCameraThread() {
        Logger.log(TAG, "Start camera thread.");
        // getLooper blocks until the new thread has prepared its looper, so the Handler can be
        // created right after start.
        cameraThread = new HandlerThread(THREAD_NAME);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    @MainThread
    public void stopCameraThread() {
        Logger.log(TAG, "Stop camera thread.");
        // quitSafely, available from API 18, finishes messages already due and drops later ones;
        // older releases only have quit, which drops all pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            cameraThread.quitSafely();
        } else {
            cameraThread.quit();
        }
        // Clearing the fields makes runOnCameraThread and its delayed variant drop later posts,
        // and getHandler returns null from here on.
        cameraThread = null;
        cameraHandler = null;
    }
}
