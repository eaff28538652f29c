/*
 * Mixes three textures in the "channel_mix_f" shader: the original on unit 0, the effect on unit 1
 * and a mask on unit 2. setTextures stores the three ids and draws at once through drawFrame. It
 * must therefore be called on the GL thread with the target framebuffer already bound. How the
 * three are blended is up to the shader.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 通道混合滤镜
 *
 */
public class ChannelMixFilter extends BaseGlFilter {

    private int originalTextureLocation;
    private int effectiveTextureLocation;
    private int alphaChannelLocation;
    /**
     * These ids are replaced on each setTextures call. A value of -1 leaves that texture unit
     * untouched.
     */
    private int originalTexture;
    private int effectiveTexture;
    private int alphaChannelTexture;


    public ChannelMixFilter(Context context) {
        super(context, "common_v", "channel_mix_f");
    }

    public void setTextures(int originalTextureId, int effectTextureId, int mask, FloatBuffer vaData, FloatBuffer caData) {
        originalTexture = originalTextureId;
        effectiveTexture = effectTextureId;
        alphaChannelTexture = mask;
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
            // Each sampler gets its own unit so that one pass can read all three. The uniform
            // holds the unit index, not the texture id.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, effectiveTexture);
            GLES20.glUniform1i(effectiveTextureLocation, 1);
        }
        if (alphaChannelTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, alphaChannelTexture);
            GLES20.glUniform1i(alphaChannelLocation, 2);
        }
    }

    @Override
    protected void onInitProgram() {
        super.onInitProgram();
        // These names must match the fragment shader. A missing name gives location -1, and GL
        // ignores glUniform calls on -1.
        originalTextureLocation = GLES20.glGetUniformLocation(programId, "originalTexture");
        effectiveTextureLocation = GLES20.glGetUniformLocation(programId, "effectiveTexture");
        alphaChannelLocation = GLES20.glGetUniformLocation(programId, "alphaChannel");
    }
}
