/*
 * Defines the public surface of the camera library: an abstract camera with lifecycle, preview,
 * focus, flash, zoom and capture operations, plus the value types, enums and callback bases those
 * operations use. Callers fill a Builder with callbacks, a DefaultStrategy and components. build()
 * then wraps a legacy or Camera2 controller in a StateCamera and passes it, together with the
 * builder itself, to MTCameraImpl. Components added to the builder share one list and are each
 * handed the built camera. The abstract methods mirror host lifecycle callbacks (onCreate through
 * onDestroy) alongside direct open, close, preview, focus and capture calls.
 */
package com.renvozo.library.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.support.annotation.XmlRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.library.camera.basecamera.CameraControl;
import com.renvozo.library.camera.basecamera.Camera2Controller;
import com.renvozo.library.camera.basecamera.LegacyCameraController;
import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.util.CameraLogger;
import com.renvozo.library.camera.util.MTGestureDetector;

import java.util.ArrayList;
import java.util.List;

public abstract class MTCamera {
    /**
     * Package-private, so code outside this package cannot extend the class directly;
     * Builder.build() is the public way shown here to get an instance.
     */
    MTCamera() {
    }

    /**
     * Package-private, so only same-package code can start preview through this method; the public
     * methods include stopPreview and setPreviewEnabled but no public start counterpart.
     */
    abstract void startPreview();

    /**
     * Immutable width and height pair compared by value. Because equals tests instanceof Size2 and
     * neither subclass overrides it, a PreviewSize and a PictureSize with the same dimensions
     * compare equal.
     */
    public static class Size2 {
        public final int width;
        public final int height;

        public Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Divides in float, so 640 x 480 gives about 1.333. A zero height yields Infinity, or NaN
         * when both are zero, rather than an exception.
         */
        public float getAspectRatioValue() {
            return ((float) width) / ((float) height);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Size2))
                return false;

