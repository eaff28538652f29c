/*
 * Creates EGL contexts for GLSurfaceView threads, so that each new context shares objects with the
 * first context still recorded. The context list and the shared flag are static and guarded by
 * contextLock, so every instance works on the same ones. Only the client version is kept per
 * instance.
 */
package com.renvozo.realtimefilter.egl;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.renvozo.realtimefilter.program.ProgramManager;

import java.util.Iterator;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class ShareContextFactory implements GLSurfaceView.EGLContextFactory {
    private static final String TAG = "ShareEGLContextFactory";
    /**
     * True once a context was made with sharing; it is cleared when a shared creation fails and
     * the retry goes unshared.
     */
    private static boolean contextShared = false;
    private static Object contextLock = new Object();

    private class ContextRecord {
        public long threadId;
        public EGLContext context;

        public ContextRecord(long threadId, EGLContext context) {
            this.threadId = threadId;
            this.context = context;
        }
    }

    /**
     * Contexts from a successful first attempt, in creation order, each with its creating thread's
     * id. The entry at index 0 is the share target.
     */
    private static Vector<ContextRecord> threadContexts = new Vector<ShareContextFactory.ContextRecord>();

    public static boolean isContextShared() {
        synchronized (contextLock) {
            return contextShared;
        }
    }

    private int clientVersionAttrib = 0x3098;
    private int clientVersion = 2;

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display,
                                    EGLConfig eglConfig) {
        synchronized (contextLock) {
            EGLContext shareEGLContext = null;
            // Example: the first thread finds the list empty and gets an unshared context A, which
            // is recorded; a second thread then shares with A and sets contextShared.
            if (threadContexts.size() > 0) {
                shareEGLContext = threadContexts.get(0).context;
            }

            // Pairs the attribute key in clientVersionAttrib with clientVersion; a version of 0
            // passes null instead.
            int[] attrib_list = { clientVersionAttrib, clientVersion,
                    EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig,
                    shareEGLContext != null ? shareEGLContext
                            : EGL10.EGL_NO_CONTEXT, clientVersion != 0 ? attrib_list
                            : null);
            if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                // A failure with nothing to share is only logged, and the failed value is returned
                // to the caller.
                if (shareEGLContext != null) {
                    // shareEGLContext failed,set it NO_CONTEXT and recreate context.
                    contextShared = false;
                    Log.w(TAG,
                            "createContext: shareEGLContext faild in "
                                    + Thread.currentThread().getId());

                    context = egl
                            .eglCreateContext(display, eglConfig,
                                    EGL10.EGL_NO_CONTEXT,
                                    clientVersion != 0 ? attrib_list : null);
                    if (context == null || context == EGL10.EGL_NO_CONTEXT) {
                        Log.e(TAG,
                                "createContext: recreate with EGL_NO_CONTEXT faild in "
                                        + Thread.currentThread().getId());
                    }
                } else {
                    Log.e(TAG,
                            "createContext: create with EGL_NO_CONTEXT faild in "
                                    + Thread.currentThread().getId());
                }
            } else {
                long tId = Thread.currentThread().getId();
                threadContexts.add(new ContextRecord(tId, context));
                if (shareEGLContext != null)
                    contextShared = true;
            }

            // Retained only when a context was created, and released once per
            // destroyContext.
            if (context != null && context != EGL10.EGL_NO_CONTEXT) {
                ProgramManager.retain();
            }

            return context;
        }
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        synchronized (contextLock) {
            // Released before the lookup, so the count drops even when no record matches.
            ProgramManager.release();
            long tId = Thread.currentThread().getId();
            Iterator<ContextRecord> it = threadContexts.iterator();
            // Only the calling thread's records are checked, so a context must be destroyed on the
            // thread that created it to leave the list. A same-thread record holding another
            // context is logged and skipped. Once index 0 is removed, the next record becomes the
            // share target.
            while (it.hasNext()) {
                final ContextRecord rec = it.next();
                if (rec.threadId == tId) {
                    if (rec.context == context) {
                        it.remove();
                        break;
                    } else {
                        Log.e(TAG,
                                "error context: threadId do not match eglContext");
                    }
                }
            }

            // The context is destroyed even when no record matched.
            if (!egl.eglDestroyContext(display, context)) {
                Log.e(TAG, "display:" + display + " context: " + context);
            }
        }
    }
}
