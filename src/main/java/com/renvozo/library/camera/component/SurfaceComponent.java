/*
 * Supplies the camera's preview surface through a plain SurfaceView. onLayoutCreated adds a
 * full-size SurfaceView as the preview view and registers this component for its holder callbacks.
 * The callbacks hand the holder to the current camera when the surface is created or changes, and
 * clear it when the surface is destroyed. If no camera is attached yet, the event is dropped, so
 * the camera gets the holder only on a later create or change.
 */
package com.renvozo.library.camera.component;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;

/**
 * 按照传统的方式实现Surface组件
 *
 */
public class SurfaceComponent extends CameraComponent implements SurfaceHolder.Callback {
    @Override
    protected void onLayoutCreated(@NonNull CameraContainer container, @NonNull MTCameraLayout layout, Bundle savedInstanceState) {
        super.onLayoutCreated(container, layout, savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        layout.addPreviewView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        final MTCamera camera = getCamera();
        if (camera != null) {
            camera.setSurfaceHolder(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        final MTCamera camera = getCamera();
        if (camera != null) {
            camera.setSurfaceHolder(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        final MTCamera camera = getCamera();
        if (camera != null) {
            camera.clearSurfaceHolder(holder);
        }
    }
}
