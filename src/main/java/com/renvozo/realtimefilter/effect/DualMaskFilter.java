/*
 * Draws a shader that blends the input with two fixed masks read through
 * NativeLibrary.loadCryptImage. createProgram looks up the aTextCoord attribute and the sampler
 * and alpha uniforms, then queues onSetup, which uploads each mask still marked -1. Each
 * onPrepareDraw copies a non-negative alpha from the parameter, re-enables aTextCoord and binds
 * the masks on units 1 and 2. onDestroy deletes both textures and resets their slots so setup can
 * load them again.
 */
package com.renvozo.realtimefilter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.AssetShaderFilter;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

import java.nio.ByteBuffer;

import static android.opengl.GLES20.*;

public class DualMaskFilter extends AssetShaderFilter {
    private Context context;
    private static final String shaderPath = "assets/real_filter/shader/Shader_filter538.mtsl2";
    private int texCoordAttribLocation;
    private int alphaLocation;
    private float alpha;
    private int[] maskLocations = new int[2];
    /**
     * -1 marks a mask not yet uploaded; loadMaskTextures skips slots that already hold a texture.
     */
    private int[] maskTextures = new int[]{-1, -1};
    private ByteBuffer buffer;

    public DualMaskFilter(Context context) {
        super(shaderPath);
        this.context = context;
    }

    /**
     * Both images come from fixed asset names with no size argument; a null bitmap leaves its slot
     * at -1, and each bitmap is recycled after upload.
     */
    private void loadMaskTextures() {
        if (maskTextures[0] == -1) {
            Bitmap bmp0 = NativeLibrary.loadCryptImage("style/filter/538.1.png");
            if (bmp0 != null) {
                glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bmp0, -1, false);
                bmp0.recycle();
            }
        }
        if (maskTextures[1] == -1) {
            Bitmap bmp1 = NativeLibrary.loadCryptImage("style/filter/538.2.png");
            if (bmp1 != null) {
                glActiveTexture(GLES20.GL_TEXTURE2);
                maskTextures[1] = GlUtils.uploadBitmap(bmp1, -1, false);
                bmp1.recycle();
            }
        }

    }

    /**
     * Units 1 and 2 match the units active during upload; alpha is also uploaded here on every
     * draw.
     */
    private void bindMaskTextures() {
        glActiveTexture(GLES20.GL_TEXTURE1);
        glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[0]);
        glUniform1i(maskLocations[0], 1);

        glActiveTexture(GLES20.GL_TEXTURE2);
        glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[1]);
        glUniform1i(maskLocations[1], 2);

        glUniform1f(alphaLocation, alpha);
    }

    @Override
    public synchronized void updateParameter(FilterParameter parameter) {
        if (parameter != null) {
            if (parameter.bounds.alpha >= 0.0f) {
                alpha = parameter.bounds.alpha;
            }
        }
    }

    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        texCoordAttribLocation = GLES20.glGetAttribLocation(getProgram(), "aTextCoord");
        maskLocations[0] = glGetUniformLocation(getProgram(), "mt_mask_0");
        maskLocations[1] = glGetUniformLocation(getProgram(), "mt_mask_1");
        alphaLocation = glGetUniformLocation(getProgram(), "alpha");
        glEnableVertexAttribArray(texCoordAttribLocation);
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                onSetup();
            }
        });
    }

    @Override
    protected void onPrepareDraw(FilterParameter parameter) {

        if (parameter != null) {
            if (parameter.bounds.alpha >= 0.0f) {
                alpha = parameter.bounds.alpha;
            }
        }
        // The attribute is enabled again on each draw, not only when the program is created.
        GLES20.glEnableVertexAttribArray(texCoordAttribLocation);
        bindMaskTextures();
    }

    /**
     * Synchronized like updateParameter; createProgram reaches it through runOnDraw.
     */
    @Override
    public synchronized void onSetup() {
        loadMaskTextures();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the slots back to -1 makes the next onSetup reload both masks.
        glDeleteTextures(2, maskTextures, 0);
        maskTextures[0] = -1;
        maskTextures[1] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

}
