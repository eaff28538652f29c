/*
 * Shared singleton wrapper around one native face-detector handle, created when the instance is
 * built. The static block loads mttypes, an optional MTLabFace and mtfacedetect before that handle
 * exists. Each detect method allocates a fresh FaceData and passes its native handle, together
 * with the image (a Bitmap, a NativeBitmap or raw bytes), to the native detector; some variants
 * also pass a float array of face rectangles, four values left, top, right, bottom per face. The
 * native int result is discarded and the FaceData is returned. The public methods that reach the
 * native handle are synchronized, so calls on it are serialized, and the overloads without a code
 * argument pass 3.
 */
package com.renvozo.core.facedetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

@Keep
public class FaceDetector {
    /**
     * Class initialization, including the static block below, finishes before this initializer
     * runs, so the libraries are loaded when nativeCreate is called.
     */
    private long nativeDetector = nativeCreate();
    /**
     * Values for the pixelType_src argument of the raw-data detect methods.
     */
    public static final int PIXEL_FORMAT_GRAY = 0;
    public static final int PIXEL_FORMAT_RGBA = 1;
    public static final int PIXEL_FORMAT_NV12 = 2;
    public static final int PIXEL_FORMAT_NV21 = 3;
    public static final int PIXEL_FORMAT_I420 = 4;

