/*
 * Loads the native image-effect libraries once, when the class is initialized, so that subclasses
 * such as JNIConfig can call their natives. When MteApplication has a context, loading goes
 * through ReLinker with a logger; otherwise it uses System.loadLibrary. trySyncRunNativeMethod
 * gives native calls a single retry after reloading the libraries.
 */
package com.renvozo.core;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.types.NDebug;

/**
 * 加载图像效果相关的 native 库
 */
public class NativeBaseClass {
    /**
     * Forwards ReLinker's messages to NDebug under the tag "relinker".
     */
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String message) {
            // 打印日志，传递字符串
            NDebug.d("relinker", message);
        }
    };

    static {
        loadImageEffectsLibrary();
    }

    private static void loadImageEffectsLibrary() {
        // mttypes is required in both branches. In the context branch, errors from fftw3 are not
        // caught, since the catch covers Exception only.
        if (MteApplication.getInstance().getContext() != null) {
            try {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "fftw3");
            } catch (Exception e) {
            }
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            // HairDrawing and mlabsegment are optional here, and a failure of either is swallowed.
            // The finally block then loads mtimageloader, mlabsegment again and effect_core, and
            // failures there propagate. The second mlabsegment load therefore makes that library
            // required even when the first attempt failed.
            try {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "HairDrawing");
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
            } catch (Throwable e) {
            } finally {
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mtimageloader");
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
                ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "effect_core");
            }

        } else {
            // In this branch every fftw3 failure is swallowed, including Errors, unlike the
            // context branch.
            try {
                System.loadLibrary("fftw3");
            } catch (Throwable e) {
            }
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("HairDrawing");
                System.loadLibrary("mlabsegment");

            } catch (Throwable e) {
            } finally {
                System.loadLibrary("mtimageloader");
                System.loadLibrary("mlabsegment");
                System.loadLibrary("effect_core");
            }
        }
    }

    /**
     * Runs on the caller's thread. On UnsatisfiedLinkError it reloads the libraries and runs the
     * runnable once more; a second failure propagates, and any side effects from the first attempt
     * happen again.
     */
    public static void trySyncRunNativeMethod(Runnable runnable) {
        try {
            runnable.run();
        } catch (UnsatisfiedLinkError e) {
            loadImageEffectsLibrary();
            runnable.run();
        }
    }
}
