package com.renvozo.beautyplusme.beautify.utils;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderUtils {
    private static final String TAG = "ShaderHelper";

    /**
     * Create gl program and link it with the given vertexShaderId and FragmentShaderId
     *
     * @param vertexShaderId   compiled vertex shader id
     * @param fragmentShaderId compiled fragment shader id
     * @return gl program id;
     * return 0 if failed creating.
     */
    public static int linkProgram(int vertexShaderId, int fragmentShaderId) {
        // All GLES20 calls need a GL context current on the calling thread.
        int programId = GLES20.glCreateProgram();
        if (programId == 0) {
            Log.d(TAG, "Could not create new program");
            return 0;
        }
        // attach shaders
        GLES20.glAttachShader(programId, vertexShaderId);
        // The shaders are neither detached nor deleted here, so the caller still owns them.
        GLES20.glAttachShader(programId, fragmentShaderId);
        // link the program
        GLES20.glLinkProgram(programId);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        Log.d(TAG, "Result of linking program: " + linkStatus[0] + ", Log:" + GLES20.glGetProgramInfoLog(programId));
        // status check
        if (linkStatus[0] == 0) {
            // A failed program is deleted before returning 0, so no half-linked id escapes to the
            // caller.
            GLES20.glDeleteProgram(programId);
            Log.d(TAG, "Linking of program failed.");
            return 0;
        }
        return programId;
    }

    /**
     * Compile gl shader with String source code
     *
     * @param type   type of shader:GL_FRAGMENT_SHADER or GL_VERTEX_SHADER
     * @param source shader code source
     * @return shader id;
     * return 0 if created failed.
     */
    public static int compileShader(int type, String source) {
        // type must be GL_VERTEX_SHADER or GL_FRAGMENT_SHADER.
        int shaderId = GLES20.glCreateShader(type);
        if (shaderId == 0) {
            Log.d(TAG, "Could not create new shader.");
            return 0;
        }
        // specify source code into shader object
        GLES20.glShaderSource(shaderId, source);
        // compile source code
        GLES20.glCompileShader(shaderId);
        // check compile status:
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        Log.d(TAG, "Result of compile source:" + GLES20.glGetShaderInfoLog(shaderId));
        // A shader that fails to compile is deleted, and 0 is returned in its place.
        if (compileStatus[0] == 0) {
            GLES20.glDeleteShader(shaderId);
            Log.d(TAG, "Compilation of shader failed");
            return 0;
        }
        return shaderId;
    }


    /**
     * Compile Vertex shader with source.
     *
     * @param shaderCodeSource source vertex shader.
     * @return shader id.
     * return 0 if failed creating.
     */
    public static int compileVertexShader(final String shaderCodeSource) {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCodeSource);
    }

    /**
     * Compile Fragment shader with source.
     *
     * @param shaderCodeSource source fragment shader.
     * @return shader id.
     * return 0 if failed creating.
     */
    public static int compileFragmentShader(final String shaderCodeSource) {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCodeSource);
    }

    /**
     * Create gl program with vertex and fragment source
     *
     * @param vertexSource   vertex shader source
     * @param fragmentSource fragment shader source
     * @return program id.
     * return 0 if failed creating.
     */
    public static int createProgram(final String vertexSource, final String fragmentSource) {
        // Compile results are not checked here; a 0 id goes straight into linkProgram.
        int vertexShader = compileVertexShader(vertexSource);
        int fragmentShader = compileFragmentShader(fragmentSource);

        int program = linkProgram(vertexShader, fragmentShader);
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // Validation does not change the returned id; the result is linkProgram's alone.
        validateProgram(program);
        return program;
    }

    /**
     * Validate program
     *
     * @param programId program to validate
     * @return true if success
     */
    public static boolean validateProgram(int programId) {
        // Validation checks the program against the GL state current at the time of the call.
        GLES20.glValidateProgram(programId);
        final int[] validateStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_VALIDATE_STATUS,
                validateStatus, 0);
        return validateStatus[0] != 0;
    }

}
