/*
 * Draws one texture through "texture_v" and "texture_f" with a 4x4 matrix uniform, u_Matrix.
 * drawTexture repeats the base draw sequence and sets the matrix after bindUniforms. With flip
 * true it uses a lazily built identity; otherwise it uses the matrix from setTransformMatrix, or
 * an identity if none was given. setInputs is drawTexture with flip false.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * 支持顶点矩阵变换
 *
 */
public class MatrixTextureFilter extends BaseGlFilter {
    /**
     * The caller's array is kept by reference, so edits to it apply from the next draw. Null means
     * getMatrix allocates an identity.
     */
    protected float[] matrix = null;
    /**
     * Built once as an identity matrix and not modified in this class.
     */
    private float[] flipMatrix = null;
    protected int textureId;
    private int textureLocation;
    protected int matrixLocation;

    public MatrixTextureFilter(Context context) {
        super(context, "texture_v", "texture_f");
    }

    private float[] getFlipMatrix() {
        if (flipMatrix == null) {
            flipMatrix = new float[16];
            Matrix.setIdentityM(flipMatrix, 0);
        }
        return flipMatrix;
    }

    @Override
    public void setInputs(int textureId, FloatBuffer vaData, FloatBuffer caData) {
        drawTexture(textureId, vaData, caData, false);
    }

    public void drawTexture(int textureId, FloatBuffer vaData, FloatBuffer caData, boolean flip) {
        this.textureId = textureId;
        // This mirrors drawFrame, because drawFrame has no hook between bindUniforms and onDraw
        // where the matrix could be set.
        GLES20.glUseProgram(programId);
        runPendingOnDraw();
        if (!isInitialized()) {
            return;
        }
        setPositionAttribute(vaData);
        setTexCoordAttribute(caData);
        bindUniforms();
        setMatrixUniform(flip);
        onDraw();
        disableAttributes();
    }


    protected void setMatrixUniform(boolean flip) {
        if (flip) {
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, getFlipMatrix(), 0);
        } else {
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, getMatrix(), 0);
        }
    }

    @Override
    public void setTransformMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    protected float[] getMatrix() {
        if (matrix == null) {
            matrix = new float[16];
            Matrix.setIdentityM(matrix, 0);
        }
        return matrix;
    }

    @Override
    protected void bindUniforms() {
        // No super call is needed, since the base bindUniforms is empty.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureLocation, 0);
        }
    }


    @Override
    protected void onInitProgram() {
        super.onInitProgram();
        textureLocation = GLES20.glGetUniformLocation(programId, "texture");
        // The vertex shader must name its matrix uniform u_Matrix; otherwise the location is -1
        // and the matrix is dropped.
        matrixLocation = GLES20.glGetUniformLocation(programId, "u_Matrix");
    }


}
