/*
 * Draws one textured quad per draw call. On first use, ensureProgram compiles the vertex shader
 * with the fragment shader picked by type and caches the attribute and uniform locations. draw
 * binds the target framebuffer and feeds two-float positions and texture coordinates for a
 * four-vertex triangle strip. It then sets both matrices, binds one texture (two for type 3),
 * draws, and rebinds framebuffer 0. release deletes the program, and the next draw builds it
 * again. Every call needs the GL context current on the calling thread.
 */
package com.renvozo.flycamera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * One GL program that draws textures over the quad into a framebuffer (0 is the window). Types:
 * 0 an external (camera) texture, 1 and 5 a 2D texture, 3 an NV21 frame as a luminance (Y)
 * texture plus a luminance-alpha (VU) texture. The program is built on the first draw, on the GL
 * thread.
 */
public class FrameRenderer {
    /**
     * Positions go through uMvp, and texture coordinates go through uTexMatrix, of which only x
     * and y reach the fragment shader.
     */
    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uMvp;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMvp * aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * The external-image extension must be required for samplerExternalOES to compile.
     */
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture0;\n"
            + "void main() { gl_FragColor = texture2D(sTexture0, vTexCoord); }\n";
    private static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture0;\n"
            + "void main() { gl_FragColor = texture2D(sTexture0, vTexCoord); }\n";
    /**
     * Texture 0's red channel holds Y. Texture 1 holds V in its luminance, read as r, and U in its
     * alpha. Neutral chroma of 0.5 gives u = v = 0, so all three channels equal 1.164 * y, a grey.
     */
    private static final String FRAGMENT_NV21 = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture0;\n"
            + "uniform sampler2D sTexture1;\n"
            + "void main() {\n"
            + "  float y = texture2D(sTexture0, vTexCoord).r - 0.0625;\n"
            + "  vec4 vu = texture2D(sTexture1, vTexCoord);\n"
            + "  float v = vu.r - 0.5;\n"
            + "  float u = vu.a - 0.5;\n"
            + "  gl_FragColor = vec4(1.164 * y + 1.596 * v, 1.164 * y - 0.392 * u - 0.813 * v, 1.164 * y + 2.017 * u, 1.0);\n"
            + "}\n";

    private final int type;
    private int program = 0;
    private int positionHandle;
    private int texCoordHandle;
    private int mvpHandle;
    private int texMatrixHandle;

    public FrameRenderer(int type) {
        this.type = type;
    }

    private void ensureProgram() {
        // A program of 0 counts as not built, so a draw after release, or after a build that left
        // 0, builds again.
        if (program != 0) {
            return;
        }
        // Type 0 takes the external shader and type 3 the NV21 one; every other type, 1 and 5
        // included, takes the 2D one.
        String fragment = type == 0 ? FRAGMENT_OES : type == 3 ? FRAGMENT_NV21 : FRAGMENT_2D;
        program = GLUtils.createProgram(VERTEX, fragment);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMvp");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    public void draw(FloatBuffer vertices, FloatBuffer texCoords, int[] textures, int target, int framebuffer,
                     float[] mvpMatrix, float[] texMatrix) {
        ensureProgram();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glUseProgram(program);
        // duplicate shares the data but has its own position, so rewinding here leaves the
        // caller's buffer position untouched.
        FloatBuffer v = vertices.duplicate();
        v.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, v);
        GLES20.glEnableVertexAttribArray(positionHandle);
        FloatBuffer t = texCoords.duplicate();
        t.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, t);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        // Type 3 binds Y and VU to units 0 and 1. A shorter textures array binds fewer, and each
        // sTextureN uniform is pointed at unit N.
        int count = type == 3 ? 2 : 1;
        for (int i = 0; i < count && i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            // Type 0 always binds as an external texture and ignores target.
            GLES20.glBindTexture(type == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : target, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture" + i), i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        // Rebinding 0 leaves the window framebuffer bound for whatever draws next.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
