/*
 * Camera preview and recording view on GLSurfaceViewEGL14 that draws only when asked. A camera
 * frame reaching the surface texture requests a frame. On the render thread, presentFrame has
 * drawFrame render that frame into the input framebuffer at the frame's oriented size. It then
 * shows that texture filling the view, or lets the texture modifier draw it, and serves, in order,
 * a pending one-shot capture, a continuous capture, the recording encoder and the first-frame
 * callback. GL objects are made when the GL thread creates a surface and freed when it releases
 * one, through the GLRenderer held here. Setters called from other threads keep plain fields, and
 * work that touches GL is queued to the render thread.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The camera view the YUV view builds on: the camera draws into an external texture
 * (surfaceTexture), a subclass's drawFrame renders the frame into the input framebuffer at the
 * frame's oriented size (viewportWidth x viewportHeight), and the frame is shown filling the view
 * (centre crop) unless the texture modifier draws it there itself; it is captured to bitmaps
 * on request and, while an encoder records, drawn into the encoder's input surface.
 */
public class SurfaceTextureRecordView extends GLSurfaceViewEGL14 {
    private static final String TAG = "FLY_STRecordView";

    protected SurfaceTexture surfaceTexture;
    protected int[] oesTextures = new int[1];
    protected FrameRenderer oesRenderer;
    protected FrameRenderer textureRenderer;
    /**
     * drawFrame renders the oriented camera frame into inputTextures[0], which is the texture that
     * is shown, captured and recorded.
     */
    protected int[] inputFramebuffers = new int[1];
    protected int[] inputTextures = new int[1];
    /**
     * Each output framebuffer keeps its own texture attached. capture borrows one of them to read
     * another texture back, and the modifier writes into outputTextures.
     */
    protected int[] outputFramebuffers = new int[2];
    protected int[] outputTextures = new int[2];
    /**
     * Selects the output texture and framebuffer pair that the modifier and capture use.
     */
    protected int outputIndex = 0;
    protected float[] textureMatrix = new float[16];
    protected float[] mvpMatrix = ViewConstants.DEFAULT_MVP_MATRIX.clone();
    /** The offscreen frame: the camera frame turned by the display orientation. */
    protected int viewportWidth;
    protected int viewportHeight;
    /** The camera frame size. */
    protected int textureWidth;
    protected int textureHeight;
    protected int viewWidth;
    protected int viewHeight;
    /** Target size of the NV21 data handed to processing when it is scaled. */
    protected int scaleWidth;
    protected int scaleHeight;
    protected int displayOrientation = 90;
    protected int processOrientation = 0;
    protected int frameOrientation = 0;
    protected int orientation = 0;
    protected boolean mirrored;
    /** Scale type 0 fills the view (centre crop): the frame is scaled by scale and shifted by the offsets. */
    protected int scaleType = 0;
    protected float scale = 1f;
    protected float offsetX;
    protected float offsetY;
    protected BitmapOps.TextureModifier effectProcessor;

    private int createdWidth;
    private int createdHeight;
    private int clippingMode = -1;
    private boolean disableAutoMirrorWhenCapturing;
    /**
     * Set again on each release, so the first-frame callback fires once per new surface.
     */
    private boolean firstFramePending = true;
    private Callbacks.FirstFrameCallback firstFrameCallback;
    private BitmapOps.GLListener glListener;
    private BitmapOps.SurfaceTextureListener surfaceTextureListener;
    private BitmapOps.ContinuousCaptureCallback continuousCaptureCallback;
    private FrameSize continuousCaptureFrameSize;
    private BitmapOps.BitmapCallback pendingCapture;
    private float captureAspectRatio;
    /**
     * Left, top, right and bottom as fractions of the oriented frame; the default keeps the whole
     * frame.
     */
    private float[] cropRegion = {0f, 0f, 1f, 1f};
    private boolean shouldCreateSharedContextThread = true;
    private SharedContextThread sharedContextThread;

    private Bitmap waterMark;
    private int waterMarkPosition;
    private FrameSize waterMarkSize;
    private int[] waterMarkTexture;
    private MediaEncoder encoder;
    /**
     * Window surface on the encoder's input surface. It is made on the first recorded frame and
     * kept until releaseGl or resetEncoder.
     */
    private EGLSurface encoderSurface = EGL14.EGL_NO_SURFACE;
    private boolean recordPaused;
    private boolean recordWithWaterMark;
    private boolean recordWithGLRender = true;
    private boolean xMirrorWhenRecord;
    private boolean discardVideoFrame;
    private int recordOrientation;

