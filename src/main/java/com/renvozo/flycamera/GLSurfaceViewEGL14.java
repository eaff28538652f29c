/*
 * Runs a GLRenderer on a dedicated thread that owns an EGL14 display, context and window surface
 * for this SurfaceView. Calls from the UI thread (surface callbacks, pause and resume, render
 * requests, queued events) only set flags under one lock and notify it. The GL thread's loop waits
 * on that lock, picks one action at a time and carries it out outside the lock. A surface is
 * created while the view has one and is not paused, and released when either stops holding; the
 * context survives that release only if asked. surfaceDestroyed blocks until the GL thread has let
 * go of the surface or a second has passed.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * A SurfaceView drawn by a GLRenderer on its own thread through EGL14: the thread makes the
 * context (through the EGLContextFactory) and a window surface while the view's surface exists,
 * runs queued events, and draws when asked (render mode 0) or continuously (render mode 1).
 */
public class GLSurfaceViewEGL14 extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "FLY_GLSurfaceViewEGL14";
    /**
     * Config attribute requested only when recordable is set; see ensureContext.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Makes and destroys the GL thread's context on that thread. createContext is called each time
     * a surface is created with no context, which happens at the start and after a release that
     * dropped the context.
     */
    public interface EGLContextFactory {
        EGLContext createContext(EGLDisplay display, EGLConfig config);

        void destroyContext(EGLDisplay display, EGLContext context);
    }

    /**
     * Guards every flag and the event list below, and is the monitor both threads wait on; each
     * change is followed by notifyAll so the GL loop checks its conditions again.
     */
    private final Object lock = new Object();
    private final ArrayList<Runnable> events = new ArrayList<>();
    private GLRenderer renderer;
    private GLThread glThread;
    /**
     * Default factory: an OpenGL ES 2 context that shares with no other context.
     */
    private EGLContextFactory contextFactory = new EGLContextFactory() {
        @Override
        public EGLContext createContext(EGLDisplay display, EGLConfig config) {
            int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attribs, 0);
        }

        @Override
        public void destroyContext(EGLDisplay display, EGLContext context) {
            EGL14.eglDestroyContext(display, context);
        }
    };
    private boolean recordable;
    private boolean preserveEGLContextOnPause;
    /**
     * 1 means continuous drawing, so until setRenderMode(0) the loop draws whenever it has a
     * surface.
     */
    private int renderMode = 1;
    private boolean hasSurface;
    private boolean paused;
    private boolean renderRequested;
    /**
     * Set by surfaceChanged and cleared by the loop when it passes the new size to the renderer.
     */
    private boolean sizeChanged;
    private int width;
    private int height;

    public GLSurfaceViewEGL14(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public GLSurfaceViewEGL14(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        contextFactory = factory;
    }

    /** A recordable config lets the frames also go to a video encoder's input surface. */
    public void setRecordable(boolean recordable) {
        this.recordable = recordable;
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        preserveEGLContextOnPause = preserve;
    }

    /** Starts the GL thread; call once. */
    public void setRenderer(GLRenderer renderer) {
        // A second call swaps the renderer but keeps the running thread; the loop creates no
        // surface and draws nothing while the renderer is null.
        this.renderer = renderer;
        if (glThread == null) {
            glThread = new GLThread();
            glThread.start();
        }
    }

    /** 0 draws on requestRender only, 1 draws continuously. */
    public void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            lock.notifyAll();
        }
    }

    public void requestRender() {
        synchronized (lock) {
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /** Runs r on the GL thread, before the next frame. */
    public void queueEvent(Runnable r) {
        synchronized (lock) {
            events.add(r);
            lock.notifyAll();
        }
    }

    public void onPause() {
        synchronized (lock) {
            paused = true;
            lock.notifyAll();
        }
    }

    public void onResume() {
        synchronized (lock) {
            paused = false;
            // Forces one draw after resuming, so the view does not stay blank in render mode 0.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = true;
            lock.notifyAll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            // A new size also needs a frame drawn at that size.
            renderRequested = true;
            lock.notifyAll();
        }
    }

    /** Waits (up to a second) for the GL thread to let go of the surface. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (lock) {
            hasSurface = false;
            lock.notifyAll();
            // Polls every 50 ms rather than waiting once, so the one-second limit holds even if no
            // notify arrives; the GL thread notifies after its release branch.
            long end = System.currentTimeMillis() + 1000;
            while (glThread != null && glThread.surface != EGL14.EGL_NO_SURFACE && System.currentTimeMillis() < end) {
                try {
                    lock.wait(50);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag and stops waiting; the GL thread may then still
                    // hold the surface.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (lock) {
            if (glThread != null) {
                // The loop checks exit first on each pass, so the thread ends at its next wake-up
                // and run() tears EGL down.
                glThread.exit = true;
                lock.notifyAll();
            }
        }
        super.onDetachedFromWindow();
    }

    private class GLThread extends Thread {
        EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        EGLContext context = EGL14.EGL_NO_CONTEXT;
        /**
         * Volatile because surfaceDestroyed reads it on the UI thread while the GL thread writes
         * it.
         */
        volatile EGLSurface surface = EGL14.EGL_NO_SURFACE;
        EGLConfig config;
        boolean exit;

        GLThread() {
            super("GLThreadEGL14");
        }

        /**
         * Each piece is made only when it is missing: the display and config once per thread, and
         * the context again after a release that dropped it.
         */
        private void ensureContext() {
            if (display == EGL14.EGL_NO_DISPLAY) {
                display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                EGL14.eglInitialize(display, version, 0, version, 1);
            }
            if (config == null) {
                // When recordable is false, that slot becomes EGL_NONE, which ends the attribute
                // list there, so the trailing 1 is never read.
                int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        recordable ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1, EGL14.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
                config = configs[0];
                // Published for other code that must make contexts or surfaces that fit this
                // thread's context.
                SharedContextThread.ConfigHolder.eglConfig = config;
            }
            if (context == EGL14.EGL_NO_CONTEXT) {
                context = contextFactory.createContext(display, config);
            }
        }

        private void destroySurface() {
            if (surface != EGL14.EGL_NO_SURFACE) {
                // The renderer is told first, while its context is still current, so it can delete
                // its GL objects before the binding and the surface go away.
                renderer.onSurfaceDestroyed();
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                surface = EGL14.EGL_NO_SURFACE;
            }
        }

        private void destroyContext() {
            if (context != EGL14.EGL_NO_CONTEXT) {
                contextFactory.destroyContext(display, context);
                context = EGL14.EGL_NO_CONTEXT;
            }
        }

        @Override
        public void run() {
            try {
                loop();
            } catch (InterruptedException e) {
                Log.w(TAG, "GL thread interrupted");
            } finally {
                // Runs on a normal exit and on interruption alike, so the surface, the context and
                // the display are given back either way.
                destroySurface();
                destroyContext();
                if (display != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglTerminate(display);
                }
            }
        }

        private void loop() throws InterruptedException {
            while (true) {
                Runnable event = null;
                boolean create = false;
                boolean change = false;
                boolean draw = false;
                boolean release = false;
                int w;
                int h;
                synchronized (lock) {
                    // Conditions are tried in a fixed priority: exit, queued events, releasing a
                    // surface, creating one, passing a size change, then drawing. The thread waits
                    // only when none of them applies.
                    while (true) {
                        if (exit) {
                            return;
                        }
                        if (!events.isEmpty()) {
                            // One event is taken per pass, and events win over all frame work, so
                            // work queued before a render request runs before that frame is drawn.
                            event = events.remove(0);
                            break;
                        }
                        // Release is checked before create and draw, so a pause or a lost surface
                        // is honoured even while a draw is pending.
                        if ((paused || !hasSurface) && surface != EGL14.EGL_NO_SURFACE) {
                            release = true;
                            break;
                        }
                        if (!paused && hasSurface && renderer != null) {
                            if (surface == EGL14.EGL_NO_SURFACE) {
                                create = true;
                                break;
                            }
                            if (sizeChanged) {
                                sizeChanged = false;
                                change = true;
                                break;
                            }
                            // In render mode 1 this branch is always taken, so the loop draws
                            // frame after frame without waiting.
                            if (renderRequested || renderMode == 1) {
                                renderRequested = false;
                                draw = true;
                                break;
                            }
                        }
                        lock.wait();
                    }
                    // The size is copied under the lock, so the renderer gets a width and a height
                    // from the same surfaceChanged call.
                    w = width;
                    h = height;
                }
                if (event != null) {
                    event.run();
                    continue;
                }
                if (release) {
                    destroySurface();
                    if (!preserveEGLContextOnPause) {
                        destroyContext();
                    }
                    synchronized (lock) {
                        // Wakes surfaceDestroyed, which waits for surface to become
                        // EGL_NO_SURFACE.
                        lock.notifyAll();
                    }
                    continue;
                }
                if (create) {
                    ensureContext();
                    // Built on the view's current Surface with the config chosen in ensureContext.
                    surface = EGL14.eglCreateWindowSurface(display, config, getHolder().getSurface(),
                            new int[]{EGL14.EGL_NONE}, 0);
                    EGL14.eglMakeCurrent(display, surface, surface, context);
                    renderer.onSurfaceCreated();
                    // A new surface always gets its size at once, whether or not sizeChanged was
                    // set.
                    renderer.onSurfaceChanged(w, h);
                    continue;
                }
                if (change) {
                    renderer.onSurfaceChanged(w, h);
                    continue;
                }
                // Buffers are swapped only when the renderer reports a drawn frame, so a skipped
                // frame leaves the shown image unchanged.
                if (draw && renderer.onDrawFrame()) {
                    EGL14.eglSwapBuffers(display, surface);
                }
            }
        }
    }
}
