/*
 * Camera preview view on the platform GLSurfaceView that draws only when asked. A camera frame
 * reaching the surface texture requests a render. The subclass renders that frame into
 * mFramebuffers[0] (texture mFrameTextures[0]) at the frame's oriented size. onDrawFrame shows
 * that texture, or the texture processor's output in mFrameTextures[1], scaled and centred to fill
 * the view, and a pending capture is read back from the shown texture right after it is drawn.
 * refreshLayout turns the camera size, display rotation and mirror flag into that oriented size,
 * the turn matrix and the fill scale and offsets. GL resources are freed in onPause and made again
 * in onSurfaceCreated.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera view on the platform GLSurfaceView, for devices without EGL14: the camera draws into
 * an external texture (mSurfaceTexture), the subclass renders the frame into mFramebuffers[0] at
 * the frame's oriented size, and onDrawFrame shows that texture (after the texture processor)
 * filling the view, capturing it for a pending capture callback.
 */
public class SurfaceTexturePlayView10 extends GLSurfaceView {
    protected SurfaceTexture mSurfaceTexture;
    protected int[] mOesTextures = new int[1];
    protected FrameRenderer mOesRenderer;
    protected FrameRenderer mTextureRenderer;
    protected int[] mFramebuffers = new int[1];
    protected int[] mFrameTextures = new int[2];
    protected float[] mTransformMatrix = new float[16];
    /** The MVP matrix that turns (and mirrors) the camera frame into the offscreen frame. */
    protected float[] mTextureCoords = ViewConstants.DEFAULT_MVP_MATRIX.clone();
    protected int mTextureWidth;
    protected int mTextureHeight;
    protected int mViewportWidth;
    protected int mViewportHeight;
    protected int mViewWidth;
    protected int mViewHeight;
    /**
     * Rotations of 90 or 270 swap the frame's width and height in refreshLayout.
     */
    protected int mDisplayRotation = 90;
    protected int mFrameRotation = 0;
    protected int mOrientation = 0;
    protected boolean mMirror;
    protected boolean mFirstFrame = true;
    protected int mScaleType = 0;
    protected float mScale = 1f;
    protected float mOffsetX;
    protected float mOffsetY;
    protected BitmapOps.TextureModifier mTextureProcessor;

    /**
     * Size the frame textures were last allocated at; 0 means none exist, and onDrawFrame then
     * skips.
     */
    private int createdWidth;
    private int createdHeight;
    private int clippingMode = -1;
    private boolean disableAutoMirrorWhenCapturing;
    private BitmapOps.GLListener glListener;
    private BitmapOps.SurfaceTextureListener surfaceTextureListener;
    private BitmapOps.BitmapCallback pendingCapture;
    private float captureAspectRatio;

    public SurfaceTexturePlayView10(Context context) {
        super(context);
        init();
    }

