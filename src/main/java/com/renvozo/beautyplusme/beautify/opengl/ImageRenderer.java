/*
 * Draws one bitmap as a GL texture through a swappable filter group, with the quad sized to keep
 * the image's aspect ratio inside the surface. loadBitmap, replaceBitmap and setTuneGroup do their
 * GL work by queuing tasks into runOnDraw, which onDrawFrame drains on the GL thread before
 * handing the texture and both coordinate buffers to the group's setInputs; runOnDrawEnd tasks run
 * after that in the same frame. onSurfaceChanged and loadBitmap both lead to adjustImageScale,
 * which rewrites the vertex and texture buffers, and the image size and ratios it uses reach the
 * group through setViewport.
 */
package com.renvozo.beautyplusme.beautify.opengl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.renvozo.beautyplusme.beautify.tune.BaseGlFilter;
import com.renvozo.beautyplusme.beautify.tune.BaseTuneGroup;
import com.renvozo.beautyplusme.beautify.utils.Rotation;
import com.renvozo.beautyplusme.beautify.utils.TextureCoordUtils;
import com.renvozo.beautyplusme.beautify.utils.TextureUtils;
import com.renvozo.core.types.NativeBitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL图像渲染器
 * 在SurfaceView中展示原图，调节和涂抹滤镜效果
 */
public class ImageRenderer implements GLSurfaceView.Renderer {
    /**
     * Used for red, green and blue of the clear colour with alpha 1, so the area outside the quad
     * shows a light grey.
     */
    public static final float CLEAR_COLOR = 0.95294f;

    /*
     * 各顶点的位置：
     * 2 3
     * 0 1
     * */

