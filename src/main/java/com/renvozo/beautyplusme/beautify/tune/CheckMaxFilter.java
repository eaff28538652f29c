/*
 * Runs "check_max_f" over two channel textures, the current one on unit 0 and the previous one on
 * unit 1, with a maxValue uniform. The value starts at the 0.35 preset and switches to 0.6 after
 * setHighMaxValue. setTextures stores both ids and draws at once through drawFrame, so the output
 * framebuffer must already be bound.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class CheckMaxFilter extends BaseGlFilter {

    private static final float DEFAULT_MAX_VALUE = 0.35f;
    private static final float HIGH_MAX_VALUE = 0.6f;
    private static final float FULL_MAX_VALUE = 1.0f;
    private int curChannelTexture;
    private int preChannelTexture;
    /**
     * Stays in force across draws until resetMaxValue or setHighMaxValue is called, and is read at
     * each bindUniforms.
     */
    private float maxValue = DEFAULT_MAX_VALUE;

    private int curChannelLocation;
    private int preChannelLocation;
    private int maxValueLocation;

    public CheckMaxFilter(Context context) {
        super(context, "common_v", "check_max_f");
    }

    public void setTextures(int curTextureId, int preTextureId, FloatBuffer vaData, FloatBuffer caData) {
        curChannelTexture = curTextureId;
        preChannelTexture = preTextureId;
        super.drawFrame(vaData, caData);
    }

    public void resetMaxValue() {
        maxValue = DEFAULT_MAX_VALUE;
    }

    public void setHighMaxValue() {
        maxValue = HIGH_MAX_VALUE;
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // -1 skips binding, so the unit keeps its previous texture.
        if (curChannelTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curChannelTexture);
            GLES20.glUniform1i(curChannelLocation, 0);
        }
        if (preChannelTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, preChannelTexture);
            GLES20.glUniform1i(preChannelLocation, 1);
        }
        // Set directly during the draw rather than queued through runOnDraw, so the current field
        // value always applies.
        GLES20.glUniform1f(maxValueLocation, maxValue);
    }

    @Override
    protected void onInitProgram() {
        super.onInitProgram();
        curChannelLocation = GLES20.glGetUniformLocation(programId, "curChannelTexture");
        preChannelLocation = GLES20.glGetUniformLocation(programId, "preChannelTexture");
        maxValueLocation = GLES20.glGetUniformLocation(programId, "maxValue");
    }


}
