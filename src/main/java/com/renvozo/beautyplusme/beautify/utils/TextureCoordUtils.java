package com.renvozo.beautyplusme.beautify.utils;

/**
 * Texture coordinates for the quad of ImageRenderer.DEFAULT_VERTICES (bottom-left, bottom-right,
 * top-left, top-right), with the bitmap's first row at the top.
 */
public class TextureCoordUtils {
    public static final float[] DEFAULT_TEXTURE_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public static float[] getTextureCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = DEFAULT_TEXTURE_COORDS.clone();
        // Each quarter turn moves every corner's coordinates to the next corner round the quad.
        int[] round = {0, 1, 3, 2};
        for (int turn = 0; turn < rotation.ordinal(); turn++) {
            float[] turned = new float[8];
            for (int i = 0; i < 4; i++) {
                turned[round[(i + 1) % 4] * 2] = coords[round[i] * 2];
                turned[round[(i + 1) % 4] * 2 + 1] = coords[round[i] * 2 + 1];
            }
            coords = turned;
        }
        for (int i = 0; i < 8; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
