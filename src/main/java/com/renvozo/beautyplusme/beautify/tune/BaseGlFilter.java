/*
 * Base for a filter that uses one GLES 2.0 program: it loads a vertex and fragment shader pair
 * from assets or raw resources and draws a textured quad. The uniform setters do not call GL
 * directly. They queue Runnables in runOnDrawQueue, and drawFrame drains that queue after
 * glUseProgram, so the values land in this program on the GL thread. drawFrame then binds the
 * position and texcoord attributes, calls the bindUniforms and onDraw hooks that subclasses
 * override, and disables the attributes again. init must run on the GL thread before draws take
 * effect; until then drawFrame only runs the queued work and returns.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.renvozo.beautyplusme.beautify.utils.RawResourceReader;
import com.renvozo.beautyplusme.beautify.utils.ShaderUtils;
import com.renvozo.core.util.CryptUtil;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * Base class of gl filter
 *
 */
public class BaseGlFilter {
    /**
     * Two floats per vertex, x,y for position and s,t for texcoord. Stride 0 means the buffers are
     * tightly packed.
     */
    protected static final int POSITION_SIZE = 2;
    protected static final int TEXCOORD_SIZE = 2;

    protected String vertexShaderSource;
    protected String fragmentShaderSource;

    protected int positionLocation;
    protected int texCoordLocation;
    protected int programId;
    /**
     * Guarded by its own monitor, because runOnDraw may be called from a thread other than the one
     * that drains the queue.
     */
    private final LinkedList<Runnable> runOnDrawQueue = new LinkedList<>();

    /**
     * No method in this class reads these size and scale fields; setOutputSize and setViewport
     * only store them.
     */
    protected int outputWidth = 0;
    protected int outputHeight = 0;
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    protected float scaleX = 1;
    protected float scaleY = 1;
    /**
     * Only init sets this and only destroy clears it. drawFrame skips the actual draw while it is
     * false.
     */
    private boolean initialized = false;
    protected Context context;

