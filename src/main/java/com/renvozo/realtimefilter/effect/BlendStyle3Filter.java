/*
 * Blends the input image with three mask images at an adjustable opacity, using the shader asset
 * at SHADER_PATH. createProgram looks up the three mask samplers and the alpha uniform, then
 * queues loadMasks. Each draw then runs onPrepareDraw, which takes a non-negative alpha from the
 * frame parameter, uploads any mask still missing and binds masks 0, 1 and 2 to texture units 1, 2
 * and 3. Masks are loaded lazily and independently, so one failed load does not block the others.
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
public class BlendStyle3Filter extends AssetShaderFilter {
    private Context context = null;
    private String mask0Path = null;
    private String mask1Path = null;
    private String mask2Path = null;

    private int mask1Param = 0;

    private int[] maskLocations = new int[4];
    /**
     * Texture names per mask slot; -1 marks a slot that loadMasks still has to fill.
     */
    private int[] maskTextures = { -1, -1, -1, -1 };

    private int alphaLocation;
    private float alpha;

    private static final String SHADER_PATH = "assets/real_filter/shader/Shader_PSBlendStyle3.mtsl2";

    public BlendStyle3Filter(Context context, String mask0Path, String mask1Path,
                             String mask2Path, int[] mask1Params) {
        super(SHADER_PATH);
        this.context = context;
        this.mask0Path = mask0Path;
        this.mask1Path = mask1Path;
        this.mask2Path = mask2Path;
        // Only the first element of mask1Params is read, so the array must hold at least one
        // value.
        this.mask1Param = mask1Params[0];
    }

    private void loadMasks() {
        if (maskTextures[0] == -1) {
            // Each slot is loaded on its own; a null bitmap leaves that slot at -1 for a retry on
            // the next draw, while masks already uploaded are kept.
            Bitmap tempMaskBitmap = NativeLibrary.loadMaterial(mask0Path,
                    getViewWidth(), getViewHeight(), 0);
            if (tempMaskBitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(tempMaskBitmap, -1, false);
                tempMaskBitmap.recycle();
            }
        }

        if (maskTextures[1] == -1) {
            // Unlike the other two masks, mask 1 passes mask1Param instead of 0 as the last
            // argument, and a successful load calls updateVertices before the upload.
            Bitmap bitmap = NativeLibrary.loadMaterial(mask1Path, getViewWidth(),
                    getViewHeight(), mask1Param);
            if (bitmap != null) {
                updateVertices();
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
    }

    private void bindMasks() {
        GLES20.glUniform1f(alphaLocation, alpha);

        // The sampler uniform receives the unit index (1, 2, 3), not the texture name, so the unit
        // chosen here and the value passed to glUniform1i must match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[0]);
        GLES20.glUniform1i(maskLocations[0], 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[1]);
        GLES20.glUniform1i(maskLocations[1], 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[2]);
        GLES20.glUniform1i(maskLocations[2], 3);
    }

    @Override
    public synchronized void updateParameter(FilterParameter parameter) {
        if (parameter == null) {
            return;
        }

        // A negative alpha means no change: -1 keeps the current value, while 0.8 replaces it.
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
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");

        runOnDraw(new Runnable() {
            public void run() {
                loadMasks();
            }
        });
    }

    @Override
    protected void onPrepareDraw(FilterParameter parameter) {
        // The frame's alpha is applied before bindMasks, so the value uploaded to the shader is
        // the one for this draw.
        if (parameter != null && parameter.bounds.alpha >= 0) {
            alpha = parameter.bounds.alpha;
        }

        loadMasks();
        bindMasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After the delete, each filled slot is set back to -1, so a later loadMasks uploads fresh
        // textures instead of binding deleted names.
        GLES20.glDeleteTextures(4, maskTextures, 0);
        maskTextures[0] = -1;
        maskTextures[1] = -1;
        maskTextures[2] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }
}