            Size2 size = (Size2) obj;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, since it uses the same two fields. For example, 640 x 480
            // hashes to 640 * 32713 + 480 = 20936800; very large widths wrap silently on int
            // overflow.
            return width * 32713 + height;
        }

        @Override
        public String toString() {
            return width + " x " + height;
        }
    }

    public static class PreviewSize extends Size2 {
        /**
         * Shared constant. The Size2 fields are final, so no holder of this instance can change it
         * for the others.
         */
        public final static PreviewSize DEFAULT = new PreviewSize(640, 480);

        public PreviewSize(int width, int height) {
            super(width, height);
        }
    }

    public static class PictureSize extends Size2 {
        /**
         * The 640 x 480 fallback, which is equal to PreviewSize.DEFAULT under Size2.equals.
         */
        public final static PictureSize DEFAULT = new PictureSize(640, 480);

        public PictureSize(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Identified rectangle of the kind triggerFocus takes for focus and metering. The coordinates
     * are kept both as final ints and as a Rect built from them.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static class Region {
        public final int id;
        public final int left;
        public final int top;
        public final int right;
        public final int bottom;
        /**
         * Rect has public mutable fields, so writes made through this reference later are not
         * reflected in left, top, right and bottom, which keep their construction values.
         */
        public final Rect rect;

        public Region(int id, int left, int top, int right, int bottom) {
            this.id = id;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.rect = new Rect(left, top, right, bottom);
        }

        public Region(int id, Rect rect) {
            this.id = id;
            this.left = rect.left;
            this.top = rect.top;
            this.right = rect.right;
            this.bottom = rect.bottom;
            // Copies the caller's Rect, so later changes to that Rect leave this region unchanged.
            this.rect = new Rect(rect);
        }
    }

    /**
     * toString returns the stored label, which matches name() for every constant here.
     */
    public enum FocusMode {
        AUTO("AUTO"),
        EDOF("EDOF"),
        FIXED("FIXED"),
        INFINITY("INFINITY"),
        MACRO("MACRO"),
        CONTINUOUS_PICTURE("CONTINUOUS_PICTURE"),
        CONTINUOUS_VIDEO("CONTINUOUS_VIDEO"),
        OFF("OFF");

        private final String value;

        FocusMode(String s) {
            value = s;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * As with FocusMode, the stored label equals name() for every constant.
     */
    public enum FlashMode {
        OFF("OFF"),
        AUTO("AUTO"),
        ON("ON"),
        RED_EYE("RED_EYE"),
        TORCH("TORCH");

        private final String value;

        FlashMode(String s) {
            value = s;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The labels differ from name() for FRONT and BACK ("FRONT_FACING", "BACK_FACING"). So
     * Facing.valueOf(f.toString()) throws IllegalArgumentException for those two, and only
     * EXTERNAL round-trips.
     */
    public enum Facing {
        FRONT("FRONT_FACING"),
        BACK("BACK_FACING"),
        EXTERNAL("EXTERNAL");

        private final String value;

        Facing(String s) {
            value = s;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Each constant stores a label and two floats, and value() divides the second constructor
     * argument by the third. So RATIO_4_3 gives 4 / 3 ≈ 1.333, RATIO_1_1 gives 1, and FULL_SCREEN
     * gives 0 / 1 = 0.
     */
    public enum AspectRatio {
        FULL_SCREEN("[Full Screen]", 0f, 1f),
        RATIO_4_3("[Ratio 4:3]", 4f, 3f),
        RATIO_1_1("[Ratio 1:1]", 1f, 1f);

        private final String mMsg;
        private float mHeight;
        private float mWidth;

        AspectRatio(String msg, float height, float width) {
            mMsg = msg;
            mHeight = height;
            mWidth = width;
        }

        /**
         * Enum constants are single shared instances, so changing a height or width here changes
         * value() for every holder of that constant, across the whole process.
         */
        protected void setHeight(float height) {
            mHeight = height;
        }

        protected void setWidth(float width) {
            mWidth = width;
        }

        @Override
        public String toString() {
            return mMsg;
        }

        /**
         * A width of zero gives Infinity, or NaN when the height is also zero, instead of
         * throwing.
         */
        public float value() {
            return mHeight / mWidth;
        }
    }

    /**
     * Error kinds carried by CameraListener.onCameraError.
     */
    public enum CameraError {
        UNKNOWN,
        OPEN_CAMERA_ERROR,
        CAMERA_PERMISSION_DENIED,
        CAMERA_IN_USE,
        CAMERA_DISABLED,
        FAILED_TO_GET_CAMERA_INFO,
        OPEN_CAMERA_TIMEOUT,
        CLOSE_CAMERA_ERROR,
        START_PREVIEW_ERROR,
        STOP_PREVIEW_ERROR,
        SET_SURFACE_ERROR,
        SET_FLASH_MODE_ERROR,
        SET_FOCUS_MODE_ERROR,
        SET_PREVIEW_SIZE_ERROR,
        SET_PICTURE_SIZE_ERROR,
        TRIGGER_AUTO_FOCUS_ERROR,
    }

    /**
     * Mutable layout settings for the preview and its surface: two alignments, two vertical
     * offsets, four margins and an aspect ratio. The copy constructor, equals, hashCode and
     * toString each list every field by hand, so adding a field means updating all four together.
     */
    public static class PreviewParams {

        /**
         * 预览的纵向对齐
         * 预览可以在屏幕的“顶部对齐”、“居中对齐”和“底部对齐”
         */
        public static final int ALIGN_TOP = 0;
        public static final int ALIGN_CENTER = 1;
        public static final int ALIGN_BOTTOM = 2;

        /**
         * Meant to hold one of the ALIGN_ constants; nothing in this class rejects other values.
         */
        public int surfaceAlign = ALIGN_TOP;
        /**
         * 表面的纵向位移
         */
        public int surfaceOffsetY = 0;

        public int previewMarginLeft = 0;
        public int previewMarginTop = 0;

        public int previewMarginRight = 0;
        public int previewMarginBottom = 0;

        /**
         * 预览纵向方向的位移
         */
        public int previewOffsetY = 0;

        /**
         * 预览的纵向对齐
         * ALIGN_TOP ALIGN_CENTER ALIGN_BOTTOM
         */
        public int previewAlign = ALIGN_TOP;

        /**
         * Defaults to FULL_SCREEN, whose value() is 0. The no-argument constructor never reassigns
         * it, so this initializer is what new instances get.
         */
        public AspectRatio aspectRatio = MTCamera.AspectRatio.FULL_SCREEN;

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        PreviewParams() {
            surfaceAlign = ALIGN_TOP;
            surfaceOffsetY = 0;
            previewMarginLeft = 0;
            previewMarginTop = 0;
            previewMarginRight = 0;
            previewMarginBottom = 0;
            previewOffsetY = 0;
            previewAlign = ALIGN_TOP;
        }

        /**
         * Field-by-field copy of all nine fields. aspectRatio is shared rather than duplicated,
         * since each enum value has exactly one instance.
         */
        private PreviewParams(PreviewParams params) {
            previewMarginLeft = params.previewMarginLeft;
            previewMarginTop = params.previewMarginTop;
            previewMarginRight = params.previewMarginRight;
            previewMarginBottom = params.previewMarginBottom;
            surfaceAlign = params.surfaceAlign;
            surfaceOffsetY = params.surfaceOffsetY;
            aspectRatio = params.aspectRatio;
            previewOffsetY = params.previewOffsetY;
            previewAlign = params.previewAlign;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        PreviewParams copy() {
            return new PreviewParams(this);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof PreviewParams)) {
                return false;
            }

            PreviewParams params = (PreviewParams) obj;
            // Compares all nine fields. aspectRatio uses ==, which is exact for enum constants and
            // also treats two nulls as equal.
            return previewOffsetY == params.previewOffsetY &&
                    previewAlign == params.previewAlign &&
                    surfaceAlign == params.surfaceAlign &&
                    surfaceOffsetY == params.surfaceOffsetY &&
                    previewMarginLeft == params.previewMarginLeft &&
                    previewMarginTop == params.previewMarginTop &&
                    previewMarginRight == params.previewMarginRight &&
                    previewMarginBottom == params.previewMarginBottom &&
                    aspectRatio == params.aspectRatio;
        }

        @Override
        public int hashCode() {
            // Folds the same nine fields equals compares, using multiplier 31, so equal params
            // always hash equal. The null check gives 0 for aspectRatio if a caller set that
            // public field to null.
            int result = surfaceAlign;
            result = 31 * result + surfaceOffsetY;
            result = 31 * result + previewMarginLeft;
            result = 31 * result + previewMarginTop;
            result = 31 * result + previewMarginRight;
            result = 31 * result + previewMarginBottom;
            result = 31 * result + previewOffsetY;
            result = 31 * result + previewAlign;
            result = 31 * result + (aspectRatio != null ? aspectRatio.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PreviewParams{" +
                    "surfaceAlign=" + surfaceAlign +
                    ", surfaceOffsetY=" + surfaceOffsetY +
                    ", previewMarginLeft=" + previewMarginLeft +
                    ", previewMarginTop=" + previewMarginTop +
                    ", previewMarginRight=" + previewMarginRight +
                    ", previewMarginBottom=" + previewMarginBottom +
                    ", previewOffsetY=" + previewOffsetY +
                    ", previewAlign=" + previewAlign +
                    ", aspectRatio=" + aspectRatio +
                    '}';
        }
    }

    /**
     * Read-only view of a camera's capabilities and current settings, handed to listener and
     * callback methods alongside the camera itself.
     */
    public interface CameraInfo {
        String getCameraId();

        int getRotation();

        Facing getFacing();

        boolean isFocusSupported();

        boolean isFlashSupported();

        boolean isMeteringSupported();

        boolean isZoomSupported();

        int getMaxZoom();

        boolean isExposureSupported();

        int getMinExposure();

        int getMaxFocusAreas();

        int getMaxMeteringAreas();

        int getMaxFaces();

        List<PreviewSize> getSupportedPreviewSizes();

        List<PictureSize> getSupportedPictureSizes();

        List<FlashMode> getSupportedFlashModes();

        List<FocusMode> getSupportedFocusModes();

        FlashMode getCurrentFlashMode();

        FocusMode getCurrentFocusMode();

        PreviewSize getCurrentPreviewSize();

        PictureSize getCurrentPictureSize();

        int getZoom();

        int getExposureCompensation();

        AspectRatio getAspectRatio();

        int getOrientation();

        @TargetApi(Integer.MAX_VALUE)
        Size2 getSize();
    }

    @Deprecated
    @MainThread
    public abstract static class MessageCallback {
        public abstract void onMessage(@NonNull String message);
    }

    /**
     * Both hooks are abstract, so a subclass must handle the permission check and the list of
     * SecurityProgram entries.
     */
    public abstract static class PermissionCallback {
        protected abstract void onPermissionCheck();

        protected abstract void onSecurityProgramsChanged(@NonNull List<SecurityProgram> securityPrograms);
    }

    /**
     * Both hooks default to no-ops. onShutter is annotated for the main thread and onPictureTaken
     * for a worker thread, so an override of onPictureTaken must not touch views directly.
     */
    public abstract static class PictureCallback {
        @MainThread
        protected void onShutter() {

        }

        @WorkerThread
        protected void onPictureTaken(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo, byte[] data) {

        }
    }

    /**
     * 此回调中的所有方法都在 UI 线程中调用
     */
    @MainThread
    public abstract static class CameraListener {
        /**
         * Every hook in this listener is an empty default, so a subclass overrides only the events
         * it cares about.
         */
        protected void onAspectRatioSelected(@NonNull AspectRatio ratio) {
        }

        protected void onFlashModeChanged(@NonNull FlashMode mode) {
        }

        protected void onFocusModeChanged(@NonNull FocusMode mode) {
        }

        protected void onCameraError(@NonNull MTCamera camera, @NonNull CameraError error) {
        }

        protected void onCameraInfoReady(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onAspectRatioChanged(@NonNull AspectRatio aspectRatio) {
        }

        protected void onCameraSwitched(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraStarted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraStopped(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraPaused(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraResumed(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraPreviewStarted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCameraPreviewStopped(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }
    }

    /**
     * Plain mutable holder for a captured JPEG with its crop, rotation and mirroring values.
     * toString leaves out jpegData, so printing an instance never dumps the image bytes.
     */
    public static class PictureInfo {
        public byte[] jpegData;
        public AspectRatio aspectRatio;
        public RectF cropRect;
        public int exif;
        public int exifRotation;
        public int rotation;
        public int deviceOrientation;
        public boolean needMirror;

        @Override
        public String toString() {
            return "PictureInfo{" +
                    "aspectRatio=" + aspectRatio +
                    ", cropRect=" + cropRect +
                    ", exif=" + exif +
                    ", exifRotation=" + exifRotation +
                    ", rotation=" + rotation +
                    ", deviceOrientation=" + deviceOrientation +
                    ", needMirror=" + needMirror +
                    '}';
        }
    }

    /**
     * Only onCaptureCompleted is abstract; the start, failure and cancellation hooks default to
     * no-ops.
     */
    @MainThread
    public abstract static class CaptureCallback {
        protected void onCaptureStarted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected abstract void onCaptureCompleted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo, @NonNull PictureInfo pictureInfo);

        protected void onCaptureFailed(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }

        protected void onCaptureCancelled(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo) {
        }
    }

    public abstract static class ActionCallback {
        protected abstract void onAction();
    }

    /**
     * Every gesture hook defaults to doing nothing and, where it returns a value, to returning
     * false. The two hit-test helpers depend on a layout supplied through setLayout.
     */
    public abstract static class GestureListener {
        private MTCameraLayout layout;

        /**
         * Delegates to the stored layout. Calling this or isInsideLayout before setLayout throws
         * NullPointerException, because layout starts as null and is not checked.
         */
        protected boolean isTouchInsideLayout(MotionEvent event) {
            return layout.isInside(event.getX(), event.getY());
        }

        protected boolean isInsideLayout(float x, float y) {
            return layout.isInside(x, y);
        }

        protected boolean onSingleTap(MotionEvent e) {
            return false;
        }

        protected void onFocusPoint(PointF point, MotionEvent e) {
        }

        protected boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        protected void onLongPress(MotionEvent e) {
        }

        protected boolean onScaleEvent(MotionEvent from, MotionEvent to, float span, float factor) {
            return false;
        }

        protected void onScrolled(MotionEvent from, MotionEvent to, boolean isScroll) {
        }

        protected boolean onPinchEvent(MotionEvent from, MotionEvent to, float scale, float rotation) {
            return false;
        }

        protected boolean onMultiTouch(MotionEvent event, MotionEvent from, MotionEvent to) {
            return false;
        }

        protected boolean onKeyEvent(MotionEvent event) {
            return false;
        }

        protected boolean onScrollEvent(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
            return false;
        }

        protected boolean onTouchEvent(MotionEvent event) {
            return false;
        }

        protected boolean onGenericMotion(MotionEvent event) {
            return false;
        }

        protected boolean onHoverEvent(MotionEvent event) {
            return false;
        }

        protected boolean onTouchUp(MotionEvent e) {
            return false;
        }

        protected boolean onDragEvent(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
            return false;
        }

        protected void onScaleReset(MTGestureDetector detector) {
        }

        protected boolean onScaleBegin(MTGestureDetector detector) {
            return false;
        }

        protected boolean onFling(MotionEvent from, MotionEvent to) {
            return false;
        }

        protected boolean onRotateEvent(MotionEvent from, MotionEvent to, float focusX, float focusY) {
            return false;
        }

        protected boolean onFlingEvent(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
            return false;
        }

        protected boolean onScaleEnd(MTGestureDetector detector) {
            return false;
        }

        protected boolean onSwipeEvent(MotionEvent from, MotionEvent to, float distanceX, float distanceY) {
            return false;
        }

        @RestrictTo(RestrictTo.Scope.LIBRARY)
        public void setLayout(MTCameraLayout layout) {
            this.layout = layout;
        }
    }

    /**
     * Both zoom hooks receive a level and default to no-ops.
     */
    public abstract static class ZoomListener {
        protected void onZoomStart(int level) {
        }

        protected void onZoomEnd(int level) {
        }
    }

    /**
     * Describes a program by name, package, version and raw identifiers, and can start its stored
     * Intent from an activity. It is Parcelable, so lists like the one given to
     * PermissionCallback.onSecurityProgramsChanged can be put into a Parcel.
     */
    public static class SecurityProgram implements Parcelable {

        @Nullable
        private String name;

        @Nullable
        private String packageName;

        @Nullable
        private String description;

        @Nullable
        private String versionName;

        private int versionCode;

        /**
         * Not annotated as nullable, yet launch checks it for null before use.
         */
        private Intent intent;

        @Nullable
        private String rawPackageName;

        @Nullable
        private String rawVendor;

        @Nullable
        private String rawPath;

        public SecurityProgram(@Nullable String name,
                               Intent intent,
                               int versionCode,
                               @Nullable String versionName,
                               @Nullable String packageName,
                               @Nullable String rawVendor,
                               @Nullable String rawPath,
                               @Nullable String rawPackageName,
                               @Nullable String description) {
            this.name = name;
            this.intent = intent;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.packageName = packageName;
            this.rawVendor = rawVendor;
            this.rawPath = rawPath;
            this.rawPackageName = rawPackageName;
            this.description = description;
        }

        /**
         * Reads in the same order writeToParcel writes. Changing one side without the other shifts
         * every later value into the wrong field.
         */
        protected SecurityProgram(Parcel in) {
            name = in.readString();
            packageName = in.readString();
            versionName = in.readString();
            versionCode = in.readInt();
            intent = in.readParcelable(Intent.class.getClassLoader());
            rawPackageName = in.readString();
            rawVendor = in.readString();
            rawPath = in.readString();
        }

        /**
         * Parcelable factory; each entry is rebuilt through the Parcel constructor.
         */
        public static final Creator<SecurityProgram> CREATOR = new Creator<SecurityProgram>() {
            @Override
            public SecurityProgram createFromParcel(Parcel in) {
                return new SecurityProgram(in);
            }

            @Override
            public SecurityProgram[] newArray(int size) {
                return new SecurityProgram[size];
            }
        };

        public
        @Nullable
        String getDescription() {
            return description;
        }

        /**
         * Does nothing when either the activity or the stored intent is null. Otherwise
         * startActivity can still throw ActivityNotFoundException if nothing handles the intent.
         */
        public void launch(Activity activity) {
            if (activity == null || intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        public
        @Nullable
        String getName() {
            return name;
        }

        public
        @Nullable
        String getPackageName() {
            return packageName;
        }

        /**
         * Maps rawPath, lowercased before matching, to a short key. Only when rawPath is null or
         * empty does it fall back to an exact, case-sensitive match on packageName. A non-empty
         * rawPath that matches no case returns null even if packageName would have matched, and
         * any unmatched input returns null.
         */
        public
        @Nullable
        String getVendorKey() {
            if (!TextUtils.isEmpty(rawPath)) {
                switch (rawPath.toLowerCase()) {
                    case "meitu":
                        return "meitu";
                    case "huawei":
                        return "huawei";
                    case "samsung":
                        return "samsung";
                    case "htc":
                        return "htc";
                    case "xiaomi":
                        return "xiaomi";
                    case "meizu":
                        return "meizu";
                }
            } else if (!TextUtils.isEmpty(packageName)) {
                // rawPath 为空时，用包名判断
                switch (packageName) {
                    case "com.qihoo.antivirus":
                        return "qihoo";
                    case "com.qihoo360.mobilesafe":
                        return "qihoo";
                    case "com.tencent.qqpimsecure":
                        return "sjgj";
                    case "com.lbe.security":
                        return "lbe";
                    case "com.lenovo.safecenter":
                        return "laq";
                    case "com.kingroot.master":
                        return "jhds";
                    case "com.yulong.android.security":
                        return "kgj";
                    case "com.yulong.android.seccenter":
                        return "kgj";
                    case "com.iqoo.secure":
                        return "igj";
                    case "com.zte.heartyservice":
                        return "zxgj";
                    case "com.coloros.safecenter":
                        return "oppo";
                }
            }

            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public
        @Nullable
        String getVersionName() {
            return versionName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SecurityProgram that = (SecurityProgram) o;
            return (packageName != null && that.packageName != null && packageName.equals(that.packageName))
                    || (rawVendor != null && that.rawVendor != null && rawVendor.equals(that.rawVendor))
                    || (rawPath != null && that.rawPath != null && rawPath.equals(that.rawPath));
        }

        @Override
        public int hashCode() {
            // equals can match through any one of three fields, so only a shared constant keeps
            // equal instances hashing equal.
            return 0;
        }

        /**
         * Primitive, so an unknown version reads as 0 rather than null; MTCameraCompat treats 0 as
         * absent.
         */
        public int getVersionCode() {
            return versionCode;
        }

        public
        @Nullable
        String getRawPackageName() {
            return rawPackageName;
        }

        public
        @Nullable
        String getRawVendor() {
            return rawVendor;
        }

        public
        @Nullable
        String getRawPath() {
            return rawPath;
        }

        @Override
        public String toString() {
            return "SecurityProgram{" +
                    "mPackageName='" + packageName + '\'' +
                    ", mIntent=" + intent +
                    ", mName='" + name + '\'' +
                    ", mVersionName='" + versionName + '\'' +
                    ", mVersionCode=" + versionCode +
                    '}';
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(packageName);
            dest.writeString(versionName);
            dest.writeInt(versionCode);
            dest.writeParcelable(intent, 0);
            dest.writeString(rawPackageName);
            dest.writeString(rawVendor);
            dest.writeString(rawPath);
        }
    }

    /**
     * Overridable hooks for camera defaults, held by the Builder. The base picks flash OFF and
     * focus CONTINUOUS_PICTURE, returns null for both size choices and for selectFacing, returns
     * -1 for both camera ids, keeps preview params unchanged and enables default orientation.
     */
    public static class DefaultStrategy {
        protected PreviewSize selectPreviewSize(@NonNull CameraInfo cameraInfo, @Nullable PictureSize pictureSize) {
            return null;
        }

        protected PictureSize selectPictureSize(@NonNull CameraInfo cameraInfo) {
            return null;
        }

        protected FlashMode defaultFlashMode(@NonNull CameraInfo cameraInfo) {
            return FlashMode.OFF;
        }

        protected FocusMode defaultFocusMode(@NonNull CameraInfo cameraInfo) {
            return FocusMode.CONTINUOUS_PICTURE;
        }

        @Deprecated
        protected PreviewParams adjustPreviewParams(@NonNull CameraInfo cameraInfo, @NonNull PreviewParams previewParams) {
            return previewParams;
        }

        protected PreviewParams adjustPreviewParams(@NonNull PreviewParams previewParams) {
            return previewParams;
        }

        protected int getDefaultCameraId() {
            return -1;
        }

        protected int getDefaultBackupId() {
            return -1;
        }

        @Deprecated
        protected Facing selectFacingLegacy(boolean hasFront, boolean hasBack) {
            if (hasFront) {
                return Facing.FRONT;
            }
            if (hasBack) {
                return Facing.BACK;
            }
            return null;
        }

        /**
         * Unlike the legacy variant, the base version returns null for every input.
         */
        protected Facing selectFacing(boolean hasFront, boolean hasBack) {
            return null;
        }

        protected boolean isDefaultOrientationEnabled() {
            return true;
        }
    }

    /**
     * Collects configuration in package-private fields, and build() passes the builder itself to
     * MTCameraImpl. Defaults are a plain DefaultStrategy, autoFocus off, legacyMode and autoStart
     * on, and no callbacks or components.
     */
    public static class Builder {
        int xmlRes;
        CameraListener cameraListener;
        CaptureCallback captureCallback;
        PictureCallback pictureCallback;
        GestureListener gestureListener;
        ZoomListener zoomListener;
        PermissionCallback permissionCallback;
        CameraStateCallback stateCallback;
        ActionCallback actionCallback;
        MTGestureDetector gestureDetector;
        /**
         * setStrategy does not reject null, so this field is non-null only until someone passes
         * null.
         */
        DefaultStrategy strategy = new DefaultStrategy();
        boolean autoFocus = false;
        List<CameraComponent> components = new ArrayList<>();
        boolean legacyMode = true;
        boolean autoStart = true;
        CameraContainer host;
        Class targetClass;
        int flags;

        /**
         * Wraps the host object in a CameraContainer, whose context is later used to create the
         * controller and to configure each added component. targetClass is passed to
         * Camera2Controller; flags is only stored.
         */
        public Builder(Object hostObject, Class targetClass, int flags) {
            host = new CameraContainer(hostObject);
            this.targetClass = targetClass;
            this.flags = flags;
        }

        /**
         * Picks the controller by SDK level and wraps it in a StateCamera, which is the object
         * MTCameraImpl receives.
         */
        private StateCamera createCamera() {
            // SDK_INT 不会达到 Integer.MAX_VALUE，因此实际总是使用 CameraImpl
            CameraControl baseCamera = Build.VERSION.SDK_INT >= Integer.MAX_VALUE
                    ? new Camera2Controller(host.getContext(), targetClass)
                    : new LegacyCameraController(host.getContext());
            return new StateCamera(baseCamera);
        }

        public Builder setStrategy(DefaultStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        @Deprecated
        public Builder setXmlConfig(@XmlRes int resId) {
            xmlRes = resId;
            return this;
        }

        public Builder setXmlRes(@XmlRes int resId) {
            xmlRes = resId;
            return this;
        }

        public Builder setStateCallback(CameraStateCallback callback) {
            stateCallback = callback;
            return this;
        }

        // 已废弃，回调不会被保存
        @Deprecated
        public Builder setMessageCallback(@Nullable MessageCallback callback) {
            return this;
        }

        public Builder setPermissionCallback(PermissionCallback callback) {
            permissionCallback = callback;
            return this;
        }

        public Builder setPictureCallback(@Nullable PictureCallback callback) {
            pictureCallback = callback;
            return this;
        }

        public Builder setCaptureCallback(@Nullable CaptureCallback callback) {
            captureCallback = callback;
            return this;
        }

        public Builder setCameraListener(@Nullable CameraListener listener) {
            cameraListener = listener;
            return this;
        }

        public Builder setZoomListener(ZoomListener listener) {
            zoomListener = listener;
            return this;
        }

        @Deprecated
        public Builder setGestureDetector(MTGestureDetector gestureDetector) {
            this.gestureDetector = gestureDetector;
            return this;
        }

        public Builder setActionCallback(ActionCallback callback) {
            actionCallback = callback;
            return this;
        }

        public Builder setGestureListener(GestureListener listener) {
            gestureListener = listener;
            return this;
        }

        /**
         * Each call creates a new StateCamera and MTCameraImpl, then points every component
         * already added at that new camera. Components added after this call are not given it, and
         * a second build() repoints all components to the newer camera.
         */
        public MTCamera build() {
            StateCamera camera = createCamera();
            MTCameraImpl mtCamera = new MTCameraImpl(camera, this);
            for (CameraComponent component : components) {
                component.setCamera(mtCamera);
            }
            return mtCamera;
        }

        /**
         * Ignores null and any component already in the list by equals. The list handed to
         * setComponents is this builder's own list, so every component sees later additions.
         * setComponents and setContext run before add, so a component receives the list before it
         * appears in it.
         */
        public Builder addComponent(CameraComponent component) {
            if (component != null && !components.contains(component)) {
                component.setComponents(components);
                component.setContext(host.getContext());
                components.add(component);
            }
            return this;
        }

        public Builder setAutoStart(boolean autoStart) {
            this.autoStart = autoStart;
            return this;
        }

        public Builder setLegacyMode(boolean legacy) {
            legacyMode = legacy;
            return this;
        }

        public Builder setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        /**
         * Calls the static CameraLogger.setEnabled right away; the value is not stored on the
         * builder.
         */
        public Builder setDebug(boolean debug) {
            CameraLogger.setEnabled(debug);
            return this;
        }
    }

    /**
     * All four events are abstract, so a subclass must handle open, close, start and stop, each
     * delivered with the camera and its info.
     */
    @MainThread
    public abstract static class CameraStateCallback {
        protected abstract void onCameraOpened(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        protected abstract void onCameraClosed(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        protected abstract void onCameraStarted(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);

        protected abstract void onCameraStopped(@NonNull MTCamera camera, @NonNull CameraInfo cameraInfo);
    }

    public abstract void configure(boolean useBackup, boolean keepZoom);

    public abstract void closeCamera();

    public abstract void openCamera();

    public abstract void onCreate(@Nullable Bundle savedInstanceState);

    public abstract void onViewCreated(View view, @Nullable Bundle savedInstanceState);

    public abstract void onSaveState(@NonNull Bundle outState);

    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * Annotated as callable from any thread and declared non-null.
     */
    @AnyThread
    @NonNull
    public abstract CameraInfo getCameraInfo();

    public abstract void setPreviewSize(PreviewSize size);

    public abstract void setPreviewDisplay(SurfaceHolder holder);

    /**
     * Annotated main-thread only, unlike setSurfaceTexture, which carries no thread annotation.
     */
    @MainThread
    public abstract void setPreviewTexture(SurfaceTexture texture);

    public abstract void setFlashMode(FlashMode flashMode);

    public abstract void setFocusMode(FocusMode focusMode);

    public abstract void setDisplayOrientation(int orientation);

    public abstract void setShutterSoundEnabled(boolean enabled);

    /**
     * The IntRange bounds of 10 to 24 are lint hints only; no runtime check applies, so an
     * implementation can still receive values outside them.
     */
    public abstract void setFpsRange(@IntRange(from = 10, to = 24) int min, @IntRange(from = 10, to = 24) int max);

    public abstract void triggerFocus(List<Region> focusRegions, List<Region> meteringRegions);

    public abstract void setExposureCompensation(int value);

    /**
     * The 0 to 7 range is likewise a lint hint, not a runtime check.
     */
    public abstract void setZoom(@IntRange(from = 0, to = 7) int level);

    public abstract void takePicture();

    public abstract boolean isBusy();

    public abstract boolean applyZoom(int zoom);

    public abstract void setSurfaceHolder(SurfaceHolder holder);

    public abstract void setSurfaceTexture(SurfaceTexture texture);

    public abstract void clearSurfaceTexture(SurfaceTexture texture);

    public abstract void clearSurfaceHolder(SurfaceHolder holder);

    public abstract void stopPreview();

    public abstract boolean hasBackupCamera();

    public abstract boolean isInitialized();

    public abstract boolean hasNextCamera();

    public abstract boolean isCurrentNext();

    public abstract boolean isCurrentBackup();

    public abstract boolean isCameraOpened();

    public abstract void setPreviewParams(PreviewParams previewParams);

    public abstract boolean isPreviewing();

    public abstract boolean isPreviewActive();

    public abstract void stopCamera();

    public abstract PreviewParams getPreviewParams();

    public abstract void setPreviewEnabled(boolean enabled);

    public abstract void autoFocus();

    public abstract boolean isFlashModeSupported(FlashMode mode);

    public abstract boolean isFocusModeSupported(FocusMode mode);

    abstract void setAutoFocusEnabled(boolean enabled);

    public abstract void release();

    public abstract void reset();

    /**
     * Lifecycle hooks named after the host's own start, resume, pause, stop and destroy callbacks.
     */
    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void switchCamera();

    /** The preview view drew its first frame. */
    public abstract void notifyFirstFrameRendered();

    public abstract void setCameraEnabled(boolean enabled);

    public abstract void requestUpdate();
}
