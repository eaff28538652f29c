/*
 * Blends two textures in "progress_mix_f", the original on unit 0 and the effect on unit 1, with a
 * float progress uniform. setTextures stores the ids and draws at once through drawFrame. Progress
 * is read in bindUniforms, so a setProgress call applies from the next draw.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 混叠滤镜实现
 */
public class ProgressMixFilter extends BaseGlFilter {

    /**
     * Defaults to 1.0 and is not clamped here; the shader decides what the value means.
     */
    private float progress = 1.0f;
    private int originalTexture;
    private int effectiveTexture;


    private int originalTextureLocation;
    private int effectiveTextureLocation;
    private int progressLocation;

    public ProgressMixFilter(Context context) {
        super(context, "common_v", "progress_mix_f");
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTextures(int originalTextureId, int effectTextureId, FloatBuffer vaData, FloatBuffer caData) {
        this.originalTexture = originalTextureId;
        this.effectiveTexture = effectTextureId;
        super.drawFrame(vaData, caData);
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // -1 skips binding, so the unit keeps whatever texture was last bound to it.
        if (originalTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTexture);
            GLES20.glUniform1i(originalTextureLocation, 0);
        }
        if (effectiveTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, effectiveTexture);
            GLES20.glUniform1i(effectiveTextureLocation, 1);
        }
        // Set directly during each draw instead of queued through runOnDraw.
        GLES20.glUniform1f(progressLocation, progress);
    }

    @Override
    protected void onInitProgram() {
        super.onInitProgram();
        originalTextureLocation = GLES20.glGetUniformLocation(programId, "originalTexture");
        effectiveTextureLocation = GLES20.glGetUniformLocation(programId, "effectiveTexture");
        progressLocation = GLES20.glGetUniformLocation(programId, "progress");
    }
}
