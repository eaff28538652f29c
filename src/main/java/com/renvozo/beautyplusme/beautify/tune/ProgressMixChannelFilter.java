/*
 * Blends three textures in "progress_mix_channel_f": the original on unit 0, the effect on unit 1
 * and an alpha channel on unit 2, with a float progress uniform. setTextures stores the ids and
 * draws at once through drawFrame. Progress is read in bindUniforms, so a setProgress call applies
 * to the next draw.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 混叠滤镜实现
 */
public class ProgressMixChannelFilter extends BaseGlFilter {

    /**
     * Defaults to 1.0 and is not clamped here; the meaning of its range is up to the shader.
     */
    private float progress = 1.0f;
    private int originalTexture;
    private int effectiveTexture;
    private int alphaChannelTexture;

    private int originalTextureLocation;
    private int effectiveTextureLocation;
    private int alphaChannelLocation;
    private int progressLocation;

    public ProgressMixChannelFilter(Context context) {
        super(context, "common_v", "progress_mix_channel_f");
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTextures(int originalTextureId, int effectTextureId, int alphaChannelTexture, FloatBuffer vaData, FloatBuffer caData) {
        this.originalTexture = originalTextureId;
        this.effectiveTexture = effectTextureId;
        // -1 leaves unit 2 unbound by this filter; LookupGroup passes -1 before any bitmap is
        // loaded.
        this.alphaChannelTexture = alphaChannelTexture;
        super.drawFrame(vaData, caData);
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        if (originalTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTexture);
            GLES20.glUniform1i(originalTextureLocation, 0);
        }
        if (effectiveTexture != -1) {
            // Each sampler has its own unit, so one pass can read all three textures.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, effectiveTexture);
            GLES20.glUniform1i(effectiveTextureLocation, 1);
        }
        if (alphaChannelTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaChannelTexture);
            GLES20.glUniform1i(alphaChannelLocation, 2);
        }
        // Set during every draw, so the value stored by setProgress always reaches GL.
        GLES20.glUniform1f(progressLocation, progress);
    }

    @Override
    protected void onInitProgram() {
        super.onInitProgram();
        originalTextureLocation = GLES20.glGetUniformLocation(programId, "originalTexture");
        effectiveTextureLocation = GLES20.glGetUniformLocation(programId, "effectiveTexture");
        alphaChannelLocation = GLES20.glGetUniformLocation(programId, "alphaChannel");
        progressLocation = GLES20.glGetUniformLocation(programId, "progress");
    }
}
