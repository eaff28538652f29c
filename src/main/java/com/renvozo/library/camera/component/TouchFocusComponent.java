/*
 * Turns a finished scroll gesture on the preview into focus and metering areas for the camera, and
 * drives a focus indicator view through FocusViewCallback. Layout and camera callbacks fill its
 * state first: onLayoutCreated finds the indicator view by id, onCameraInfoReady caches the camera
 * and its info and arms a one-time focus at the centre, and the rect callbacks record the preview
 * and picture bounds. onReady fires that centre focus once. Each finished gesture then places
 * focusRect at the touch point and, through MeteringAreaHelper, maps the touch into the camera's
 * ±1000 coordinate space before calling triggerFocus.
 */
package com.renvozo.library.camera.component;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击屏幕事件处理Component
 * 包含手指点击屏幕时，聚焦，自动曝光区域，调用MTCamera接口
 */
@Deprecated
public class TouchFocusComponent extends CameraComponent {
    /**
     * When true, onReady triggers one focus after each new camera info arrives.
     */
    private boolean autoFocusEnabled;
    private boolean meteringAreaEnabled;
    private boolean touchFocusEnabled = true;
    /**
     * View id looked up in the container; the view found must implement FocusViewCallback, or the
     * cast in onLayoutCreated fails.
     */
    private int componentId;
    private MTCamera camera;
    private MTCamera.CameraInfo cameraInfo;
    /**
     * Set from onPreviewRectChanged; its top-left corner is the origin for touch coordinates, and
     * its size is the view space that gets mapped to driver coordinates.
     */
    private Rect viewRect;
    /**
     * Set from onPictureRectChanged; only its centre is used, as the position of the automatic
     * first focus.
     */
    private Rect previewRect;
    /**
     * Armed by onCameraInfoReady and cleared by onReady, so the centre focus runs at most once per
     * camera info.
     */
    private boolean focusPending;
    /**
     * Indicator rect in view coordinates; the same object is reused for every update and handed to
     * the FocusViewCallback methods.
     */
    private Rect focusRect;

    /**
     * 关联focus view
     */
    private TouchFocusComponent.FocusViewCallback focusView;
    private MeteringAreaHelper meteringHelper;

    public TouchFocusComponent(int componentId) {
        this(componentId, false);
    }

    public TouchFocusComponent(int componentId, boolean autoFocusEnabled) {
        this(componentId, autoFocusEnabled, true);
    }

    public TouchFocusComponent(int componentId, boolean autoFocusEnabled, boolean meteringAreaEnabled) {
        this.componentId = componentId;
        viewRect = new Rect();
        previewRect = new Rect();
        focusRect = new Rect();
        touchFocusEnabled = true;
        this.autoFocusEnabled = autoFocusEnabled;
        this.meteringAreaEnabled = meteringAreaEnabled;
        if (isMeteringSupported()) {
            meteringHelper = new MeteringAreaHelper();
        }
    }

    /**
     * Centres a rect of the indicator's size on the point, and odd sizes lose a pixel to the
     * halving. For example, width 101 and height 80 at (540, 960) give (490, 920, 590, 1000).
     * Needs focusView, so onLayoutCreated must run first.
     */
    private void updateFocusRect(int centerX, int centerY) {
        int w = focusView.getFocusWidth() / 2;
        int h = focusView.getFocusHeight() / 2;
        focusRect.left = centerX - w;
        focusRect.top = centerY - h;
        focusRect.right = centerX + w;
        focusRect.bottom = centerY + h;
    }

    @Override
    protected void onReady() {
        super.onReady();
        //autofocus on center
        if (touchFocusEnabled && autoFocusEnabled && (cameraInfo.isFocusSupported() || cameraInfo.isMeteringSupported()) && focusPending) {
            focusPending = false;
            updateFocusRect(previewRect.centerX(), previewRect.centerY());
            // Passes no focus or metering areas; the centred focusRect is only updated locally and
            // is not sent to the camera here.
            camera.triggerFocus((List<MTCamera.Region>) null, (List<MTCamera.Region>) null);
        }
    }

