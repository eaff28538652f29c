/*
 * Shows frames that arrive through an external-OES SurfaceTexture, and lets callers capture them
 * as bitmaps. On the GL thread, each frame is latched with updateTexImage and drawn, using the
 * stream's transform, into one of two offscreen 2D textures on a single shared framebuffer. A
 * texture modifier may then rewrite it into a paired texture, a texture listener receives it, and
 * it is drawn to the window inside a viewport derived from the frame size, the view size and the
 * clipping mode. Most setters post their work with queueEvent, so that GL objects and size and
 * orientation state are changed on the GL thread. Surface creation builds the SurfaceTexture,
 * framebuffer, optional shared-context thread and programs, and surface destruction deletes them.
 */
package com.renvozo.flycamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 用于surfaceTexture的播放的类
 */
public class SurfaceTexturePlayView extends GLSurfaceViewEGL14 {
    /**
     * Scales the content so that it covers the target with its aspect ratio kept: one side matches
     * the target and the other overflows. The result is then placed by clippingMode. Mode 0
     * centres both axes, 1 centres horizontally and aligns the tops, 2 centres horizontally with
     * bottom at 0, 3 pins the left edge and 4 pins the right edge. Any other mode leaves rect.left
     * and rect.bottom as they were. Example: content 640x480 into 480x480 gives a 640x480 display,
     * and mode 0 gives left -80, bottom 0, right 560, top 480. A zero content size divides by
     * zero.
     */
    protected static void computeFitRect(final int contentWidth, final int contentHeight,
                                         final int targetWidth, final int targetHeight,
                                         final Rect rect, final int clippingMode) {
        final int displayWidth;
        final int displayHeight;
        // Compares the aspect ratios by cross-multiplying, so no float division is needed. When
        // the content is wider than the target, its height is matched and its width overflows;
        // otherwise its width is matched.
        if (contentWidth * targetHeight > contentHeight * targetWidth) {
            displayWidth = contentWidth * targetHeight / contentHeight;
            displayHeight = targetHeight;
        } else {
            displayHeight = contentHeight * targetWidth / contentWidth;
            displayWidth = targetWidth;
        }
        switch (clippingMode) {
        case 1: {
            rect.left = (targetWidth - displayWidth) / 2;
            rect.bottom = targetHeight - displayHeight;
            break;
        }
        case 2: {
            rect.left = (targetWidth - displayWidth) / 2;
            rect.bottom = 0;
            break;
        }
        case 3: {
            rect.left = 0;
            rect.bottom = (targetHeight - displayHeight) / 2;
            break;
        }
        case 4: {
            rect.left = targetWidth - displayWidth;
            rect.bottom = (targetHeight - displayHeight) / 2;
            break;
        }
        case 0: {
            rect.left = (targetWidth - displayWidth) / 2;
            rect.bottom = (targetHeight - displayHeight) / 2;
            break;
        }
        }
        // The rect is kept y-up, with top = bottom + height. Rect.height() (bottom - top) is
        // therefore negative, which is why callers pass -height() to glViewport.
        rect.right = rect.left + displayWidth;
        rect.top = rect.bottom + displayHeight;
    }

    /**
     * Called with the main context after the SurfaceTexture and framebuffer exist.
     * handleSurfaceCreated makes its own surfaces current again once the call returns, so the
     * listener may switch contexts.
     */
    public interface GLContextListener {
        /**
         * this will be called in the gl thread
         */
        public void onGLContextCreated(EGLContext glContext);
    }

    /**
     * Invoked from drawFrame after glFinish. It gets the texture about to be shown, either the
     * frame or the modified one, and the current flip matrix.
     */
    public interface TextureListener {
        /**
         * 
         * @param textureId
         *            it is guaranteed that this texture will not be modified
         *            until return from this function
         */
        public void onTextureUpdated(int textureId, float[] textureMatrix);
    }

    private static final String logTag = "FLY_STPlayView";
    private GLContextListener glContextListenerRef = null;
    private TextureListener textureListenerRef = null;
    /**
     * Adapts the base view's renderer callbacks to this class. A surface change stores the view
     * size before recomputing the viewport, because calculateViewport reads viewWidth and
     * viewHeight. onDrawFrame returns true whether or not drawFrame had a valid frame.
     */
    private GLRenderer renderer = new GLRenderer() {

        @Override
        public void onSurfaceCreated() {
            handleSurfaceCreated();
        }

        @Override
        public void onSurfaceChanged(final int width, final int height) {
            handleSurfaceChanged(width, height);
            calculateViewport();
        }

        @Override
        public boolean onDrawFrame() {
            drawFrame();
            return true;
        }

        @Override
        public void onSurfaceDestroyed() {
            releaseResources();
        }
    };
    /**
     * externalProgram samples the OES stream texture into the framebuffer. textureProgram draws 2D
     * textures for screen output, captures and the watermark.
     */
    protected FrameRenderer externalProgram;
    /**
     * Volatile because the reference is replaced and cleared on the GL thread, while other threads
     * may read it.
     */
    protected volatile SurfaceTexture surfaceTexture;
    /**
     * One-element name array, so the OES texture name can be passed straight to GL calls and to
     * externalProgram.draw.
     */
    protected int[] surfaceTextureId;
    protected FrameRenderer textureProgram;
    protected FrameRenderer copyProgram;
    /**
     * One-element array so that it can be handed directly to draw. Each frame it holds
     * frameTextures[currentIndex], or modifiedTextures[currentIndex] when the modifier produced
     * output.
     */
    protected int[] outputTexture = new int[1];

    /**
     * Size of the offscreen textures now allocated at the current index; 0 means none are
     * allocated. Oriented sizes follow orientation, and frame sizes follow displayOrientation.
     */
    protected int createdWidth = 0;
    protected int createdHeight = 0;
    protected int orientedWidth = 0;
    protected int orientedHeight = 0;
    protected int frameWidth = 0;
    protected int frameHeight = 0;

    /**
     * Stream size rounded up to even values by setSurfaceTextureSize.
     */
    protected int textureWidth;

    protected int textureHeight;

    protected int viewWidth;

    protected int viewHeight;

    protected BitmapOps.TextureModifier textureModifier = null;

