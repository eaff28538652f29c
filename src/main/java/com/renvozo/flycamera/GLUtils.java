/*
 * Static OpenGL ES 2.0 helpers that compile and link shader programs, create textures and
 * framebuffers, and wrap vertex data in native-order buffers. Texture creation goes through
 * genTextures. createTextures calls it for 2D textures and createOesTextures for external OES
 * textures, both with clamp-to-edge wrapping and linear filtering. allocateTextures and
 * initFramebuffers then give each 2D texture uninitialized RGBA storage, and initFramebuffers also
 * attaches each texture to its own framebuffer. Every call acts on whichever GL context is current
 * on the calling thread. The static block loads the YUVWrapper native library, which supplies the
 * native readPixels.
 */
package com.renvozo.flycamera;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLUtils {
    private static final String TAG = "FLY_GLUtils";

    static{
        System.loadLibrary("YUVWrapper");
    }

    /**
     * Returns the new shader handle, or 0 when compilation fails. On failure it logs the info log
     * and deletes the shader, so callers only need to test for 0.
     */
    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 is GL_FALSE, meaning the source did not compile.
        if (status[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ":");
            Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Returns a linked program handle, or 0 if either shader fails to compile or linking fails. If
     * the fragment shader fails, the already compiled vertex shader is deleted first so it is not
     * left behind.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) return 0;
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.e(TAG, "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: ");
            Log.e(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // The shaders are deleted once linking has been attempted, whatever the outcome. GL keeps
        // an attached shader alive until its program is deleted, so a linked program keeps
        // working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        // GL reads the raw bytes, so they must be in the platform's native order; a direct buffer
        // lets GL read them without an extra Java-heap copy.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // The put call leaves the position at the end, so it is rewound to make reads start at the
        // first coordinate.
        fb.position(0);
        return fb;
    }

    public static void createOesTextures(int[] textures){
        genTextures(textures, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
    }

    /**
     * Passing null pixel data reserves storage without contents. For example, 640x480 RGBA
     * reserves 640*480*4 = 1,228,800 bytes per texture.
     */
    public static void allocateTextures(int[] textures, int width, int height){
        createTextures(textures);
        for(int i = 0; i < textures.length; i++){
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        }
    }

    /**
     * Fills textures with new handles and sets the same wrap and filter on each. The last texture
     * is left bound to textureTarget.
     */
    public static void genTextures(int[] textures, int textureTarget, int wrap, int filter){
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < textures.length; i++) {
            GLES20.glBindTexture(textureTarget, textures[i]);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, wrap);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, wrap);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        }
    }

    /**
     * createTextures fills the whole textures array, but the loop walks framebuffers.length
     * entries, so textures needs at least that many. Each framebuffer i renders into textures[i].
     * An incomplete framebuffer is only logged and stays in the array, and the last framebuffer is
     * left bound.
     */
    public static void initFramebuffers(int[] framebuffers, int[] textures, int width, int height) {
        createTextures(textures);
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        for (int i = 0; i < framebuffers.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
            Log.d(TAG, "initFBO error status: " + GLES20.glGetError());
            int fboStatus = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (fboStatus != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Log.e(TAG, "initFBO failed, status: " + fboStatus);
            }
        }
    }

    public static void createTextures(int[] textures) {
        genTextures(textures, GLES20.GL_TEXTURE_2D, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR);
    }

    /**
     * Implemented in the YUVWrapper native library loaded by the static block.
     */
    public static native void readPixels(int x, int y, int width, int height,
                                         int readType, int byteCount, int bufferId);
}
