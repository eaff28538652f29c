/*
 * Makes, on its own HandlerThread, an EGL context that shares objects with a given context,
 * current on a 1x1 pbuffer. Everything posted afterwards runs in order on that thread with the
 * context current. Setup and teardown are posted like any other work, so release runs only after
 * everything posted before it.
 */
package com.renvozo.flycamera;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

/**
 * A thread with its own EGL context shared with a view's, current on a 1x1 pbuffer, so work
 * posted here can use the view's textures off its render thread.
 */
public class SharedContextThread {
    private static final String TAG = "FLY_SharedContext";

    /** The config GLSurfaceViewEGL14 chose, which the shared context must match. */
    public static class ConfigHolder {
        public static volatile EGLConfig eglConfig;
    }

    private final HandlerThread thread;
    private final Handler handler;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private final EGLDisplay display;

    public SharedContextThread(final EGLContext sharedContext, final EGLDisplay display, final EGLConfig config,
                               Object owner, final int glVersion) {
        this.display = display;
        thread = new HandlerThread("SharedContextThread");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Creation is posted rather than done here because an EGL context is current only on the
        // thread that makes it current.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE};
                context = EGL14.eglCreateContext(display, config, sharedContext, contextAttribs, 0);
                // A context needs a surface to be current on; nothing is drawn to this pbuffer.
                int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
                surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
                if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    Log.e(TAG, "make current failed: " + EGL14.eglGetError());
                }
            }
        });
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unbinds before destroying; quitSafely then still runs the messages that are
                // already due.
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                thread.quitSafely();
            }
        });
    }
}
