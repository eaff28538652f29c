/*
 * Shows images in the GL view without editing them. The constructor selects OpenGL ES 2, installs
 * a renderer with a matrix texture filter, attaches a fresh gesture listener and requests the
 * first frame. The show methods load a bitmap's image into the renderer and then redraw, and they
 * ignore a null bitmap. resetToDefault installs a new filter and a new gesture listener, replacing
 * whatever tune group and listener were set on this renderer and view since then.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.opengl.ImageRenderer;
import com.renvozo.beautyplusme.beautify.opengl.MTGLBaseListener;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.MatrixTextureFilter;
import com.renvozo.core.types.NativeBitmap;

/**
 * GLSurfaceView持有类，负责显示预览图片
 */

public class PreviewController {
    protected Context context;

    private ImageRenderer renderer;
    private MTGLSurfaceView glView;

    public PreviewController(Context context, MTGLSurfaceView glView) {
        this.context = context;
        this.glView = glView;
        // The ES client version is set before the renderer is installed, because GLSurfaceView
        // needs it before rendering starts.
        glView.setEGLContextClientVersion(2);
        renderer = new ImageRenderer(new MatrixTextureFilter(context));
        glView.setMTGLRenderer(renderer);

        attachListener();
        glView.requestRender();
    }

    private void attachListener() {
        // Each call creates a new listener and sets it on the view in place of the previous one.
        MTGLBaseListener gestureListener = new MTGLBaseListener(context, glView);
        glView.setGLViewListener(gestureListener);
    }

    public void resetToDefault() {
        renderer.setTuneGroup(new MatrixTextureFilter(context));
        attachListener();
    }

    public void setGLViewListener(MTGLSurfaceView.AnimationEndListener listener) {
        glView.resetTransform(listener);
    }

    public void showBitmap(NativeBitmap nativeBitmap) {
        if (nativeBitmap == null) {
            return;
        }
        renderer.loadBitmap(nativeBitmap.getImage(), true);
        glView.requestRender();
    }

    public void refresh() {
        glView.requestRender();
    }

    public void showLatestBitmap(){
        // This shows the session's original-show bitmap, while showCurrentBitmap below shows its
        // real bitmap. Both do nothing when the session returns null.
        NativeBitmap nativeBitmap = EditSession.getInstance().getOriginalShowBitmap();
        if (nativeBitmap == null) {
            return;
        }
        renderer.loadBitmap(nativeBitmap.getImage(), true);
        glView.requestRender();
    }

    public void showCurrentBitmap(){
        NativeBitmap bitmap = EditSession.getInstance().getRealBitmap();
        if (bitmap == null) {
            return;
        }
        renderer.loadBitmap(bitmap.getImage(), true);
        glView.requestRender();
    }
}
