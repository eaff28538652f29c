/*
 * Blends the input with one mask loaded through NativeLibrary.loadMaterial at the view size,
 * starting from an alpha given at construction. createProgram finds mt_mask_0 and alpha and queues
 * loadMaskTexture. Every onPrepareDraw takes a non-negative alpha from the parameter and binds the
 * mask on texture unit 1. onDestroy deletes the texture and resets slot 0 so the mask loads again
 * after a new createProgram.
 */
package com.renvozo.realtimefilter.effect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.AssetShaderFilter;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

import static android.opengl.GLES20.*;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MappingFilter extends AssetShaderFilter {
    private Context context;
    private static final String shaderPath = "assets/real_filter/shader/Shader_Mapping.mtsl2";
    private String maskPath = null;
    private int alphaLocation;
    private int mode = 0;
    private float alpha;
    private int[] maskLocations = new int[4];
    /**
     * Only slot 0 is loaded and bound; -1 there means the mask has not been uploaded yet.
     */
    private int[] maskTextures = new int[]{-1, -1, -1, -1};

    /**
     * alpha is only the starting value; updateParameter and onPrepareDraw replace it with any
     * non-negative parameter alpha.
     */
    public MappingFilter(Context context, String maskPath, float alpha) {
        super(shaderPath);
        this.context = context;
        this.maskPath = maskPath;
        this.alpha = alpha;
    }

    /**
     * Loads once per reset of slot 0; a null bitmap leaves the slot at -1, and the bitmap is
     * recycled after upload.
     */
    private void loadMaskTexture() {
        if (maskTextures[0] == -1) {
            Bitmap bmp0 = NativeLibrary.loadMaterial(maskPath, getViewWidth(), getViewHeight(), 0);
            if (bmp0 != null) {
                glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bmp0, -1, false);
                bmp0.recycle();
            }
        }

    }

    /**
     * The sampler is set to unit 1, the unit that was active when the mask was uploaded.
     */
    private void bindMaskTexture() {
        glUniform1f(alphaLocation, alpha);
        glActiveTexture(GLES20.GL_TEXTURE1);
        glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[0]);
        glUniform1i(maskLocations[0], 1);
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
        maskLocations[0] = glGetUniformLocation(getProgram(), "mt_mask_0");
        alphaLocation = glGetUniformLocation(getProgram(), "alpha");
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadMaskTexture();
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
        bindMaskTexture();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting slot 0 to -1 is what lets loadMaskTexture run its upload again.
        glDeleteTextures(4, maskTextures, 0);
        maskTextures[0] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }
}
