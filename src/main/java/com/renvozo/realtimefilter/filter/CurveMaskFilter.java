/*
 * Builds a 256×1 RGBA lookup texture from three fixed per-channel tables and feeds it, with a
 * blend strength, to a shader loaded from an asset path. createProgram resolves the uniform
 * locations and queues the texture upload with runOnDraw, so loadLutTexture runs later on the draw
 * path rather than during program creation. Each onPrepareDraw then refreshes alpha from the
 * frame's parameter and binds the texture to unit 1. onDestroy deletes the texture and restores
 * the -1 marker, so the next queued loadLutTexture uploads the table again.
 */
package com.renvozo.realtimefilter.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

import java.nio.ByteBuffer;

public class CurveMaskFilter extends AssetShaderFilter {
    private static final String SHADER_PATH = "assets/real_filter/shader/Shader_RiXi_Phone.mtsl2";
    /**
     * One-element array holding the "mt_mask_0" sampler location, filled in createProgram after
     * the program is linked.
     */
    private int[] maskLocation = new int[1];
    /**
     * Texture name of the lookup table; -1 means not uploaded, which loadLutTexture checks and
     * onDestroy restores.
     */
    private int[] maskTexture = new int[]{-1};
    /**
     * Blend strength sent to the "alpha" uniform; starts at 0.7 and is replaced by any
     * non-negative alpha carried in a frame parameter.
     */
    private float alpha = 0.7f;
    private int alphaLocation;

    public CurveMaskFilter(Context context) {
        super(SHADER_PATH);
    }

