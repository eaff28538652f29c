/*
 * Shared singleton wrapper around one native face-tracker handle, meant for successive video
 * frames. It loads the same native libraries as FaceDetector in its own static block. Unlike
 * FaceDetector, faceDetect_detect writes into a FaceData supplied by the caller and returns the
 * native int result, so one FaceData can be reused from frame to frame. faceDetect_StopTracking
 * and the max-face setter act on the same handle, and synchronization serializes every call to it.
 */
package com.renvozo.core.facedetect;

import android.content.Context;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;

@Keep
public class MTFaceTracker {
    /**
     * Created once the class's static block has loaded the libraries, when the holder builds the
     * singleton.
     */
    private long nativeDetector = nativeCreate();
    public static final int PIXEL_FORMAT_GRAY = 0;
    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_NV12 = 2;
    public static final int PIXEL_FORMAT_NV21 = 3;
    public static final int PIXEL_FORMAT_I420 = 4;

    static {
        // ReLinker is used when MteApplication has a context. MTLabFace is optional in both
        // branches, while mttypes and mtfacedetect must load.
        if (MteApplication.getInstance().getContext() != null) {
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            try {
                ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "MTLabFace");
            } catch (Throwable e) {
            }
            ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtfacedetect");
        } else {
            System.loadLibrary("mttypes");
            try {
                System.loadLibrary("MTLabFace");
            } catch (Throwable e) {
            }
            System.loadLibrary("mtfacedetect");
        }
    }

    private static native long nativeCreate();

    private static native int nativeTracking(long nativeInstance, long sdkData, byte[] srcData, int width, int height,
                                             int format, int angle, int mirror);

    private static native void nativeSetMaxFaceCount(long nativeInstance, int value);

    private static native int nativeGetMaxFaceCount(long nativeInstance);

    private static native boolean nativeInit(long nativeInstance, Context context);

    private static native void nativeStopTracking(long nativeInstance);

    private MTFaceTracker() {

    }

    public static MTFaceTracker instance() {
        return InstanceHolder.sharedInstance;
    }

    /**
     * Class initialization creates sharedInstance once, on the first instance() call.
     */
    private static class InstanceHolder {
        static final MTFaceTracker sharedInstance = new MTFaceTracker();
    }

    /**
     * 停止人脸追踪
     */
    public synchronized void faceDetect_StopTracking() {
        nativeStopTracking(nativeDetector);
    }

    /**
     * 实时视频人脸检测
     *
     * @param pixelData    像素数据
     * @param displayMode  采集数据的角度
     * @param faceDataSDK  人脸数据
     * @return 检测结果, faceDataSDK 为 null 时返回 0
     */
    public synchronized int faceDetect_detect(
            byte[] pixelData, int format, int width, int height, int displayMode,
            int faceOrientation, FaceData faceDataSDK) {
        // A null FaceData returns 0 and skips the native call.
        if (faceDataSDK != null) {
            // Arguments are reordered to match the native declaration: format comes after width
            // and height, displayMode fills angle, and faceOrientation fills mirror.
            return nativeTracking(
                    nativeDetector,
                    faceDataSDK.nativeInstance(),
                    pixelData,
                    width,
                    height,
                    format,
                    displayMode,
                    faceOrientation
            );
        }

        return 0;
    }

    /**
     * 初始化方法
     */
    public synchronized boolean faceDetect_init(Context context) {
        // A null context returns false. A native failure throws, so a non-null context either
        // returns true or raises an exception.
        if (context != null) {
            boolean result = nativeInit(nativeDetector, context);
            if (!result) {
                throw new RuntimeException("ERROR: face tracker init failed.");
            }
            return result;
        }
        return false;
    }

    /**
     * 视频人脸特征点检测
     *
     * @param value 最大值
     */
    public synchronized void faceDetect_setMaxFaceCount(int value) {
        nativeSetMaxFaceCount(nativeDetector, value);
    }


    /**
     * 视频人脸特征点检测
     *
     * @return 人脸数目最大值
     */
    public synchronized int faceDetect_GetMaxFaceCount() {
        return nativeGetMaxFaceCount(nativeDetector);
    }

}
