/*
 * A camera preview view that takes NV21 frames through submitFrame and double-buffers them. On the
 * render thread it draws either the OES camera texture or the uploaded Y/UV planes, while a
 * background HandlerThread runs the YUV and frame callbacks on the same frame. submitFrame copies
 * data into writeFrame under frameLock and sets frameReady, and updateFrame swaps writeFrame and
 * readFrame on the render thread. drawFrame can then scale the frame. The path chosen by
 * textureMode posts processRunnable, draws, calls renderSegment, and blocks in awaitProcessing
 * until the worker sets detectDone. setPreviewSize allocates the buffers that submitFrame and
 * drawFrame need; onGlInit starts the worker and onGlRelease stops it.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class STYUVView extends SurfaceTextureRecordView {

    String tag = "FLY_STYUVView";

    /**
     * Upper bound for previewCount and cameraFrameCount, so the counters stop at 10 instead of
     * growing without limit.
     */
    private static final int MAX_COUNT = 10;
    /**
     * Same value as textureMode 1. In this mode the frame that triggers a draw comes from
     * submitFrame rather than from the camera texture.
     */
    private static final int MODE_SINGLE_FRAME = 1;

    /**
     * Guards writeFrame, readFrame and frameReady between the thread calling submitFrame and the
     * render thread.
     */
    private Object frameLock = new Object();
    private volatile int previewCount = 0;
    private volatile int cameraFrameCount = 0;

    /**
     * submitFrame copies into writeFrame while readFrame is the frame being drawn and processed.
     * The two arrays trade places only in updateFrame.
     */
    private volatile byte[] writeFrame;
    private volatile byte[] readFrame;
    private volatile boolean frameReady;
    /**
     * Snapshot of previewCount taken in updateFrame. Because of MAX_COUNT it ranges from 0 to 10.
     */
    private int frameIndex = 0;
    /**
     * Frames with frameIndex at or below this value take renderFallback. With the default 1, a
     * frame index of 0 draws nothing, 1 draws the OES texture, and 2 or more uses the YUV path.
     * setStillImage lowers it to -1.
     */
    private int minFrameIndex = 1;

    /**
     * 0 = renderFallback, 1 = renderYuvPlanes, 2 = renderYuvOrFallback. See the switch in
     * drawFrame.
     */
    private int textureMode = 2;

    private FrameSize frameSize;
    private Callbacks.YuvCallback yuvCallback;
    private Callbacks.SegmentCallback segmentCallback;
    private int[] yuvTextures;
    /**
     * ySize is width*height luma bytes and uvSize is half that for the interleaved chroma. For
     * 640x480 these are 307,200 and 153,600.
     */
    private int ySize;
    private int uvSize;
    byte[] uvPlane;
    FrameRenderer renderer;

    /**
     * Size of frameData as passed to the YUV and segment callbacks. It differs from frameSize only
     * when autoScaleYuv has scaled the frame.
     */
    FrameSize processedSize = new FrameSize(0,0);
    boolean autoScaleYuv = false;

    Handler processingHandler;

    /**
     * detectDone is the completion flag for processRunnable, guarded by detectLock.
     * detectSucceeded carries the worker's result back to the render thread.
     */
    volatile boolean detectDone;
    volatile boolean detectSucceeded;
    byte[] frameData;
    byte[] scaledFrameData;

    HandlerThread detectThread;
    Object detectLock = new Object();
    Callbacks.FrameProcessor frameProcessor = null;

    int yuvWidth;
    int yuvHeight;
    byte[] rgbaBuffer;
    byte[] nv21Buffer;

    /**
     * Runs on the detection thread while the render thread draws. It reads readFrame, which only
     * updateFrame swaps, and that swap cannot happen until awaitProcessing returns. When both
     * callbacks are set, the frameProcessor result overwrites the yuvCallback result in
     * detectSucceeded.
     */
    Runnable processRunnable = new Runnable() {

        @Override
        public void run() {
            if(null != yuvCallback) {
                detectSucceeded = yuvCallback.onYuvFrame(frameData, processedSize.width,
                        processedSize.height, frameOrientation);
            }

            if(null != frameProcessor) {
                boolean flipHorizontal = mirrored;
                int rotation = processOrientation;
                boolean flipVertical = false;

                // When display and processing orientations differ and the display is 90 or 270,
                // the processing rotation is kept and the image is flipped vertically, with the
                // horizontal mirror toggled. For other display angles, the display rotation is
                // used instead, with no vertical flip.
                if (displayOrientation != processOrientation) {
                    if (displayOrientation == 90 || displayOrientation == 270) {
                        flipHorizontal = !flipHorizontal;
                        flipVertical = true;
                    } else {
                        rotation = displayOrientation;
                        flipVertical = false;
                    }
                }

                // Converts the full-size readFrame, not the scaled frameData, into an RGBA buffer
                // of yuvWidth x yuvHeight after rotation and flips. nv21Buffer is the scratch
                // space set up in setFrameProcessor.
                LibYUVWrapper.NV21ToRGBARotateScale(readFrame, rgbaBuffer, frameSize.width, frameSize.height,
                        yuvWidth, yuvHeight, rotation, flipHorizontal, flipVertical, nv21Buffer);

                int frameWidth, frameHeight;
                // Quarter-turn rotations swap the output dimensions. For example, yuvWidth 320 and
                // yuvHeight 240 at rotation 90 give a 240x320 frame.
                if (rotation == 0 || rotation == 180) {
                    frameWidth = yuvWidth;
                    frameHeight = yuvHeight;
                } else {
                    frameWidth = yuvHeight;
                    frameHeight = yuvWidth;
                }

                detectSucceeded = frameProcessor.processFrame(rgbaBuffer, frameWidth, frameHeight, frameOrientation);
            }

            // Setting the flag under the lock before notify means a waiter that starts after the
            // worker has finished sees detectDone and does not block.
            synchronized (detectLock) {
                detectDone = true;
                detectLock.notify();
            }
        }
    };

    public STYUVView(Context context) {
        super(context);
        init();
    }

    public STYUVView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    private void updateFrame() {
        // Records how many camera texture frames had arrived by this draw; the render paths
        // compare this against minFrameIndex.
        frameIndex = previewCount;
        try {
            // A failed updateTexImage is only printed, so the frame is drawn with whatever the OES
            // texture already holds.
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        surfaceTexture.getTransformMatrix(textureMatrix);

        // Without a new submitted frame, readFrame keeps the previous data and is drawn and
        // processed again.
        synchronized (frameLock) {
            if (frameReady) {
                byte[] newData = writeFrame;
                writeFrame = readFrame;
                readFrame = newData;
                frameReady = false;
            }
        }
    }

    /**
     * The first call allocates a luminance texture for Y and a luminance-alpha texture for the
     * interleaved VU bytes; later calls only replace their contents. The textures must match
     * frameSize, so setPreviewSize deletes them when the size changes.
     */
    private void uploadYuvTextures() {
        if (null == yuvTextures) {
            yuvTextures = new int[2];
            GLUtils.createTextures(yuvTextures);

            // Y plane
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, frameSize.width, frameSize.height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(readFrame, 0, ySize));

            // get uv plane from nv21 data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[1]);
            System.arraycopy(readFrame, ySize, uvPlane, 0, uvSize);
            // Each luminance-alpha texel holds two bytes, so half-size chroma covers the whole VU
            // plane. For 640x480, 320*240 texels * 2 = 153,600 bytes = uvSize.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, frameSize.width / 2, frameSize.height / 2, 0,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(uvPlane));

        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[0]);
            // glTexSubImage2D cannot resize a texture, so this path is valid only while frameSize
            // matches the size used at allocation.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frameSize.width, frameSize.height,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(readFrame, 0, ySize));

            // get uv plane from nv21 data
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yuvTextures[1]);
            System.arraycopy(readFrame, ySize, uvPlane, 0, uvSize);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, frameSize.width / 2, frameSize.height / 2,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(uvPlane));
        }

        if (null == renderer) {
            renderer = new FrameRenderer(3);
        }
    }

    private void postProcessing(){
        // The flag is cleared before posting so that awaitProcessing does not return on the
        // previous frame's completion.
        detectDone = false;
        processingHandler.post(processRunnable);
    }

    private void awaitProcessing(){
        synchronized (detectLock) {
            // Interruption is only printed and the loop keeps waiting, so this returns only after
            // processRunnable has set detectDone.
            while (!detectDone) {
                try {
                    detectLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean renderYuvPlanes() {
        boolean res = false;

        // Until enough camera texture frames have arrived, the OES path is used instead of the YUV
        // planes.
        if (frameIndex <= minFrameIndex) {
            res = renderFallback();
        } else {
            // The post happens before the GL upload and draw so the worker runs in parallel with
            // them.
            postProcessing();
            uploadYuvTextures();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            renderer.draw(ViewConstants.VERTEX_COORDS, ViewConstants.TEXTURE_COORDS, yuvTextures, GLES20.GL_TEXTURE_2D,
                    inputFramebuffers[0], mvpMatrix, textureMatrix);
            renderSegment();

            // Blocks the render thread until the worker finishes, so processing results belong to
            // this frame before the draw returns.
            awaitProcessing();
            res = true;
        }
        return res;
    }

    private boolean renderYuvOrFallback() {
        boolean res = false;

        if (frameIndex <= minFrameIndex) {
            res = renderFallback();
        } else {
            postProcessing();
            uploadYuvTextures();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            renderer.draw(ViewConstants.VERTEX_COORDS, ViewConstants.TEXTURE_COORDS, yuvTextures, GLES20.GL_TEXTURE_2D,
                    inputFramebuffers[0], mvpMatrix, textureMatrix);
            renderSegment();

            awaitProcessing();

            // When processing did not succeed, the OES camera texture is drawn over the same
            // framebuffer and replaces the YUV drawing.
            if(detectSucceeded){
                res = true;
            }else{

                if (textureHeight == 0 || textureWidth == 0) {
                    Log.w(tag, "invalid texture size");
                    res = false;
                } else {
                    // Reachable only when minFrameIndex is below 0, as set by setStillImage. With
                    // no counted camera texture frame, nothing is drawn.
                    if (frameIndex < 1) {
                        return false;
                    }

                    GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
                    oesRenderer.draw(ViewConstants.VERTEX_COORDS, ViewConstants.TEXTURE_COORDS, oesTextures,
                            GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputFramebuffers[0], mvpMatrix, textureMatrix);
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Draws the OES camera texture while still running the worker and renderSegment. It returns
     * false without processing when the texture size is unknown or no camera texture frame has
     * been counted.
     */
    private boolean renderFallback() {
        boolean res = false;
        if (textureHeight == 0 || textureWidth == 0) {
            Log.w(tag, "invalid texture size");
            res = false;
        } else {
            if (frameIndex < 1) {
                return false;
            }

            postProcessing();

            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            oesRenderer.draw(ViewConstants.VERTEX_COORDS, ViewConstants.TEXTURE_COORDS, oesTextures,
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputFramebuffers[0], mvpMatrix, textureMatrix);
            renderSegment();
            awaitProcessing();
            res = true;
        }

        return res;
    }

    /**
     * Accepts only NV21 and throws otherwise. The buffers are rebuilt on the render thread, so
     * frames submitted before that runs are dropped by submitFrame's null check.
     */
    public void setPreviewSize(final int width, final int height, final int format) {
        if (ImageFormat.NV21 != format) {
            throw new RuntimeException("YUVProcessor support NV21 format only");
        }
        // Resetting the counters sends the next frames through the fallback path again until
        // camera texture frames are counted.
        cameraFrameCount = 0;
        previewCount = 0;
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                // When the size is unchanged, only fresh zeroed buffers replace the old ones. The
                // textures are kept because their size still fits.
                if(null != frameSize
                        && frameSize.width == width
                        && frameSize.height == height){
                    writeFrame = new byte[writeFrame.length];
                    readFrame = new byte[readFrame.length];
                }else{
                    frameSize = new FrameSize(width, height);

                    ySize = frameSize.width * frameSize.height;
                    uvSize = ySize / 2;

                    // NV21 has 12 bits per pixel, so 640x480 gives 307,200*12/8 = 460,800 bytes.
                    // The local frameSize here is a byte count and shadows the field.
                    int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
                    int frameSize = ySize * bitsPerPixel / 8;
                    writeFrame = new byte[frameSize];
                    readFrame = new byte[frameSize];

                    uvPlane = new byte[uvSize];

                    // The old textures are deleted so uploadYuvTextures allocates new ones at the
                    // new size.
                    if (null != yuvTextures) {
                        if (GLES20.glIsTexture(yuvTextures[0])) {
                            GLES20.glDeleteTextures(yuvTextures.length, yuvTextures, 0);
                        }
                        yuvTextures = null;
                    }
                }
            }
        });
    }

    public void setStillImage(Bitmap bitmap){
        // Set before the format check, so even a rejected bitmap lets frame index 0 take the YUV
        // path.
        minFrameIndex = -1;

        if(bitmap.getConfig() != Bitmap.Config.ARGB_8888){
            Log.e(this.tag, "only argb8888 supported");
        }else {
            // Portrait bitmaps are rotated 90 degrees into landscape, and processOrientation
            // records that turn. For example, 1080x1920 becomes 1920x1080.
            boolean needRotate = bitmap.getWidth() < bitmap.getHeight();
            if(needRotate){
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Holds 4 bytes per pixel for the ARGB_8888 copy; the converted frame needs
            // width*height*3/2 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
            bitmap.copyPixelsToBuffer(byteBuffer);
            final byte[] nv21 = new byte[bitmap.getHeight() * bitmap.getWidth() * 3 /2];
            LibYUVWrapper.ARGB8888ToNV12(byteBuffer.array(), nv21, bitmap.getWidth(), bitmap.getHeight());

            // Mode 1 draws from the submitted frame and does not request a draw on camera texture
            // updates.
            setTextureMode(MODE_SINGLE_FRAME);
            textureMatrix = ViewConstants.DEFAULT_TEXTURE_MATRIX;
            refreshLayout();
            if(needRotate) {
                setProcessOrientation(90);
            }else {
                setProcessOrientation(0);
            }
            setDisplayOrientation(90);
            setPreviewSize(bitmap.getWidth(), bitmap.getHeight(), ImageFormat.NV21);

            setTextureSize(bitmap.getWidth(), bitmap.getHeight());
            setRenderMode(1);
            // The still frame goes through the same submitFrame path as a camera frame, on the
            // render thread.
            runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    submitFrame(nv21);
                }
            });
        }
    }

    /**
     * process argb8888 bitmap through effect view
     */
    public void processBitmap(final Bitmap bitmap, final BitmapOps.BitmapCallback callback){
        // Runs entirely on the render thread. The converted frame goes to yuvCallback on a
        // separate thread while the bitmap is uploaded and drawn, and the thread is joined before
        // effectProcessor runs. callback receives a new bitmap of the same size, and all GL
        // objects created here are deleted afterwards.
        runOnRenderThread(new Runnable() {
            @Override
            public void run() {
                if(bitmap.getConfig() != Bitmap.Config.ARGB_8888){
                    Log.e(STYUVView.this.tag, "only argb8888 supported");
                }else {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4);
                    bitmap.copyPixelsToBuffer(byteBuffer);
                    final byte[] nv21 = new byte[bitmap.getHeight() * bitmap.getWidth() * 3 /2];
                    LibYUVWrapper.ARGB8888ToNV12(byteBuffer.array(), nv21, bitmap.getWidth(), bitmap.getHeight());

                    // A plain thread rather than the detection handler; it passes orientation 0
                    // and the bitmap's own size.
                    Thread detect = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if(null != yuvCallback) {
                                yuvCallback.onYuvFrame(nv21, bitmap.getWidth(), bitmap.getHeight(), 0);
                            }
                        }
                    });
                    detect.start();

                    int[] tex = new int[1];
                    GLUtils.createTextures(tex);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
                    android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, 0);

                    int[] processedTextures = new int[2];
                    GLUtils.allocateTextures(processedTextures, bitmap.getWidth(), bitmap.getHeight());

                    int[] frameBuffers = new int[1];
                    GLES20.glGenFramebuffers(1, frameBuffers, 0);
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                            GLES20.GL_TEXTURE_2D, processedTextures[0], 0);

                    GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // Copies the bitmap into processedTextures[0] through the temporary
                    // framebuffer, using the mirror matrix when the view is mirrored.
                    textureRenderer.draw(ViewConstants.VERTEX_COORDS, ViewConstants.TEXTURE_COORDS, tex,
                            GLES20.GL_TEXTURE_2D, frameBuffers[0],
                            mirrored ? ViewConstants.MIRROR_MVP_MATRIX : ViewConstants.DEFAULT_MVP_MATRIX,
                            ViewConstants.DEFAULT_TEXTURE_MATRIX);

                    try{
                        // Waiting here means yuvCallback has returned before modifyTexture reads
                        // the texture.
                        detect.join();
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }

                    int outputTexture;
                    // If the effect reports that it wrote processedTextures[1], that texture
                    // becomes the output. Otherwise the unmodified copy is read back.
                    if(null != effectProcessor && effectProcessor.modifyTexture(processedTextures[0], processedTextures[1],
                            bitmap.getWidth(), bitmap.getHeight())){
                        outputTexture = processedTextures[1];
                    }else{
                        outputTexture = processedTextures[0];
                    }

                    // Direct buffer sized to width*height*4 so glReadPixels can write the RGBA
                    // rows, which copyPixelsFromBuffer then reads.
                    ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
                    pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    pixelBuffer.rewind();
                    pixelBuffer.position(0);
                    // The framebuffer is re-pointed at the chosen output texture, because
                    // glReadPixels reads from the bound framebuffer.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
                    GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                            GLES20.GL_TEXTURE_2D, outputTexture, 0);

                    GLES20.glReadPixels(0, 0, bitmap.getWidth(), bitmap.getHeight(), GLES20.GL_RGBA,
                            GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                    Bitmap outputBm =
                            Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                    outputBm.copyPixelsFromBuffer(pixelBuffer);
                    pixelBuffer.position(0);

                    // Called on the render thread, before the temporary textures and framebuffer
                    // are deleted.
                    callback.onBitmapCaptured(outputBm);

                    GLES20.glDeleteTextures(1, tex, 0);
                    GLES20.glDeleteTextures(2, processedTextures, 0);
                    GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
                }
            }
        });
    }

    /**
     * Maps a rectangle in place from frame coordinates by frameType, then, when the inherited
     * scaleType is 0, applies the inherited scale and offsets.
     */
    public void transformRect(RectF rect, int frameType, float frameWidth, float frameHeight){
        float oldLeft = rect.left;
        float oldRight = rect.right;
        float oldBottom = rect.bottom;
        float oldTop = rect.top;

        switch(frameType){
            // Vertical flip. With frameHeight 480, top 100 and bottom 200 become top 280 and
            // bottom 380.
            case 0:
                rect.top = frameHeight - oldBottom;
                rect.bottom = frameHeight - oldTop;
                break;
            // Transposes x and y, so a landscape rectangle becomes its portrait counterpart
            // without any flip.
            case 90:
                rect.left = oldTop;
                rect.right = oldBottom;
                rect.top = oldLeft;
                rect.bottom = oldRight;
                break;
            // Horizontal mirror. With frameWidth 640, left 100 and right 200 become left 440 and
            // right 540.
            case 180:
                rect.left = frameWidth - oldRight;
                rect.right = frameWidth - oldLeft;
                break;
            // Transposes and flips both axes. After this case, control falls into default, which
            // does nothing.
            case 270:
                rect.left = frameWidth - oldBottom;
                rect.right = frameWidth - oldTop;

                rect.top = frameHeight - oldRight;
                rect.bottom = frameHeight - oldLeft;
            default:
                break;
        }

        // Scale is applied before the offset, so offsetX and offsetY are in scaled units.
        switch(scaleType){
            case 0:
                rect.left *= scale;
                rect.right *= scale;
                rect.top *= scale;
                rect.bottom *= scale;

                rect.left -= offsetX;
                rect.right -= offsetX;
                rect.top -= offsetY;
                rect.bottom -= offsetY;
                break;
            default:
                break;
        }
    }

    /**
     * processRunnable assumes rgbaBuffer and nv21Buffer match yuvWidth and yuvHeight, so all of
     * them are set together here. For 320x240, the sizes are 307,200 and 115,200 bytes.
     */
    public void setFrameProcessor(Callbacks.FrameProcessor processor,
                                  int width, int height){
        yuvWidth = width;
        yuvHeight = height;
        rgbaBuffer = new byte[width * height * 4];
        nv21Buffer = new byte[width * height * 3 / 2];

        frameProcessor = processor;
    }

    /**
     * submit camera yuv frame
     */
    public void submitFrame(byte[] nv21Data) {
        // A null frame clears the color buffer instead of drawing.
        if (null == nv21Data) {
            Log.w(tag, "yuv data is null!!!");
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            if (null == writeFrame) {
                Log.w(tag, "mWriteFrame not yet inited");
            } else {
                // Frames of a different length than the buffers from setPreviewSize are logged and
                // dropped.
                if (nv21Data.length != writeFrame.length) {
                    Log.w(tag, "camera yuv preview data size does not equal to cached frame:" +
                            nv21Data.length + ":" + writeFrame.length);
                } else {
                    synchronized(frameLock){
                        byte[] target = writeFrame;
                        // Rechecked inside the lock because the render thread may have swapped or
                        // replaced writeFrame since the outer check.
                        if (target.length == nv21Data.length) {
                            // The data is copied so the caller can reuse nv21Data immediately.
                            System.arraycopy(nv21Data, 0, target, 0, target.length);
                            frameReady = true;
                        }
                    }
                    if (cameraFrameCount < MAX_COUNT) {
                        cameraFrameCount++;
                    }

                    // Mode 0 draws only when the camera texture updates, so a submitted frame
                    // requests a draw only in modes 1 and 2.
                    if (textureMode != 0) {
                        requestFrame();
                    }
                }
            }
        }
    }

    @Override
    protected void onGlInit(){
        super.onGlInit();
        // A new worker thread is created on every GL initialization; processingHandler sends
        // processRunnable to it.
        detectThread = new HandlerThread("FaceDetectionThread");
        detectThread.start();

        processingHandler = new Handler(detectThread.getLooper());
    }

    @Override
    public void onTextureFrameAvailable() {
        // Capped at MAX_COUNT, which is enough for the minFrameIndex comparisons.
        if (previewCount < MAX_COUNT) {
            previewCount++;
        }
        if (textureMode != MODE_SINGLE_FRAME) {
            requestFrame();
        }
    }

    @Override
    protected boolean drawFrame() {
        boolean res = false;
        prepareFrame();
        if (null == frameSize) {
            Log.d(tag, "yuv data not yet init");
        } else {
            updateFrame();
            // By default the callbacks receive the full-size readFrame; the block below may
            // replace it with a scaled copy.
            frameData = readFrame;
            processedSize.width = frameSize.width;
            processedSize.height = frameSize.height;

            // scale nv21 data, and send to following process
            if (autoScaleYuv
                    && (scaleWidth != frameSize.width || scaleHeight != frameSize.height)) {

                int scaledWith = scaleWidth, scaledHeight = scaleHeight;
                // NV21 bytes for the scaled size. 1280x720 scaled to 640x360 needs 640*360*3/2 =
                // 345,600 bytes; a non-positive size skips scaling.
                int captureFrameSize = scaledWith * scaledHeight * 3 / 2;
                if (captureFrameSize > 0) {
                    // The scaled buffer is reused across frames and reallocated only when the
                    // target size changes.
                    if(null == scaledFrameData
                            || scaledFrameData.length != captureFrameSize) {
                        scaledFrameData = new byte[captureFrameSize];
                    }

                    LibYUVWrapper.NV21Scale(readFrame,
                            scaledFrameData, frameSize.width, frameSize.height, scaledWith, scaledHeight);
                    // Only the YUV and segment callbacks get the scaled frame. The on-screen draw
                    // and frameProcessor still use the full-size readFrame.
                    frameData = scaledFrameData;
                    processedSize.width = scaledWith;
                    processedSize.height = scaledHeight;
                }
            }
            switch (textureMode) {
                case 0:
                    res = renderFallback();
                    break;
                case 1:
                    res = renderYuvPlanes();
                    break;
                case 2:
                    res = renderYuvOrFallback();
                    break;
                default:
                    Log.e(tag, "invalid texture mode");
                    res = false;
                    break;
            }
        }
        return res;
    }

    @Override
    protected void onGlRelease() {
        // Clearing frameSize makes drawFrame skip work until setPreviewSize runs again.
        previewCount = 0;
        cameraFrameCount = 0;
        frameSize = null;
        if (null != yuvTextures) {
            if (GLES20.glIsTexture(yuvTextures[0])) {
                GLES20.glDeleteTextures(yuvTextures.length, yuvTextures, 0);
            }
            yuvTextures = null;
        }
        if (null != renderer) {
            renderer.release();
            renderer = null;
        }

        // Quitting the thread stops its looper, and onGlInit creates a new thread next time.
        if(null != detectThread){
            detectThread.quit();
            detectThread = null;
        }

        processingHandler = null;
        super.onGlRelease();
    }

    /**
     * Passes the current processed frame together with the output texture and framebuffer selected
     * by outputIndex, so the segment callback can draw into the current output.
     */
    public void renderSegment(){
        if(null != segmentCallback) {
            segmentCallback.onSegmentDetect(frameData, processedSize.width, processedSize.height,
                    frameOrientation, outputTextures[outputIndex], outputFramebuffers[outputIndex],
                    viewportWidth, viewportHeight);
        }
    }


    /**
     * set auto scale original nv21 data before passed to to other
     * function(e.g. face detection etc)
     */
    public void setAutoScaleYUV(boolean useScaledData){
        this.autoScaleYuv = useScaledData;
    }

    /**
     * set call back for segment
     */
    public void setSegmentDetectCallback(
            Callbacks.SegmentCallback segmentCallback){
        this.segmentCallback = segmentCallback;
    }

    /**
     *
     * @param textureMode 0: render oes texture; 1: render yuv planes; 2: render oes texture or yuv planes;
     */
    public void setTextureMode(int textureMode){
        // Rejects values outside 0 to 2, the only modes handled by drawFrame.
        if(textureMode < 0 || textureMode > 2){
            throw new RuntimeException("invalide texture mode");
        }

        this.textureMode = textureMode;
    }

    public void setYUVDataCallback(Callbacks.YuvCallback callback) {
        yuvCallback = callback;
    }
}