    static {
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

    private static native int nativeDetect(long nativeInstance, int code, long pBitmap, long faceDataSDK, float tmStamp);

    private static native int nativeDetectBitmap(long nativeInstance, int code, Bitmap bitmap, long faceDataSDK, float tmStamp);

    private static native int nativeDetectWithOutFace(long nativeInstance, int code, long pBitmap, long faceDataSDK, float[] faceRects);

    private static native int nativeDetectBitmapWithOutFace(long nativeInstance, int code, Bitmap bitmap, long faceDataSDK, float[] faceRects);

    private static native int nativeDetectData(long nativeInstance, int code, long faceDataSDK, byte[] data, int format, int width, int height, int mirror, int faceOrientation);

    private static native int nativeDetectDataOutFace(long nativeInstance, int code, long m_facesdk, byte[] srcData, int format, int width, int height, int mirror, int faceOrientation, float[] objects);

    private static native void nativeSetMaxFaceCount(long nativeInstance, int count);

    private static native int nativeGetMaxFaceCount(long nativeInstance);

    private static native boolean nativeInit(long nativeInstance, Context context, int option);

    private FaceDetector() {

    }

    public static FaceDetector instance() {
        return FaceDetector.InstanceHolder.sharedInstance;
    }

    /**
     * Class-initialization semantics create sharedInstance once, on the first instance() call,
     * even when several threads make that call at the same time.
     */
    private static class InstanceHolder {
        static final FaceDetector sharedInstance = new FaceDetector();
    }

    /**
     * 返回的矩形是图片尺寸像素单位
     */
    public float[] createFaceRectFromPoints(
            ArrayList<PointF> pointsTLorTR, ArrayList<PointF> pointsBLorBR,
            ArrayList<PointF> pointsLCorRC, int bmpW, int bmpH) {
        // The three lists hold normalized point positions for each face and must have the same
        // size; a null list or a size mismatch returns null.
        if (pointsTLorTR == null
                || pointsBLorBR == null
                || pointsLCorRC == null) {
            return null;
        }
        int size = pointsTLorTR.size();
        if (size != pointsBLorBR.size()
                || size != pointsLCorRC.size()) {
            return null;
        }
        float[] ret = new float[4 * size];
        for (int i = 0; i < size; i++) {
            // Points are fractions of the image size, so they are scaled to pixels here.
            PointF p00 = new PointF(bmpW * pointsTLorTR.get(i).x, bmpH * pointsTLorTR.get(i).y);
            PointF p01 = new PointF(bmpW * pointsBLorBR.get(i).x, bmpH * pointsBLorBR.get(i).y);
            PointF p02 = new PointF(bmpW * pointsLCorRC.get(i).x, bmpH * pointsLCorRC.get(i).y);
            // The center is the average of the midpoint of p00 and p01 with p02, that is ((p00 +
            // p01) / 2 + p02) / 2.
            PointF centerPoint = new PointF(0.5f * (p00.x + p01.x), 0.5f * (p00.y + p01.y));
            centerPoint.x = 0.5f * (centerPoint.x + p02.x);
            centerPoint.y = 0.5f * (centerPoint.y + p02.y);
            // The radius is the full distance from p00 to p01, so each side of the box is twice
            // that distance. Example: in a 200x100 image with points (0.4,0.4), (0.6,0.6) and
            // (0.5,0.5), the center is (100,50), the radius is about 44.72, and the box is
            // 55.28,5.28 to 144.72,94.72.
            float radius = (float) Math.sqrt(
                    (double) (p00.x - p01.x) * (p00.x - p01.x) +
                            (p00.y - p01.y) * (p00.y - p01.y)
            );
            float left = centerPoint.x - radius;
            float top = centerPoint.y - radius;
            float right = centerPoint.x + radius;
            float bottom = centerPoint.y + radius;
            // A box that is inverted or narrower than 20 px falls back to the middle half of the
            // image; integer division applies, so a width of 200 gives 50 to 150.
            if (right <= left || right - left < 20) {
                left = bmpW / 4;
                right = 3 * bmpW / 4;
            }
            if (top >= bottom || bottom - top < 20) {
                top = bmpH / 4;
                bottom = bmpH * 3 / 4;
            }
            // The int cast truncates, so in the example the box becomes 55,5,144,94; each value is
            // then clamped to [0, bmpW] or [0, bmpH].
            left = Math.min(bmpW, Math.max(0, (int) left));
            top = Math.min(bmpH, Math.max(0, (int) top));
            right = Math.min(bmpW, Math.max(0, (int) right));
            bottom = Math.min(bmpH, Math.max(0, (int) bottom));
            ret[i * 4 + 0] = left;
            ret[i * 4 + 1] = top;
            ret[i * 4 + 2] = right;
            ret[i * 4 + 3] = bottom;
            NDebug.i("FaceDetector", "faceDetectByManual faceIndex : " + i + " FaceRect[" + ret[i * 4 + 0] +
                    "," + ret[i * 4 + 1] + "," + ret[i * 4 + 2] + "," + ret[i * 4 + 3] + "]");
        }
        return ret;
    }

    /**
     * 被遮挡脸部特征点检测,传入的特征点顺序必须一一对应并且一致
     */
    public synchronized FaceData faceDetectByManual_NativeBitmap(int code, NativeBitmap bitmap, ArrayList<PointF> pointsLeftTopPos, ArrayList<PointF> pointsRightBottomPos, ArrayList<PointF> pointsCenterPos) {
        // A recycled NativeBitmap gets the same null result as a missing one.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        FaceData sdkData = new FaceData();
        // ret is null when the point lists are null or differ in size, and it is passed to the
        // native call as it is.
        float[] ret = createFaceRectFromPoints(pointsLeftTopPos, pointsRightBottomPos, pointsCenterPos, bitmap.getWidth(), bitmap.getHeight());


        nativeDetectWithOutFace(nativeDetector, code, bitmap.nativeInstance(), sdkData.nativeInstance(), ret);
        return sdkData;
    }

    public synchronized FaceData faceDetectByManual_NativeBitmap(NativeBitmap bitmap, ArrayList<PointF> pointsLeftTopPos, ArrayList<PointF> pointsRightBottomPos, ArrayList<PointF> pointsCenterPos) {
        // Uses code 3, the default shared by every overload without a code argument.
        return faceDetectByManual_NativeBitmap(3, bitmap, pointsLeftTopPos, pointsRightBottomPos, pointsCenterPos);
    }


    public synchronized FaceData faceDetectByManual_bitmap(int code, Bitmap bitmap, ArrayList<PointF> pointsLeftTopPos, ArrayList<PointF> pointsRightBottomPos, ArrayList<PointF> pointsCenterPos) {
        if (bitmap == null) {
            return null;
        }

        FaceData sdkData = new FaceData();
        float[] ret = createFaceRectFromPoints(pointsLeftTopPos, pointsRightBottomPos, pointsCenterPos, bitmap.getWidth(), bitmap.getHeight());


        nativeDetectBitmapWithOutFace(nativeDetector, code, bitmap, sdkData.nativeInstance(), ret);
        return sdkData;
    }

    /**
     * 被遮挡脸部特征点检测,传入的特征点顺序必须一一对应并且一致
     */
    public synchronized FaceData faceDetectByManual_bitmap(Bitmap bitmap, ArrayList<PointF> pointsLeftTopPos, ArrayList<PointF> pointsRightBottomPos, ArrayList<PointF> pointsCenterPos) {
        return faceDetectByManual_bitmap(3, bitmap, pointsLeftTopPos, pointsRightBottomPos, pointsCenterPos);
    }


    /**
     * 被遮挡脸部特征点检测
     *
     * @param bitmap bitmap
     * @return faceData
     */
    public synchronized FaceData faceDetect_Bitmap(int code, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        FaceData sdkData = new FaceData();
        // Passes -1 in the final float slot, the slot where the next overload passes the caller's
        // threshold.
        nativeDetectBitmap(nativeDetector, code, bitmap, sdkData.nativeInstance(), -1);
        return sdkData;
    }


    /**
     * 设置检测人脸的阈值
     *
     * @param threshold 阈值大小（界面化调试，非专业人士勿动)
     * @param bitmap    图片数据
     * @return faceData
     */
    public synchronized FaceData faceDetect_Bitmap(int code, Bitmap bitmap, float threshold) {
        if (bitmap == null) {
            return null;
        }

        FaceData sdkData = new FaceData();
        nativeDetectBitmap(nativeDetector, code, bitmap, sdkData.nativeInstance(), threshold);
        return sdkData;
    }


    /**
     * 被遮挡脸部特征点检测
     *
     * @param bitmap bitmap
     * @return faceData
     */
    public synchronized FaceData faceDetect_Bitmap(Bitmap bitmap) {
        return faceDetect_Bitmap(3, bitmap);
    }

    /**
     * 检测带框人脸的特征点
     */
    public synchronized FaceData faceDetect_Bitmap_withFace(int code, Bitmap bitmap, ArrayList<Rect> face_rect) {
        if (bitmap == null) {
            return null;
        }


        FaceData sdkData = new FaceData();
        // Each Rect becomes four floats in list order; an empty list gives an empty array.
        float[] faceRect = new float[face_rect.size() * 4];
        int rectIndex = 0;
        for (Rect rect : face_rect) {
            faceRect[rectIndex * 4 + 0] = rect.left;
            faceRect[rectIndex * 4 + 1] = rect.top;
            faceRect[rectIndex * 4 + 2] = rect.right;
            faceRect[rectIndex * 4 + 3] = rect.bottom;
            rectIndex++;
        }

        nativeDetectBitmapWithOutFace(nativeDetector, code, bitmap, sdkData.nativeInstance(), faceRect);
        return sdkData;
    }

    /**
     * 检测带框人脸的特征点
     */
    public synchronized FaceData faceDetect_Bitmap_withFace(Bitmap bitmap, ArrayList<Rect> face_rect) {
        return faceDetect_Bitmap_withFace(3, bitmap, face_rect);
    }


    /**
     * 被遮挡脸部特征点检测
     *
     * @return faceData
     */
    public synchronized FaceData faceDetect_Data(int code, byte[] pixelData_src,
                                                 int pixelType_src,
                                                 int width_src,
                                                 int height_src,
                                                 int Rotation_angle) {
        if (pixelData_src == null) {
            return null;
        }
        FaceData sdkData = new FaceData();

        // Following the native declaration, Rotation_angle fills the slot named mirror and the
        // constant 1 fills faceOrientation.
        nativeDetectData(nativeDetector, code, sdkData.nativeInstance(), pixelData_src, pixelType_src
                , width_src, height_src, Rotation_angle, 1);
        return sdkData;
    }

    /**
     * 带矩形数组的data
     */
    public synchronized FaceData faceDetect_Data_withFace(
            int code,
            byte[] pixelData_src,
            int pixelType_src,
            int width_src,
            int height_src,
            int Rotation_angle,
            ArrayList<Rect> face_rect) {

        if (pixelData_src == null) {
            return null;
        }

        FaceData sdkData = new FaceData();

        float[] faceRect = new float[face_rect.size() * 4];
        int rectIndex = 0;
        for (Rect rect : face_rect) {
            faceRect[rectIndex * 4 + 0] = rect.left;
            faceRect[rectIndex * 4 + 1] = rect.top;
            faceRect[rectIndex * 4 + 2] = rect.right;
            faceRect[rectIndex * 4 + 3] = rect.bottom;
            rectIndex++;
        }

        // Same argument placement as nativeDetectData, with the flattened rectangles added last.
        nativeDetectDataOutFace(nativeDetector, code, sdkData.nativeInstance(), pixelData_src, pixelType_src
                , width_src, height_src, Rotation_angle, 1, faceRect);
        return sdkData;
    }

    /**
     * 多人脸特征点检测
     *
     * @param value 最大值
     */
    public synchronized void faceDetect_setMaxFaceCount(int value) {
        // The value goes to native without any range check here.
        nativeSetMaxFaceCount(nativeDetector, value);
    }


    /**
     * 多人脸特征点检测
     *
     * @return 人脸数目最大值
     */
    public synchronized int faceDetect_GetMaxFaceCount() {
        return nativeGetMaxFaceCount(nativeDetector);
    }


    /**
     * 多人脸特征点检测
     *
     * @param pBitmap  图片
     * @return faceData
     */
    public synchronized FaceData faceDetect_NativeBitmap(int code, NativeBitmap pBitmap) {
        if (pBitmap == null) {
            return null;
        }

        FaceData sdkData = new FaceData();
        nativeDetect(nativeDetector, code, pBitmap.nativeInstance(), sdkData.nativeInstance(), -1);
        return sdkData;
    }

    /**
     * 设置检测人脸的阈值
     *
     * @param threshold 阈值大小（界面化调试，非专业人士勿动)
     * @param pBitmap   图片数据
     * @return faceData
     */
    public synchronized FaceData faceDetect_NativeBitmap(int code, NativeBitmap pBitmap, float threshold) {
        if (pBitmap == null) {
            return null;
        }

        FaceData sdkData = new FaceData();
        nativeDetect(nativeDetector, code, pBitmap.nativeInstance(), sdkData.nativeInstance(), threshold);
        return sdkData;
    }

    /**
     * 检测人脸的特征点
     */
    public synchronized FaceData faceDetect_NativeBitmap(NativeBitmap pBitmap) {
        // Equivalent to calling the code overload with 3, but written out instead of delegating.
        if (pBitmap == null) {
            return null;
        }
        FaceData sdkData = new FaceData();
        nativeDetect(nativeDetector, 3, pBitmap.nativeInstance(), sdkData.nativeInstance(), -1);
        return sdkData;
    }

    /**
     * 检测带框人脸的特征点
     */
    public synchronized FaceData faceDetect_NativeBitmap_withFace(int code, NativeBitmap mImageBuffer, ArrayList<Rect> face_rect) {
        if (mImageBuffer == null) {
            return null;
        }

        FaceData sdkData = new FaceData();
        // Rectangles are already in pixels and are flattened without scaling or clamping, unlike
        // createFaceRectFromPoints.
        float[] faceRect = new float[face_rect.size() * 4];
        int rectIndex = 0;
        for (Rect rect : face_rect) {
            faceRect[rectIndex * 4 + 0] = rect.left;
            faceRect[rectIndex * 4 + 1] = rect.top;
            faceRect[rectIndex * 4 + 2] = rect.right;
            faceRect[rectIndex * 4 + 3] = rect.bottom;
            rectIndex++;
        }

        nativeDetectWithOutFace(nativeDetector, code, mImageBuffer.nativeInstance(), sdkData.nativeInstance(), faceRect);
        return sdkData;
    }

    /**
     * 检测带框人脸的特征点
     */
    public synchronized FaceData faceDetect_NativeBitmap_withFace(NativeBitmap mImageBuffer, ArrayList<Rect> face_rect) {
        return faceDetect_NativeBitmap_withFace(3, mImageBuffer, face_rect);
    }

    /**
     * 初始化方法
     */
    public boolean faceDetect_init(Context context) {
        // Not synchronized itself, but the overload it calls is.
        return faceDetect_init(context, 3);
    }

    public synchronized boolean faceDetect_init(Context context, int option) {
        // A null context returns false without touching native code. A native failure throws
        // instead of returning false, so this path can only return true.
        if (context != null) {
            boolean result = nativeInit(nativeDetector, context, option);
            if (!result) {
                throw new RuntimeException("ERROR: face detector init failed.");
            }
            return result;
        }
        return false;
    }
}
