/*
 * Runs an OffscreenRenderer on a dedicated thread that owns an EGL context bound to an off-screen
 * pbuffer of the set size. Call the optional EGL setters first, then setRenderer, which fills in
 * the default chooser and factory, then setListener. onResume starts the thread and blocks until
 * setup finishes. requestRender wakes the thread to drain the renderer's queued tasks, and onPause
 * asks it to exit and blocks until teardown is done. The thread and its EglHelper see this object
 * only through a weak reference.
 */
package com.renvozo.realtimefilter.egl;

import android.opengl.GLSurfaceView.EGLConfigChooser;
import android.opengl.GLSurfaceView.EGLContextFactory;
import android.util.Log;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public class OffscreenSurface  {

    private static final boolean DEBUG_CHECK_GL = false;
    private static final boolean DEBUG_TRACE = false;
    private static final boolean DEBUG_LOG = false;
    private static final String TAG = "OffscreenSurface";

    /**
     * Non-null from onResume until onPause, and while it is set the EGL setters throw. A stopped
     * thread is not reused, because a Java thread can be started only once.
     */
    private GLThread glThread;

    protected OffscreenRenderer renderer;
    /**
     * Pbuffer size in pixels. The GL thread reads it when creating the surface and passes it to
     * the renderer's size callbacks.
     */
    private int width = 1;
    private int height = 1;
    private final WeakReference<OffscreenSurface> selfRef = new WeakReference<OffscreenSurface>(this);

    /**
     * True between the thread start in onResume and onPause; it keeps a second onResume from
     * starting the thread again.
     */
    private boolean started = false;

    /**
     * The GL thread notifies exitLock when teardown finishes, and startLock when EGL setup has
     * succeeded or failed.
     */
    private Object exitLock = new Object();
    private Object startLock = new Object();

    public OffscreenSurface() {
        this(1, 1);
    }

    private EGLConfigChooser configChooser;
    private EGLContextFactory contextFactory;

    public OffscreenSurface(int width, int height) {

        // Sizes below 1 are raised to 1: (0, 720) gives a 1x720 pbuffer.
        if (width < 1) {
            this.width = 1;
        } else {
            this.width = width;
        }
        if (height < 1) {
            this.height = 1;
        } else {
            this.height = height;
        }
    }

    /**
     * The check is tied to glThread, so the setters work again after onPause clears it.
     */
    private void checkNotStarted() {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }

    public void requestRender() {
        // Without a started thread the request is dropped, and queued tasks stay in the renderer's
        // queue.
        if (glThread != null) {
            glThread.requestRender();
        }
    }

    /**
     * The default ContextFactory reads this when it creates a context; a value of 0 makes it pass
     * no attribute list.
     */
    private int eglContextClientVersion = 2;

    public void setEGLContextClientVersion(int version) {
        checkNotStarted();
        eglContextClientVersion = version;
    }

    public void setEGLConfigChooser(EGLConfigChooser chooser) {
        checkNotStarted();
        configChooser = chooser;
    }

    public void setEGLContextFactory(EGLContextFactory factory) {
        checkNotStarted();
        contextFactory = factory;
    }

    public void setListener(OffscreenRenderer.Listener listener) {
        // Before setRenderer there is no renderer, so the listener is dropped; call this
        // afterwards.
        if (renderer != null) {
            renderer.setListener(listener);
        }
    }

    public void setRenderer(OffscreenRenderer renderer) {
        // Defaults are filled in here, so custom choosers and factories must be set before this
        // call.
        if (configChooser == null) {
            configChooser = new ConfigChooser();
        }
        if (contextFactory == null) {
            contextFactory = new ContextFactory();
        }
        checkNotStarted();
        if (renderer == null) {
            throw new IllegalArgumentException("setRenderer: renderer can not be null!!!");
        }
        this.renderer = renderer;
    }

    /**
     * The GL thread sets this true once the pbuffer is current and false again at teardown;
     * onResume and onPause wait on it.
     */
    private boolean surfaceReady = false;
    /**
     * The GL thread sets this after setup whether setup succeeded or not, so onResume stops
     * waiting even when surfaceReady stays false.
     */
    private boolean startSignalled = false;

    public void onDetach() {

    }

    public void onFinish() {

    }

    public synchronized void onPause() {
        // The reference and flag are cleared before waiting, so a following onResume builds a
        // fresh thread.
        if (started && glThread != null) {
            glThread.requestExit();
            glThread = null;
            started = false;
            synchronized (exitLock) {
                // Waits only if the surface was made current. The GL thread clears surfaceReady
                // after releasing EGL and then notifies exitLock. An interruption is printed and
                // the wait resumes.
                while (surfaceReady) {
                    try {
                        exitLock.wait();
                    } catch (InterruptedException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Makes a new thread on the first call and after each pause. It waits on startLock,
     * re-checking surfaceReady, until the GL thread reports the pbuffer current or that it gave up.
     */
    public synchronized void onResume() {

        if (glThread == null) {
            glThread = new GLThread(selfRef);
        }
        if (!started && glThread != null) {
            // Reset before starting, so a signal left from an earlier run does not end this wait
            // early.
            startSignalled = false;
            glThread.start();
            started = true;
            synchronized (startLock) {
                while (!surfaceReady && !startSignalled) {
                    try {
                        startLock.wait();
                    } catch (InterruptedException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Owns the EGL state on its own thread. requestLock guards exitRequested and renderRequested,
     * which callers set and the loop consumes.
     */
    static class GLThread extends Thread {

        private EglHelper helper;
        private Object requestLock = new Object();
        private boolean exitRequested = false;
        private boolean renderRequested = false;
        private WeakReference<OffscreenSurface> ownerRef;

        public GLThread(WeakReference<OffscreenSurface> ownerRef) {
            super();
            this.ownerRef = ownerRef;
        }

        private void guardedRun() throws InterruptedException {
            helper = new EglHelper(ownerRef);
            ownerRef.get().surfaceReady = false;
            boolean init = true;
            // The first pass sets up EGL and runs the renderer's creation callbacks. Each later
            // pass waits for a render or exit request and drains the renderer's tasks once.
            while (true) {
                if (init) {
                    helper.start();
                    // If no config was chosen or the pbuffer cannot be made current, exit is
                    // flagged. The renderer callbacks below still run once, and teardown follows
                    // in the same pass.
                    if(helper.eglConfig == null || !helper.createSurface()) {
                        exitRequested = true;
                    } else {
                        ownerRef.get().surfaceReady = true;
                    }
                    // onResume is signalled after surfaceReady is set, so its loop sees the final
                    // state when it wakes.
                    synchronized (ownerRef.get().startLock) {
                        ownerRef.get().startSignalled = true;
                        ownerRef.get().startLock.notify();
                    }
                    // The renderer gets null GL and config arguments, so its callbacks must not
                    // use them. The callbacks run on this thread, with the pbuffer current if
                    // setup succeeded.
                    ownerRef.get().renderer.onSizeChanged(ownerRef.get().width, ownerRef.get().height);
                    ownerRef.get().renderer.onSurfaceCreated(null, null);
                    ownerRef.get().renderer.onSurfaceChanged(null, ownerRef.get().width, ownerRef.get().height);
                    init = false;
                }
                if (exitRequested) {
                    // Teardown order: clear surfaceReady, unbind and destroy the pbuffer, destroy
                    // the context and terminate the display, call the renderer hook, then wake
                    // onPause.
                    ownerRef.get().surfaceReady = false;
                    helper.releaseSurface();
                    helper.finish();
                    ownerRef.get().renderer.onDestroy();
                    exitRequested = false;
                    synchronized (ownerRef.get().exitLock) {
                        ownerRef.get().exitLock.notify();
                    }
                    return;
                }
                synchronized (requestLock) {
                    // Several requestRender calls made before the thread wakes collapse into one
                    // drain, which still runs every queued task. After requestExit the loop also
                    // falls through and drains once more, before the teardown on the next pass.
                    while (!exitRequested && !renderRequested) {
                        requestLock.wait();
                    }
                    renderRequested = false;
                }
                ownerRef.get().renderer.runPendingTasks();
            }
        }

        public void requestRender() {
            synchronized (requestLock) {
                renderRequested = true;
                requestLock.notify();
            }
        }

        /**
         * This only flags the request; teardown happens on the GL thread, and onPause waits for it
         * through exitLock.
         */
        public void requestExit() {
            synchronized (requestLock) {
                exitRequested = true;
                requestLock.notify();
            }
        }

        @Override
        public void run() {
            setName("GLThread " + getId());
            try {
                guardedRun();
            } catch (InterruptedException e) {
                return;
            } finally {
                // The thread marks itself interrupted on every exit from guardedRun, including
                // exceptions.
                currentThread().interrupt();
            }
        }
    }

    /**
     * Holds the EGL display, config, context and pbuffer for one GLThread, and all its calls run
     * on that thread. The calls go in the order start, createSurface, releaseSurface, finish.
     */
    private static class EglHelper {

        private WeakReference<OffscreenSurface> ownerRef;

        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLSurface eglSurface;
        private EGLConfig eglConfig;
        private EGLContext eglContext;

        public EglHelper(WeakReference<OffscreenSurface> ownerRef) {
            this.ownerRef = ownerRef;
        }

        private void destroySurface() {
            if (eglSurface != null && eglSurface != EGL10.EGL_NO_SURFACE) {

                // The context is unbound first, so the surface is no longer current when it is
                // destroyed. The pbuffer is destroyed only while the owner still exists.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_SURFACE,
                        EGL10.EGL_NO_CONTEXT);
                OffscreenSurface view = ownerRef.get();
                if (view != null) {
                    egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_SURFACE,
                            EGL10.EGL_NO_CONTEXT);
                    egl.eglDestroySurface(eglDisplay, eglSurface);
                }
                eglSurface = null;
            }
        }

        public void start() {
            OffscreenSurface view = ownerRef.get();
            if (view == null) {
                Log.e("EglHelper", "OffscreenSurface view is null");
                return;
            }
            egl = (EGL10) EGLContext.getEGL();
            if (egl == null) {
                Log.e("EglHelper", "EGLContext.getEGL() failed");
                return;
            }

            // Display and initialization failures throw out of the GL thread's run. A missing
            // config or context only logs and returns, leaving eglConfig or eglContext null.
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
                Log.e("EglHelper", "eglGetDisplay falied");
                throw new RuntimeException("eglGetDisplay failed");
            }

            int versions[] = new int[2];
            if (!egl.eglInitialize(eglDisplay, versions)) {
                Log.e("EglHelper", "eglInitialize falied");

                throw new RuntimeException("eglInitialize failed");
            }

            // chooseConfig may return null, and createSurface must not run then, since it throws
            // on a null config.
            eglConfig = view.configChooser.chooseConfig(egl, eglDisplay);
            if (eglConfig == null) {
                Log.e("EglHelper", "chooseConfig falied");
                return;
            }
            eglContext = view.contextFactory.createContext(egl, eglDisplay, eglConfig);
            if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
                Log.e("EglHelper", "eglCreateContext falied");
                return;
            }
            eglSurface = null;
        }

        public boolean createSurface() {

            if (egl == null) {
                throw new RuntimeException("egl not initialized");
            }
            if (eglDisplay == null) {
                throw new RuntimeException("eglDisplay not initialized");
            }
            if (eglConfig == null) {
                throw new RuntimeException("mEglConfig not initialized");
            }
            // Any previous pbuffer is destroyed first, so repeated calls leave only one surface.
            destroySurface();
            OffscreenSurface view = ownerRef.get();
            if (view != null) {
                final int EGL_WIDTH = 0x3057;
                final int EGL_HEIGHT = 0x3056;
                // The pbuffer attributes are key/value pairs ending in EGL_NONE; a 1280x720 owner
                // gives {EGL_WIDTH, 1280, EGL_HEIGHT, 720, EGL_NONE}.
                int surfaceAttribs[] = new int[]{EGL_WIDTH, view.width, EGL_HEIGHT, view.height, EGL10.EGL_NONE};
                eglSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs);
            } else {
                Log.d("GQT", "GQT-EGL view == null");
                eglSurface = null;
            }

            boolean result = false;
            // True only if the pbuffer exists and was made current on this thread together with
            // the context. Later GL work on this thread relies on that binding.
            if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                int error = egl.eglGetError();
                if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                    Log.e("EglHelper", "createWindowSurface returned EGL_BAD_NATIVE_WINDOW.");
                }
            } else {
                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                        eglContext)) {
                    Log.e("EglHelper", "eglMakeCurrent failed: " + egl.eglGetError());
                } else {
                    result = true;
                }
            }
            return result;
        }

        GL createGL() {
            GL gl = null;
            if(eglContext == null){
                Log.e("EglHelper","mEglContext is null");
            }else {
                gl = eglContext.getGL();
            }
            return gl;
        }

        public int swap() {
            if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                return egl.eglGetError();
            }
            return EGL10.EGL_SUCCESS;
        }

        public void releaseSurface() {
            destroySurface();
        }

        public void finish() {

            // This runs after releaseSurface, so the context is no longer current when it is
            // destroyed. The factory's destroyContext is skipped once the owner is gone, but the
            // field is cleared either way.
            if (eglContext != null) {
                OffscreenSurface view = ownerRef.get();
                if (view != null)
                    view.contextFactory.destroyContext(egl, eglDisplay, eglContext);
                eglContext = null;
            }
            if (eglDisplay != null) {
                egl.eglTerminate(eglDisplay);
                eglDisplay = null;
            }
        }
    }


    /**
     * As an inner class, it reads the owner's current eglContextClientVersion on each
     * createContext. The contexts it creates are unshared, since the share argument is
     * EGL_NO_CONTEXT.
     */
    private class ContextFactory implements EGLContextFactory {

        private int clientVersionAttrib = 0x3098;
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
            // Pairs the attribute key in clientVersionAttrib with the requested version; a version
            // of 0 passes null, so EGL uses its own defaults.
            int[] attrib_list = {clientVersionAttrib, eglContextClientVersion,
                    EGL10.EGL_NONE };
            return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT,
                    eglContextClientVersion != 0 ? attrib_list : null);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            if (!egl.eglDestroyContext(display, context)) {
                Log.e("DefaultContextFactory", "display:" + display + " context: " + context);
            }
        }

    }
    /**
     * Requests 8-bit RGBA with no depth or stencil buffer, plus the renderable-type pair in the
     * attribute list.
     */
    private class ConfigChooser implements EGLConfigChooser {

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // 0x3040 = EGL_RENDERABLE_TYPE, 4 = EGL_OPENGL_ES2_BIT
            int[] attrib_list  = {
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8, 0x3040, 4,
                    EGL10.EGL_NONE };

            int[] num_config = new int[1];
            // The first call only counts matches into num_config, and the second fills an array of
            // that size. With no match this returns null and setup stops.
            egl.eglChooseConfig(display, attrib_list, null, 0, num_config);
            int numConfigs = num_config[0];
            if (numConfigs <= 0) {
                return null;
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, attrib_list, configs , numConfigs, num_config);
            if (DEBUG_LOG) {
                printConfigs(egl, display, configs);
            }
            return configs[0];
        }

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
            int[] value = new int[1];
            // Returns 0 when the query fails, so a logged 0 can mean either a real 0 or a failed
            // query.
            return egl.eglGetConfigAttrib(display, config, attribute, value) ?  value[0] : 0;
        }

        private void printConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            Log.i(TAG, "Config List {");

            for (EGLConfig config : configs) {
                Log.i(TAG, "    <d,s,r,g,b,a> = <" +
                                        getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) + "," +
                                        getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) + "," +
                                        getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE) + "," +
                                        getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE) + "," +
                                        getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE) + "," +
                                        getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) + ">");
            }

            Log.i(TAG, "}");
        }

    }
}