    /**
     * Texture-coordinate rotation, picked from ViewConstants.ROTATIONS by handleOrientationChanged
     * and used when drawing the stream into the framebuffer.
     */
    protected float[] textureCoords = ViewConstants.DEFAULT_ROTATION;
    /**
     * displayOrientation decides the frame size and the flip, while orientation decides the
     * processing rotation. setOrientation sets both together.
     */
    protected int displayOrientation = 90;

    protected int orientation = 90;

    /**
     * 当前的处理角度加上去掉的额外角度
     */
    protected int correctedOrientation = 90;

    FloatBuffer vertexBuffer = ViewConstants.SQUARE_TEXTURE_COORDS;
  
    /**
     * Two slots each. Slot 0 is allocated at orientedWidth x orientedHeight and slot 1 at the
     * swapped size, so a 90-degree change only flips currentIndex. The three arrays are
     * index-aligned: the frame, the modifier's output and an auxiliary texture.
     */
    protected int[] frameTextures;
    protected int[] modifiedTextures;
    protected int[] auxTextures;
    protected int[] waterMarkTexture;

    protected boolean hasHint = false;
    protected boolean hintValue = false;

    /**
     * Selects which slot of the texture pairs matches the current oriented size; it is always 0 or
     * 1.
     */
    protected int currentIndex = 0;

    private BitmapOps.GLListener glListener;
    private Callbacks.FirstFrameCallback firstFrameCallback;

    /**
     * 水印的位置
     */
    protected int waterMarkPosition = 0;
    /**
     * 水印的尺寸
     */
    protected FrameSize waterMarkSize = null;

    /**
     * A single framebuffer shared by updateFrame, the listener handoff and captures. After each
     * temporary attachment, frameTextures[currentIndex] is attached again so that updateFrame
     * renders into the right texture.
     */
    protected int fboIds[];

    private volatile BitmapOps.SurfaceTextureListener surfaceTextureListener;

    private SharedContextThread sharedContextThread = null;

    /**
     * 纹理矩阵
     */
    float[] transformMatrix = new float[16];

    protected int lastOrientation = 90;

    protected Rect viewportRect = new Rect();

    /**
     * -1 fills the whole view and 5 uses customViewport. Values 0 to 4 are placed by
     * calculateViewport into viewportRect.
     */
    protected int clippingMode = -1;

    /**
     * Flip used for the final screen draw and for rotationAngle 0 captures; it is picked from
     * ViewConstants.FLIPS by handleOrientationChanged.
     */
    float[] textureMatrix = ViewConstants.DEFAULT_FLIP;

    /**
     * 自定义的可以改变位置大小的viewport
     */
    protected Rect customViewport = new Rect();

    /**
     * 是否有第一帧尚未绘制完成
     */
    private boolean firstFramePending;
    
    /**
     * Set by calculateViewport: the frame-to-view scale, and how many pixels of the covered image
     * spill past each side of the view.
     */
    protected float viewScale = 1.0f;
    
    protected int offsetX = 0;
    protected int offsetY = 0;

    /**
     * Read only in handleSurfaceCreated, so a change takes effect at the next surface creation.
     */
    private boolean shouldCreateSharedContext = true;

    /**
     * 是否禁止了截图时的自动镜像
     */
    private boolean disableAutoMirrorWhenCapturing = false;
    
    
  //************************************scissor test
    private int[] scissorBox = {0, 0, 100, 100};
    /**
     * Read by drawFrame to turn on the scissor test only around the screen draw. The box itself is
     * sent to GL by setScissorEnabled.
     */
    private boolean scissorEnabled = false;
    
    
    /**
     * Hops to the GL thread first, because sharedContextThread is created and cleared there. The
     * runnable is then posted to that thread. If no such thread exists (creation disabled or
     * surface destroyed), the runnable is dropped and an error is logged.
     */
    public void runOnSharedContext(final Runnable runnable) {
        this.queueEvent(new Runnable() {

            @Override
            public void run() {
                if (sharedContextThread != null) {
                    sharedContextThread.post(runnable);
                } else {
                    Log.e(logTag, "mSharedContextThread is null!!!");
                }
            }
        });
    }

    public SurfaceTexturePlayView(Context context) {
        super(context);
        initView();
    }

    public SurfaceTexturePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

   

    /**
     * Computes correctedOrientation on the caller's thread: when a hint is set and needsCorrection
     * accepts it, 180 is added, so 270 becomes 90. The texture recomputation in
     * handleOrientationChanged is queued to the GL thread and uses orientation, not the corrected
     * value.
     */
    private void applyOrientation() {
        if (this.hasHint && OrientationUtils.needsCorrection(this.hintValue)) {
            this.correctedOrientation = (this.orientation + 180) % 360;
            Log.d(logTag,
                    "corrected orientation:"
                            + Integer.toString(this.correctedOrientation));
        } else {
            this.correctedOrientation = this.orientation;
        }
        Log.d(logTag, "corrected orientation:"
                + Integer.toString(this.correctedOrientation));
        this.queueEvent(new Runnable() {

            @Override
            public void run() {
                handleOrientationChanged();
            }

        });
    }