    public BaseGlFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        // Both names are file names under the beauty_shaders asset folder, read through CryptUtil
        // with the context's AssetManager.
        this.vertexShaderSource = CryptUtil.deCryptFile2StringFromAssets("beauty_shaders/" +
                vertexShader, true, context.getAssets());
        this.fragmentShaderSource = CryptUtil.deCryptFile2StringFromAssets("beauty_shaders/" +
                fragmentShader, true, context.getAssets());
    }

    public BaseGlFilter(Context context, int vertexShaderId, int fragmentShaderId) {
        this.context = context;
        vertexShaderSource = RawResourceReader.readRawResource(context, vertexShaderId);
        fragmentShaderSource = RawResourceReader.readRawResource(context, fragmentShaderId);
    }

    /**
     * The Runnable captures the PointF reference, not its values, so x and y are read when the
     * queue drains, not at this call.
     */
    protected void setPointUniform(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                float[] pointParam = new float[]{
                    point.x,
                    point.y,
                };
                GLES20.glUniform2fv(location, 1, pointParam, 0);
            }
        });
    }

    /**
     * The array is wrapped at draw time, so any edits made before the next drain are what GL
     * receives. It must hold at least 2 floats.
     */
    protected void setVec2Uniform(final int location, final float[] array) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(array));
            }
        });
    }

    protected void setVec3Uniform(final int location, final float[] array) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(array));
            }
        });
    }

    protected void setVec4Uniform(final int location, final float[] array) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(array));
            }
        });
    }

    protected void setMat3Uniform(final int location, final float[] mat3) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix3fv(location, 1, false, mat3, 0);
            }
        });
    }

    protected void setMat4Uniform(final int location, final float[] mat4) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, mat4, 0);
            }
        });
    }

    /**
     * The count sent to GL is array.length, so a 5-element array fills elements 0..4 of a float[]
     * uniform.
     */
    protected void setFloatArrayUniform(final int location, final float[] array) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1fv(location, array.length, FloatBuffer.wrap(array));
            }
        });
    }

    protected void setFloatUniform(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setIntUniform(final int location, final int value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setViewport(int imageWidth, int imageHeight, float scaleX, float scaleY) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Does nothing here; MatrixTextureFilter overrides it to store its vertex matrix.
     */
    public void setTransformMatrix(float[] matrix) {

    }

    /**
     * Does nothing here. Drawing subclasses override it to record the texture and call drawFrame.
     */
    public void setInputs(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
    }


    /**
     * The program and its locations are created first, then the flag is set, so onInit already
     * sees isInitialized as true. Must run with a current GL context.
     */
    public final void init() {
        onInitProgram();
        initialized = true;
        onInit();
    }

    protected void onInit() {
    }


    public int getProgram() {
        return programId;
    }

    public final void destroy() {
        // The flag is cleared before the program is deleted, so later draws stop at the
        // initialized check in drawFrame.
        initialized = false;
        GLES20.glDeleteProgram(programId);
        onDestroy();
    }


    protected void onDestroy() {
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void onInitProgram() {
        // Subclasses call this through super first, because their glGetUniformLocation calls need
        // programId.
        programId = ShaderUtils.createProgram(vertexShaderSource, fragmentShaderSource);
        // Every shader used with this class must declare attributes named "position" and
        // "texcoord"; GL returns -1 for a missing name.
        positionLocation = GLES20.glGetAttribLocation(programId, "position");
        texCoordLocation = GLES20.glGetAttribLocation(programId, "texcoord");
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.addLast(runnable);
        }
    }

    /**
     * Binds the data for the position attribute.
     */
    protected void setPositionAttribute(final FloatBuffer vaData) {
        // GL reads from the buffer's current position, so it is rewound in case earlier use moved
        // it.
        vaData.position(0);
        GLES20.glVertexAttribPointer(positionLocation, POSITION_SIZE, GLES20.GL_FLOAT, false, 0, vaData);
        GLES20.glEnableVertexAttribArray(positionLocation);
    }

    /**
     * Binds the data for the texture coordinate attribute.
     */
    protected void setTexCoordAttribute(final FloatBuffer caData) {
        caData.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, TEXCOORD_SIZE, GLES20.GL_FLOAT, false, 0, caData);
        GLES20.glEnableVertexAttribArray(texCoordLocation);
    }

    /**
     * Binds the data for any uniforms. Override this to provide additional uniform bindings.
     */
    protected void bindUniforms() {
    }

    protected void onDraw() {
        // Four vertices as a triangle strip form a two-triangle quad, so buffers passed to
        // drawFrame need at least 4 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    protected void runPendingOnDraw() {
        // The queue is moved to a local list while the lock is held, and the list runs after the
        // lock is released. Other threads can then enqueue during GL work, and any Runnable queued
        // while the list runs waits for the next drain.
        LinkedList<Runnable> list = new LinkedList<>();
        synchronized (runOnDrawQueue) {
            while (!runOnDrawQueue.isEmpty()) {
                list.add(runOnDrawQueue.removeFirst());
            }
        }
        while (!list.isEmpty()) {
            list.removeFirst().run();
        }
    }

    protected void disableAttributes() {
        // Disable it now that we're finished.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // This unbinds only the texture on the active unit; units 1 and 2 bound by subclasses stay
        // bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    protected void drawFrame(FloatBuffer vaData, FloatBuffer caData) {
        // glUseProgram must come first, because the queued glUniform calls apply to whichever
        // program is current.
        GLES20.glUseProgram(programId);
        runPendingOnDraw();
        // Queued Runnables have already run by this point, even when the filter is not
        // initialized.
        if (!initialized) {
            return;
        }

        setPositionAttribute(vaData);
        setTexCoordAttribute(caData);
        bindUniforms();
        onDraw();
        disableAttributes();
    }
}
