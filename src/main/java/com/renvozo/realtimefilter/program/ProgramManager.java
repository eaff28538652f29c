package com.renvozo.realtimefilter.program;

import android.opengl.GLES20;
import android.util.Log;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.GPUImageFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Compiles and links GL programs. Programs loaded from shader files are shared per file pair
 * while a GL context holds a reference (retain/release).
 */
public class ProgramManager {
    private static final String TAG = "ProgramManager";
    private static final Map<String, Integer> programs = new HashMap<>();
    private static int refCount = 0;

    public static synchronized void retain() {
        refCount++;
    }

    public static synchronized void release() {
        if (refCount > 0 && --refCount == 0) {
            programs.clear();
        }
    }

    /** Links the two sources; returns 0 when either does not compile or the link fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            GLES20.glDeleteShader(vertex);
            GLES20.glDeleteShader(fragment);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        if (source == null) {
            return 0;
        }
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Builds a program from two (encrypted) shader files read through NativeLibrary, with the
     * input sampler declared for the texture type; returns 0 when a file yields no source.
     * A shared program is kept for the file pair while a context holds a reference.
     */
    public static synchronized int loadProgram(String vertexFile, String fragmentFile, int textureType, boolean shared) {
        String key = vertexFile + "|" + fragmentFile + "|" + textureType;
        Integer cached = programs.get(key);
        if (shared && cached != null) {
            return cached;
        }
        String vertex = NativeLibrary.loadCryptString(vertexFile, true);
        String fragment = NativeLibrary.loadCryptString(fragmentFile, true);
        if (vertex == null || fragment == null) {
            Log.e(TAG, "no shader source for " + vertexFile + ", " + fragmentFile);
            return 0;
        }
        String prefix = textureType == GPUImageFilter.TEXTURE_TYPE_OES
                ? "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nuniform samplerExternalOES inputTexture;\n"
                : "precision mediump float;\nuniform sampler2D inputTexture;\n";
        int program = createProgram(vertex, prefix + fragment);
        if (shared && program != 0 && refCount > 0) {
            programs.put(key, program);
        }
        return program;
    }

    /** Shared programs stay until the last context lets go of them. */
    public static synchronized void deleteProgram(int program) {
        if (program != 0 && !programs.containsValue(program)) {
            GLES20.glDeleteProgram(program);
        }
    }
}
