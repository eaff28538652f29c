package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvozo.library.camera.util.MTGestureDetector;

/**
 * The camera's view: the shown (display) rect is placed by the preview params' aspect ratio,
 * margins and alignment, and the preview surface is laid out across the layout's width at the
 * preview size's aspect, aligned to that rect. Rect changes and touches go to the camera.
 */
public class MTCameraLayout extends FrameLayout {

    public interface CameraLayoutCallback extends MTGestureDetector.GestureListener {
        void onPreviewRectChanged(MTCameraLayout layout, Rect displayRect, Rect surfaceRect);
    }

    private CameraLayoutCallback callback;
    private MTGestureDetector gestureDetector;
    private MTCamera.PreviewParams previewParams;
    private MTCamera.Size2 previewSize;
    private final Rect surfaceRect = new Rect();
    private final Rect displayRect = new Rect();
    private boolean fpsEnabled = false;
    private TextView fpsView;

    public MTCameraLayout(Context context) {
        this(context, null);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(CameraLayoutCallback callback) {
        this.callback = callback;
    }

    public void setGestureDetector(MTGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    public void setPreviewParams(MTCamera.PreviewParams previewParams) {
        this.previewParams = previewParams;
        updateRects();
    }

    public void setPreviewSize(MTCamera.Size2 previewSize) {
        this.previewSize = previewSize;
        updateRects();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();
    }

    /**
     * Camera sizes are landscape (width >= height); the screen is portrait, so the surface is
     * width x width * long / short.
     */
    private void updateRects() {
        int width = getWidth();
        int height = getHeight();
        if (previewSize == null || previewParams == null || width == 0 || height == 0) {
            return;
        }
        int left = previewParams.previewMarginLeft;
        int right = width - previewParams.previewMarginRight;
        float ratio = previewParams.aspectRatio == null ? 0 : previewParams.aspectRatio.value();
        int displayHeight = ratio > 0 ? Math.round((right - left) * ratio)
                : height - previewParams.previewMarginTop - previewParams.previewMarginBottom;
        int top = previewParams.previewMarginTop + previewParams.previewOffsetY;
        if (previewParams.previewAlign == MTCamera.PreviewParams.ALIGN_CENTER) {
            top = previewParams.previewMarginTop + (height - previewParams.previewMarginTop
                    - previewParams.previewMarginBottom - displayHeight) / 2 + previewParams.previewOffsetY;
        } else if (previewParams.previewAlign == MTCamera.PreviewParams.ALIGN_BOTTOM) {
            top = height - previewParams.previewMarginBottom - displayHeight + previewParams.previewOffsetY;
        }
        displayRect.set(left, top, right, top + displayHeight);
        int longSide = Math.max(previewSize.width, previewSize.height);
        int shortSide = Math.min(previewSize.width, previewSize.height);
        int surfaceHeight = Math.round(width * (float) longSide / shortSide);
        int surfaceTop = top + previewParams.surfaceOffsetY;
        if (previewParams.surfaceAlign == MTCamera.PreviewParams.ALIGN_CENTER) {
            surfaceTop += (displayHeight - surfaceHeight) / 2;
        } else if (previewParams.surfaceAlign == MTCamera.PreviewParams.ALIGN_BOTTOM) {
            surfaceTop += displayHeight - surfaceHeight;
        }
        surfaceRect.set(0, surfaceTop, width, surfaceTop + surfaceHeight);
        displayRect.intersect(surfaceRect);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (Boolean.TRUE.equals(child.getTag(R.id.mtcamera_preview_view))) {
                child.layout(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
            }
        }
        if (callback != null) {
            callback.onPreviewRectChanged(this, new Rect(displayRect), new Rect(surfaceRect));
        }
    }

    /** The shown part of the preview surface, in fractions (0..1) of the surface. */
    public RectF getDisplayRectOnSurface() {
        if (surfaceRect.isEmpty()) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        float w = surfaceRect.width();
        float h = surfaceRect.height();
        return new RectF((displayRect.left - surfaceRect.left) / w, (displayRect.top - surfaceRect.top) / h,
                (displayRect.right - surfaceRect.left) / w, (displayRect.bottom - surfaceRect.top) / h);
    }

    public boolean isInside(float x, float y) {
        return displayRect.contains((int) x, (int) y);
    }

    /** Adds a view that shows the preview surface; it is laid out over the surface rect. */
    public void addPreviewView(View view, ViewGroup.LayoutParams params) {
        view.setTag(R.id.mtcamera_preview_view, Boolean.TRUE);
        addView(view, 0, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!surfaceRect.isEmpty()) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (Boolean.TRUE.equals(child.getTag(R.id.mtcamera_preview_view))) {
                    child.layout(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
                }
            }
        }
    }

    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    public void setFpsEnabled(boolean fpsEnabled) {
        this.fpsEnabled = fpsEnabled;
    }

    public void setFps(float fps) {
        if (fpsView == null) {
            fpsView = new TextView(getContext());
            addView(fpsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        fpsView.setText(String.valueOf(Math.round(fps)));
    }

    /** With a gesture detector the layout takes every touch, so whole gestures reach it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
