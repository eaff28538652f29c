package com.renvozo.flycamera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/** Callbacks around the GL views' textures and captured bitmaps. */
public class BitmapOps {
    public interface BitmapCallback {
        void onBitmapCaptured(Bitmap bitmap);
    }

    /** Each frame captured while continuous capture runs. */
    public interface ContinuousCaptureCallback {
        void onFrameCaptured(Bitmap bitmap);
    }

    /** GL resources of the caller, made and released with the view's GL context. */
    public interface GLListener {
        void initGLResources();

        void releaseGLResources();
    }

    public interface SurfaceTextureListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onSurfaceTextureDestroyed();
    }

    /** Draws from the input texture into the output one; true when it drew. */
    public interface TextureModifier {
        boolean modifyTexture(int inputTexture, int outputTexture, int width, int height);
    }
}
