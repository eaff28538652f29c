/*
 * Blends the input image with one mask image at an adjustable opacity, using a shader program that
 * the base class builds from the asset at SHADER_PATH. createProgram looks up the mask sampler and
 * alpha uniforms and queues a mask load. Before each draw, onPrepareDraw picks up any non-negative
 * alpha, loads the mask if it is missing and binds it to texture unit 1. onDestroy deletes the
 * mask texture and resets its marker.
 */
package com.renvozo.realtimefilter.effect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.AssetShaderFilter;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

@TargetApi(11)
public class BlendStyle1Filter extends AssetShaderFilter {
    private Context context = null;

    private String maskPath = null;
    private int maskParam = 0;

    private int[] maskLocation = new int[1];
    /**
     * Mask texture name; -1 means not uploaded yet, which is the test loadMask uses to decide
     * whether to load.
     */
    private int[] maskTexture = { -1 };

    private int alphaLocation;
    private float alpha;

    private static final String SHADER_PATH = "assets/real_filter/shader/Shader_PSBlendStyle1.mtsl2";

    public BlendStyle1Filter(Context context, String mask0Path, float alpha) {
        super(SHADER_PATH);
        this.context = context;
        this.maskPath = mask0Path;
        this.alpha = alpha;
    }

    private void loadMask() {
        if (maskTexture[0] == -1) {
            // Loads the mask at the current view size with 0 as the last argument; if this returns
            // null the slot stays -1 and the next draw tries again.
            Bitmap tempMaskBitmap = NativeLibrary.loadMaterial(maskPath, getViewWidth(),
                    getViewHeight(), 0);
            if (tempMaskBitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                maskTexture[0] = GlUtils.uploadBitmap(tempMaskBitmap, -1, false);
                tempMaskBitmap.recycle();
            }
        }
    }

    private void bindMask() {
        GLES20.glUniform1f(alphaLocation, alpha);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture[0]);
        GLES20.glUniform1i(maskLocation[0], 1);
    }

    @Override
    public synchronized void updateParameter(FilterParameter parameter) {
        if (parameter == null) {
            return;
        }

        // A negative alpha means no change: -1 keeps the current value, while 0.5 replaces it.
        if (parameter.bounds.alpha >= 0) {
            alpha = parameter.bounds.alpha;
        }
    }

    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        maskLocation[0] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_0");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");

        runOnDraw(new Runnable() {
            public void run() {
                loadMask();
            }
        });
    }

    @Override
    protected void onPrepareDraw(FilterParameter parameter) {
        if (parameter != null && parameter.bounds.alpha >= 0) {
            alpha = parameter.bounds.alpha;
        }

        loadMask();
        bindMask();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GLES20.glDeleteTextures(1, maskTexture, 0);
        maskTexture[0] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }
}