    /**
     * Connects the GL thread's callbacks to this view; each method runs on the render thread with
     * the view's context current.
     */
    private final GLRenderer renderer = new GLRenderer() {
        @Override
        public void onSurfaceCreated() {
            GLUtils.createOesTextures(oesTextures);
            surfaceTexture = new SurfaceTexture(oesTextures[0]);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    onTextureFrameAvailable();
                }
            });
            if (textureWidth > 0 && textureHeight > 0) {
                surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
            }
            oesRenderer = new FrameRenderer(0);
            textureRenderer = new FrameRenderer(1);
            // The framebuffers get textures later in prepareFrame, once the frame size is known.
            GLES20.glGenFramebuffers(1, inputFramebuffers, 0);
            GLES20.glGenFramebuffers(2, outputFramebuffers, 0);
            // The current context and display are the render thread's, and ConfigHolder already
            // holds the config chosen when that context was made, so the shared context matches
            // it.
            if (shouldCreateSharedContextThread) {
                sharedContextThread = new SharedContextThread(EGL14.eglGetCurrentContext(),
                        EGL14.eglGetCurrentDisplay(), SharedContextThread.ConfigHolder.eglConfig, this, 2);
            }
            if (glListener != null) {
                glListener.initGLResources();
            }
            // Subclass setup runs after the base objects exist and before listeners receive the
            // surface texture.
            onGlInit();
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureCreated(surfaceTexture);
            }
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            viewWidth = width;
            viewHeight = height;
            refreshLayout();
        }

        @Override
        public boolean onDrawFrame() {
            return presentFrame();
        }

        @Override
        public void onSurfaceDestroyed() {
            releaseGl();
        }
    };

    public SurfaceTextureRecordView(Context context) {
        super(context);
        init();
    }

    public SurfaceTextureRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Set before setRenderer starts the thread, so the config it picks can also back the
        // encoder's window surface. Render mode 0 ties drawing to camera frames and explicit
        // requests.
        setRecordable(true);
        setRenderer(renderer);
        setRenderMode(0);
    }

    // ---- frame path --------------------------------------------------------------------------

    /** GL set up for a new surface, on the render thread. */
    protected void onGlInit() {
    }

    /** GL released with the surface, on the render thread. */
    protected void onGlRelease() {
    }

    /** A camera frame reached the surface texture. */
    public void onTextureFrameAvailable() {
        requestFrame();
    }

    public void requestFrame() {
        requestRender();
    }

    public void runOnRenderThread(Runnable runnable) {
        queueEvent(runnable);
    }

    /** Runs on the shared-context thread, off the render thread. */
    public void runOnSharedContext(final Runnable runnable) {
        // Goes through the render thread because sharedContextThread is made and cleared there;
        // while it does not exist, the runnable is not run.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (sharedContextThread != null) {
                    sharedContextThread.post(runnable);
                }
            }
        });
    }

    /** Makes the input framebuffer and output textures match the frame size; render thread. */
    protected void prepareFrame() {
        // Allocates again only when the oriented size is known and has changed; a turn from 90 to
        // 0, for example, changes 720x1280 into 1280x720.
        if (viewportWidth == 0 || viewportHeight == 0
                || (createdWidth == viewportWidth && createdHeight == viewportHeight)) {
            return;
        }
        deleteFrameTextures();
        GLUtils.allocateTextures(inputTextures, viewportWidth, viewportHeight);
        GLUtils.allocateTextures(outputTextures, viewportWidth, viewportHeight);
        // Each framebuffer keeps a fixed texture: the input framebuffer holds inputTextures[0],
        // and output framebuffer i holds outputTextures[i].
        attach(inputFramebuffers[0], inputTextures[0]);
        attach(outputFramebuffers[0], outputTextures[0]);
        attach(outputFramebuffers[1], outputTextures[1]);
        createdWidth = viewportWidth;
        createdHeight = viewportHeight;
    }

    private static void attach(int framebuffer, int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void deleteFrameTextures() {
        // createdWidth 0 means nothing is allocated, so a release before the first frame deletes
        // nothing.
        if (createdWidth != 0) {
            GLES20.glDeleteTextures(1, inputTextures, 0);
            GLES20.glDeleteTextures(2, outputTextures, 0);
            createdWidth = 0;
            createdHeight = 0;
        }
    }

    /**
     * Renders the current camera frame into the input framebuffer; false when there is nothing to
     * draw yet. Subclasses draw their own frame here.
     */
    protected boolean drawFrame() {
        prepareFrame();
        // With no camera size yet, or no textures allocated, there is nothing to draw, and
        // presentFrame skips the frame.
        if (textureWidth == 0 || textureHeight == 0 || createdWidth == 0) {
            return false;
        }
        // Latches the newest camera frame into the external texture; the transform matrix must be
        // fetched after this call to match that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureMatrix);
        // Draws at the frame's own size, not the view's; the display turn and mirror come from
        // mvpMatrix.
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        oesRenderer.draw(ViewConstants.VERTEX_COORDS, ViewConstants.TEXTURE_COORDS, oesTextures,
                android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputFramebuffers[0], mvpMatrix, textureMatrix);
        return true;
    }

    private boolean presentFrame() {
        // A false result makes the GL thread skip its buffer swap, so the last shown image stays.
        if (!drawFrame() || createdWidth == 0) {
            return false;
        }
        int shown = inputTextures[0];
        if (clippingMode == -1) {
            // Fill mode as worked out in refreshLayout: a 720x1280 frame in a 1080x2160 view has
            // scale 1.6875 and gets the viewport (-67, 0, 1215, 2160), so about 67 pixels fall off
            // each side.
            GLES20.glViewport((int) -offsetX, (int) -offsetY, Math.round(viewportWidth * scale), Math.round(viewportHeight * scale));
        } else {
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
        }
        // A modifier that returns true has drawn the frame to the view itself (e.g. through filters).
        if (effectProcessor == null
                || !effectProcessor.modifyTexture(shown, outputTextures[outputIndex], viewportWidth, viewportHeight)) {
            textureRenderer.draw(ViewConstants.SQUARE_VERTICES, ViewConstants.SQUARE_TEXTURE_COORDS, new int[]{shown},
                    GLES20.GL_TEXTURE_2D, 0, ViewConstants.MATRIX_DEFAULT, ViewConstants.NO_FLIP);
        }
        // Taken and cleared before the callback runs, so a new request made inside the callback is
        // served on the next frame.
        if (pendingCapture != null) {
            BitmapOps.BitmapCallback callback = pendingCapture;
            pendingCapture = null;
            callback.onBitmapCaptured(capture(shown, captureAspectRatio));
        }
        if (continuousCaptureCallback != null) {
            // Each presented frame is read back without an aspect cut, though still within the
            // crop region, and is scaled to the requested size when one is set.
            Bitmap frame = capture(shown, 0f);
            if (continuousCaptureFrameSize != null && frame != null) {
                frame = Bitmap.createScaledBitmap(frame, continuousCaptureFrameSize.width, continuousCaptureFrameSize.height, true);
            }
            continuousCaptureCallback.onFrameCaptured(frame);
        }
        // Recording goes after the other steps because it switches the EGL surface and the
        // viewport. It restores the surface but not the viewport, which drawFrame sets again on
        // the next frame.
        record(shown);
        if (firstFramePending && firstFrameCallback != null) {
            firstFrameCallback.onFirstFrameRendered();
            firstFramePending = false;
        }
        return true;
    }

    /** Reads a frame texture back: cut to the crop region and aspect (height / width), upright. */
    private Bitmap capture(int texture, float aspectRatio) {
        // The crop region is applied first, then the aspect cut centres inside it. For the whole
        // 720x1280 frame with ratio 0.75, 540 rows are wanted and y moves to 370. With ratio 2.0,
        // 1440 rows do not fit, so the width becomes 640 and x moves to 40.
        int x = Math.round(cropRegion[0] * viewportWidth);
        int y = Math.round(cropRegion[1] * viewportHeight);
        int w = Math.round((cropRegion[2] - cropRegion[0]) * viewportWidth);
        int h = Math.round((cropRegion[3] - cropRegion[1]) * viewportHeight);
        if (aspectRatio > 0) {
            int wanted = Math.round(w * aspectRatio);
            if (wanted <= h) {
                y += (h - wanted) / 2;
                h = wanted;
            } else {
                int wantedWidth = Math.round(h / aspectRatio);
                x += (w - wantedWidth) / 2;
                w = wantedWidth;
            }
        }
        // An empty crop, or a ratio that rounds a side to zero, yields null instead of a bitmap.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The texture to read is attached to the output framebuffer only for the read; that
        // framebuffer's own texture is put back afterwards.
        attach(outputFramebuffers[outputIndex], texture);
        ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffers[outputIndex]);
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        attach(outputFramebuffers[outputIndex], outputTextures[outputIndex]);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        Matrix matrix = new Matrix();
        // Read-back rows come bottom first; mirrored frames are mirrored back unless disabled.
        matrix.postScale(mirrored && !disableAutoMirrorWhenCapturing ? -1 : 1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

    /** Draws the frame into the recording encoder's input surface while it records. */
    private void record(int texture) {
        if (encoder == null || !encoder.isRecording() || recordPaused || discardVideoFrame || !recordWithGLRender) {
            return;
        }
        // The view's current display, context and surfaces are saved so that the view's surface
        // can be made current again after drawing to the encoder.
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        // ConfigHolder holds the recordable config the view's context was made with, which the
        // encoder's window surface needs.
        if (encoderSurface == EGL14.EGL_NO_SURFACE) {
            encoderSurface = EGL14.eglCreateWindowSurface(display, SharedContextThread.ConfigHolder.eglConfig,
                    encoder.getInputSurface(), new int[]{EGL14.EGL_NONE}, 0);
        }
        EGL14.eglMakeCurrent(display, encoderSurface, encoderSurface, context);
        FrameSize size = encoder.getVideoSize();
        GLES20.glViewport(0, 0, size.width, size.height);
        // The recorded frame gets its own turn and mirror, separate from the view's, and fills the
        // encoder's whole video size.
        float[] mvp = ViewConstants.displayMatrix(recordOrientation, xMirrorWhenRecord);
        textureRenderer.draw(ViewConstants.SQUARE_VERTICES, ViewConstants.SQUARE_TEXTURE_COORDS, new int[]{texture},
                GLES20.GL_TEXTURE_2D, 0, mvp, ViewConstants.NO_FLIP);
        if (recordWithWaterMark && waterMark != null) {
            drawWaterMark(size);
        }
        // The swap hands the frame to the encoder's input surface; restoring the view's surfaces
        // straight after keeps the GL thread's own swap going to the view.
        EGL14.eglSwapBuffers(display, encoderSurface);
        EGL14.eglMakeCurrent(display, draw, read, context);
    }

    private void drawWaterMark(FrameSize frame) {
        // The bitmap is uploaded once and reused; setWaterMark deletes the texture so that the
        // next recorded frame uploads the new bitmap.
        if (waterMarkTexture == null) {
            waterMarkTexture = new int[1];
            GLUtils.createTextures(waterMarkTexture);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, waterMarkTexture[0]);
            android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, waterMark, 0);
        }
        int w = waterMarkSize != null ? waterMarkSize.width : waterMark.getWidth();
        int h = waterMarkSize != null ? waterMarkSize.height : waterMark.getHeight();
        // Positions: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
        int x = (waterMarkPosition == 1 || waterMarkPosition == 3) ? frame.width - w : 0;
        int y = (waterMarkPosition == 0 || waterMarkPosition == 1) ? frame.height - h : 0;
        // Blending keeps the video visible under the mark's transparent pixels; it is switched off
        // again afterwards so the view's own draws are not blended.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glViewport(x, y, w, h);
        textureRenderer.draw(ViewConstants.SQUARE_VERTICES, ViewConstants.SQUARE_TEXTURE_COORDS, waterMarkTexture,
                GLES20.GL_TEXTURE_2D, 0, ViewConstants.MATRIX_UPRIGHT, ViewConstants.NO_FLIP);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void releaseGl() {
        // The GL thread calls this before it unbinds the context, so each delete here reaches live
        // objects. The subclass and the listeners release first, while the base objects they may
        // use still exist.
        onGlRelease();
        if (glListener != null) {
            glListener.releaseGLResources();
        }
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureDestroyed();
        }
        deleteFrameTextures();
        GLES20.glDeleteFramebuffers(1, inputFramebuffers, 0);
        GLES20.glDeleteFramebuffers(2, outputFramebuffers, 0);
        GLES20.glDeleteTextures(1, oesTextures, 0);
        if (waterMarkTexture != null) {
            GLES20.glDeleteTextures(1, waterMarkTexture, 0);
            waterMarkTexture = null;
        }
        // The encoder surface is destroyed along with the view's surface; the next recorded frame
        // makes a new one.
        if (encoderSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
            encoderSurface = EGL14.EGL_NO_SURFACE;
        }
        oesRenderer.release();
        textureRenderer.release();
        if (sharedContextThread != null) {
            // The shared thread's release is posted, so that thread finishes the work already
            // posted to it before it tears down.
            sharedContextThread.release();
            sharedContextThread = null;
        }
        surfaceTexture.release();
        surfaceTexture = null;
        firstFramePending = true;
    }

    // ---- layout ------------------------------------------------------------------------------

    /**
     * Recomputes the frame's oriented size, the turn and mirror of the camera frame and the
     * centre-crop scale and offsets that fill the view.
     */
    public void refreshLayout() {
        // Example: a 1280x720 camera frame at orientation 90 becomes 720x1280; in a 1080x1920
        // view, scale is 1.5 and both offsets are 0.
        boolean turned = displayOrientation == 90 || displayOrientation == 270;
        viewportWidth = turned ? textureHeight : textureWidth;
        viewportHeight = turned ? textureWidth : textureHeight;
        mvpMatrix = ViewConstants.displayMatrix(displayOrientation, mirrored);
        if (viewportWidth > 0 && viewportHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            scale = Math.max(viewWidth / (float) viewportWidth, viewHeight / (float) viewportHeight);
            offsetX = (viewportWidth * scale - viewWidth) / 2f;
            offsetY = (viewportHeight * scale - viewHeight) / 2f;
        }
        requestFrame();
    }

    /** The camera frame size; the surface texture's buffers follow it. */
    public void setTextureSize(final int width, final int height) {
        // The fields are set at once so a surface made later sizes its buffers from them; the
        // surface texture itself is touched only on the render thread.
        textureWidth = width;
        textureHeight = height;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    surfaceTexture.setDefaultBufferSize(width, height);
                }
                refreshLayout();
            }
        });
    }

    public void setPreviewSize(int width, int height) {
        setTextureSize(width, height);
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        refreshLayout();
    }

    public void setProcessOrientation(int processOrientation) {
        this.processOrientation = processOrientation;
        this.frameOrientation = processOrientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /** Hint that the frames come mirrored (front camera). */
    public void setHint(boolean hint) {
        this.mirrored = hint;
        refreshLayout();
    }

    /** -1 fills the view (centre crop); any other mode stretches the frame over the view. */
    public void setClippingMode(int clippingMode) {
        this.clippingMode = clippingMode;
    }

    /** Captures keep only this part of the frame (each value a fraction of its size). */
    public void setCropRect(int x, int y, int width, int height) {
        // Turns a pixel rectangle into fractions of the current oriented frame: with a 720x1280
        // frame, (0, 140, 720, 1000) becomes 0, 0.109, 1, 0.891. Nothing changes while the frame
        // size is unknown.
        if (viewportWidth > 0 && viewportHeight > 0) {
            setRecordRegion(x / (float) viewportWidth, y / (float) viewportHeight,
                    (x + width) / (float) viewportWidth, (y + height) / (float) viewportHeight);
        }
    }

    public void setRecordRegion(float left, float top, float right, float bottom) {
        // The values are not clamped; a right below left or a bottom below top makes capture
        // return null.
        cropRegion = new float[]{left, top, right, bottom};
    }

    // ---- callbacks ---------------------------------------------------------------------------

    public void setFirstFrameRenderCallback(Callbacks.FirstFrameCallback callback) {
        firstFrameCallback = callback;
    }

    public void setGLListener(BitmapOps.GLListener listener) {
        glListener = listener;
    }

    public void setSurfaceTextureListener(BitmapOps.SurfaceTextureListener listener) {
        surfaceTextureListener = listener;
    }

    public void setTextureModifier(BitmapOps.TextureModifier modifier) {
        effectProcessor = modifier;
    }

    public void setContinousCaptureCallback(BitmapOps.ContinuousCaptureCallback callback) {
        continuousCaptureCallback = callback;
    }

    public void setContinousCaptureFrameSize(FrameSize size) {
        continuousCaptureFrameSize = size;
    }

    public void setShouldCreateSharedContextThread(boolean shouldCreate) {
        shouldCreateSharedContextThread = shouldCreate;
    }

    public void setDisableAutoMirrorWhenCapturing(boolean disable) {
        disableAutoMirrorWhenCapturing = disable;
    }

    // ---- captures and recording --------------------------------------------------------------

    /**
     * Captures the next shown frame for the callback, cut to aspectRatio (height / width) when it
     * is above 0. The other values shape a recording and are kept for it.
     */
    public void startRecordingWithParams(BitmapOps.BitmapCallback callback, boolean withPreview, float percent,
                                         float fadeInMillis, float fadeOutMillis, float aspectRatio,
                                         int flipDirection, boolean shouldRecord) {
        // Read on the render thread at the next presented frame, which requestFrame triggers.
        captureAspectRatio = aspectRatio;
        pendingCapture = callback;
        requestFrame();
    }

    /** Captures the next shown frame cut to aspectX : aspectY (turned when horizontal). */
    public void startRecordingWithCrop(BitmapOps.BitmapCallback callback, boolean withPreview, int duration,
                                       int aspectX, int aspectY, boolean isHorizontal) {
        // The ratio is height over width: 4:3 gives 1.33 when horizontal and 0.75 otherwise, and a
        // zero or negative part means no aspect cut.
        captureAspectRatio = aspectX > 0 && aspectY > 0
                ? (isHorizontal ? aspectX / (float) aspectY : aspectY / (float) aspectX) : 0f;
        pendingCapture = callback;
        requestFrame();
    }

    /** The encoder frames are recorded with; made on first use, configured by the caller. */
    public MediaEncoder getEncoder() {
        // Created on the first call; record() draws nothing until the encoder exists and reports
        // that it is recording.
        if (encoder == null) {
            encoder = new MediaEncoder();
            encoder.initThreads();
        }
        return encoder;
    }

    public void prepareRecording() {
        if (encoder != null) {
            // Clears a pause left over from an earlier recording, so frames flow as soon as the
            // encoder starts.
            recordPaused = false;
            encoder.prepareAndStart();
        }
    }

    public void pauseRecording() {
        // record() skips frames while paused, and flushRecording lifts the pause.
        recordPaused = true;
    }

    public void flushRecording() {
        recordPaused = false;
    }

    public void stopRecording() {
        if (encoder != null && encoder.isRecording()) {
            encoder.stop();
        }
    }

    public void cancelRecording() {
        stopRecording();
        // Stops first, then deletes the output file when the encoder reports a path.
        if (encoder != null && encoder.getOutputPath() != null) {
            new java.io.File(encoder.getOutputPath()).delete();
        }
    }

    public void resetEncoder() {
        // Queued because the encoder's EGL surface must be destroyed on the render thread; it is
        // destroyed before the encoder is released, so no surface outlives its input.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (encoderSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(EGL14.eglGetCurrentDisplay(), encoderSurface);
                    encoderSurface = EGL14.EGL_NO_SURFACE;
                }
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            }
        });
    }

    /** The encoder records in real time and frames are read back directly: nothing to set. */
    public void setRecordSpeed(float speed) {
    }

    public void setRecordOrientation(int orientation) {
        recordOrientation = orientation;
    }

    public void setRecordWithWaterMark(boolean withWaterMark) {
        recordWithWaterMark = withWaterMark;
    }

    public void setRecordWithGLRender(boolean withGLRender) {
        recordWithGLRender = withGLRender;
    }

    public void setXMirrorWhenRecord(boolean xMirror) {
        xMirrorWhenRecord = xMirror;
    }

    public void setDiscardVideoFrame(boolean discard) {
        discardVideoFrame = discard;
    }

    public void setUsePBO(boolean usePBO) {
    }

    public void setWaterMark(Bitmap bitmap, int position, FrameSize size) {
        // The fields are set at once; only the GL texture is dropped on the render thread, and
        // drawWaterMark uploads the new bitmap on the next recorded frame.
        waterMark = bitmap;
        waterMarkPosition = position;
        waterMarkSize = size;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (waterMarkTexture != null) {
                    GLES20.glDeleteTextures(1, waterMarkTexture, 0);
                    waterMarkTexture = null;
                }
            }
        });
    }

    public void setWaterMarkPosition(int position) {
        waterMarkPosition = position;
    }

    public void setWaterMarkSize(FrameSize size) {
        waterMarkSize = size;
    }

    public GLRenderer getRenderer() {
        return renderer;
    }

    /**
     * Preview start and stop resume and pause the GL thread; pausing releases the surface, and
     * with it the GL objects through releaseGl.
     */
    public void startPreview() {
        onResume();
    }

    public void stopPreview() {
        onPause();
    }

    /** Stops recording and lets go of the encoder; the view is not used after this. */
    public void destroy() {
        // Stops the encoder now; its surface and the encoder itself are released later on the
        // render thread.
        stopRecording();
        resetEncoder();
        Log.d(TAG, "destroy");
    }
}
