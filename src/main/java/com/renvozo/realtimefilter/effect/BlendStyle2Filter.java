/*
 * Draws the input through a three-mask blend shader and builds its own texture coordinates.
 * createProgram looks up the mask and alpha uniforms and hands mask loading to runOnDraw.
 * loadMaskTextures uploads each mask once to units 1–3, and the size of mask 1 feeds
 * updateVertices, which runs the static getTexCoords chain. In that chain, computeCropRect picks
 * the visible part of a mask-sized texture for the fill mode, the rotation table and insets turn
 * it into a quad, and textureRect widens the quad so the crop lands inside that window. Each
 * frame, onPrepareDraw uploads alpha, binds the masks and points the coordinate attribute at
 * vertexBuffer.
 */
package com.renvozo.realtimefilter.effect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.AssetShaderFilter;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Blends the input with three mask textures using the PSBlendStyle2 shader.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BlendStyle2Filter extends AssetShaderFilter {
    private static final String SHADER_PATH = "assets/real_filter/shader/Shader_PSBlendStyle2.mtsl2";

    /**
     * Texture coordinates of the four quad vertices, in vertex order, for an unrotated source; the
     * 270, 180 and 90 tables hold the same corners rotated, and getTexCoords picks one by
     * rotation.
     */
    public static final float[] TEXCOORDS_0 = {
            0, 0,
            1, 0,
            0, 1,
            1, 1
    };

    public static final float[] TEXCOORDS_270 = {
            1, 0,
            1, 1,
            0, 0,
            0, 1
    };

    public static final float[] TEXCOORDS_180 = {
            1, 1,
            0, 1,
            1, 0,
            0, 0
    };

    public static final float[] TEXCOORDS_90 = {
            0, 1,
            0, 0,
            1, 1,
            1, 0
    };

    /**
     * Eight native-order floats built by updateVertices; null until that has run, and
     * onPrepareDraw reads it on every draw.
     */
    private ByteBuffer vertexBuffer;
    private Context context;
    private String maskPath0 = null;
    private String maskPath1 = null;
    private String maskPath2 = null;
    /**
     * Selects the anchoring case in computeCropRect; any value other than 2 to 10 keeps the full
     * texture.
     */
    private int fillMode = 0;
    /**
     * Size of the mask 1 bitmap, set in loadMaskTextures; it stays zero until then, which makes
     * computeCropRect return the full rectangle.
     */
    private int textureWidth;
    private int textureHeight;
    private int alphaLocation; // 透明度
    private float alpha;
    private int[] maskLocations = new int[4];
    /**
     * GL texture names per mask; -1 marks a slot not yet uploaded, which is the test
     * loadMaskTextures uses.
     */
    private int[] maskTextures = {-1, -1, -1, -1};

    public BlendStyle2Filter(Context context, String maskPath0, String maskPath1, String maskPath2, int[] materialParams) {
        super(SHADER_PATH);
        this.context = context;
        this.maskPath0 = maskPath0;
        this.maskPath1 = maskPath1;
        this.maskPath2 = maskPath2;
        // Only the first entry is read, so materialParams needs at least one element.
        this.fillMode = materialParams[0];

    }

    /**
     * Pulls an edge coordinate inward by a: 0 becomes a, and any other value is treated as 1 and
     * becomes 1 - a. The base tables hold only exact 0s and 1s, so the equality test is enough.
     */
    private static float adjustCoord(float v, float a) {
        if (v == 0) {
            return 0 + a;
        } else {
            return 1 - a;
        }
    }

    /**
     * Returns, in 0–1 units, the part of a texW×texH texture left visible once it is scaled to
     * cover the crop area (destination size times textureRect's width and height) at its own
     * aspect ratio. The covering size matches the crop on one side and overflows on the other, and
     * fillMode decides where the overflow is trimmed. textureRect is read once all four sizes are
     * non-zero.
     */
    private static RectF computeCropRect(int texW, int texH, int dstW, int dstH, RectF textureRect, int fillMode) {
        RectF rect = new RectF(0, 0, 1, 1);
        // Any zero size gives the full 0,0,1,1 rectangle, which also keeps the divisions below
        // away from zero.
        if (texW == 0 || texH == 0 || dstW == 0 || dstH == 0) {
            return rect;
        }
        int cropW = (int) (dstW * (textureRect.right - textureRect.left) + 0.5f);
        int cropH = (int) (dstH * (textureRect.bottom - textureRect.top) + 0.5f);

        float textureRatio = texH / (float) (texW + 0);
        float cropRatio = cropH / (float) (cropW + 0);

        int fullScreenW;
        int fullScreenH;

        // A texture that is relatively taller than the crop is fitted to the crop's width and
        // overflows vertically; otherwise it is fitted to the height. Example: a 100×200 texture
        // and a 100×100 crop give ratios 2 and 1, so the covering size is 100×200.
        if (textureRatio > cropRatio) {
            fullScreenW = cropW;
            fullScreenH = (int) (fullScreenW * textureRatio + 0.5f);
        } else {
            fullScreenH = cropH;
            fullScreenW = (int) (fullScreenH / textureRatio + 0.5f);
        }
        // fillMode selects which part of the scaled texture stays visible
        switch (fillMode) {
            // The trimmed fraction (full - crop) / full is either taken entirely from one side or
            // split in half. Case 4 keeps the right edge, centred vertically; 3 keeps the left,
            // centred; 8 is right-top; 7 left-top; 6 centred horizontally, bottom; 2 centred both
            // ways; 9 left-bottom; 5 centred, top; 10 right-bottom. In the 100×200 example, case 2
            // gives top 0.25 and bottom 0.75.
            case 4:
                rect.left = (fullScreenW - cropW + 0) / (float) fullScreenW;
                rect.right = 1f;
                rect.top = (fullScreenH - cropH + 0) / (float) fullScreenH * 0.5f;
                rect.bottom = 1 - rect.top;
                break;

            case 3:
                rect.left = 0;
                rect.right = 1 - (fullScreenW - cropW + 0) / (float) fullScreenW;
                rect.top = (fullScreenH - cropH + 0) / (float) fullScreenH * 0.5f;
                rect.bottom = 1 - rect.top;
                break;

            case 8:
                rect.left = (fullScreenW - cropW + 0) / (float) fullScreenW;
                rect.right = 1f;
                rect.top = 0f;
                rect.bottom = 1 - (fullScreenH - cropH + 0) / (float) fullScreenH;
                break;

            case 7:
                rect.left = 0;
                rect.right = 1 - (fullScreenW - cropW + 0) / (float) fullScreenW;
                rect.top = 0;
                rect.bottom = 1 - (fullScreenH - cropH + 0) / (float) fullScreenH;
                break;

            case 6:
                rect.left = (fullScreenW - cropW + 0) / (float) fullScreenW * 0.5f;
                rect.right = 1 - rect.left;
                rect.top = (fullScreenH - cropH + 0) / (float) fullScreenH;
                rect.bottom = 1;
                break;

            case 2:
                rect.left = (fullScreenW - cropW + 0) / (float) fullScreenW * 0.5f;
                rect.right = 1 - rect.left;
                rect.top = (fullScreenH - cropH + 0) / (float) fullScreenH * 0.5f;
                rect.bottom = 1 - rect.top;
                break;

            case 9:
                rect.left = 0;
                rect.right = 1 - (fullScreenW - cropW + 0) / (float) fullScreenW;
                rect.top = (fullScreenH - cropH + 0) / (float) fullScreenH;
                rect.bottom = 1;
                break;

            case 5:
                rect.left = (fullScreenW - cropW + 0) / (float) fullScreenW * 0.5f;
                rect.right = 1 - rect.left;
                rect.top = 0f;
                rect.bottom = 1 - (fullScreenH - cropH + 0) / (float) fullScreenH;
                break;

            case 10:
                rect.left = (fullScreenW - cropW + 0) / (float) fullScreenW;
                rect.right = 1f;
                rect.top = (fullScreenH - cropH + 0) / (float) fullScreenH;
                rect.bottom = 1;
                break;
            default:
                //Do nothing
                break;
        }
        return rect;
    }

    /**
     * Builds the quad's eight texture coordinates in three steps: choose the base table for
     * videoRotation, inset its corners to the crop rectangle, then stretch them so the cropped
     * image fills only the textureRect window of the quad. Only 0, 90, 180 and 270 select a base
     * table.
     */
    public static float[] getTexCoords(int videoRotation, int texW, int texH, int dstW, int dstH, int fillMode, RectF textureRect) {
        RectF cropRect = computeCropRect(texW, texH, dstW, dstH, textureRect, fillMode);
        float[] buffer = null;
        switch (videoRotation) {
            case 0:
                buffer = TEXCOORDS_0;
                break;
            case 90:
                buffer = TEXCOORDS_90;
                break;
            case 180:
                buffer = TEXCOORDS_180;
                break;
            case 270:
                buffer = TEXCOORDS_270;
                break;
            default:
                //Do nothing
                break;
        }

        if (cropRect != null) {
            // Turns the crop bounds into insets from each edge: left and top stay as they are,
            // while right and bottom become 1 minus the bound. The x of vertices 0 and 2 uses the
            // left inset and that of 1 and 3 the right; the y of 0 and 1 uses top and that of 2
            // and 3 bottom. Example: rotation 0 with crop 0,0.25,1,0.75 gives
            // (0,0.25),(1,0.25),(0,0.75),(1,0.75).
            RectF rect = new RectF(cropRect.left, cropRect.top, 1 - cropRect.right, 1 - cropRect.bottom);
            buffer = new float[]{
                    adjustCoord(buffer[0], rect.left), adjustCoord(buffer[1], rect.top),
                    adjustCoord(buffer[2], rect.right), adjustCoord(buffer[3], rect.top),
                    adjustCoord(buffer[4], rect.left), adjustCoord(buffer[5], rect.bottom),
                    adjustCoord(buffer[6], rect.right), adjustCoord(buffer[7], rect.bottom)
            };
        }

        //按遮罩窗口位置进行顶点修改
        if (textureRect != null) {
            // Each ratio is the span the quad now covers divided by textureRect's size, so the
            // margins outside textureRect get the same scale and push the corners beyond that
            // span. Example: rotation 0, u from 0 to 1, textureRect from 0.25 to 0.75 wide: the
            // ratio is 2, so u runs from -0.5 to 1.5 and the middle half of the quad samples 0 to
            // 1.
            switch (videoRotation) {
                case 0://TEXCOORDS_0
                {
                    float textureRectRatioH = Math.abs(buffer[5] - buffer[1]) / (textureRect.bottom - textureRect.top);
                    float textureRectRatioW = Math.abs(buffer[2] - buffer[0]) / (textureRect.right - textureRect.left);
                    RectF rect = new RectF(textureRect.left * textureRectRatioW, textureRect.top * textureRectRatioH, textureRectRatioW * (1 - textureRect.right), textureRectRatioH * (1 - textureRect.bottom));
                    buffer = new float[]{
                            buffer[0] - rect.left, buffer[1] - rect.top,
                            buffer[2] + rect.right, buffer[3] - rect.top,
                            buffer[4] - rect.left, buffer[5] + rect.bottom,
                            buffer[6] + rect.right, buffer[7] + rect.bottom
                    };
                }
                break;
                // In the 90 and 270 tables u changes between vertices 0 and 2 and v between
                // vertices 0 and 1, so the spans are read from those indices. In every case the
                // plus and minus signs follow the direction its table runs, so each corner moves
                // outward.
                case 90://TEXCOORDS_90
                {
                    float textureRectRatioH = Math.abs(buffer[4] - buffer[0]) / (textureRect.bottom - textureRect.top);
                    float textureRectRatioW = Math.abs(buffer[3] - buffer[1]) / (textureRect.right - textureRect.left);
                    RectF rect = new RectF(textureRect.left * textureRectRatioW, textureRect.top * textureRectRatioH, textureRectRatioW * (1 - textureRect.right), textureRectRatioH * (1 - textureRect.bottom));
                    buffer = new float[]{
                            buffer[0] - rect.left, buffer[1] + rect.top,
                            buffer[2] - rect.right, buffer[3] - rect.top,
                            buffer[4] + rect.left, buffer[5] + rect.bottom,
                            buffer[6] + rect.right, buffer[7] - rect.bottom
                    };
                }
                break;
                case 180://TEXCOORDS_180
                {
                    float textureRectRatioH = Math.abs(buffer[5] - buffer[1]) / (textureRect.bottom - textureRect.top);
                    float textureRectRatioW = Math.abs(buffer[2] - buffer[0]) / (textureRect.right - textureRect.left);
                    RectF rect = new RectF(textureRect.left * textureRectRatioW, textureRect.top * textureRectRatioH, textureRectRatioW * (1 - textureRect.right), textureRectRatioH * (1 - textureRect.bottom));
                    buffer = new float[]{
                            buffer[0] + rect.left, buffer[1] + rect.top,
                            buffer[2] - rect.right, buffer[3] + rect.top,
                            buffer[4] + rect.left, buffer[5] - rect.bottom,
                            buffer[6] - rect.right, buffer[7] - rect.bottom
                    };

                }
                break;
                case 270://TEXCOORDS_270
                {
                    float textureRectRatioH = Math.abs(buffer[4] - buffer[0]) / (textureRect.bottom - textureRect.top);
                    float textureRectRatioW = Math.abs(buffer[3] - buffer[1]) / (textureRect.right - textureRect.left);
                    RectF rect = new RectF(textureRect.left * textureRectRatioW, textureRect.top * textureRectRatioH, textureRectRatioW * (1 - textureRect.right), textureRectRatioH * (1 - textureRect.bottom));
                    buffer = new float[]{
                            buffer[0] + rect.left, buffer[1] - rect.top,
                            buffer[2] + rect.right, buffer[3] + rect.top,
                            buffer[4] - rect.left, buffer[5] - rect.bottom,
                            buffer[6] - rect.right, buffer[7] + rect.bottom
                    };
                }
                break;
                default:
                    //Do nothing
                    break;
            }
        }
        return buffer;
    }

    /**
     * Same as getTexCoords with rotation 0; this is the form updateVertices uses.
     */
    public static float[] getDefaultTexCoords(int texW, int texH, int dstW, int dstH, int fillMode, RectF textureRect) {
        return getTexCoords(0, texW, texH, dstW, dstH, fillMode, textureRect);
    }

    /**
     * Decodes and uploads each mask still marked -1, on texture units 1–3 to match bindTextures. A
     * null bitmap leaves its slot at -1. Each bitmap is recycled after upload and is not touched
     * again.
     */
    private void loadMaskTextures() {
        Bitmap bitmap;
        if (maskTextures[0] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath0, getViewWidth(), getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
        if (maskTextures[1] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath1, getViewWidth(), getViewHeight(), 0);
            if (bitmap != null) {
                // Mask 1's size is the texture size used for the coordinate math, so the vertices
                // are rebuilt as soon as it is known.
                textureWidth = bitmap.getWidth();
                textureHeight = bitmap.getHeight();
                updateVertices();

                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                maskTextures[1] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
        if (maskTextures[2] == -1) {
            bitmap = NativeLibrary.loadMaterial(maskPath2, getViewWidth(), getViewHeight(), 0);
            if (bitmap != null) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                maskTextures[2] = GlUtils.uploadBitmap(bitmap, -1, false);
                bitmap.recycle();
            }
        }
    }

    /**
     * Sets alpha, then binds the three masks to units 1, 2 and 3, giving each sampler uniform the
     * same unit index its texture was bound to.
     */
    private void bindTextures() {
        GLES20.glUniform1f(alphaLocation, alpha);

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

    /**
     * A negative alpha is ignored, keeping the previous value.
     */
    @Override
    public synchronized void updateParameter(FilterParameter filterParam) {
        if (filterParam != null) {
            if (filterParam.bounds.alpha >= 0) {
                alpha = filterParam.bounds.alpha;
            }
        }
    }

    /**
     * Uniform locations can only be looked up after super.createProgram has built the program.
     * Mask loading goes through runOnDraw, and the view size it passes to loadMaterial is read
     * when that task runs.
     */
    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        maskLocations[0] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_0");
        maskLocations[1] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_1");
        maskLocations[2] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_2");

        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadMaskTextures();
            }
        });
    }

    /**
     * Applies the same alpha rule as updateParameter, then feeds the coordinate attribute from
     * vertexBuffer, so updateVertices must have run before the first draw.
     */
    @Override
    protected void onPrepareDraw(FilterParameter filterParam) {
        if (filterParam != null) {
            if (filterParam.bounds.alpha >= 0) {
                alpha = filterParam.bounds.alpha;
            }
        }
        GLES20.glEnableVertexAttribArray(textCoordHandle);
        bindTextures();
        ((Buffer) vertexBuffer).position(0);
        // vertexBuffer is rewound first so GL reads from the first float; the cast to Buffer keeps
        // the call bound to the Buffer method on every Java version.
        GLES20.glVertexAttribPointer(textCoordHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    }

    /**
     * After deletion the slots go back to -1, so loadMaskTextures would upload the masks again
     * after a new createProgram.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(4, maskTextures, 0);
        maskTextures[0] = -1;
        maskTextures[1] = -1;
        maskTextures[2] = -1;

    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

    /**
     * Rebuilds the coordinate buffer from mask 1's size, the view size, fillMode and textureRect.
     * The 32 bytes hold 8 floats, in the native byte order GL expects from a client buffer. The
     * float view writes into bb's memory, and bb itself is stored and later rewound in
     * onPrepareDraw.
     */
    @Override
    protected void updateVertices() {
        super.updateVertices();

        float[] buffer = getDefaultTexCoords(textureWidth, textureHeight, getViewWidth(),
                getViewHeight(), fillMode, textureRect);
        ByteBuffer bb = ByteBuffer.allocateDirect(32).order(
                ByteOrder.nativeOrder());
        FloatBuffer asFloatBuffer = bb.asFloatBuffer();
        asFloatBuffer.put(buffer);
        ((Buffer) asFloatBuffer).flip();
        vertexBuffer = bb;
    }
}