    public SurfaceTexturePlayView10(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEGLContextClientVersion(2);
        // GLSurfaceView needs its renderer set before setRenderMode is called, so this order is
        // fixed.
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                SurfaceTexturePlayView10.this.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                mViewWidth = width;
                mViewHeight = height;
                // A change in view size alters only the fill scale and offsets; the frame textures
                // keep the frame's own size.
                refreshLayout();
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                SurfaceTexturePlayView10.this.onDrawFrame();
            }
        });
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLUtils.createOesTextures(mOesTextures);
        mSurfaceTexture = new SurfaceTexture(mOesTextures[0]);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                notifyFrameAvailable();
            }
        });
        // A preview size set before the surface existed is applied here, because setPreviewSize
        // could not reach the texture then.
        if (mTextureWidth > 0 && mTextureHeight > 0) {
            mSurfaceTexture.setDefaultBufferSize(mTextureWidth, mTextureHeight);
        }
        mOesRenderer = new FrameRenderer(0);
        mTextureRenderer = new FrameRenderer(1);
        GLES20.glGenFramebuffers(1, mFramebuffers, 0);
        // A new context holds none of the old frame textures, so prepareDraw must allocate them
        // again.
        createdWidth = 0;
        if (glListener != null) {
            glListener.initGLResources();
        }
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureCreated(mSurfaceTexture);
        }
    }

    /** A camera frame reached the surface texture. */
    public void notifyFrameAvailable() {
        requestRender();
    }

    /** Makes the offscreen frame texture match the frame's oriented size; render thread. */
    protected void prepareDraw() {
        // Skips until the frame size is known and when the textures already match it, so textures
        // are allocated again only on a size change.
        if (mViewportWidth == 0 || mViewportHeight == 0
                || (createdWidth == mViewportWidth && createdHeight == mViewportHeight)) {
            return;
        }
        if (createdWidth != 0) {
            // Both textures are replaced together; only [0] is attached to the framebuffer, and
            // [1] is the processor's target.
            GLES20.glDeleteTextures(2, mFrameTextures, 0);
        }
        GLUtils.allocateTextures(mFrameTextures, mViewportWidth, mViewportHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameTextures[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        createdWidth = mViewportWidth;
        createdHeight = mViewportHeight;
    }

    /** Shows the frame the subclass drew into mFramebuffers[0]. */
    protected void onDrawFrame() {
        if (createdWidth == 0) {
            return;
        }
        int shown = mFrameTextures[0];
        // The processor reads mFrameTextures[0] and may write mFrameTextures[1]; a true result
        // selects its output.
        if (mTextureProcessor != null
                && mTextureProcessor.modifyTexture(mFrameTextures[0], mFrameTextures[1], mViewportWidth, mViewportHeight)) {
            shown = mFrameTextures[1];
        }
        if (clippingMode == -1) {
            // Fill mode: the viewport is the frame scaled by mScale and shifted by the negative
            // offsets, so the overflow falls off both sides equally. A 720x1280 frame in a
            // 1080x2160 view gives mScale 1.6875 and the viewport (-67, 0, 1215, 2160).
            GLES20.glViewport((int) -mOffsetX, (int) -mOffsetY, Math.round(mViewportWidth * mScale),
                    Math.round(mViewportHeight * mScale));
        } else {
            GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        }
        mTextureRenderer.draw(ViewConstants.mVtx, ViewConstants.mUV, new int[]{shown}, GLES20.GL_TEXTURE_2D, 0,
                ViewConstants.MATRIX_DEFAULT, ViewConstants.NO_FLIP);
        if (pendingCapture != null) {
            // Cleared before the callback runs, so a capture requested from inside the callback is
            // served on the next frame.
            BitmapOps.BitmapCallback callback = pendingCapture;
            pendingCapture = null;
            callback.onBitmapCaptured(readBack(shown));
        }
    }

    private Bitmap readBack(int texture) {
        int w = mViewportWidth;
        int h = mViewportHeight;
        // captureAspectRatio is height over width. A 720x1280 frame with ratio 1.0 keeps 720x720,
        // read from row 280 up, which is the middle band.
        if (captureAspectRatio > 0) {
            h = Math.min(h, Math.round(w * captureAspectRatio));
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        // The texture to read is attached to the frame framebuffer only for the read;
        // mFrameTextures[0] is then put back so the subclass keeps drawing into it.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, (mViewportHeight - h) / 2, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                mFrameTextures[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // glReadPixels fills rows from the bottom up, so the bitmap is flipped vertically;
        // mirrored frames are also flipped horizontally unless that is disabled.
        matrix.postScale(mMirror && !disableAutoMirrorWhenCapturing ? -1 : 1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

    /** GL resources go with the surface; called on the render thread. */
    protected void onRelease() {
        // createdWidth goes back to 0 so prepareDraw allocates again after the next surface is
        // created.
        if (createdWidth != 0) {
            GLES20.glDeleteTextures(2, mFrameTextures, 0);
            createdWidth = 0;
        }
        GLES20.glDeleteFramebuffers(1, mFramebuffers, 0);
        GLES20.glDeleteTextures(1, mOesTextures, 0);
        if (mOesRenderer != null) {
            mOesRenderer.release();
            mTextureRenderer.release();
        }
        if (glListener != null) {
            glListener.releaseGLResources();
        }
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureDestroyed();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    @Override
    public void onPause() {
        // The release runs on the render thread, and it is queued before super.onPause so it is
        // handed over ahead of the pause.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                onRelease();
            }
        });
        super.onPause();
    }

    /** The frame's oriented size, its turn and mirror, and the centre crop that fills the view. */
    public void refreshLayout() {
        // Example: a 1280x720 camera frame at rotation 90 becomes a 720x1280 oriented frame; in a
        // 1080x1920 view, mScale is max(1.5, 1.5) = 1.5 and both offsets are 0.
        boolean turned = mDisplayRotation == 90 || mDisplayRotation == 270;
        mViewportWidth = turned ? mTextureHeight : mTextureWidth;
        mViewportHeight = turned ? mTextureWidth : mTextureHeight;
        mTextureCoords = ViewConstants.displayMatrix(mDisplayRotation, mMirror);
        if (mViewportWidth > 0 && mViewportHeight > 0 && mViewWidth > 0 && mViewHeight > 0) {
            // The larger ratio makes the frame cover the whole view, so whichever side overflows
            // is cropped.
            mScale = Math.max(mViewWidth / (float) mViewportWidth, mViewHeight / (float) mViewportHeight);
            mOffsetX = (mViewportWidth * mScale - mViewWidth) / 2f;
            mOffsetY = (mViewportHeight * mScale - mViewHeight) / 2f;
        }
        requestRender();
    }

    public void setPreviewSize(final int width, final int height) {
        mTextureWidth = width;
        mTextureHeight = height;
        // The surface texture lives on the render thread, so its buffer size and the layout are
        // updated there; the fields are set at once so a surface created later picks them up.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceTexture != null) {
                    mSurfaceTexture.setDefaultBufferSize(width, height);
                }
                refreshLayout();
            }
        });
    }

    public void setDisplayOrientation(int rotation) {
        mDisplayRotation = rotation;
        refreshLayout();
    }

    public void setProcessOrientation(int rotation) {
        mFrameRotation = rotation;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /** Hint that the frames come mirrored (front camera). */
    public void setHint(boolean mirror) {
        mMirror = mirror;
        refreshLayout();
    }

    /** -1 fills the view (centre crop); any other mode stretches the frame over the view. */
    public void setClippingMode(int mode) {
        clippingMode = mode;
    }

    public void setGLListener(BitmapOps.GLListener listener) {
        glListener = listener;
    }

    public void setSurfaceTextureListener(BitmapOps.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public void setTextureModifier(BitmapOps.TextureModifier modifier) {
        mTextureProcessor = modifier;
    }

    public void setDisableAutoMirrorWhenCapturing(boolean disable) {
        disableAutoMirrorWhenCapturing = disable;
    }

    /** This view makes no shared-context thread. */
    public void setShouldCreateSharedContextThread(boolean shouldCreate) {
    }

    public void runOnRenderThread(Runnable runnable) {
        queueEvent(runnable);
    }

    /** Captures the next shown frame, cut to aspectRatio (height / width) when above 0. */
    public void startRecordingWithParams(BitmapOps.BitmapCallback callback, boolean withPreview, float percent,
                                         float fadeInMillis, float fadeOutMillis, float aspectRatio,
                                         int flipDirection, boolean shouldRecord) {
        // The ratio and the callback are read on the render thread at the next draw, which
        // requestRender triggers.
        captureAspectRatio = aspectRatio;
        pendingCapture = callback;
        requestRender();
    }

    public void startRecordingWithCrop(BitmapOps.BitmapCallback callback, boolean withPreview, int duration,
                                       int aspectX, int aspectY, boolean isHorizontal) {
        // The ratio is height over width: 4:3 gives 1.33 when horizontal and 0.75 otherwise, and a
        // zero or negative part turns the cut off.
        captureAspectRatio = aspectX > 0 && aspectY > 0
                ? (isHorizontal ? aspectX / (float) aspectY : aspectY / (float) aspectX) : 0f;
        pendingCapture = callback;
        requestRender();
    }

    /** This view records nothing: pausing, stopping and watermarks have nothing to act on. */
    public void pauseRecording() {
    }

    public void stopRecording() {
    }

    public void setWaterMark(Bitmap bitmap, int position, FrameSize size) {
    }

    public void setWaterMarkPosition(int position) {
    }

    public void setWaterMarkSize(FrameSize size) {
    }

    public void startPreview() {
        // Preview start and stop just resume and pause GLSurfaceView, so stopping also frees the
        // GL resources through onPause above.
        onResume();
    }

    public void stopPreview() {
        onPause();
    }
}