    /**
     * The -1 guard makes this upload happen once; repeated runs of the queued task do nothing
     * until onDestroy resets the marker.
     */
    private void loadLutTexture() {
        if (maskTexture[0] == -1) {
            // Unit 1 is made active before the upload, the same unit uploadUniforms binds the
            // texture to and points the sampler at.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // 256 texels of 4 bytes each in R, G, B, A order, one texel per input level.
            byte[] color_bytes = new byte[256 * 4];

            // Each of the three tables must hold at least 256 entries, because the loop below
            // reads indices 0 to 255 from all of them.
            int[] redData = {
                    16, 17, 18, 19, 21, 22, 22, 23, 25, 26, 29, 30, 31, 32, 33, 34, 35, 35,
                    37, 38, 39, 41, 42, 43, 44, 46, 47, 47, 49, 50, 51, 52, 54, 55, 56, 58, 59,
                    60, 61, 62, 63, 65, 66, 67, 68, 69, 70, 72, 73, 73, 76, 77, 78, 79, 80, 81,
                    82, 83, 84, 85, 86, 87, 88, 88, 91, 92, 94, 95, 96, 97, 98, 98, 99, 100, 101,
                    102, 103, 104, 105, 106, 108, 109, 110, 111, 113, 114, 115, 116, 117, 118, 119,
                    120, 121, 122, 123, 125, 125, 126, 127, 128, 129, 130, 130, 132, 133, 134,
                    135, 136, 137, 138, 139, 140, 140, 142, 143, 144, 145, 146, 147, 148, 148, 150,
                    150, 151, 152, 152, 153, 154, 155, 156, 156, 157, 159, 160, 161, 161, 163, 164,
                    165, 165, 167, 168, 168, 169, 170, 171, 171, 172, 173, 173, 174, 175, 175, 177,
                    178, 178, 178, 179, 179, 181, 181, 182, 182, 183, 184, 184, 185, 185, 186, 186,
                    187, 188, 188, 189, 189, 190, 190, 191, 192, 194, 194, 195, 195, 196, 196, 197,
                    197, 198, 198, 199, 199, 200, 200, 200, 201, 201, 202, 203, 203, 203, 203, 204,
                    204, 204, 205, 205, 206, 206, 207, 207, 207, 208, 208, 209, 209, 211, 211, 212,
                    212, 213, 213, 213, 214, 214, 215, 215, 215, 216, 216, 218, 218, 218, 219, 220,
                    220, 220, 221, 221, 221, 222, 222, 223, 223, 223, 223, 223, 223, 223, 223, 223,
                    223, 223, 223, 223, 223, 223
            };

            int[] greenData = {
                    26, 27, 28, 29, 32, 33, 36, 37, 38, 39, 40, 43, 44, 45, 46, 47, 49, 50,
                    52, 55, 56, 57, 58, 59, 60, 62, 63, 64, 65, 66, 67, 68, 69, 72, 73, 74, 75, 76,
                    77, 78, 79, 80, 82, 83, 84, 85, 86, 89, 90, 91, 92, 94, 95, 96, 97, 98, 99,
                    100, 101, 101, 102, 103, 105, 106, 107, 109, 110, 111, 112, 113, 114, 115,
                    116, 117, 118, 119, 120, 122, 124, 125, 126, 127, 128, 129, 130, 131, 132,
                    132, 133, 134, 135, 136, 138, 139, 140, 141, 142, 143, 144, 145, 145, 146,
                    147, 148, 148, 149, 150, 151, 152, 155, 156, 157, 158, 159, 159, 159, 160,
                    161, 162, 163, 164, 165, 165, 166, 167, 168, 170, 171, 171, 172, 173, 174,
                    174, 174, 175, 176, 177, 178, 178, 180, 181, 181, 182, 183, 184, 184, 186,
                    186, 187, 187, 188, 189, 189, 190, 191, 191, 192, 193, 193, 194, 195, 195,
                    196, 197, 197, 197, 197, 198, 199, 199, 201, 202, 202, 203, 204, 204, 205, 205,
                    206, 206, 207, 207, 208, 209, 209, 210, 210, 210, 210, 211, 211, 212, 212, 213,
                    213, 214, 214, 214, 215, 215, 217, 218, 218, 219, 219, 220, 220, 220, 220, 220,
                    221, 221, 222, 222, 222, 223, 223, 224, 224, 225, 225, 225, 226, 226, 227, 227,
                    227, 228, 228, 229, 229, 229, 230, 230, 230, 230, 232, 232, 233, 233, 233, 234,
                    234, 234, 235, 235, 236, 236, 236, 236, 236, 236, 236, 236, 236, 236
            };

            int[] blueData = {
                    48, 49, 50, 51, 51, 54, 56, 57, 58, 62, 63, 63, 64, 66, 67, 67, 70, 70, 71,
                    72, 73, 74, 76, 78, 78, 79, 81, 82, 83, 84, 86, 86, 87, 88, 89, 91, 92, 92, 92,
                    93, 97, 98, 99, 100, 102, 102, 103, 104, 104, 105, 107, 107, 107, 108, 111,
                    112, 113, 114, 115, 115, 116, 116, 118, 119, 121, 122, 122, 122, 123, 124,
                    125, 127, 128, 128, 128, 130, 131, 132, 133, 134, 135, 135, 136, 137, 139, 139,
                    140, 141, 143, 143, 144, 145, 146, 146, 147, 148, 149, 149, 150, 150, 151, 152,
                    153, 154, 156, 157, 157, 158, 159, 160, 161, 162, 162, 163, 164, 164, 165, 166,
                    166, 167, 168, 169, 170, 170, 171, 171, 172, 173, 174, 175, 176, 177, 177, 178,
                    179, 179, 179, 180, 182, 183, 184, 185, 185, 185, 185, 186, 187, 187, 187, 190,
                    191, 191, 191, 192, 193, 194, 194, 195, 195, 196, 197, 197, 197, 198, 198, 199,
                    199, 200, 201, 202, 202, 204, 205, 206, 206, 206, 206, 206, 206, 207, 208, 208,
                    209, 210, 210, 211, 212, 212, 212, 213, 213, 214, 214, 215, 216, 216, 217, 217,
                    217, 217, 217, 219, 220, 220, 220, 220, 221, 221, 222, 222, 223, 224, 224, 225,
                    225, 226, 226, 227, 227, 227, 227, 228, 228, 228, 228, 228, 229, 229, 230, 230,
                    231, 231, 232, 232, 232, 233, 233, 233, 234, 234, 234, 234, 235, 235, 235, 237,
                    237, 238, 238, 238, 238, 238, 238, 238, 239, 239
            };

            // Texel i takes red, green and blue from index i of the tables and a fixed alpha of
            // 255. Values above 127 become negative in the byte cast but keep their bit pattern,
            // so 200 is still stored as 0xC8.
            for (int i = 0; i < 256; i++) {
                color_bytes[i * 4 + 3] = (byte) 255;
                color_bytes[i * 4 + 0] = (byte) redData[i];
                color_bytes[i * 4 + 1] = (byte) greenData[i];
                color_bytes[i * 4 + 2] = (byte) blueData[i];
            }
            // The wrapped buffer is uploaded as a 256-wide, 1-high image, and the returned name is
            // kept so the guard above skips later uploads.
            ByteBuffer buffer = ByteBuffer.wrap(color_bytes);
            maskTexture[0] = GlUtils.uploadByteBuffer(buffer, 256, 1, -1);
        }
    }

    /**
     * Runs every frame from onPrepareDraw. The sampler receives 1, the unit index, not the
     * GL_TEXTURE1 enum, so it must stay in step with the unit made active here.
     */
    private void uploadUniforms() {
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture[0]);
        GLES20.glUniform1i(maskLocation[0], 1);
    }

    /**
     * super.createProgram must run first so getProgram returns the linked program for the lookups;
     * a uniform missing from the shader gives location -1, which the later glUniform calls ignore.
     */
    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        maskLocation[0] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_0");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadLutTexture();
            }
        });
    }

    @Override
    protected void onPrepareDraw(FilterParameter parameter) {
        // A null parameter or a negative alpha keeps the last accepted value, or 0.7 if none was
        // ever accepted.
        if (parameter != null && parameter.bounds.alpha >= 0) {
            alpha = parameter.bounds.alpha;
        }
        uploadUniforms();
    }

    /**
     * After the base class releases its resources the lookup texture is deleted and its marker
     * reset, so a queued loadLutTexture will build a fresh table.
     */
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
