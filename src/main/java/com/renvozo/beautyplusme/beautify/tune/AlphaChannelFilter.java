/*
 * Draws only the triangles listed in an optional index mask, sampling one texture through the
 * "alpha_channel_f" shader with an opacity uniform. setMask copies the indices into a native-order
 * direct ShortBuffer, and onDraw draws that buffer with glDrawElements, so nothing is drawn until
 * a mask is set. setInputs records the texture and draws at once through the base drawFrame, which
 * calls bindUniforms and then onDraw. The public opacity constants are presets that callers pass
 * to setOpacity.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class AlphaChannelFilter extends BaseGlFilter {

    public static final float MILD_OPACITY = 0.033333335f;
    public static final float MEDIUM_OPACITY = 0.05333333f;
    public static final float SEVERE_OPACITY = 0.06666667f;
    public static final float LIGHT_OPACITY = 0.05f;
    public static final float STRONG_OPACITY = 0.08f;
    public static final float ERASER_OPACITY = 0.065f;
    private static final int MASK_UNIT = 3;
    private static final int OPACITY_UNIT = 2;
    private int maskLocation;
    private int opacityLocation;

    /**
     * Starts at the mild preset. It is read in bindUniforms on every draw, so a new value applies
     * from the next setInputs.
     */
    private float opacity = MILD_OPACITY;
    private int maskTextureId;

    private short[] maskIndices;
    private ShortBuffer maskBuffer;

    public AlphaChannelFilter(Context context) {
        super(context, "common_v", "alpha_channel_f");
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    public void setInputs(int textureId, FloatBuffer vaData, FloatBuffer caData) {
        maskTextureId = textureId;
        super.drawFrame(vaData, caData);
    }

    public void setMask(short[] maskIndices) {
        if (maskIndices != null) {
            this.maskIndices = maskIndices;
            // Each short takes 2 bytes, so 6 indices need 12 bytes. The memory is direct and in
            // native order because GL reads this client-side index pointer as it is. A null
            // argument leaves the previous mask in place.
            maskBuffer = ByteBuffer.allocateDirect(maskIndices.length * 2).order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            // Rewinds to the first index, because put advanced the position past the end.
            maskBuffer.put(maskIndices).position(0);
        }
    }

    public boolean hasMask() {
        return maskIndices != null;
    }

    public void clearMask() {
        // hasMask and onDraw test only maskIndices, so nulling it stops drawing even though the
        // buffer object remains.
        maskIndices = null;
        if (maskBuffer != null) {
            maskBuffer.clear();
        }
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        // -1 means no texture, and unit 0 then keeps whatever was bound before.
        if (maskTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
            GLES20.glUniform1i(maskLocation, 0);
        }
        GLES20.glUniform1f(opacityLocation, opacity);
    }

    @Override
    protected void onDraw() {
        if (maskIndices != null) {
            // The count is indices, not triangles: 6 indices draw 2 triangles. This replaces the
            // base 4-vertex strip.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, maskIndices.length, GLES20.GL_UNSIGNED_SHORT, maskBuffer);
        }
    }

    @Override
    protected void onInitProgram() {
        // The base call must run first, because it sets the programId that the lookups below use.
        super.onInitProgram();
        maskLocation = GLES20.glGetUniformLocation(programId, "maskTexture");
        opacityLocation = GLES20.glGetUniformLocation(programId, "opacity");
    }
}
