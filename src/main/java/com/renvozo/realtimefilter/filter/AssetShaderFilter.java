/*
 * Builds a filter's GL program from shader files named by path, not from inline source, and hands
 * both paths to ProgramManager.loadProgram. The constructor settles each path once. A path for
 * which ImageUtils.fileExists is false is cut to its last segment and placed under
 * real_filter/shader, while a path that exists is kept as given. initWithTextureType and
 * createProgram then load the program and look up the same four attribute and uniform locations
 * that the base drawFrame uses.
 */
package com.renvozo.realtimefilter.filter;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import com.renvozo.realtimefilter.program.ProgramManager;
import com.renvozo.realtimefilter.util.ImageUtils;

/**
 * 从资源中读取shader文件
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AssetShaderFilter extends GPUImageFilter {
    protected static final String PKG_MTXX = "com.mt.mtxx.mtxx";
    protected static final String PKG_MEIYAN = "com.renvozo.meiyancamera";
    protected static final String PKG_BEAUTYPLUS = "com.commsource.beautyplus";
    protected static final String PKG_BEAUTYPLUS_ME = "com.renvozo.beautyplusme";
    protected static final String PKG_BEAUTYPLUS_BRAZIL = "com.renvozo.beautyplusbrazil";
    protected static final String PKG_AIRBRUSH = "com.magicv.airbrush";


    private static final String VERTEX_SHADER_PATH = "assets/real_filter/shader/Shader_Vertex.mtsl2";
    private static final String ORIGINAL_SHADER_PATH = "assets/real_filter/shader/Shader_Original.mtsl2";
    private String vertexShaderFile;
    private String fragmentShaderFile;

    public AssetShaderFilter(){
        this(VERTEX_SHADER_PATH, ORIGINAL_SHADER_PATH);
    }

    public AssetShaderFilter(final String fragmentShaderFile){
        this(VERTEX_SHADER_PATH, fragmentShaderFile);
    }

    /**
     * For a missing path the part from the last slash on is kept, so
     * assets/real_filter/shader/Shader_Vertex.mtsl2 becomes
     * real_filter/shader/Shader_Vertex.mtsl2. If that slash is at index 0 or absent, the field
     * stays null.
     */
    public AssetShaderFilter(final String vertexShaderFile, final String fragmentShaderFile){

        // these vertex and fragment shaders are unused, the program is loaded from the shader files
        super(null, null);

        if (!ImageUtils.fileExists(vertexShaderFile)) {
            int index = vertexShaderFile.lastIndexOf("/");
            if (index > 0) {
                this.vertexShaderFile =  "real_filter/shader" + vertexShaderFile.substring(index, vertexShaderFile.length());
            }
        } else {
            this.vertexShaderFile = vertexShaderFile;
        }

        if (!ImageUtils.fileExists(fragmentShaderFile)) {
            int index = fragmentShaderFile.lastIndexOf("/");
            if (index > 0) {
                this.fragmentShaderFile = "real_filter/shader" + fragmentShaderFile.substring(index, fragmentShaderFile.length());
            }
        } else {
            this.fragmentShaderFile = fragmentShaderFile;
        }

    }

    @Override
    public void initWithTextureType(int textureType, boolean isExtStatble) {
        // Passes the caller's flag through, whereas createProgram below always passes true.
        programHandle = ProgramManager.loadProgram(vertexShaderFile, fragmentShaderFile, textureType, isExtStatble);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
        cameraCoordHandle = GLES20.glGetAttribLocation(programHandle, "aCameraVetexCoord");
        textCoordHandle = GLES20.glGetAttribLocation(programHandle,"aTextCoord");
    }

    @Override
    public void createProgram(int textureType) {
        // Unlike the base createProgram, this version does not set initialized;
        // GPUImageFilter.init sets it after this returns.
        programHandle = ProgramManager.loadProgram(vertexShaderFile, fragmentShaderFile, textureType, true);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition");
        inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputTexture");
        cameraCoordHandle = GLES20.glGetAttribLocation(programHandle, "aCameraVetexCoord");
        textCoordHandle = GLES20.glGetAttribLocation(programHandle,"aTextCoord");
    }
}
