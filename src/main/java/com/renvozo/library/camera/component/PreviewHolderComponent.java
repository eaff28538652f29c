/*
 * Covers the camera preview with a view inflated from a layout resource while the component is
 * stopped, and removes it while the component is started. onLayoutCreated adds a full-size
 * FrameLayout to the camera layout, inflates the resource into it and shows it. onStart hides the
 * holder and onStop shows it again. onPictureRectChanged pads the holder so the inflated content
 * lines up with the picture area. showPreview, hidePreview and onPictureRectChanged all use the
 * holder that onLayoutCreated creates, so that method must run first.
 */
package com.renvozo.library.camera.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.util.CameraLog;

/**
 * <strong>预览画面关键帧展示/隐藏控制器</strong>
 */
@Deprecated
public class PreviewHolderComponent extends CameraComponent {
    /**
     * Log TAG
     */
    private static final String TAG = "PreviewHolder";

    private int layoutRes;

    /**
     * 关联的holder view
     */
    private FrameLayout previewHolderView;
    /**
     * Mirrors the holder's visibility, so showPreview and hidePreview change the view and log only
     * when the state actually flips.
     */
    private boolean visible = true;

    public PreviewHolderComponent(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * @param context   上下文环境
     * @param layoutRes 布局资源代码
     */
    @Deprecated
    public PreviewHolderComponent(@NonNull Context context, @LayoutRes int layoutRes) {
        // The context is not used; only the layout resource is kept.
        this(layoutRes);
    }

    @Override
    public void onStateChanged(@NonNull MTCamera.Size2 state) {
        super.onStateChanged(state);
    }

    @Override
    public void onContainerCreated(@NonNull CameraContainer container, @Nullable Bundle savedInstanceState) {
        super.onContainerCreated(container, savedInstanceState);
    }

    @Override
    protected void onLayoutCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        final Context context = container.getContext();
        assert context != null;
        final LayoutInflater inflater = LayoutInflater.from(context);
        previewHolderView = new FrameLayout(context);
        // The flag is reset together with the view's visibility, so it matches the new holder each
        // time the layout is created.
        visible = true;
        previewHolderView.setVisibility(View.VISIBLE);
        // The holder fills the camera layout and starts visible, covering the preview until
        // onStart hides it.
        layout.addView(previewHolderView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        inflater.inflate(layoutRes, previewHolderView, true);
    }

    @Override
    public void onPictureRectChanged(@NonNull Rect measured, @NonNull Rect measuredInRatio) {
        final int width = previewHolderView.getWidth();
        final int height = previewHolderView.getHeight();
        // Each padding value is the gap between an edge of the measured picture rect and the
        // holder's own bounds. For example, a 1080x1920 holder with picture rect (0, 200, 1080,
        // 1640) gets padding (0, 200, 0, 280). The holder's current size is used, and it is 0
        // before the holder has been laid out.
        previewHolderView.setPadding(
                measured.left,
                measured.top,
                width - measured.right,
                height - measured.bottom);
    }

    @Override
    public void onCameraStopped(@NonNull MTCamera camera) {
        super.onCameraStopped(camera);
    }

    @Override
    protected void onStop() {
        super.onStop();
        showPreview();
    }

    @Override
    protected void onStart() {
        super.onStart();
        hidePreview();
    }

    /**
     * 显示holder view
     */
    public void showPreview() {
        if (!visible) {
            CameraLog.debug(TAG, "Show the PreviewHolder.");
            previewHolderView.setVisibility(View.VISIBLE);
            visible = true;
        }
    }

    /**
     * 隐藏holder view
     */
    public void hidePreview() {
        if (visible) {
            CameraLog.debug(TAG, "Hide the PreviewHolder.");
            previewHolderView.setVisibility(View.GONE);
            visible = false;
        }
    }
}