    @Override
    public void onPreviewRectChanged(@NonNull Rect measured, @NonNull Rect measuredInRatio) {
        super.onPreviewRectChanged(measured, measuredInRatio);
        viewRect.set(measured);
    }

    @Override
    protected void onScrolled(MotionEvent e1, MotionEvent e2, boolean finished) {
        super.onScrolled(e1, e2, finished);
        final MTCamera camera = getCamera();
        final MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (camera != null && camera.isPreviewing()) {
            if (cameraInfo != null) {
                // Only the end of a gesture counts, and its position is the start point e1, not
                // the point where the finger lifted.
                if (finished && touchFocusEnabled && (cameraInfo.isFocusSupported() || cameraInfo.isMeteringSupported())) {
                    int offsetX = (int) e1.getX();
                    int offsetY = (int) e1.getY();
                    updateFocusRect(offsetX, offsetY);
                    if (isMeteringSupported()) {
                        meteringHelper.focusAtOffset(offsetX, offsetY);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraInfoReady(@NonNull final MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
        super.onCameraInfoReady(camera, cameraInfo);
        this.camera = camera;
        this.cameraInfo = cameraInfo;
        focusPending = true;
    }

    @Override
    protected void onLayoutCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        super.onLayoutCreated(container, layout, savedInstanceState);
        focusView = (FocusViewCallback) container.findView(componentId);
    }

    @Override
    public void onPictureRectChanged(@NonNull Rect measured, @NonNull Rect measuredInRatio) {
        super.onPictureRectChanged(measured, measuredInRatio);
        previewRect.set(measured);
    }

    public void setTouchFocusEnabled(boolean touchFocusEnabled) {
        this.touchFocusEnabled = touchFocusEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    /**
     * 设置焦点测光区域
     * touch区域实际大小是AF区域的1.5倍
     */
    public void setMeteringAreaEnabled(boolean meteringAreaEnabled) {
        this.meteringAreaEnabled = meteringAreaEnabled;
    }

    @Override
    public void onCameraStartPreview(MTCamera camera) {
        super.onCameraStartPreview(camera);
        // These camera callbacks all dereference focusView, so they must arrive after
        // onLayoutCreated.
        focusView.onFocusStart(focusRect);
    }

    @Override
    public void onCameraSwitchDone(MTCamera camera) {
        super.onCameraSwitchDone(camera);
        focusView.onFocusMove(focusRect);
    }

    @Override
    public void onCameraEnabled(@NonNull MTCamera camera) {
        super.onCameraEnabled(camera);
        focusView.onFocusHide(focusRect);
    }

    @Override
    public void onCameraDetached(@NonNull MTCamera camera) {
        super.onCameraDetached(camera);
        focusView.onFocusReset();
    }

    private boolean isMeteringSupported() {
        return Build.VERSION.SDK_INT < Integer.MAX_VALUE;
    }

    public interface FocusViewCallback {
        /**
         * focus width in view
         */
        int getFocusWidth();

        /**
         * focus height in view
         */
        int getFocusHeight();

        /**
         * focus start
         * @param rect :焦点区域
         */
        void onFocusStart(@NonNull Rect rect);

        void onFocusReset();

        void onFocusMove(@NonNull Rect rect);

        void onFocusHide(@NonNull Rect rect);
    }

    private class MeteringAreaHelper {
        /**
         * Builds the view-to-driver transform by inverting the driver-to-view one. The forward
         * transform mirrors x for the front camera, rotates by the sensor orientation, scales the
         * 2000-unit span to the view size, then moves the origin to the view centre. With no
         * mirror, orientation 0 and a 1080x1920 view, the view point (540, 960) maps to (0, 0) and
         * (1080, 1920) maps to (1000, 1000).
         */
        private Matrix buildInverseMatrix(boolean mirror, int orientation, int width, int height) {
            Matrix matrix = new Matrix();
            Matrix inverseMatrix = new Matrix();
            matrix.setScale(mirror ? -1 : 1, 1);
            matrix.postRotate(orientation);
            matrix.postScale(width / 2000f, height / 2000f);
            matrix.postTranslate(width / 2f, height / 2f);
            matrix.invert(inverseMatrix);
            return inverseMatrix;
        }

        private void focusAtOffset(int offsetX, int offsetY) {
            // Makes the touch relative to the preview rect; for example, a touch at y 500 with
            // viewRect.top 200 becomes 300.
            int touchX = offsetX - viewRect.left;
            int touchY = offsetY - viewRect.top;
            applyFocusAreas(touchX, touchY);
        }

        private void applyFocusAreas(int x, int y) {
            // Calc touch rect
            int focusWHalf = focusView.getFocusWidth() / 2;
            int focusHHalf = focusView.getFocusHeight() / 2;
            // Convert to driver coordinates
            RectF targetFocusRect = new RectF();
            targetFocusRect.left = x - focusWHalf;
            targetFocusRect.top = y - focusHHalf;
            targetFocusRect.right = x + focusWHalf;
            targetFocusRect.bottom = y + focusHHalf;
            RectF targetMeteringRect = new RectF();
            // The metering rect uses 1.5 times the focus half sizes, so a 100x80 focus rect at
            // (540, 960) is (490, 920, 590, 1000) and its metering rect is (465, 900, 615, 1020).
            targetMeteringRect.left = x - 1.5f * focusWHalf;
            targetMeteringRect.top = y - 1.5f * focusHHalf;
            targetMeteringRect.right = x + 1.5f * focusWHalf;
            targetMeteringRect.bottom = y + 1.5f * focusHHalf;
            Rect focusRect = new Rect();
            Rect meteringRect = new Rect();
            Matrix matrix = buildInverseMatrix(cameraInfo.getFacing() == MTCamera.Facing.FRONT, cameraInfo.getOrientation(),
                    viewRect.width(), viewRect.height());
            matrix.mapRect(targetFocusRect);
            matrix.mapRect(targetMeteringRect);
            targetMeteringRect.round(meteringRect);
            targetFocusRect.round(focusRect);
            // Clip to bound
            Rect rect = new Rect(-1000, -1000, 1000, 1000);
            int dx = 0, dy = 0;
            if (focusRect.left < rect.left) {
                dx = rect.left - focusRect.left;
            } else if (focusRect.right > rect.right) {
                dx = rect.right - focusRect.right;
            }
            if (focusRect.top < rect.top) {
                dy = rect.top - focusRect.top;
            } else if (focusRect.bottom > rect.bottom) {
                dy = rect.bottom - focusRect.bottom;
            }
            focusRect.offset(dx, dy);

            if (meteringRect.left < rect.left) {
                dx = rect.left - meteringRect.left;
            } else if (meteringRect.right > rect.right) {
                dx = rect.right - meteringRect.right;
            }
            if (meteringRect.top < rect.top) {
                dy = rect.top - meteringRect.top;
            } else if (meteringRect.bottom > rect.bottom) {
                dy = rect.bottom - meteringRect.bottom;
            }
            meteringRect.offset(dx, dy);
            List<MTCamera.Region> focusAreas = new ArrayList<>();
            MTCamera.Region focus = new MTCamera.Region(1, focusRect);
            focusAreas.add(focus);
            List<MTCamera.Region> metreAreas = new ArrayList<>();
            MTCamera.Region metring = new MTCamera.Region(1, meteringRect);
            metreAreas.add(metring);
            // Each list holds a single region of weight 1, and the metering list is sent only when
            // meteringAreaEnabled; otherwise the camera gets focus areas alone.
            camera.triggerFocus(focusAreas, meteringAreaEnabled ? metreAreas : null);
        }
    }
}
