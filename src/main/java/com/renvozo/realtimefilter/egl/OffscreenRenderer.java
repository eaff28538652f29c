/*
 * Runs Runnables on the GL rendering thread in FIFO order: any thread adds them with queueEvent,
 * and the GL callbacks drain the queue. runPendingTasks drains the queue and reports the elapsed
 * milliseconds to the listener, while onDrawFrame drains it without timing. onDestroy and
 * onSizeChanged are empty hooks that OffscreenSurface's GL thread calls, for subclasses to fill.
 */
package com.renvozo.realtimefilter.egl;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OffscreenRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "OffscreenRender";
    /**
     * The queue is shared between caller threads and the GL thread; each access is synchronized on
     * the queue itself.
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<Runnable>();

    private Listener listener = null;

    public OffscreenRenderer() {
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * OffscreenSurface's GL thread calls this during teardown, after the pbuffer and context are
     * released.
     */
    protected void onDestroy() {
    }

    protected void onSizeChanged(final int width, final int height) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void queueEvent(final Runnable task) {
        synchronized (pendingTasks) {
            this.pendingTasks.add(task);
        }
    }

    protected void runPendingTasks() {
        long start = System.currentTimeMillis();
        while (true) {
            Runnable task = null;
            // The lock is held only to poll, so a task runs unlocked and may queue further tasks.
            // This same loop runs those tasks too, and stops only on an empty queue.
            synchronized (pendingTasks) {
                if (!pendingTasks.isEmpty()) {
                    task = pendingTasks.poll();
                }
            }
            if (task != null) {
                task.run();
            } else {
                break;
            }
        }
        if (listener != null) {
            // The time covers every task run in this drain, including ones queued while it ran; an
            // empty queue reports about 0.
            listener.onFrameTime(System.currentTimeMillis() - start);
        }
    }

    public interface Listener {

        void onRelease();

        void onFrameTime(long time);

        void onProgress(int progress);

        void onSurfaceCreated();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Log.d(TAG, "OffscreenRender onDrawFrame");
        while (true) {
            Runnable task = null;
            synchronized (pendingTasks) {
                if (!pendingTasks.isEmpty()) {
                    task = pendingTasks.poll();
                }
            }
            if (task != null) {
                task.run();
            } else {
                break;
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "OffscreenRender onSurfaceChanged width=" + width + "  height=" + height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "OffscreenRender onSurfaceCreated");
        // The listener's onSurfaceCreated fires before the queue is drained, so tasks queued before
        // the surface existed run after the listener's setup.
        if (listener != null) {
            listener.onSurfaceCreated();
        }

        while (true) {
            Runnable task = null;
            synchronized (pendingTasks) {
                if (!pendingTasks.isEmpty()) {
                    task = pendingTasks.poll();
                }
            }
            if (task != null) {
                task.run();
            } else {
                break;
            }
        }
    }
}
