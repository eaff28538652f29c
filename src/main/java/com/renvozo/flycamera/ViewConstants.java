package com.renvozo.flycamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The full-screen quad, its texture coordinates and the 4x4 (column-major) matrices the views
 * draw with: an MVP matrix turns the quad's positions, a texture matrix its texture coordinates.
 */
public class ViewConstants {
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_UV = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public static final FloatBuffer SQUARE_VERTICES = buffer(QUAD);
    public static final FloatBuffer SQUARE_TEXTURE_COORDS = buffer(QUAD_UV);
    public static final FloatBuffer VERTEX_COORDS = buffer(QUAD);
    public static final FloatBuffer TEXTURE_COORDS = buffer(QUAD_UV);
    public static final FloatBuffer mVtx = buffer(QUAD);
    public static final FloatBuffer mUV = buffer(QUAD_UV);

    private static final float[] IDENTITY = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** MVP turns of the quad: x mirrored, y mirrored, both (180 degrees), and 90/270 degrees. */
    private static final float[] MIRROR_X = {-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final float[] MIRROR_Y = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final float[] MIRROR_XY = {-1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final float[] TURN_90 = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private static final float[] TURN_270 = {0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /** Texture-coordinate flips about the middle: s, t, or both. */
    private static final float[] FLIP_S = {-1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1};
    private static final float[] FLIP_T = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
    private static final float[] FLIP_ST = {-1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1};

    public static final float[] MATRIX_DEFAULT = IDENTITY;
    public static final float[] MATRIX_MIRRORED = MIRROR_X;
    /** Read-back pixels come bottom row first, so an upright capture is drawn upside down. */
    public static final float[] MATRIX_UPRIGHT = MIRROR_Y;
    public static final float[] MATRIX_UPRIGHT_MIRRORED = MIRROR_XY;
    public static final float[] DEFAULT_MVP_MATRIX = IDENTITY;
    public static final float[] MIRROR_MVP_MATRIX = MIRROR_X;
    public static final float[] mUVFlip = MIRROR_X;
    public static final float[] mUVFlipVFlip = MIRROR_XY;

    public static final float[] NO_FLIP = IDENTITY;
    public static final float[] DEFAULT_TEXTURE_MATRIX = IDENTITY;
    public static final float[] mIVtx = IDENTITY;

    /** Quad turns by orientation / 90 and texture flips by (display - orientation) / 90. */
    public static final float[][] ROTATIONS = {IDENTITY, TURN_90, MIRROR_XY, TURN_270};
    public static final float[][] FLIPS = {IDENTITY, FLIP_S, FLIP_ST, FLIP_T};
    public static final float[] DEFAULT_ROTATION = ROTATIONS[0];
    public static final float[] DEFAULT_FLIP = FLIPS[0];

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** The matrix that turns the camera frame by the display rotation (degrees), mirrored when asked. */
    public static float[] displayMatrix(int rotation, boolean mirror) {
        float[] turn = ROTATIONS[((rotation % 360) + 360) % 360 / 90];
        float[] matrix = turn.clone();
        if (mirror) {
            android.opengl.Matrix.multiplyMM(matrix, 0, MATRIX_MIRRORED, 0, turn, 0);
        }
        return matrix;
    }
}
