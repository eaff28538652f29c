/*
 * Draws the input through a five-mask blend shader. createProgram looks up the five mask samplers
 * and the alpha uniform, then hands loadMaskTextures to runOnDraw, which uploads each mask once to
 * texture units 1–5. At the start of each draw, onDrawStart sends alpha and binds those units.
 * updateParameter can change alpha, but keeps the old value when the new one is negative.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BlendStyle4Filter extends AssetShaderFilter {
    private static final String SHADER_PATH = "assets/real_filter/shader/Shader_PSBlendStyle4.mtsl2";

    private String maskPath0 = null;
    private String maskPath1 = null;
    private String maskPath2 = null;
    private String maskPath3 = null;
    private String maskPath4 = null;
    /**
     * Extra loadMaterial arguments for masks 1 and 3, taken from materialParams[0] and [1]; the
     * other masks pass 0.
     */
    private int materialParam1 = 0;
    private int materialParam3 = 0;
    private int alphaLocation; // 透明度
    private float alpha;
    private int[] maskLocations = new int[5];
    /**
     * -1 marks a mask not yet uploaded; loadMaskTextures only fills those slots.
     */
    private int[] maskTextures = {-1, -1, -1, -1, -1};

    /**
     * materialParams must hold at least two entries; alpha is the starting value until
     * updateParameter replaces it.
     */
    public BlendStyle4Filter(Context context, String maskPath0, String maskPath1, String maskPath2, String maskPath3,
                             String maskPath4, int[] materialParams, float alpha) {
        super(SHADER_PATH);
        this.maskPath0 = maskPath0;
        this.maskPath1 = maskPath1;
        this.maskPath2 = maskPath2;
        this.maskPath3 = maskPath3;
        this.maskPath4 = maskPath4;
        this.materialParam1 = materialParams[0];
        this.materialParam3 = materialParams[1];
        this.alpha = alpha;
    }

    /**
     * Decodes and uploads each mask still marked -1 onto units 1–5, the same units bindTextures
     * uses. A null bitmap leaves its slot at -1, and each bitmap is recycled after upload.
     */
    private void loadMaskTextures() {
        Bitmap bitmap;
        if (maskTextures[0] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath0, getViewWidth(), getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
        if (maskTextures[1] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath1, getViewWidth(), getViewHeight(), materialParam1);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                maskTextures[1] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
        if (maskTextures[2] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath2, getViewWidth(), getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                maskTextures[2] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }

        if (maskTextures[3] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath3, getViewWidth(), getViewHeight(), materialParam3);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                maskTextures[3] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }

        if (maskTextures[4] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath4, getViewWidth(), getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                maskTextures[4] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
    }

    /**
     * Sends alpha, then binds mask i to unit i + 1 and sets sampler i to that same unit index, for
     * i from 0 to 4.
     */
    private void bindTextures() {
        GLES20.glUniform1f(alphaLocation, alpha);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[0]);
        GLES20.glUniform1i(maskLocations[0], 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[1]);
        GLES20.glUniform1i(maskLocations[1], 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[2]);
        GLES20.glUniform1i(maskLocations[2], 3);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[3]);
        GLES20.glUniform1i(maskLocations[3], 4);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[4]);
        GLES20.glUniform1i(maskLocations[4], 5);
    }

    /**
     * A negative alpha is ignored, keeping the previous value.
     */
    @Override
    public synchronized void updateParameter(FilterParameter filterParam) {
        if (filterParam != null) {
            if (filterParam.bounds.alpha >= 0) {
                alpha = filterParam.bounds.alpha;
            }
        }
    }

    /**
     * Locations are looked up only after super.createProgram has built the program. The view size
     * passed to loadMaterial is read when the runOnDraw task runs, not here.
     */
    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        maskLocations[0] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_0");
        maskLocations[1] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_1");
        maskLocations[2] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_2");
        maskLocations[3] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_3");
        maskLocations[4] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_4");

        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadMaskTextures();
            }
        });
    }

    /**
     * Deletes all five textures and resets every slot to -1, so a later load uploads them again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(5, maskTextures, 0);
        maskTextures[0] = -1;
        maskTextures[1] = -1;
        maskTextures[2] = -1;
        maskTextures[3] = -1;
        maskTextures[4] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

    /**
     * Binds the masks at the start of every draw, and alpha is sent again each time.
     */
    @Override
    protected void onDrawStart() {
        bindTextures();
    }
}
