/*
 * Turns pinch scale factors into stepwise zoom changes on the camera and reports them to an
 * optional ZoomCallback. isScaleGestureEnabled decides whether a pinch may start and, when it
 * allows one, calls onZoomStart. onZoomChanged multiplies each factor into an accumulator and
 * applies a zoom once that product has moved far enough from 1. onScaleEnd reports the end of the
 * gesture. Zoom on the front camera is refused unless allowFront was set.
 */
package com.renvozo.library.camera.component;

import android.support.annotation.NonNull;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.MTCamera;

/**
 * 双指缩放组件
 *
 */
public class ZoomComponent extends CameraComponent {

    /**
     * Product of the pinch factors received since the last applied zoom; reset to 1 whenever a
     * zoom is applied or the camera stops.
     */
    private float scale = 1;
    private ZoomCallback zoomCallback;
    private boolean zoomEnabled = true;

    private boolean allowFront;

    public ZoomComponent() {
        this(null, false);
    }

    public ZoomComponent(ZoomCallback zoomCallback) {
        this(zoomCallback, false);
    }

    public ZoomComponent(ZoomCallback zoomCallback, boolean allowFront) {
        this.zoomCallback = zoomCallback;
        this.allowFront = allowFront;
    }

    public ZoomComponent(boolean allowFront) {
        this(null, allowFront);
    }

    @Override
    public void onZoomChanged(float scale) {
        final MTCamera camera = getCamera();
        final MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (cameraInfo != null && cameraInfo.isZoomSupported()) {
            final int maxZoom = cameraInfo.getMaxZoom();
            final int zoom = cameraInfo.getZoom();
            // The accumulated scale must move more than one zoom index's share, 1/maxZoom, away
            // from 1 before anything is applied, so small pinches add up instead of being lost.
            final float step = 1f / cameraInfo.getMaxZoom();
            this.scale *= scale;
            scale = this.scale - 1f;
            //处理缩放跨度不足, 使其不影响有效缩放
            if (Math.abs(scale) > step) {
                // The deviation is spread over the full zoom range and truncated toward zero. For
                // example, maxZoom 30, zoom 10 and factors 1.02 then 1.02 give a scale of 1.0404;
                // its deviation of 0.0404 exceeds the step of 0.0333, so 10 + 1.212 becomes 11.
                this.scale = 1;
                //计算实际zoom值
                final int currZoom = (int) (zoom + maxZoom * scale);
                //限定范围[0, maxZoom]
                final int targetZoom = Math.max(0, Math.min(maxZoom, currZoom));
                // The callback hears only of changes that the camera reports as applied.
                final boolean zoomChanged = camera.applyZoom(targetZoom);
                if (zoomChanged && zoomCallback != null) {
                    zoomCallback.onZoomChanged(targetZoom);
                }
            }
        }
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    protected void onCameraStopped(@NonNull MTCamera camera) {
        super.onCameraStopped(camera);
        this.scale = 1;
    }

    @Override
    public boolean isScaleGestureEnabled() {
        final MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (isZoomEnabled() && cameraInfo != null && cameraInfo.isZoomSupported()) {
            if (!allowFront && cameraInfo.getFacing() == MTCamera.Facing.FRONT) {
                return false;
            }
            if (zoomCallback != null) {
                zoomCallback.onZoomStart();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onScaleEnd() {
        super.onScaleEnd();
        if (zoomCallback != null) {
            zoomCallback.onZoomEnd();
        }
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public interface ZoomCallback {
        void onZoomStart();

        void onZoomChanged(int zoom);

        void onZoomEnd();
    }
}
