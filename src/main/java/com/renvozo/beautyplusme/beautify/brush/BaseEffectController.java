/*
 * Base for effect controllers that share one GL surface view. The constructor takes the view's
 * renderer, binds the given tune group to it, and reads the edit session singleton's real bitmap
 * once as the source image. applyModel captures the rendered frame into a new bitmap with
 * renderBitmapSync and hands it, together with a model, to the session. The show-mode methods only
 * switch the tune group's mode and request a redraw, so the change appears on the next frame.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;
import android.os.Looper;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.nativecontroller.ImageStackModel;
import com.renvozo.beautyplusme.beautify.opengl.ImageRenderer;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.BaseTuneGroup;
import com.renvozo.core.types.NativeBitmap;

import java.util.concurrent.Semaphore;

/**
 * GLSurfaceView持有类，处理像素保存
 */

public abstract class BaseEffectController {
    protected Context context;
    protected MTGLSurfaceView glView;
    protected ImageRenderer renderer;
    protected BaseTuneGroup tuneGroup;

    protected NativeBitmap sourceBitmap;

    protected EditSession nativeManager;
    protected boolean enabled = true;

    public BaseEffectController(Context context, BaseTuneGroup tuneGroup,
                                MTGLSurfaceView glView) {
        this.context = context;
        this.tuneGroup = tuneGroup;
        this.glView = glView;
        renderer = glView.getMTGLRenderer();
        renderer.setTuneGroup(tuneGroup);
        nativeManager = EditSession.getInstance();
        // The source is read once here, so later session changes do not reach this field; the
        // preview width and height below report its size.
        sourceBitmap = nativeManager.getRealBitmap();
    }

    public abstract boolean isApplied();

    public void applyModel(ImageStackModel model) {
        NativeBitmap newBitmap = NativeBitmap.createBitmap();
        // This blocks until the capture finishes, so applyModel has the same rule as
        // renderBitmapSync: it must not run on the UI thread.
        renderBitmapSync(newBitmap);
        nativeManager.setBitmap(newBitmap, model);
    }

    public void setGLViewListener(MTGLSurfaceView.AnimationEndListener listener) {
        glView.resetTransform(listener);
    }

    public void renderBitmapSync(final NativeBitmap newBitmap) {
        if (newBitmap == null || renderer == null || glView == null) {
            return;
        }
        // The caller waits below until the GL thread has drawn a frame, so a call from the main
        // looper's thread is rejected instead of stalling the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Do not call this method from the UI thread!");
        }
        // The semaphore starts with zero permits, so acquire blocks until the draw-end callback
        // releases one after capturing.
        final Semaphore complete = new Semaphore(0);
        // The capture is queued to run after the next draw, so the bitmap receives the frame
        // produced by the requestRender below.
        renderer.runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                renderer.captureToBitmap(newBitmap);
                complete.release();
            }
        });
        glView.requestRender();
        try {
            complete.acquire();
        } catch (InterruptedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * With no source bitmap, both preview dimensions report 0.
     */
    public int getPreviewWidth() {
        if (sourceBitmap != null) {
            return sourceBitmap.getWidth();
        } else {
            return 0;
        }
    }

    public int getPreviewHeight() {
        if (sourceBitmap != null) {
            return sourceBitmap.getHeight();
        } else {
            return 0;
        }
    }

    public boolean hasFaces() {
        return nativeManager.hasFaces();
    }

    public void showOriginal() {
        // SHOW_ORI displays the unedited image and showRedraw switches back; neither takes effect
        // until the view redraws.
        tuneGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_ORI);
        glView.requestRender();
    }

    public void showRedraw() {
        tuneGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_REDRAW);
        glView.requestRender();
    }
}