    //各顶点的坐标位置
    public static final float DEFAULT_VERTICES[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    //各顶点的坐标位置
    private float vertices[] = DEFAULT_VERTICES;

    //顶点坐标Buffer
    private final FloatBuffer vertexBuffer;
    //纹理坐标Buffer
    private final FloatBuffer textureBuffer;

    /**
     * Filled by runOnDraw from any thread and drained on the GL thread at the start of each frame;
     * the queue object itself is the lock.
     */
    private final Queue<Runnable> runOnDraw;

    private final Queue<Runnable> runOnDrawEnd;

    //纹理ID，-1表示没有纹理
    private int textureId = -1;

    /**
     * Surface size in pixels from onSurfaceChanged; it stays zero until the first call, which
     * makes adjustImageScale return early.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private int imageWidth = 0;
    private int imageHeight = 0;

    /**
     * Scaled image size divided by view size, computed in adjustImageScale; 1 until both sizes are
     * known.
     */
    private float ratioWidth = 1.0f;
    private float ratioHeight = 1.0f;

    //当前使用的滤镜组
    private BaseGlFilter tuneGroup;

    public ImageRenderer(BaseGlFilter tuneGroup) {
        this.tuneGroup = tuneGroup;
        runOnDraw = new LinkedList<>();
        runOnDrawEnd = new LinkedList<>();
        // GL vertex attribute calls need direct buffers in native byte order; 4 bytes per float.
        vertexBuffer = ByteBuffer.allocateDirect(DEFAULT_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(DEFAULT_VERTICES);
        textureBuffer = ByteBuffer.allocateDirect(TextureCoordUtils.DEFAULT_TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(TextureCoordUtils.DEFAULT_TEXTURE_COORDS);
    }

    /**
     * 按顺序执行队列中的所有任务
     */
    private void runAll(Queue<Runnable> queue) {
        // A task that queues into the same queue runs in this same pass, because the lock is
        // reentrant and the loop continues until empty; other threads block on add until the drain
        // ends.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    protected void adjustImageScale() {
        if (viewWidth == 0 || viewHeight == 0 || imageWidth == 0 || imageHeight == 0)
            return;

        // Cover-fit scale, the larger of the two view/image ratios. E.g. view 1000x2000, image
        // 1000x1000: scale 2, real size 2000x2000, ratioWidth 2, ratioHeight 1.
        float scale = Math.max((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
        int realImageWidth = Math.round(imageWidth * scale);
        int realImageHeight = Math.round(imageHeight * scale);

        ratioHeight = (float) realImageHeight / viewHeight;
        ratioWidth = (float) realImageWidth / viewWidth;

        float[] textureCords = TextureCoordUtils.getTextureCoords(Rotation.NORMAL, false, false);
        // x is divided by ratioHeight and y by ratioWidth, which fits the quad inside the view: in
        // the example x stays at ±1 and y becomes ±0.5, i.e. 1000x1000 px on the 1000x2000
        // surface.
        vertices = new float[]{
                DEFAULT_VERTICES[0] / ratioHeight, DEFAULT_VERTICES[1] / ratioWidth,
                DEFAULT_VERTICES[2] / ratioHeight, DEFAULT_VERTICES[3] / ratioWidth,
                DEFAULT_VERTICES[4] / ratioHeight, DEFAULT_VERTICES[5] / ratioWidth,
                DEFAULT_VERTICES[6] / ratioHeight, DEFAULT_VERTICES[7] / ratioWidth
        };

        // clear() resets the position so put starts at 0, and position(0) rewinds so GL reads from
        // the first vertex.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);

        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * 用新图片替换掉原图片
     */
    public void loadBitmap(final Bitmap bitmap, final boolean needRecycle) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread; the size is stored before the upload because
                // adjustImageScale reads it right after.
                TextureUtils.deleteTexture(textureId);
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                textureId = TextureUtils.loadTexture(bitmap, needRecycle);
                adjustImageScale();
                // The group gets the image size and the ratios just computed, passed in
                // height-then-width order.
                tuneGroup.setViewport(imageWidth, imageHeight, ratioHeight, ratioWidth);
                if(tuneGroup instanceof BaseTuneGroup)
                    ((BaseTuneGroup)tuneGroup).createLayers();
            }
        });
    }

    public void setTuneGroup(final BaseGlFilter tuneGroup) {
        // The swap runs on the GL thread. The old group is destroyed before the new one is
        // initialised, and output size, viewport and, once an image is loaded, layers are set
        // again because the new group has not received them.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final BaseGlFilter oldTuneGroup = ImageRenderer.this.tuneGroup;
                ImageRenderer.this.tuneGroup = tuneGroup;
                if (oldTuneGroup != null)
                    oldTuneGroup.destroy();
                ImageRenderer.this.tuneGroup.init();
                GLES20.glUseProgram(ImageRenderer.this.tuneGroup.getProgram());
                ImageRenderer.this.tuneGroup.setOutputSize(viewWidth, viewHeight);
                ImageRenderer.this.tuneGroup.setViewport(imageWidth, imageHeight, ratioHeight, ratioWidth);
                if (imageWidth > 0 && tuneGroup instanceof BaseTuneGroup)
                    ((BaseTuneGroup) tuneGroup).createLayers();
            }
        });
    }

    /**
     * 将当前OpenGL渲染的图片填充到Bitmap中
     */
    public void captureToBitmap(NativeBitmap bitmap) {
        // GL calls need the context current on the calling thread, so this must run on the GL
        // thread. The read covers the image size, not the view size, from the group's first
        // framebuffer.
        if (bitmap == null || !(tuneGroup instanceof BaseTuneGroup))
            return;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ((BaseTuneGroup) tuneGroup).getFramebuffers()[0]);
        // One int per pixel holds the four RGBA bytes; glReadPixels fills rows starting at the
        // bottom-left corner.
        IntBuffer buffer = IntBuffer.allocate(imageWidth * imageHeight);
        GLES20.glReadPixels(
                0, 0,//左下角的顶点
                imageWidth, imageHeight,//宽高
                GLES20.GL_RGBA,//返回像素数据的颜色值
                GLES20.GL_UNSIGNED_BYTE,//返回数据的数据类型
                buffer//返回的真实数据
        );
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        bitmap.setPixels(buffer.array(), imageWidth, imageHeight, 0);
    }

    /**
     * 在GLSurfaceView绘制前执行的任务
     */
    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    /**
     * @param transformMatrix 缩放并展示传过来的matrix
     */
    public void applyTextureMatrix(float[] transformMatrix) {
        // Not queued: the matrix goes to the group at once, on the caller's thread.
        tuneGroup.setTransformMatrix(transformMatrix);
    }

    /**
     * 在下次绘制前用新图片替换当前纹理，不更新图片尺寸
     */
    public void replaceBitmap(final Bitmap bitmap, final boolean needRecycle) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Only the texture is swapped; size, vertices, viewport and layers stay as the
                // last loadBitmap set them.
                TextureUtils.deleteTexture(textureId);
                textureId = TextureUtils.loadTexture(bitmap, needRecycle);
            }
        });
    }

    /**
     * 在GLSurfaceView绘制后执行的任务
     */
    public void runOnDrawEnd(Runnable runnable) {
        synchronized (runOnDrawEnd) {
            runOnDrawEnd.add(runnable);
        }
    }

    public float[] getVertices() {
        // Returns the array itself; adjustImageScale assigns a new array rather than editing this
        // one.
        return vertices;
    }

    public float getRatioHeight() {
        return ratioHeight;
    }

    public float getRatioWidth() {
        return ratioWidth;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        runAll(runOnDraw);
        // -1 means no bitmap has been loaded yet, so the group gets no inputs this frame.
        if (textureId != -1) {
            tuneGroup.setInputs(textureId, vertexBuffer, textureBuffer);
        }
        runAll(runOnDrawEnd);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        boolean sizeChanged = false;
        // Only a real size change reruns adjustImageScale; viewport, program and output size are
        // set on every call.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            sizeChanged = true;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(tuneGroup.getProgram());
        tuneGroup.setOutputSize(width, height);
        if (sizeChanged)
            adjustImageScale();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Depth testing is off and blending on; the group is initialised here, the first callback
        // with a live GL context.
        GLES20.glClearColor(CLEAR_COLOR, CLEAR_COLOR, CLEAR_COLOR, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        tuneGroup.init();
    }
}
