/*
 * Takes NV21 camera preview frames alongside camera SurfaceTexture frames and, on the GL thread,
 * draws each frame either straight from the external OES camera texture or through a FrameRenderer
 * fed with a Y texture and an interleaved chroma texture uploaded from the latest YUV buffer.
 * Producers call feedYuvFrame and notifyFrameAvailable, which copy into a write buffer under
 * mFrameLock and request renders. onDrawFrame swaps the write and read buffers in updateFrame,
 * then picks a draw path by texture mode. Frame callbacks run in processFrame, either inline or on
 * a handler thread the GL thread waits on, and their boolean result picks the texture shown in
 * mode 2. setFrameSize must run first, since frames are dropped until its queued task allocates
 * the buffers.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class STYUVView10 extends SurfaceTexturePlayView10 {
    private static final int FRAME_MODE_CAMERAPLUS = 0;
    private static final int FRAME_MODE_RENDERER = 1;
    /**
     * The fallback is the renderer mode (1). Mode 2 has no named constant here and selects
     * drawPipeline in onDrawFrame.
     */
    private static final int FRAME_MODE_FALLBACK = FRAME_MODE_RENDERER;


    public STYUVView10(Context context) {
        super(context);
        init();
    }

    public STYUVView10(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // A new handler thread is started each time the surface is created, and onRelease quits
        // it. drawRenderer and drawPipeline post work to this handler, so they depend on this
        // method having run.
        mFaceDetectionThread = new HandlerThread("FaceDetectionThread");
        mFaceDetectionThread.start();
        mFaceDetectionHandler = new Handler(mFaceDetectionThread.getLooper());
    }

    /**
     * Turns the angle half a turn when DisplayUtil.needsRotation says so, e.g. 270 becomes (270 +
     * 180) % 360 = 90; otherwise the angle is returned as given.
     */
    public static int rotateAngle(int angle, boolean isFrontCamera) {
        if (DisplayUtil.needsRotation(isFrontCamera)) {
            angle = (angle + 180) % 360;
        }

        return angle;
    }

    private void init() {

    }

    private int[] mTextures;

    String logTag = "FLY_STYUVView";
    /**
     * Called from the camera side. A frame is dropped with a warning unless its length matches the
     * cached frame, e.g. 640x480 NV21 must be 640 * 480 * 12 / 8 = 460800 bytes.
     */
    public void feedYuvFrame(final byte[] yuvData) {
        if (yuvData == null) {
            Log.w(logTag, "yuv data is null!!!");
        } else if (mWriteFrame == null) {
            Log.w(logTag, "mWriteFrame not yet inited");
        } else if (yuvData.length != mWriteFrame.length) {
            Log.w(logTag, "camera yuv preview data size does not equal to cached frame:"
                    + yuvData.length + ":" + mWriteFrame.length);
        } else {
            synchronized (mFrameLock) {
                // Checked again under the lock because setFrameSize can swap in buffers of another
                // size on the GL thread between the first check and this point.
                if (yuvData.length != mWriteFrame.length) {
                    return;
                }
                System.arraycopy(yuvData, 0, mWriteFrame, 0, mWriteFrame.length);
                // Tells updateFrame that mWriteFrame holds a complete new frame, so the buffers
                // should be swapped.
                mFrameReady = true;
            }
            // Capped at MAX_FRAME_COUNT so the counter cannot grow without bound.
            if (mYuvFrameCount < MAX_FRAME_COUNT) {
                mYuvFrameCount++;
            }
            // Modes 1 and 2 redraw on YUV arrival; mode 0 redraws only from notifyFrameAvailable.
            if (mTextureMode != 0) {
                requestRender();
            }
        }

    }

    /**
     * Runs on the GL thread once per draw. It snapshots mFrameCount so that every frame-count
     * check in one draw sees the same value.
     */
    private void updateFrame() {
        mRenderFrameCount = mFrameCount;
        try {
            mSurfaceTexture.updateTexImage();
        } catch(RuntimeException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        mSurfaceTexture.getTransformMatrix(mTransformMatrix);

        // swap the write and read buffers when a new yuv frame has arrived
        synchronized (mFrameLock) {
            // Swapping rather than copying hands the newest frame to the reader in constant time;
            // with no new frame the read buffer keeps the previous frame and is uploaded again.
            if (mFrameReady) {
                byte[] tmp = mWriteFrame;
                mWriteFrame = mReadFrame;
                mReadFrame = tmp;
                mFrameReady = false;
            }
        }
    }

    byte[] mUVBuffer;
    /**
     * The first call allocates both textures with glTexImage2D, and later calls refill them with
     * glTexSubImage2D. For 640x480 the Y plane is 307200 one-byte texels, and the chroma is 153600
     * bytes starting at offset mYSize, uploaded as 320x240 two-byte luminance-alpha texels.
     * setFrameSize clears mTextures on a size change so the allocation path runs again.
     */
    private void uploadTextures() {
        // Y plane as a luminance texture, interleaved chroma plane as a luminance-alpha texture
        if (mTextures == null) {
            mTextures = new int[2];
            GLUtils.createTextures(mTextures);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, mFrameSize.width, mFrameSize.height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mReadFrame, 0, mYSize));

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
            // The chroma bytes are copied out of mReadFrame into mUVBuffer, which setFrameSize
            // sized to mUVSize, and that array is what gets wrapped for the upload.
            System.arraycopy(mReadFrame, mYSize, mUVBuffer, 0, mUVSize);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
                    mFrameSize.width / 2, mFrameSize.height / 2, 0, GLES20.GL_LUMINANCE_ALPHA,
                    GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(mUVBuffer));
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mFrameSize.width, mFrameSize.height,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mReadFrame, 0, mYSize));

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
            System.arraycopy(mReadFrame, mYSize, mUVBuffer, 0, mUVSize);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                    mFrameSize.width / 2, mFrameSize.height / 2,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE,
                    ByteBuffer.wrap(mUVBuffer));
        }

        if (mRenderer == null) {
            // Created lazily on the GL thread after the first upload and released in onRelease.
            mRenderer = new FrameRenderer(3);
        }
    }

    volatile boolean mWorkDone;
    /**
     * Runs processFrame on the handler thread, then sets mWorkDone and wakes the GL thread blocked
     * in awaitProcess.
     */
    Runnable mFaceDetectionRunnable = new Runnable() {
        @Override
        public void run() {
            processFrame();
            synchronized (mRendererLock) {
                mWorkDone = true;
                mRendererLock.notify();
            }
        }
    };

    private void postProcess() {
        // Must be reset before posting, or awaitProcess could return at once on the flag left over
        // from the previous frame.
        mWorkDone = false;
        mFaceDetectionHandler.post(mFaceDetectionRunnable);
    }

    private void awaitProcess() {
        synchronized (mRendererLock) {
            // Looping on the flag covers wakeups that come before the work is done. An interrupt
            // is only printed and the wait goes on, so the GL thread blocks until processFrame
            // finishes.
            while (!mWorkDone) {
                try {
                    mRendererLock.wait();
                } catch (InterruptedException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    Object mRendererLock = new Object();

    /**
     * Written by processFrame on whichever thread ran it, and read by drawPipeline only after
     * awaitProcess returns.
     */
    volatile boolean mCallbackResult;

    /**
     * Until more than one camera frame has been seen, it draws the plain camera texture. After
     * that, processing on the handler thread overlaps the texture upload and the draw, and the
     * callback result is not used.
     */
    private boolean drawRenderer() {
        boolean valid = true;
        if (mRenderFrameCount <= 1) {
            valid = drawTexture();
        } else {
            postProcess();
            uploadTextures();
            GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
            mRenderer.draw(ViewConstants.mVtx, ViewConstants.mUV, mTextures, GLES20.GL_TEXTURE_2D,
                    mFramebuffers[0], mTextureCoords, mTransformMatrix);
            awaitProcess();
        }

        return valid;
    }

    /**
     * Runs processFrame inline, then draws the OES camera texture. It clears and returns false
     * when the texture size is unknown or no camera frame has arrived yet.
     */
    private boolean drawTexture() {
        boolean valid = true;

        if ((mTextureHeight == 0 || mTextureWidth == 0)) {
            Log.w(logTag, "invalid texture size");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            valid = false;
        } else {
            if (mRenderFrameCount < 1) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                valid = false;
            } else {
                processFrame();
                GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
                mOesRenderer.draw(ViewConstants.mVtx, ViewConstants.mUV, mOesTextures,
                        GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mFramebuffers[0],
                        mTextureCoords, mTransformMatrix);
            }
        }

        return valid;
    }

    /**
     * Unlike drawRenderer, it waits for processing before drawing, so the callback result picks
     * the output. True draws the uploaded YUV textures through mRenderer, and false draws the
     * camera texture without running processFrame again.
     */
    private boolean drawPipeline() {
        boolean valid = true;
        if (mRenderFrameCount <= 1) {
            valid = drawTexture();
        } else {
            postProcess();
            uploadTextures();
            awaitProcess();
            if (mCallbackResult) {
                GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
                mRenderer.draw(ViewConstants.mVtx, ViewConstants.mUV, mTextures, GLES20.GL_TEXTURE_2D,
                        mFramebuffers[0], mTextureCoords, mTransformMatrix);
            } else {
                if ((mTextureHeight == 0 || mTextureWidth == 0)) {
                    Log.w(logTag, "invalid texture size");
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                    valid = false;
                } else {
                    if (mRenderFrameCount < 1) {
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                        valid = false;
                    } else {
                        GLES20.glViewport(0, 0, mViewportWidth, mViewportHeight);
                        mOesRenderer.draw(ViewConstants.mVtx, ViewConstants.mUV, mOesTextures,
                                GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mFramebuffers[0],
                                mTextureCoords, mTransformMatrix);
                    }
                }
            }
        }
        return valid;
    }

    private Callbacks.FirstFrameCallback firstFrameCallback;

    @Override
    protected void onDrawFrame() {
        prepareDraw();

        // mFrameSize stays null until setFrameSize's queued task runs on this thread, and it
        // becomes null again after onRelease.
        if (mFrameSize == null) {
            Log.d(logTag, "yuv data not yet init");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            updateFrame();
            boolean valid;
            switch (mTextureMode) {
                case FRAME_MODE_CAMERAPLUS:
                    valid = drawTexture();
                    break;
                case FRAME_MODE_RENDERER:
                    valid = drawRenderer();
                    break;
                case 2:
                    valid = drawPipeline();
                    break;
                default:
                    Log.e(logTag, "invalid texture mode");
                    valid = false;
                    break;
            }
            // The base draw and the first-frame callback run only for a valid frame. The callback
            // fires once per session, because onRelease sets mFirstFrame back to true.
            if (valid) {
                super.onDrawFrame();
                if (mFirstFrame && firstFrameCallback != null) {
                    Log.d(logTag, "onFirstFrameRendered");
                    firstFrameCallback.onFirstFrameRendered();
                    mFirstFrame = false;
                }
            }
        }
    }

    public void setFirstFrameRenderCallback(Callbacks.FirstFrameCallback callback) {
        firstFrameCallback = callback;
    }

    @Override
    protected void onRelease() {
        // Counters and the first-frame flag are reset so the next session starts again on the
        // plain camera-texture path.
        mFrameCount = 0;
        mYuvFrameCount = 0;
        mFirstFrame = true;

        mFrameSize = null;
        if (mTextures != null) {
            // The texture names are deleted only while the first one is still a texture in this
            // context.
            if (GLES20.glIsTexture(mTextures[0])) {
                GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
            }
            mTextures = null;
        }

        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }

        if (mFaceDetectionThread != null) {
            mFaceDetectionThread.quit();
            mFaceDetectionThread = null;
        }
        mFaceDetectionHandler = null;

        super.onRelease();
    }

    private FrameSize mFrameSize;
    private int mYSize;
    private int mUVSize;
    private volatile boolean mFrameReady;
    private volatile byte[] mWriteFrame;
    private volatile byte[] mReadFrame;

    private static final int MAX_FRAME_COUNT = 10;

    private Object mFrameLock = new Object();
    HandlerThread mFaceDetectionThread;
    Handler mFaceDetectionHandler;

    private volatile int mFrameCount = 0;
    private int mRenderFrameCount = 0;
    private volatile int mYuvFrameCount = 0;

    private int mTextureMode = 2;

    public void setTextureMode(int mode) {
        // Only modes 0 to 2 are accepted; any other value throws.
        if (mode < 0 || mode > 2) {
            throw new RuntimeException("invalide texture mode");
        }
        mTextureMode = mode;
    }

    /**
     * Counts camera texture frames up to MAX_FRAME_COUNT; updateFrame copies this count into
     * mRenderFrameCount for the draw checks. It requests a render in modes 0 and 2 only.
     */
    public void notifyFrameAvailable() {
        if (mFrameCount < MAX_FRAME_COUNT) {
            mFrameCount++;
        }
        if (mTextureMode != 1) {
            requestRender();
        }
    }

    public void setFrameSize(final int inputWidth, final int inputHeight, final int inputFmt) {
        if (inputFmt != ImageFormat.NV21) {
            throw new RuntimeException("YUVProcessor support NV21 format only");
        }

        // The counters are reset at once on the caller's thread, so the draw paths fall back to
        // the camera texture until new frames arrive.
        mYuvFrameCount = 0;
        mFrameCount = 0;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // For 1280x720 NV21, mYSize is 921600, mUVSize is 460800, and yuvSize is 921600 *
                // 12 / 8 = 1382400 bytes.
                if (mFrameSize == null || mFrameSize.width != inputWidth || mFrameSize.height != inputHeight) {
                    mFrameSize = new FrameSize(inputWidth, inputHeight);
                    mYSize = mFrameSize.width * mFrameSize.height;
                    mUVSize = mYSize / 2;
                    int yuvSize = mYSize * ImageFormat.getBitsPerPixel(inputFmt) / 8;
                    synchronized (mFrameLock) {
                        mWriteFrame = new byte[yuvSize];
                        mReadFrame = new byte[yuvSize];
                    }
                    mUVBuffer = new byte[mUVSize];
                    if (mTextures != null) {
                        if (GLES20.glIsTexture(mTextures[0])) {
                            GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
                        }
                        mTextures = null;
                    }
                } else {
                    // With an unchanged size, both buffers are only replaced by zeroed arrays of
                    // the same length, and the textures are kept.
                    synchronized (mFrameLock) {
                        mWriteFrame = new byte[mWriteFrame.length];
                        mReadFrame = new byte[mReadFrame.length];
                    }
                }
            }
        });
    }

    /**
     * The work is queued on the GL thread, and bitmapCallback is called there. processFrame runs
     * on a separate thread while the bitmap is drawn into texOut[0], and it is joined before the
     * texture processor runs. Bitmaps not in ARGB_8888 are logged and dropped without a callback.
     */
    public void captureFrame(final Bitmap bitmap, final BitmapOps.BitmapCallback bitmapCallback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Log.e(logTag, "only argb8888 supported");
                } else {
                    // Four bytes per pixel, e.g. 100x50 gives 20000 bytes.
                    ByteBuffer cache = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
                    bitmap.copyPixelsToBuffer(cache);
                    // NV12 takes 3/2 bytes per pixel, e.g. 100x50 gives 7500 bytes.
                    byte[] nv12 = new byte[bitmap.getHeight() * bitmap.getWidth() * 3 / 2];
                    LibYUVWrapper.ARGB8888ToNV12(cache.array(), nv12, bitmap.getWidth(), bitmap.getHeight());
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            processFrame();
                        }
                    });
                    t.start();

                    int[] texIn = new int[1];
                    GLUtils.createTextures(texIn);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texIn[0]);
                    android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);
                    int[] texOut = new int[2];
                    GLUtils.allocateTextures(texOut, bitmap.getWidth(), bitmap.getHeight());
                    int[] fbos = new int[1];
                    GLES20.glGenFramebuffers(1, fbos, 0);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbos[0]);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                            GLES20.GL_TEXTURE_2D, texOut[0], 0);
                    GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The mirror flag chooses between the two flipped coordinate sets, so the copy
                    // in texOut[0] matches the preview orientation.
                    mTextureRenderer.draw(ViewConstants.mVtx, ViewConstants.mUV, texIn, GLES20.GL_TEXTURE_2D,
                            fbos[0],
                            mMirror ? ViewConstants.mUVFlip : ViewConstants.mUVFlipVFlip,
                            ViewConstants.mIVtx);
                    try {
                        // Joining here makes sure processFrame has finished before the texture
                        // processor reads texOut[0].
                        t.join();
                    } catch (InterruptedException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                    // the processor reports whether it wrote its result into the second texture
                    int ret = texOut[0];
                    // Without a processor, or when modifyTexture returns false, the drawn copy in
                    // texOut[0] is what gets read back.
                    if (mTextureProcessor != null) {
                        if (mTextureProcessor.modifyTexture(texOut[0], texOut[1], bitmap.getWidth(), bitmap.getHeight())) {
                            ret = texOut[1];
                        }
                    }

                    // A direct buffer of width * height * 4 bytes receives glReadPixels from
                    // whichever texture is attached to the framebuffer.
                    ByteBuffer buf = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
                    buf.order(ByteOrder.LITTLE_ENDIAN);
                    ((Buffer) buf).rewind();
                    ((Buffer) buf).position(0);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbos[0]);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                            GLES20.GL_TEXTURE_2D, ret, 0);
                    GLES20.glReadPixels(0, 0, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
                            GLES20.GL_UNSIGNED_BYTE, buf);
                    Bitmap ret_bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    ret_bitmap.copyPixelsFromBuffer(buf);
                    ((Buffer) buf).position(0);
                    bitmapCallback.onBitmapCaptured(ret_bitmap);

                    // The temporary textures and framebuffer are deleted after the callback, once
                    // the pixels are already in the bitmap.
                    GLES20.glDeleteTextures(1, texIn, 0);
                    GLES20.glDeleteTextures(2, texOut, 0);
                    GLES20.glDeleteFramebuffers(1, fbos, 0);
                }
            }
        });
    }

    private Callbacks.YuvCallback yuvDataCallback;

    /**
     * Maps a rectangle in place by frame angle, then by the view scale. All four edges are read
     * first because the assignments overwrite them. For example, angle 0 with height 480, top 100
     * and bottom 200 gives top 280 and bottom 380. Angles other than 0, 90, 180 and 270 skip the
     * first step.
     */
    public void transformRect(RectF faceBounds, int angle, float width, float height) {
        float left = faceBounds.left;
        float right = faceBounds.right;
        float top = faceBounds.top;
        float bottom = faceBounds.bottom;
        switch (angle) {
            case 0:
                faceBounds.top = height - bottom;
                faceBounds.bottom = height - top;
                break;
            case 90:
                faceBounds.left = top;
                faceBounds.right = bottom;
                faceBounds.top = left;
                faceBounds.bottom = right;
                break;
            case 180:
                faceBounds.left = width - right;
                faceBounds.right = width - left;
                break;
            case 270:
                faceBounds.left = width - bottom;
                faceBounds.right = width - top;
                faceBounds.top = height - right;
                faceBounds.bottom = height - left;
                break;
        }

        // Only scale type 0 scales the rectangle by mScale and then shifts it by the offsets;
        // other types leave it as mapped.
        switch (mScaleType) {
            case 0:
                faceBounds.left = faceBounds.left * mScale;
                faceBounds.right = faceBounds.right * mScale;
                faceBounds.top = faceBounds.top * mScale;
                faceBounds.bottom = faceBounds.bottom * mScale;

                faceBounds.left = faceBounds.left - mOffsetX;
                faceBounds.right = faceBounds.right - mOffsetX;
                faceBounds.top = faceBounds.top - mOffsetY;
                faceBounds.bottom = faceBounds.bottom - mOffsetY;
        }
    }

    public void setYUVDataCallback(Callbacks.YuvCallback callback) {
        yuvDataCallback = callback;
    }

    int outWidth;
    byte[] rgbaBuffer;
    byte[] scaledYuvBuffer;

    int outHeight;
    Callbacks.FrameProcessor rgbaCallback = null;
    /**
     * Buffers are sized for the output, e.g. 320x240 gives 307200 RGBA bytes and 115200 bytes of
     * scaled YUV.
     */
    public void setRgbaOutput(Callbacks.FrameProcessor callback, int outputWidth, int outputHeight) {
        outWidth = outputWidth;
        outHeight = outputHeight;

        rgbaBuffer = new byte[outputHeight * outputWidth * 4];
        scaledYuvBuffer = new byte[outputHeight * outputWidth * 3 / 2];
        rgbaCallback = callback;
    }

    /**
     * Runs on the GL thread, the handler thread or a capture thread, and reads mReadFrame. When
     * both callbacks are set, the RGBA callback's result overwrites the YUV callback's result in
     * mCallbackResult.
     */
    void processFrame() {
        if (yuvDataCallback != null) {
            mCallbackResult = yuvDataCallback.onYuvFrame(mReadFrame, mFrameSize.width, mFrameSize.height, mOrientation);
        }

        if (rgbaCallback != null) {
            boolean isMirror = mMirror;
            int rotateAngle = mFrameRotation;
            boolean isScale = false;
            // When the display and frame rotations differ, a display at 90 or 270 keeps the frame
            // rotation but turns on scaling and flips the mirror flag. Any other display rotation
            // replaces the rotation angle.
            if (mDisplayRotation != mFrameRotation) {
                if (mDisplayRotation == 90 || mDisplayRotation == 270) {
                    isScale = true;
                    isMirror = !isMirror;
                } else {
                    rotateAngle = mDisplayRotation;
                }
            }

            LibYUVWrapper.NV21ToRGBARotateScale(mReadFrame, rgbaBuffer, mFrameSize.width, mFrameSize.height, outWidth, outHeight,
                    rotateAngle, isMirror, isScale, scaledYuvBuffer);

            // output dimensions are reported swapped unless the frame is upright or upside down
            int tmpWidth = outHeight;
            int tmpHeight = outWidth;
            if (mFrameRotation == 0 || mFrameRotation == 180) {
                tmpWidth = outWidth;
                tmpHeight = outHeight;
            }
            mCallbackResult = rgbaCallback.processFrame(rgbaBuffer, tmpWidth, tmpHeight, mOrientation);
        }
    }

    /**
     * Null until uploadTextures first runs, and set back to null by onRelease.
     */
    FrameRenderer mRenderer;
}
