/*
 * Blends the input image with five mask images at an adjustable opacity, using the shader asset at
 * SHADER_PATH. createProgram looks up the five mask samplers and the alpha uniform and queues
 * loadMasks. At the start of each draw, onDrawStart uploads any mask still missing and binds mask
 * i to texture unit i+1. Alpha starts from the constructor argument and afterwards changes only
 * through updateParameter. onDestroy deletes all mask textures and resets their markers.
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
public class BlendStyle5Filter extends AssetShaderFilter {
    private Context context = null;

    private String mask0Path = null;
    private String mask1Path = null;
    private String mask2Path = null;
    private String mask3Path = null;
    private String mask4Path = null;

    private int mask1Param = 0;
    private int mask3Param = 0;

    private int[] maskLocations = new int[5];
    /**
     * Texture names per mask slot; -1 marks a slot still to be uploaded, which is the test
     * loadMasks uses for each slot.
     */
    private int[] maskTextures = { -1, -1, -1, -1, -1 };

    private int alphaLocation;
    private float alpha;

    private static final String SHADER_PATH = "assets/real_filter/shader/Shader_PSBlendStyle5.mtsl2";

    public BlendStyle5Filter(Context context, String mask0Path, String mask1Path,
                             String mask2Path, String mask3Path, String mask4Path, int[] mask1Params, float alpha) {
        super(SHADER_PATH);
        this.context = context;
        this.mask0Path = mask0Path;
        this.mask1Path = mask1Path;
        this.mask2Path = mask2Path;
        this.mask3Path = mask3Path;
        this.mask4Path = mask4Path;
        // mask1Params must hold at least two values: element 0 goes to mask 1 and element 1 to
        // mask 3. For example, {2, 5} loads mask 1 with 2 and mask 3 with 5 as the last argument.
        this.mask1Param = mask1Params[0];
        this.mask3Param = mask1Params[1];
        this.alpha = alpha;
    }

    private void loadMasks() {
        if (maskTextures[0] == -1) {
            // Each slot is loaded on its own at the current view size; a null bitmap leaves that
            // slot at -1, so the next draw retries it.
            Bitmap bitmap = NativeLibrary.loadMaterial(mask0Path, getViewWidth(),
                    getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }

        if (maskTextures[1] == -1) {
            // Masks 1 and 3 pass their stored parameter as the last argument, while masks 0, 2 and
            // 4 pass 0.
            Bitmap bitmap = NativeLibrary.loadMaterial(mask1Path, getViewWidth(),
                    getViewHeight(), mask1Param);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                maskTextures[1] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }

        if (maskTextures[2] == -1) {
            Bitmap bitmap = NativeLibrary.loadMaterial(mask2Path, getViewWidth(),
                    getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                maskTextures[2] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }

        if (maskTextures[3] == -1) {
            Bitmap bitmap = NativeLibrary.loadMaterial(mask3Path, getViewWidth(),
                    getViewHeight(), mask3Param);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                maskTextures[3] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }

        if (maskTextures[4] == -1) {
            Bitmap bitmap = NativeLibrary.loadMaterial(mask4Path, getViewWidth(),
                    getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                maskTextures[4] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
    }

    private void bindMasks() {
        GLES20.glUniform1f(alphaLocation, alpha);

        // Mask i goes to texture unit i+1, and its sampler uniform receives that unit index: mask
        // 4 uses GL_TEXTURE5 and the value 5.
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

    @Override
    public synchronized void updateParameter(FilterParameter parameter) {
        if (parameter == null) {
            return;
        }

        // A negative alpha means no change. This method is the only path that changes alpha after
        // construction, because onDrawStart does not read a frame parameter.
        if (parameter.bounds.alpha >= 0) {
            alpha = parameter.bounds.alpha;
        }
    }

    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        maskLocations[0] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_0");
        maskLocations[1] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_1");
        maskLocations[2] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_2");
        maskLocations[3] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_3");
        maskLocations[4] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_4");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");


        // The initial upload is queued here rather than run directly; onDrawStart calls loadMasks
        // again, and the -1 checks skip slots that are already filled.
        runOnDraw(new Runnable() {
            public void run() {
                loadMasks();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // All five slots are deleted and then reset to -1, so a later loadMasks uploads fresh
        // textures instead of binding deleted names.
        GLES20.glDeleteTextures(5, maskTextures, 0);
        maskTextures[0] = -1;
        maskTextures[1] = -1;
        maskTextures[2] = -1;
        maskTextures[3] = -1;
        maskTextures[4] = -1;
    }

    @Override
    protected void onDrawStart() {
        loadMasks();
        bindMasks();
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }
}
