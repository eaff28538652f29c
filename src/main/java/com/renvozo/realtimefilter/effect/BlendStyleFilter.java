/*
 * Runs a two-mask blend shader over the input, loading both masks lazily on the draw path and
 * giving the second mask its own texture-coordinate stream. createProgram looks up the uniforms
 * and queues loadMaskTextures. Loading the second mask records its size and calls updateVertices,
 * which uses the static crop and rotation helpers to turn mask size, view size, fillMode and
 * textureRect into eight coordinates in vertexBuffer. Each onPrepareDraw then sets alpha and the
 * constant width and height uniforms, binds the masks to units 1 and 2, and points textCoordHandle
 * at vertexBuffer. onDestroy frees both textures and resets their slots to -1 so a later load
 * starts over.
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

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Blends two masks loaded through NativeLibrary.loadMaterial. The second mask is sampled through
 * its own coordinates, which are cropped to its size and to its fill mode.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BlendStyleFilter extends AssetShaderFilter {
    private Context context;
    /**
     * Shader asset handed to the base class; createProgram reads its uniforms mt_mask_0,
     * mt_mask_1, width, height and alpha.
     */
    private static final String shaderPath = "assets/real_filter/shader/Shader_PSBlendStyle6.mtsl2";
    private String firstMaskPath = null;
    private String secondMaskPath = null;
    /**
     * Scale type passed to computeCropRect: 2 to 10 choose how the overflowing part of the second
     * mask is cropped, and any other value keeps the whole mask.
     */
    private int fillMode = 0;
    private int widthLocation;
    private int heightLocation;
    private int alphaLocation;
    /**
     * Last non-negative alpha taken from a FilterParameter; it starts at 0 and bindMaskTextures
     * uploads it on each draw.
     */
    private float alpha;
    private int[] maskLocations = new int[2];
    /**
     * GL texture names for the two masks; -1 marks a slot not yet loaded, which is what lets
     * loadMaskTextures load each mask only once.
     */
    private int[] maskTextures = new int[]{-1, -1};

    /**
     * Quad texture coordinates as four (s, t) pairs in draw vertex order; every component is 0 or
     * 1, which flipCoord relies on when it moves them inward by a crop inset.
     */
    public final static float texCoordsIdentity[] = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f};
    public final static float texCoords270[] = new float[]{  //逆时针旋转270度==顺时针旋转90度
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f};
    public final static float texCoords180[] = new float[]{
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f};
    public final static float texCoords90[] = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f};

    /**
     * params[0] is read as the fill mode, so params needs at least one element; other entries are
     * not read.
     */
    public BlendStyleFilter(Context context, String firstMaskPath, String secondMaskPath, int[] params) {
        super(shaderPath);
        this.context = context;
        this.firstMaskPath = firstMaskPath;
        this.secondMaskPath = secondMaskPath;
        this.fillMode = params[0];
    }

    /**
     * Moves a 0-or-1 coordinate inward by crop: 0 becomes crop and anything else becomes 1 - crop,
     * so crop 0.25 maps 0 to 0.25 and 1 to 0.75.
     */
    private static float flipCoord(float coord, float crop) {
        if (coord == 0) {
            return 0 + crop;
        } else {
            return 1 - crop;
        }
    }

    /**
     * Returns the part of the input (the mask) that stays visible when it is scaled, aspect kept,
     * to cover the area textureRect takes in the output, as 0..1 fractions of the input. The mask
     * grows until both sides reach the target, so one side overflows and the scale type decides
     * where it is cut. Example: a 100x200 mask over a 400x400 target with a full textureRect gives
     * ow 400 and oh 800, so type 2 yields left 0, right 1, top 0.25, bottom 0.75.
     */
    private static RectF computeCropRect(int inputWidth, int inputHeight,
                                         int outputWidth, int outputHeight, RectF textureRect, int scaleType) {
        RectF rect = new RectF(0, 0, 1, 1);
        // Any zero size, such as maskWidth and maskHeight before the second mask loads, returns
        // the full rectangle and avoids dividing by zero in the ratios.
        if (inputWidth == 0 || inputHeight == 0
                || outputWidth == 0 || outputHeight == 0) return rect;

        // Target size in pixels: the output size scaled by textureRect's span and rounded to the
        // nearest integer.
        int textureWidth = (int) (outputWidth * (textureRect.right - textureRect.left) + 0.5f);
        int textureHeight = (int) (outputHeight * (textureRect.bottom - textureRect.top) + 0.5f);

        float srcRatio = (inputHeight + 0.0f) / (inputWidth + 0.0f);
        float dstRatio = (textureHeight + 0.0f) / (textureWidth + 0.0f);

        int ow, oh;
        // A mask that is taller relative to its width than the target matches the target width and
        // overflows vertically. Otherwise it matches the height and overflows horizontally, so one
        // of the seg values below is 0 up to rounding.
        if (srcRatio > dstRatio) {
            ow = textureWidth;
            oh = (int) (ow * srcRatio + 0.5f);
        } else {
            oh = textureHeight;
            ow = (int) (oh / srcRatio + 0.5f);
        }
        // seg is the overflowing fraction of the scaled mask on one axis. A centred crop splits it
        // evenly, keeping the 0 edge cuts it all from the far side, and keeping the 1 edge cuts it
        // from the near side. Types 2 to 10 are the nine anchor combinations, and other values
        // keep the full rectangle.
        switch (scaleType) {
            // Centred on both axes.
            case 2: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = 0.5f * seg;
                rect.right = 1 - rect.left;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = 0.5f * seg;
                rect.bottom = 1 - rect.top;

                break;
            }
            // Keeps left at 0; centred between top and bottom.
            case 3: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = 0;
                rect.right = 1 - seg;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = 0.5f * seg;
                rect.bottom = 1 - rect.top;
                break;
            }
            // Keeps right at 1; centred between top and bottom.
            case 4: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = seg;
                rect.right = 1;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = 0.5f * seg;
                rect.bottom = 1 - rect.top;
                break;
            }
            // Centred between left and right; keeps top at 0.
            case 5: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = 0.5f * seg;
                rect.right = 1 - rect.left;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = 0;
                rect.bottom = 1 - seg;
                break;
            }
            // Centred between left and right; keeps bottom at 1.
            case 6: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = 0.5f * seg;
                rect.right = 1 - rect.left;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = seg;
                rect.bottom = 1;
                break;
            }
            // Keeps left and top at 0.
            case 7: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = 0;
                rect.right = 1 - seg;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = 0;
                rect.bottom = 1 - seg;
                break;
            }
            // Keeps right at 1 and top at 0.
            case 8: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = seg;
                rect.right = 1;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = 0;
                rect.bottom = 1 - seg;
                break;
            }
            // Keeps left at 0 and bottom at 1.
            case 9: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = 0;
                rect.right = 1 - seg;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = seg;
                rect.bottom = 1;
                break;
            }
            // Keeps right and bottom at 1.
            case 10: {
                float seg = (ow - textureWidth + 0.0f) / ow;
                rect.left = seg;
                rect.right = 1;

                seg = (oh - textureHeight + 0.0f) / oh;
                rect.top = seg;
                rect.bottom = 1;
                break;
            }
        }
        return rect;
    }

    /**
     * Builds eight quad texture coordinates. It picks the base table for degrees, pulls each
     * vertex inward by the crop from computeCropRect, and then stretches the coordinates outward
     * by rect's margins so the cropped span lines up with rect inside the full quad. Only 0, 90,
     * 180 and 270 select a base table.
     */
    public static float[] computeTexCoords(int degrees, int inputWidth, int inputHeight,
                                           int outputWidth, int outputHeight, int scaleType, RectF rect) {
        // line up the texture with the image that we are drawing
        RectF cropRect = computeCropRect(inputWidth, inputHeight, outputWidth, outputHeight, rect, scaleType);

        float[] result = null;
        // The base tables are shared static arrays and are only read here, because computeCropRect
        // always returns a rectangle and the crop step always builds a new array.
        switch (degrees) {
            case 0: {
                result = texCoordsIdentity;
                break;
            }
            case 90: {
                result = texCoords90;
                break;
            }
            case 180: {
                result = texCoords180;
                break;
            }
            case 270: {
                result = texCoords270;
                break;
            }
        }

        if (cropRect != null) {
            // Insets measure how far each edge is cut: left and top come straight from cropRect,
            // and right and bottom are 1 minus its edges. With crop (0, 0.25, 1, 0.75) and degrees
            // 0 the insets are (0, 0.25, 0, 0.25), and the coordinates become (0,0.25), (1,0.25),
            // (0,0.75), (1,0.75).
            RectF insets = new RectF(cropRect.left, cropRect.top, 1f - cropRect.right, 1f - cropRect.bottom);

            // The inset is chosen by vertex position, not by the axis a rotated table varies. In
            // the first component, vertices 0 and 2 use left and vertices 1 and 3 use right. In
            // the second component, vertices 0 and 1 use top and vertices 2 and 3 use bottom.
            result = new float[]{
                    flipCoord(result[0], insets.left), flipCoord(result[1], insets.top),
                    flipCoord(result[2], insets.right), flipCoord(result[3], insets.top),
                    flipCoord(result[4], insets.left), flipCoord(result[5], insets.bottom),
                    flipCoord(result[6], insets.right), flipCoord(result[7], insets.bottom)
            };
        }

        if (rect != null) {
            switch (degrees) {
                case 0: {
                    // dy and dx are the sampled span per unit of rect height and width, and rect's
                    // margins times them give how far to extend each edge. Example: rect left
                    // 0.25, right 0.75 and an x span of 0..1 give dx 2, so x runs from -0.5 to 1.5
                    // and the 0..1 part lands on the middle half of the quad. A full rect adds
                    // nothing.
                    float dy = Math.abs(result[5] - result[1]) / (rect.bottom - rect.top);
                    float dx = Math.abs(result[2] - result[0]) / (rect.right - rect.left);
                    RectF offsetRect = new RectF(rect.left * dx, rect.top * dy, (1f - rect.right) * dx, (1f - rect.bottom) * dy);
                    result = new float[]{
                            result[0] - offsetRect.left, result[1] - offsetRect.top,
                            result[2] + offsetRect.right, result[3] - offsetRect.top,
                            result[4] - offsetRect.left, result[5] + offsetRect.bottom,
                            result[6] + offsetRect.right, result[7] + offsetRect.bottom
                    };
                    break;
                }
                // In texCoords90 the first component varies down the quad and the second across
                // it. So dy reads vertices 0 and 2, dx reads vertices 0 and 1, and the signs
                // follow that table's layout.
                case 90: {
                    float dy = Math.abs(result[4] - result[0]) / (rect.bottom - rect.top);
                    float dx = Math.abs(result[3] - result[1]) / (rect.right - rect.left);
                    RectF offsetRect = new RectF(rect.left * dx, rect.top * dy, (1f - rect.right) * dx, (1f - rect.bottom) * dy);
                    result = new float[]{
                            result[0] - offsetRect.left, result[1] + offsetRect.top,
                            result[2] - offsetRect.right, result[3] - offsetRect.top,
                            result[4] + offsetRect.left, result[5] + offsetRect.bottom,
                            result[6] + offsetRect.right, result[7] - offsetRect.bottom
                    };
                    break;
                }
                // 180 degrees keeps the identity table's axes but reverses them, so the spans
                // match the 0 case and every sign is flipped.
                case 180: {
                    float dy = Math.abs(result[5] - result[1]) / (rect.bottom - rect.top);
                    float dx = Math.abs(result[2] - result[0]) / (rect.right - rect.left);
                    RectF offsetRect = new RectF(rect.left * dx, rect.top * dy, (1f - rect.right) * dx, (1f - rect.bottom) * dy);
                    result = new float[]{
                            result[0] + offsetRect.left, result[1] + offsetRect.top,
                            result[2] - offsetRect.right, result[3] + offsetRect.top,
                            result[4] + offsetRect.left, result[5] - offsetRect.bottom,
                            result[6] - offsetRect.right, result[7] - offsetRect.bottom
                    };
                    break;
                }
                // 270 reads the spans as the 90 case does, with every one of its signs reversed.
                case 270: {
                    float dy = Math.abs(result[4] - result[0]) / (rect.bottom - rect.top);
                    float dx = Math.abs(result[3] - result[1]) / (rect.right - rect.left);
                    RectF offsetRect = new RectF(rect.left * dx, rect.top * dy, (1f - rect.right) * dx, (1f - rect.bottom) * dy);
                    result = new float[]{
                            result[0] + offsetRect.left, result[1] - offsetRect.top,
                            result[2] + offsetRect.right, result[3] + offsetRect.top,
                            result[4] - offsetRect.left, result[5] - offsetRect.bottom,
                            result[6] - offsetRect.right, result[7] + offsetRect.bottom
                    };
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Same as computeTexCoords with degrees 0; updateVertices uses it for the second mask.
     */
    public static float[] computeDefaultTexCoords(int inputWidth, int inputHeight,
                                                  int outputWidth, int outputHeight, int scaleType, RectF rect) {
        // unrotated
        return computeTexCoords(0, inputWidth, inputHeight, outputWidth, outputHeight, scaleType, rect);
    }

    /**
     * Direct native-order buffer of eight floats, rebuilt by updateVertices and read by
     * onPrepareDraw for the textCoordHandle attribute.
     */
    private ByteBuffer vertexBuffer;
    /**
     * Pixel size of the second mask. It stays 0 until that mask loads, which makes computeCropRect
     * return the full rectangle.
     */
    private int maskWidth;
    private int maskHeight;

    /**
     * Loads and uploads each mask whose slot is still -1, both requested at the view size; a null
     * bitmap leaves its slot at -1.
     */
    private void loadMaskTextures() {
        if (maskTextures[0] == -1) {
            Bitmap bmp0 = NativeLibrary.loadMaterial(firstMaskPath, getViewWidth(), getViewHeight(), 0);
            if (bmp0 != null) {
                // Uploads with unit 1 active, the unit bindMaskTextures later binds this mask on,
                // then recycles the bitmap so only the texture is kept.
                glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bmp0, -1, false);
                bmp0.recycle();
            }
        }

        if (maskTextures[1] == -1) {
            Bitmap bmp1 = NativeLibrary.loadMaterial(secondMaskPath, getViewWidth(), getViewHeight(), 0);
            if (bmp1 != null) {
                // The size must be stored before updateVertices, which crops the coordinates to it
                // and replaces vertexBuffer.
                maskWidth = bmp1.getWidth();
                maskHeight = bmp1.getHeight();
                updateVertices();
                glActiveTexture(GLES20.GL_TEXTURE2);
                maskTextures[1] = GlUtils.uploadBitmap(bmp1, -1, false);
                bmp1.recycle();
            }
        }
    }

    private void bindMaskTextures() {
        // The sampler uniforms get unit numbers 1 and 2, matching the glActiveTexture calls, so
        // mt_mask_0 reads the first mask and mt_mask_1 the second.
        glUniform1f(alphaLocation, alpha);
        glActiveTexture(GLES20.GL_TEXTURE1);
        glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[0]);
        glUniform1i(maskLocations[0], 1);
        glActiveTexture(GLES20.GL_TEXTURE2);
        glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[1]);
        glUniform1i(maskLocations[1], 2);
    }

    @Override
    public synchronized void updateParameter(FilterParameter parameter) {
        // A null parameter or a negative alpha leaves alpha unchanged; onPrepareDraw applies the
        // same rule on each draw.
        if (parameter != null) {
            if (parameter.bounds.alpha >= 0.0f) {
                alpha = parameter.bounds.alpha;
            }
        }
    }

    @Override
    public void createProgram(int textureType) {
        // Uniform locations can only be read after the base class has built the program; mask
        // loading is deferred through runOnDraw instead of done here.
        super.createProgram(textureType);
        maskLocations[0] = glGetUniformLocation(getProgram(), "mt_mask_0");
        maskLocations[1] = glGetUniformLocation(getProgram(), "mt_mask_1");
        widthLocation = glGetUniformLocation(getProgram(), "width");
        heightLocation = glGetUniformLocation(getProgram(), "height");
        alphaLocation = glGetUniformLocation(getProgram(), "alpha");
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadMaskTextures();
            }
        });
    }

    @Override
    protected void onPrepareDraw(FilterParameter parameter) {
        if (parameter != null) {
            if (parameter.bounds.alpha >= 0.0f) {
                alpha = parameter.bounds.alpha;
            }
        }
        // Fixed values for the width and height uniforms, set on every draw.
        setFloat(widthLocation, 0.0055555557f);
        setFloat(heightLocation, 0.004166667f);
        // The attribute at textCoordHandle is fed from vertexBuffer below and carries the cropped
        // coordinates of the second mask.
        glEnableVertexAttribArray(textCoordHandle);
        bindMaskTextures();
        // glVertexAttribPointer reads from the buffer's current position, so it is reset to the
        // first float.
        vertexBuffer.position(0);
        glVertexAttribPointer(textCoordHandle, 2, GL_FLOAT, false, 0, vertexBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting both slots to -1 lets loadMaskTextures upload fresh textures after a later
        // createProgram.
        glDeleteTextures(2, maskTextures, 0);
        maskTextures[0] = -1;
        maskTextures[1] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

    @Override
    protected void updateVertices() {
        // The base update runs first. The crop then uses the current textureRect, view size and
        // fillMode, and a new 32-byte buffer (8 floats of 4 bytes) in native byte order replaces
        // vertexBuffer.
        super.updateVertices();
        float[] texCoords = BlendStyleFilter.computeDefaultTexCoords(maskWidth, maskHeight,
                getViewWidth(), getViewHeight(), fillMode, textureRect);

        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = buffer.asFloatBuffer();
        floatBuffer.put(texCoords);
        floatBuffer.flip();
        vertexBuffer = buffer;
    }
}