    /**
     * Notifies the listener before release, so it can stop producing into the SurfaceTexture. The
     * GL texture name is deleted only when a SurfaceTexture existed, and this must run on the GL
     * thread.
     */
    private void deleteSurfaceTexture() {
        Log.d(logTag, "deleteSurfaceTexture");
        if (surfaceTexture != null) {
            if (surfaceTextureListener != null) {
                surfaceTextureListener.onSurfaceTextureDestroyed();
            }
            surfaceTexture.release();
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, surfaceTextureId, 0);
        }
    }

    
    
    /**
     * Deletes any previous SurfaceTexture first, so repeated surface creation does not leave the
     * old one alive. A fresh OES texture is then wrapped, and the listener receives the new
     * instance.
     */
    private void initSurfaceTexture() {
        Log.d(logTag, "initSurfaceTexture");
        deleteSurfaceTexture();
        GLUtils.createOesTextures(surfaceTextureId);
        surfaceTexture = new SurfaceTexture(surfaceTextureId[0]);
        if (surfaceTextureListener != null) {
            Log.d(logTag, "surfaceTextureCreated");
            surfaceTextureListener.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    /**
     * Runs last in handleSurfaceCreated, after the listeners and shared-context thread have been
     * set up; releasePrograms frees these three.
     */
    private void createPrograms() {
        externalProgram = new FrameRenderer(0);
        textureProgram = new FrameRenderer(1);
        copyProgram = new FrameRenderer(5);
    }

    /**
     * Only allocates the arrays that will hold GL names. The GL objects themselves are created
     * later on the GL thread, in handleSurfaceCreated and ensureTextureSize.
     */
    private void initView() {
        Log.d(logTag, "init");

        this.setRecordable(true);

        this.fboIds = new int[1];
        this.frameTextures = new int[2];
        this.modifiedTextures = new int[2];
        this.auxTextures = new int[2];
        this.surfaceTextureId = new int[1];

    }

    private void releasePrograms() {
        if (externalProgram != null) {
            externalProgram.release();
        }
        if (textureProgram != null) {
            textureProgram.release();
        }
        if (copyProgram != null) {
            copyProgram.release();
        }
    }

    /**
     * createdWidth != 0 marks textures as allocated. The colour attachment is cleared before
     * deleting, so the framebuffer does not point at a deleted texture. Resetting the created size
     * forces ensureTextureSize to reallocate, and the framebuffer is left bound.
     */
    private void deleteTextures() {
        if (createdWidth != 0) {
            Log.i(logTag, "delete Textures");
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.fboIds[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glDeleteTextures(2, frameTextures, 0);
            GLES20.glDeleteTextures(2, modifiedTextures, 0);
            GLES20.glDeleteTextures(2, auxTextures, 0);
        }
        createdWidth = 0;
        createdHeight = 0;

    }

    /**
     * Builds a quad in normalized device coordinates, which span 2 units per axis, hence the
     * factor 2. Positions 0 to 3 are top-left, top-right, bottom-left and bottom-right in y-up
     * space. isFlipX maps 0↔2 and 1↔3, and any other position throws. Example: a 100x50 mark on a
     * 400x200 buffer at position 0 gives x from -1 to -0.5 and y from 0.5 to 1. size must be
     * non-null.
     */
    protected FloatBuffer createWaterMarkBuffer(int position, FrameSize size,
                                                FrameSize bufferSize, boolean isFlipX) {
        float[] tmpVertices = new float[8];
        float x0, x1, y0, y1;
        float ratioX = (float)size.width / (float)bufferSize.width * 2;
        float ratioY = (float)size.height / (float)bufferSize.height * 2;
        switch (isFlipX ? (position + 2) % 4 : position) {
        case 0: {
            x0 = -1;
            x1 = x0 + ratioX;
            y0 = 1 - ratioY;
            y1 = y0 + ratioY;
            break;
        }
        case 1: {
            x0 = 1 - ratioX;
            x1 = x0 + ratioX;
            y0 = 1 - ratioY;
            y1 = y0 + ratioY;
            break;
        }
        case 2: {
            x0 = -1;
            x1 = x0 + ratioX;
            y0 = -1;
            y1 = y0 + ratioY;
            break;
        }
        case 3: {
            x0 = 1 - ratioX;
            x1 = x0 + ratioX;
            y0 = -1;
            y1 = y0 + ratioY;
            break;
        }
        default: {
            throw new RuntimeException("invalid water mark position");
        }
        }

        // Vertices are written as lower-left, lower-right, upper-left, upper-right, which is
        // triangle-strip order for the quad.
        tmpVertices[0] = x0;
        tmpVertices[1] = y0;
        tmpVertices[2] = x1;
        tmpVertices[3] = y0;
        tmpVertices[4] = x0;
        tmpVertices[5] = y1;
        tmpVertices[6] = x1;
        tmpVertices[7] = y1;
        return GLUtils.createFloatBuffer(tmpVertices);
    }

    /**
     * All size state changes on the GL thread so the render loop never sees a half-updated set.
     * firstFramePending is set again, so the first-frame callback fires after the new size is
     * drawn. Example: 1281x721 becomes 1282x722; with orientation 90 the oriented size is
     * 722x1282, and with displayOrientation 90 the frame size is 722x1282 too.
     */
    public void setSurfaceTextureSize(final int width, final int height) {
        Log.d(logTag, "setSurfaceTextureSize:" + Integer.toString(width) + ","
                + Integer.toString(height));
        this.queueEvent(new Runnable() {

            @Override
            public void run() {

                firstFramePending = true;
                textureWidth = width;
                textureHeight = height;
                if (textureWidth % 2 != 0) {
                    textureWidth++;
                }
                if (textureHeight % 2 != 0) {
                    textureHeight++;
                }
                // orientedWidth is also recomputed by handleOrientationChanged; the two must
                // agree, or ensureTextureSize reallocates.
                if (orientation == 0 || orientation == 180) {
                    orientedWidth = textureWidth;
                    orientedHeight = textureHeight;
                } else {
                    orientedWidth = textureHeight;
                    orientedHeight = textureWidth;
                }
                
                if(displayOrientation == 0 || displayOrientation == 180){
                    frameWidth = textureWidth;
                    frameHeight = textureHeight;
                }else{
                    frameWidth = textureHeight;
                    frameHeight = textureWidth;
                }
                
                
                // Recomputed here because calculateViewport returns early until both the frame
                // size and the view size are known.
                calculateViewport();
            }
        });

    }

    /**
     * right and top hold the width and height rather than edges, matching how drawFrame passes
     * them to glViewport in clipping mode 5. The values are stored directly, not queued.
     */
    public void setCustomViewport(final int x, final int y, final int width, final int height) {
        this.customViewport.left = x;
        this.customViewport.bottom = y;
        this.customViewport.right = width;
        this.customViewport.top = height;
    }

    /**
     * Position and size are stored at once on the caller's thread, while the upload waits for the
     * GL thread. The bitmap must therefore stay valid until the event runs. Any earlier watermark
     * texture is deleted before a new one of the bitmap's size is allocated and filled.
     */
    public void setWaterMark(final Bitmap bitmap, int position,
                             final FrameSize size) {
        Log.d(logTag, "post setWaterMark");
        this.waterMarkPosition = position;
        this.waterMarkSize = size;
        this.queueEvent(new Runnable() {

            @Override
            public void run() {
                Log.d(logTag, "setWaterMark");
                if (waterMarkTexture == null) {
                    waterMarkTexture = new int[1];
                } else {
                    GLES20.glDeleteTextures(1, waterMarkTexture, 0);
                }
                GLUtils.allocateTextures(waterMarkTexture, bitmap.getWidth(),
                        bitmap.getHeight());
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                        waterMarkTexture[0]);
                android.opengl.GLUtils
                        .texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            }
        });
    }

    /**
     * Crop values are fractions from 0 to 1, and cropTop and cropBottom are measured from the top,
     * hence the 1 - value terms. The whole frame is drawn into a viewport shifted so that the crop
     * region lands at the origin of a temporary texture sized to the crop. Example: frame 720x1280
     * with crop 0.25, 0.75, 0.75, 0.25 at rotation 0 gives top 0.75 and bottom 0.25, a 360x640
     * result and viewport (-180, -320, 720, 1280).
     */
    public void captureFrameCropped(final BitmapOps.BitmapCallback callback,
                                    final boolean withWaterMark, final float cropLeft, final float cropRight,
                                    final float cropBottom, final float cropTop, int rotationAngle, final boolean useCurrentTexture) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "run captureOneFrame");

                int finalWidth, finalHeight;
                // 最后传递给回调的
                Bitmap createdBitmap = null;
                int textureId = frameTextures[currentIndex];

                final int frameWidth;
                final int frameHeight;

                float left, right, bottom, top;

                final float[] mirrorMatrix;
                float[] mirrorCoord;
                
                // Rotation 0 captures what the screen shows, using the display flip and the
                // upright matrix. Any other angle uses the unflipped frame and remaps the crop
                // sides for each processing orientation.
                if (rotationAngle == 0) {
                    frameWidth = SurfaceTexturePlayView.this.frameWidth;
                    frameHeight = SurfaceTexturePlayView.this.frameHeight;
                    left = cropLeft;
                    right = cropRight;
                    top = 1.0f - cropTop;
                    bottom = 1.0f - cropBottom;
                    mirrorMatrix = textureMatrix;
                    mirrorCoord = ViewConstants.MATRIX_UPRIGHT;
                    if(disableAutoMirrorWhenCapturing && hintValue){
                        mirrorCoord = ViewConstants.MATRIX_UPRIGHT_MIRRORED;
                    }
                } else {
                    // For 0 and 180 the frame dimensions are swapped and the crop sides are
                    // rotated into frame space. Unknown orientations fall back to the same mapping
                    // as 90.
                    switch (orientation) {
                    case 0:
                        frameWidth = SurfaceTexturePlayView.this.frameHeight;
                        frameHeight = SurfaceTexturePlayView.this.frameWidth;
                        left = 1.0f - cropBottom;
                        right = 1.0f - cropTop;
                        top = cropRight;
                        bottom = cropLeft;
                        break;
                    case 90:
                        frameWidth = SurfaceTexturePlayView.this.frameWidth;
                        frameHeight = SurfaceTexturePlayView.this.frameHeight;
                        left = cropLeft;
                        right = cropRight;
                        top = 1.0f - cropTop;
                        bottom = 1.0f - cropBottom;
                        break;
                    case 180:
                        frameWidth = SurfaceTexturePlayView.this.frameHeight;
                        frameHeight = SurfaceTexturePlayView.this.frameWidth;
                        left = cropTop;
                        right = cropBottom;
                        top = 1.0f - cropLeft;
                        bottom = 1.0f - cropRight;
                        break;
                    case 270:
                        frameWidth = SurfaceTexturePlayView.this.frameWidth;
                        frameHeight = SurfaceTexturePlayView.this.frameHeight;
                        left = 1.0f - cropRight;
                        right = 1.0f - cropLeft;
                        top = 1.0f - cropTop;
                        bottom = 1.0f - cropBottom;
                        break;
                    default:
                        frameWidth = SurfaceTexturePlayView.this.frameWidth;
                        frameHeight = SurfaceTexturePlayView.this.frameHeight;
                        left = cropLeft;
                        right = cropRight;
                        top = 1.0f - cropTop;
                        bottom = 1.0f - cropBottom;
                        break;
                    }
                    mirrorMatrix = ViewConstants.NO_FLIP;
                    mirrorCoord = ViewConstants.MATRIX_DEFAULT;
                    if(disableAutoMirrorWhenCapturing && hintValue){
                        mirrorCoord = ViewConstants.MATRIX_MIRRORED;
                    }
                }
                
                // Truncates toward zero, so a crop narrower than one frame pixel yields a
                // zero-sized texture and bitmap.
                finalWidth = (int)(frameWidth * (right - left));
                finalHeight = (int)(frameHeight * (top - bottom));
                
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[0]);

                // 创建一个临时纹理作为渲染目标
                int[] tmpTexture = new int[1];
                GLUtils.allocateTextures(tmpTexture, finalWidth, finalHeight);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        tmpTexture[0], 0);
                int leftPx = (int)(left * frameWidth);
                int rightPx = (int)(right * SurfaceTexturePlayView.this.frameWidth);
                int topPx = (int)(top * SurfaceTexturePlayView.this.frameHeight);
                // A negative offset moves the crop's lower-left corner to (0, 0) in the temporary
                // texture, while the full frame size keeps the scale at 1:1.
                GLES20.glViewport(-leftPx, -(int)(bottom * frameHeight), frameWidth, frameHeight);
                textureProgram.draw(ViewConstants.SQUARE_VERTICES,
                        ViewConstants.SQUARE_TEXTURE_COORDS, new int[] { useCurrentTexture ? outputTexture[0] : textureId }, GLES20.GL_TEXTURE_2D, fboIds[0],
                        mirrorCoord, mirrorMatrix);

                // The watermark is laid over the whole cropped output with alpha blending.
                // Blending is enabled only around this draw, and the blend function set in
                // handleSurfaceCreated applies.
                if (waterMarkTexture != null && withWaterMark) {
                    GLES20.glViewport(0, 0, finalWidth, finalHeight);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    FloatBuffer waterMarkBuffer = createWaterMarkBuffer(
                            waterMarkPosition, waterMarkSize,
                            new FrameSize(finalWidth, finalHeight), true);
                    textureProgram.draw(waterMarkBuffer, ViewConstants.SQUARE_TEXTURE_COORDS,
                            waterMarkTexture, GLES20.GL_TEXTURE_2D,
                            fboIds[0], ViewConstants.MATRIX_DEFAULT,
                            ViewConstants.NO_FLIP);
                    GLES20.glDisable(GLES20.GL_BLEND);
                }

                // 重现绑定自己的fbo
                int needSize = finalWidth * finalHeight * 4;// 需要的缓冲区大小
                // The direct buffer is reused across captures and reallocated only when the byte
                // count changes: 4 bytes per RGBA pixel, so 360x640 needs 921600.
                if (pixelBuffer == null || pixelBuffer.capacity() != needSize) {
                    pixelBuffer = ByteBuffer.allocateDirect(needSize);
                    pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    pixelBuffer.rewind();
                    pixelBuffer.position(0);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                        fboIds[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        tmpTexture[0], 0);

                // Reads the temporary texture, which is still the colour attachment. The bytes are
                // copied as they are into an ARGB_8888 bitmap.
                GLES20.glReadPixels(0, 0, finalWidth, finalHeight,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                createdBitmap = Bitmap.createBitmap(finalWidth, finalHeight,
                        Bitmap.Config.ARGB_8888);
                createdBitmap.copyPixelsFromBuffer(pixelBuffer);
                pixelBuffer.position(0);

                // The callback runs on the GL thread before the framebuffer is restored; it is not
                // null-checked on this path.
                callback.onBitmapCaptured(createdBitmap);

                // rebind to the old texture
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        frameTextures[currentIndex], 0);
                // The temporary texture is deleted only after frameTextures[currentIndex] is
                // attached again, so the framebuffer never references a deleted texture.
                GLES20.glDeleteTextures(1, tmpTexture, 0);

            }
        });
    }

    /**
     * Returns null through the callback when the frame size or the requested size is zero.
     * Otherwise the frame is cover-fitted into width x height and centred, so overflow is cropped
     * equally on both sides. Example: frame 720x1280 to 360x360 gives a 360x640 display at
     * viewport (0, -140, 360, 640).
     */
    public void captureFrameResized(final BitmapOps.BitmapCallback callback,
                                    final boolean withWaterMark, final int width, final int height,
                                    int rotationAngle, final boolean useCurrentTexture) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "run captureOneFrame");

                if (SurfaceTexturePlayView.this.frameWidth == 0
                        || SurfaceTexturePlayView.this.frameHeight == 0 || width == 0
                        || height == 0) {
                    Log.e(logTag, "isZero");
                    if (callback != null) {
                        callback.onBitmapCaptured(null);
                    }
                    return;
                }
                int frameWidth;
                int frameHeight;
                int finalWidth, finalHeight;
                // 最后传递给回调的
                Bitmap createdBitmap = null;
                int textureId = frameTextures[currentIndex];

                finalWidth = width;
                finalHeight = height;
                frameWidth = SurfaceTexturePlayView.this.frameWidth;
                frameHeight = SurfaceTexturePlayView.this.frameHeight;

                final float[] mirrorMatrix;
                float[] mirrorCoord;
                if (rotationAngle == 0) {
                    mirrorMatrix = textureMatrix;
                    mirrorCoord = ViewConstants.MATRIX_UPRIGHT;
                    if(disableAutoMirrorWhenCapturing && hintValue){
                        mirrorCoord = ViewConstants.MATRIX_UPRIGHT_MIRRORED;
                    }
                } else {
                    mirrorMatrix = ViewConstants.NO_FLIP;
                    mirrorCoord = ViewConstants.MATRIX_DEFAULT;
                    if(disableAutoMirrorWhenCapturing && hintValue){
                        mirrorCoord = ViewConstants.MATRIX_MIRRORED;
                    }
                    // When a rotated capture is taken at orientation 0 or 180, both the output
                    // size and the frame size are swapped, so the fit is done in the unrotated
                    // frame's space.
                    if (orientation == 0 || orientation == 180) {
                        finalWidth = height;
                        finalHeight = width;
                        frameWidth = SurfaceTexturePlayView.this.frameHeight;
                        frameHeight = SurfaceTexturePlayView.this.frameWidth;
                    }
                }
                
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[0]);

                // 创建一个临时纹理作为渲染目标
                int[] tmpTexture = new int[1];
                GLUtils.allocateTextures(tmpTexture, finalWidth, finalHeight);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        tmpTexture[0], 0);
                
                Rect rect = new Rect();
                computeFitRect(frameWidth, frameHeight, finalWidth, finalHeight, rect, 0);
                // rect is y-up, so rect.height() is negative and the negation yields the positive
                // viewport height.
                GLES20.glViewport(rect.left, rect.bottom, rect.width(), -rect.height());
                
                textureProgram.draw(ViewConstants.SQUARE_VERTICES,
                        ViewConstants.SQUARE_TEXTURE_COORDS, new int[] { useCurrentTexture ? outputTexture[0] : textureId }, GLES20.GL_TEXTURE_2D,
                        fboIds[0], mirrorCoord, mirrorMatrix);

                if(waterMarkTexture != null && withWaterMark){
                    GLES20.glViewport(0, 0, finalWidth, finalHeight);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    FloatBuffer waterMarkBuffer = createWaterMarkBuffer(waterMarkPosition,
                            waterMarkSize, new FrameSize(finalWidth, finalHeight), true);
                    textureProgram.draw(waterMarkBuffer, ViewConstants.SQUARE_TEXTURE_COORDS, waterMarkTexture,
                            GLES20.GL_TEXTURE_2D, fboIds[0],
                            ViewConstants.MATRIX_DEFAULT, ViewConstants.NO_FLIP);
                    GLES20.glDisable(GLES20.GL_BLEND);
                }

                // 重现绑定自己的fbo
                int needSize = finalWidth * finalHeight * 4;// 需要的缓冲区大小
                if (pixelBuffer == null || pixelBuffer.capacity() != needSize) {
                    pixelBuffer = ByteBuffer.allocateDirect(needSize);
                    pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    pixelBuffer.rewind();
                    pixelBuffer.position(0);
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        tmpTexture[0], 0);

                GLES20.glReadPixels(0, 0, finalWidth, finalHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
                createdBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);

                createdBitmap.copyPixelsFromBuffer(pixelBuffer);
                pixelBuffer.position(0);
                callback.onBitmapCaptured(createdBitmap);

                // rebind to the old texture
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        frameTextures[currentIndex], 0);
                GLES20.glDeleteTextures(1, tmpTexture, 0);

            }
        });
    }

    /**
     * The box is read from scissorBox when the event runs on the GL thread. Later setScissorBox
     * calls reach GL only through another setScissorEnabled call.
     */
    public void setScissorEnabled(final boolean flag){
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                scissorEnabled = flag;
                GLES20.glScissor(scissorBox[0], scissorBox[1], scissorBox[2], scissorBox[3]);
            }
        });
    }
    
    /**
     * Only stores the size; the renderer calls calculateViewport right after this.
     */
    protected void handleSurfaceChanged(int width, int height) {
        Log.d(logTag, "onSurfaceChanged:" + Integer.toString(width) + ","
                + Integer.toString(height));
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setScissorBox(int left, int bottom, int width, int height){
        this.scissorBox[0] = left;
        this.scissorBox[1] = bottom;
        this.scissorBox[2] = width;
        this.scissorBox[3] = height;
    }

    /**
     * The blend function is set once here, while blending itself is switched on only around
     * watermark draws. The order is SurfaceTexture, framebuffer, context listener, shared-context
     * thread, GL listener, then programs. The saved draw and read surfaces are made current again
     * after each external step, which may change the current context.
     */
    protected void handleSurfaceCreated() {
        Log.i(logTag, "onSurfaceCreated");

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDisable(GLES20.GL_BLEND);

        // 设置黑色背景
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        initSurfaceTexture();
       
        GLES20.glGenFramebuffers(1, this.fboIds, 0);

        EGLContext glContext = EGL14.eglGetCurrentContext();
        EGLDisplay mMainGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        
        if (glContextListenerRef != null) {
            this.glContextListenerRef.onGLContextCreated(glContext);
            Log.d(logTag, "make current after context callback");
            EGL14.eglMakeCurrent(mMainGLDisplay, drawSurface, readSurface, glContext);
        }
        
        if (shouldCreateSharedContext) {
            EGLConfig config = SharedContextThread.ConfigHolder.eglConfig;
            // The shared thread is asked for version 3 only when enableGles3's factory succeeded
            // in creating a version 3 context.
            sharedContextThread = new SharedContextThread(glContext, mMainGLDisplay, config, this, gles3Supported ? 3 : 2);

            Log.d(logTag, "make current after thread callback");
            EGL14.eglMakeCurrent(mMainGLDisplay, drawSurface, readSurface, glContext);
        }

        
        if (this.glListener != null) {
            Log.d(logTag, "initGLResources");
            this.glListener.initGLResources();
        }

        createPrograms();
    }

    /**
     * Requests a redraw from the base view; drawing happens later on the GL thread.
     */
    public void renderNow() {
        this.requestRender();
    }

    /**
     * Latches the newest stream image and its transform, makes sure the offscreen textures match
     * the oriented size, and renders the stream into the framebuffer at that size. It returns
     * false while the size is still zero, before setSurfaceTextureSize has run. surfaceTexture
     * must be non-null, so this works only between surface creation and destruction.
     */
    protected boolean updateFrame() {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);

        ensureTextureSize();

        boolean rendered = true;
        if (createdHeight != 0 && createdWidth != 0) {
            GLES20.glViewport(0, 0, orientedWidth, orientedHeight);
            externalProgram.draw(ViewConstants.SQUARE_VERTICES,
                    ViewConstants.SQUARE_TEXTURE_COORDS,
                    surfaceTextureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    fboIds[0], textureCoords, transformMatrix);
        } else {
            Log.w(logTag, "invalid texture size");
            rendered = false;
        }

        return rendered;
    }

    /**
     * Deletes GL objects while the context is still current, then lets the GL listener free its
     * own, then stops the shared thread. firstFramePending is set so that a recreated surface
     * fires the first-frame callback again.
     */
    protected void releaseResources() {
        Log.i(logTag, "onDestroy");

        deleteSurfaceTexture();
        deleteTextures();

        if (waterMarkTexture != null) {
            GLES20.glDeleteTextures(1, waterMarkTexture, 0);
        }
        waterMarkTexture = null;
        releasePrograms();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, this.fboIds, 0);

        if (this.glListener != null) {
            this.glListener.releaseGLResources();
        }

        if (sharedContextThread != null) {
            sharedContextThread.release();
            sharedContextThread = null;
        }
        this.firstFramePending = true;
    }

    /**
     * Attaches the renderer; no GL work in this class starts before this call.
     */
    public void startRendering() {
        setRenderer(renderer);
        setRenderMode(0);

    }

    /**
     * Written by the context factory installed in enableGles3, and read when the shared-context
     * thread is created.
     */
    private boolean gles3Supported = false;
    /**
     * 如果可能则启用opengl es3
     */
    public void enableGles3(){
        Log.d(logTag, "tryGLES3");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            Log.w(logTag, "gles3 not supported on device under 4.3");
            return;
        }
        this.setEGLContextFactory(new GLSurfaceViewEGL14.EGLContextFactory() {
            
            @Override
            public void destroyContext(EGLDisplay display, EGLContext context) {
                EGL14.eglDestroyContext(display, context);
            }
            
            @Override
            public EGLContext createContext(EGLDisplay display, EGLConfig config) {
                int[] attribute_list = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                        EGL14.EGL_NONE
                };
                EGLContext glContext = EGL14.eglCreateContext(display, config,
                        EGL14.EGL_NO_CONTEXT, attribute_list, 0);
                // A context counts as version 3 only when there is no EGL error and a real context
                // was returned.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && glContext != null && glContext != EGL14.EGL_NO_CONTEXT) {
                    gles3Supported = true;
                } else {
                    gles3Supported = false;
                    Log.w(logTag, "gles3 not supported,using gles2 instead");
                    attribute_list[1] = 2;
                    glContext = EGL14.eglCreateContext(display, config,
                            EGL14.EGL_NO_CONTEXT, attribute_list, 0);
                }
                return glContext;
            }
        });
    }
    
    /**
     * Cover-fits the frame into the view, like computeFitRect, and also records viewScale and the
     * overflow offsets. Example: frame 720x1280 in view 1080x2160 gives a 1215x2160 display, scale
     * 1.6875 and offsetX 67. setClippingMode does not call this, so a new mode 0 to 4 takes effect
     * at the next size change.
     */
    protected void calculateViewport() {
        Log.d(logTag, "calculateViewport:" + clippingMode);
        if (viewWidth == 0 || viewHeight == 0) {
            Log.d(logTag, "onSurfaceChanged not yet called");
            return;
        }

        if (frameWidth == 0 || frameHeight == 0) {
            Log.d(logTag, "setSurfaceTextureSize not yet called");
            return;
        }

        final int displayWidth;
        final int displayHeight;
        // Cross-multiplied ratio test: a frame wider than the view matches the view's height and
        // overflows horizontally. Equal ratios take the else branch with zero offsets.
        if (frameWidth * viewHeight > frameHeight * viewWidth) {
            displayWidth = frameWidth * viewHeight / frameHeight;
            displayHeight = viewHeight;
            viewScale = (float) viewHeight / (float)frameHeight;
            offsetX = (displayWidth - viewWidth) / 2;
            offsetY = 0;
        } else {
            displayHeight = frameHeight * viewWidth / frameWidth;
            displayWidth = viewWidth;
            viewScale = (float) viewWidth / (float)frameWidth;
            offsetX = 0;
            offsetY = (displayHeight - viewHeight) / 2;
        }
        switch (clippingMode) {
        case 1: {
            viewportRect.left = (viewWidth - displayWidth) / 2;
            viewportRect.bottom = viewHeight - displayHeight;
            break;
        }
        case 2: {
            viewportRect.left = (viewWidth - displayWidth) / 2;
            viewportRect.bottom = 0;
            break;
        }
        case 3: {
            viewportRect.left = 0;
            viewportRect.bottom = (viewHeight - displayHeight) / 2;
            break;
        }
        case 4: {
            viewportRect.left = viewWidth - displayWidth;
            viewportRect.bottom = (viewHeight - displayHeight) / 2;
            break;
        }
        case 0: {
            viewportRect.left = (viewWidth - displayWidth) / 2;
            viewportRect.bottom = (viewHeight - displayHeight) / 2;
            break;
        }
        }
        viewportRect.right = viewportRect.left + displayWidth;
        viewportRect.top = viewportRect.bottom + displayHeight;
    }

    /**
     * Runs on the GL thread. Indices assume multiples of 90. Example: orientation 270 with
     * displayOrientation 90 gives rotateIndex 180 and flipIndex 180, so ROTATIONS[2] and FLIPS[2]
     * are used. setOrientation makes both angles equal, so flipIndex is 0.
     */
    protected void handleOrientationChanged() {
        Log.d(logTag, "handleOrientationChanged");

        if (orientation == 0 || orientation == 180) {
            orientedWidth = textureWidth;
            orientedHeight = textureHeight;
        } else {
            orientedWidth = textureHeight;
            orientedHeight = textureWidth;
        }
        final int rotateIndex = (90 - orientation + 360) % 360;
        final int flipIndex = (displayOrientation - orientation + 360) % 360;
        textureCoords = ViewConstants.ROTATIONS[rotateIndex / 90];
        textureMatrix = ViewConstants.FLIPS[flipIndex / 90];
        lastOrientation = this.correctedOrientation;
    }

    /**
     * Does nothing when the size is unchanged. When the size is only swapped, the other slot
     * already has that size, so currentIndex is flipped; for example 720x1280 to 1280x720 needs no
     * allocation. Any other size deletes both pairs and allocates them again. In both cases the
     * current frame texture is reattached and completeness is checked, which only logs on failure.
     */
    protected void ensureTextureSize() {
        if (createdWidth != orientedWidth || createdHeight != orientedHeight) {
            if (createdWidth == orientedHeight
                    && createdHeight == orientedWidth) {

                Log.d(logTag, "switch texture");

                currentIndex = 1 - currentIndex;
                
            } else {

                Log.i(logTag, "init Textures");
                currentIndex = 0;

                deleteTextures();

                // Three textures per size, one for each of frameTextures, modifiedTextures and
                // auxTextures; the second call makes the swapped-size set for slot 1.
                int[] tmpTextures = new int[3];
                GLUtils.allocateTextures(tmpTextures, orientedWidth,
                        orientedHeight);

                frameTextures[0] = tmpTextures[0];
                modifiedTextures[0] = tmpTextures[1];
                auxTextures[0] = tmpTextures[2];

                GLUtils.allocateTextures(tmpTextures, orientedHeight,
                        orientedWidth);

                frameTextures[1] = tmpTextures[0];
                modifiedTextures[1] = tmpTextures[1];
                auxTextures[1] = tmpTextures[2];

                // Resets the output to the new frame texture, so no stale or deleted name is shown
                // before the next update.
                outputTexture[0] = frameTextures[0];

            }
            createdWidth = orientedWidth;
            createdHeight = orientedHeight;

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[0]);

            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                    GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    frameTextures[currentIndex], 0);

            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(logTag, "initFBO failed, status: " + status);
            }
        }
    }

    /**
     * Same stream update and modifier step as drawFrame, but queued, with no listener handoff and
     * no screen draw. When no valid frame exists, only a clear is issued.
     */
    public void processFrame() {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!updateFrame()) {
                    // 重置GL状态
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }else{
                    // The modifier writes into modifiedTextures at the same index and size. Its
                    // output is used only when modifyTexture returns true.
                    outputTexture[0] = frameTextures[currentIndex];
                    if (textureModifier != null
                            && textureModifier.modifyTexture(frameTextures[currentIndex],
                                    modifiedTextures[currentIndex],
                                    orientedWidth, orientedHeight)) {
                        outputTexture[0] = modifiedTextures[currentIndex];
                    }

                }
            }
        });
    }

    /**
     * 在GLContext线程中每帧都会调用
     */
    protected void drawFrame() {

        if (!updateFrame()) {
            // 重置GL状态
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            outputTexture[0] = frameTextures[currentIndex];
            if (textureModifier != null
                    && textureModifier.modifyTexture(frameTextures[currentIndex],
                            modifiedTextures[currentIndex], orientedWidth,
                            orientedHeight)) {
                outputTexture[0] = modifiedTextures[currentIndex];
            }

            if (textureListenerRef != null) {
                // Attaches the texture about to be shown, then glFinish waits for all rendering so
                // the listener reads finished pixels. The frame texture is reattached afterwards
                // for the next updateFrame.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboIds[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                        outputTexture[0], 0);

                GLES20.glFinish();

                textureListenerRef.onTextureUpdated(outputTexture[0], textureMatrix);

                GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D,
                        frameTextures[currentIndex],
                        0);

            }

            // -1 fills the view, 5 uses the custom width and height, and other modes use
            // viewportRect, whose negated y-up height is positive.
            if (this.clippingMode == -1) {
                GLES20.glViewport(0, 0, viewWidth, viewHeight);
            } else if (this.clippingMode == 5) {
                GLES20.glViewport(customViewport.left, customViewport.bottom, customViewport.right, customViewport.top);
            } else {
                GLES20.glViewport(viewportRect.left, viewportRect.bottom, viewportRect.width(), -viewportRect.height());
            }
            
            if(scissorEnabled){
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
            }
            // Draws to framebuffer 0, the window surface, with the display flip. The scissor test
            // wraps only this draw.
            textureProgram.draw(ViewConstants.SQUARE_VERTICES, ViewConstants.SQUARE_TEXTURE_COORDS, this.outputTexture,
                    GLES20.GL_TEXTURE_2D, 0,
                    ViewConstants.MATRIX_DEFAULT, this.textureMatrix);
            if(scissorEnabled){
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            }

            // Fires once after a size change or surface recreation, then clears the flag until
            // setSurfaceTextureSize or releaseResources sets it again.
            if (this.firstFramePending && this.firstFrameCallback != null) {
                Log.d(logTag, "onFirstFrameRendered");
                this.firstFrameCallback.onFirstFrameRendered();
                this.firstFramePending = false;
            }
        }

    }

    /**
     * Shared by both capture methods, which touch it only on the GL thread.
     */
    ByteBuffer pixelBuffer;

    /**
     * 设置显示效果（剪裁），-1为铺满整个view，5为使用自定义的viewport
     */
    public void setClippingMode(int cMode) {
        // Only stored: viewportRect for modes 0 to 4 is recomputed on the next surface change or
        // setSurfaceTextureSize.
        Log.d(logTag, "setClippingMode:" + Integer.toString(cMode));
        this.clippingMode = cMode;
    }

    /**
     * 设置截图时是否禁止自动镜像
     */
    public void setDisableAutoMirrorWhenCapturing(boolean disable){
        // When set, and hintValue is true, captures use the mirrored matrices in place of the
        // plain ones.
        this.disableAutoMirrorWhenCapturing = disable;
    }
    
    /**
     * 设置显示方向
     */
    public void setDisplayOrientation(int displayOrientation) {
        // Not applied at once: the flip and frame size follow at the next orientation update or
        // setSurfaceTextureSize.
        this.displayOrientation = displayOrientation;
    }


    public void setFirstFrameRenderCallback(
            Callbacks.FirstFrameCallback firstFrameRenderCallback) {
        this.firstFrameCallback = firstFrameRenderCallback;
    }

    /**
     * 设置GLContext的监听器，GLContext被创建时会被调用
     */
    public void setGLContextListener(GLContextListener glContextListener) {
        this.glContextListenerRef = glContextListener;
    }

    /**
     * 设置监听器
     */
    public void setGLListener(BitmapOps.GLListener glListener) {
        Log.d(logTag,
                "setGLListener:"
                        + (glListener == null ? "null" : "non null"));
        this.glListener = glListener;
    }

    /**
     * 设置方向纠正的提示
     */
    public void setHint(boolean isCorrect) {
        // Marks a hint as present; from then on applyOrientation consults it every time.
        Log.d(logTag, "setHint");
        this.hasHint = true;
        this.hintValue = isCorrect;
        this.applyOrientation();
    }

    /**
     * 设置显示角度
     */
    public void setOrientation(int orientation) {
        // Setting both angles makes flipIndex 0, so the display flip becomes FLIPS[0].
        this.orientation = orientation;
        this.displayOrientation = orientation;
        applyOrientation();
    }

    /**
     * 设置处理的旋转角度
     */
    public void setProcessOrientation(int orientation) {
        // Changes only the processing rotation and skips work when the value is the same.
        // frameWidth and frameHeight keep following displayOrientation.
        if (this.orientation != orientation) {
            Log.d(logTag,
                    "new processOrientation:" + Integer.toString(orientation));
            this.orientation = orientation;
            applyOrientation();
        }
    }

    /**
     * 设置是否要创建一个共享GLContext的子线程，该线程在GL初始化时建立，
     * 在{@link BitmapOps.GLListener#releaseGLResources()}之后销毁，默认为true
     */
    public void setShouldCreateSharedContextThread(boolean shouldCreate) {
        // Read only when the surface is created, so it must be set before that happens to have any
        // effect.
        this.shouldCreateSharedContext = shouldCreate;
    }

    public void setSurfaceTextureListener(
            BitmapOps.SurfaceTextureListener surfaceTextureListener) {
        Log.d(logTag, "setSurfaceTextureListener");
        // Stored in a volatile field, because it is read on the GL thread when the SurfaceTexture
        // is created or destroyed.
        this.surfaceTextureListener = surfaceTextureListener;
    }

    public void setTextureListener(TextureListener listener) {
        this.textureListenerRef = listener;
    }

    /**
     * 设置纹理处理器
     */
    public void setTextureModifier(BitmapOps.TextureModifier textureModifier) {
        Log.d(logTag,
                "setTextureMidifier:"
                        + (textureModifier == null ? "null" : "non null"));
        // Called each frame with the frame texture, the target texture and the oriented size.
        // Returning true makes the target texture the displayed one.
        this.textureModifier = textureModifier;
    }

    /**
     * 设置水印位置
     */
    public void setWaterMarkPosition(int position) {
        // Not queued; the next capture reads the new position directly.
        this.waterMarkPosition = position;
    }

    /**
     * 设置水印的大小
     */
    public void setWaterMarkSize(FrameSize size) {
        // Read by the next capture when the watermark quad is built; a null size fails there.
        this.waterMarkSize = size;
    }

}
