/*
 * Draws a shader effect described by a FilterItem, combining the frame with mask images bound to
 * texture units 1 onward and an elliptical region centred on a detected face. createProgram looks
 * up uniform locations, sets default region values and queues onSetup, which decodes each mask
 * through NativeLibrary and uploads it. Each frame, onPrepareDraw recomputes the region from the
 * face data, uploads size, face count, alpha and the mask bindings, and points the
 * texture-coordinate attribute at vertexBuffer. updateVertices rebuilds that buffer from the
 * stored orientation and textureRect through computeVertexCoords, which crops, rotates and offsets
 * the quad's texture coordinates.
 */
package com.renvozo.realtimefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.parse.FilterItem;
import com.renvozo.realtimefilter.util.GlUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 带贴图的画面效果
 */
@TargetApi(11)
public class MaskedEffectFilter extends AssetShaderFilter {

    /**
     * Supplies the shader paths, the alpha fallback, both mask path lists and the scale types read
     * in loadMasks.
     */
    private FilterItem config = null;
    /**
     * 1 when updateRegion last saw exactly one face, otherwise 0; sent as the "facecount" uniform.
     */
    private float faceCount;
    private int faceCountLocation;
    protected int widthLocation = 0;
    protected int heightLocation = 0;
    private int centerLocation;
    private int ellipseLocation;
    private int innerLocation;
    private int outerLocation;
    private int numberLocation;
    /**
     * Region values in texture coordinates: centre point, per-axis ellipse factors and two radii.
     * createProgram sets starting values and updateRegion overwrites them for each frame parameter
     * when the shader has both centre and ellipse uniforms.
     */
    private float[] center = new float[2];
    private float[] ellipse = new float[2];
    private float innerRadius;
    private float outerRadius;
    private float alpha;
    private int alphaLocation;
    // mask
    private int textureCount = 0;
    /**
     * Both arrays have textureCount entries; slot i uses sampler "mt_mask_i" and unit
     * TEXTURE_UNITS[i].
     */
    private int[] maskLocations = null;
    private int[] maskTextures = null;

    /**
     * Direct, native-order bytes holding the texture-coordinate floats; updateVertices replaces it
     * and onPrepareDraw rewinds it before each use, so updateVertices must run before the first
     * draw.
     */
    private ByteBuffer vertexBuffer;
    /**
     * Face angle in degrees from the last frame parameter; it only reshapes the coordinates on the
     * next updateVertices call.
     */
    private int orientation;
    /**
     * Four (s, t) corner pairs per rotation. Each rotated table lists the same corners as the 0°
     * one in a different order, so the first vertex samples (0,0) at 0°, (0,1) at 90°, (1,1) at
     * 180° and (1,0) at 270°.
     */
    public static final float TEXCOORDS_ROTATE_0[] = new float[] {
            0f, 0f, //
            1f, 0f, //
            0f, 1f, //
            1f, 1f, //
    };
    public static final float TEXCOORDS_ROTATE_270[] = new float[] {
            1f, 0f, //
            1f, 1f, //
            0f, 0f, //
            0f, 1f//
    };
    public static final float TEXCOORDS_ROTATE_180[] = new float[] {
            1f, 1f, //
            0f, 1f, //
            1f, 0f, //
            0f, 0f//
    };
    public static final float TEXCOORDS_ROTATE_90[] = new float[] {
            0f, 1f, //
            0f, 0f, //
            1f, 1f, //
            1f, 0f//
    };
    /**
     * Mask slot i uses entry i, starting at unit 1; uploadUniforms passes i + 1 to the sampler,
     * which must match this offset. textureCount must not exceed the 31 entries.
     */
    private static final int[] TEXTURE_UNITS = new int[] {
            GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE2, GLES20.GL_TEXTURE3,
            GLES20.GL_TEXTURE4, GLES20.GL_TEXTURE5, GLES20.GL_TEXTURE6,
            GLES20.GL_TEXTURE7, GLES20.GL_TEXTURE8, GLES20.GL_TEXTURE9,
            GLES20.GL_TEXTURE10, GLES20.GL_TEXTURE11, GLES20.GL_TEXTURE12,
            GLES20.GL_TEXTURE13, GLES20.GL_TEXTURE14, GLES20.GL_TEXTURE15,
            GLES20.GL_TEXTURE16, GLES20.GL_TEXTURE17, GLES20.GL_TEXTURE18,
            GLES20.GL_TEXTURE19, GLES20.GL_TEXTURE20, GLES20.GL_TEXTURE21,
            GLES20.GL_TEXTURE22, GLES20.GL_TEXTURE23, GLES20.GL_TEXTURE24,
            GLES20.GL_TEXTURE25, GLES20.GL_TEXTURE26, GLES20.GL_TEXTURE27,
            GLES20.GL_TEXTURE28, GLES20.GL_TEXTURE29, GLES20.GL_TEXTURE30,
            GLES20.GL_TEXTURE31,
    };

    public MaskedEffectFilter(final Context context, final FilterItem filter, float alpha) {
        super(filter.getVertexShaderPath(), filter.getFragmentShaderPath());
        config = filter;
        // A negative alpha falls back to the filter's alpha. The comparison is negated so that
        // NaN also takes the fallback.
        this.alpha = !(alpha >= 0) ? filter.getAlpha() : alpha;
        {
            // One mask slot per mask path. -1 marks a slot whose texture is not uploaded yet;
            // loadMasks checks it and onDestroy restores it.
            textureCount = config.getMaskPaths().size();
            maskLocations = new int[textureCount];
            maskTextures = new int[textureCount];
            for (int i = 0; i < textureCount; i++) {
                maskTextures[i] = -1;
            }
        }
        // Starting at 0 makes the first updateVertices use the unrotated table.
        orientation = 0;
    }

    /**
     * Pulls an edge coordinate inward by aspect: a 0 becomes aspect and anything else becomes 1 -
     * aspect, so with an inset of 0.1 the corners 0 and 1 become 0.1 and 0.9.
     */
    private static float flipCoord(final float direction, final float aspect) {
        if (direction == 0f)
            return 0f + aspect;
        else
            return 1f - aspect;
    }

    /**
     * 根据矩阵宽高和剪切缩放的参数来计算需要显示的区域
     *
     * @param contentWidth 原矩阵的宽度
     * @param contentHeight 原矩阵的高度
     * @param displayWidth 显示宽度
     * @param displayHeight 显示高度
     * @param textureRect 显示区域
     * @param scaleType 缩放类型
     * @return 实际需要显示的区域矩阵
     */
    private static RectF computeCropRect(final int contentWidth, final int contentHeight,
            final int displayWidth, final int displayHeight, final RectF textureRect,
            final int scaleType) {
        // The full unit rectangle, returned unchanged for any zero size or a scale type without a
        // case below.
        RectF outtextureRect = new RectF(0f, 0f, 1f, 1f);
        if (contentWidth == 0 || contentHeight == 0 || displayWidth == 0 || displayHeight == 0) {
            return outtextureRect;
        }

        // Pixel size of the textureRect part of the display, rounded to the nearest integer.
        int textureWidth = (int) (displayWidth * (textureRect.right - textureRect.left) + 0.5f);
        int textureHeight = (int) (displayHeight * (textureRect.bottom - textureRect.top) + 0.5f);
        float contentAspectRatio = ((float) contentHeight) / contentWidth;
        float textureAspectRatio = ((float) textureHeight) / textureWidth;

        int width = 0;
        int height = 0;
        // Scales the content so it just covers the target: the axis where the content is
        // relatively narrower is matched exactly and the other comes out at least as large.
        // Content 1000×1000 into a 1080×1920 target gives 1.0 > 1.78 false, so height 1920 and
        // width 1920.
        if (contentAspectRatio > textureAspectRatio) {
            width = textureWidth;
            height = (int) (contentAspectRatio * width + 0.5f);
        } else {
            height = textureHeight;
            width = (int) (height / contentAspectRatio + 0.5f);
        }

        // The overflow fraction (width - textureWidth) / width is split evenly on a centred axis
        // and placed wholly on the far side of a pinned one. Case 2 centres both axes: for the
        // 1920 wide example, left is 0.5 × 840 / 1920 = 0.21875 and right 0.78125, while top and
        // bottom stay 0 and 1.
        switch (scaleType) {
            case 2:
                outtextureRect.left = 0.5f * ((width - textureWidth + 0f) / width);
                outtextureRect.right = 1f - outtextureRect.left;
                outtextureRect.top = 0.5f * ((height - textureHeight + 0f) / height);
                outtextureRect.bottom = 1f - outtextureRect.top;
                break;
            case 3: //FIT_LEFT:
                outtextureRect.left = 0f;
                outtextureRect.right = 1f - (width - textureWidth + 0f) / width;
                outtextureRect.top = 0.5f * ((height - textureHeight + 0f) / height);
                outtextureRect.bottom = 1f - outtextureRect.top;
                break;
            case 4: //FIT_RIGHT:
                outtextureRect.left = (width - textureWidth + 0f) / width;
                outtextureRect.right = 1f;
                outtextureRect.top = 0.5f * ((height - textureHeight + 0f) / height);
                outtextureRect.bottom = 1f - outtextureRect.top;
                break;
            case 5: //FIT_TOP:
                outtextureRect.left = 0.5f * ((width - textureWidth + 0f) / width);
                outtextureRect.right = 1f - outtextureRect.left;
                outtextureRect.top = 0f;
                outtextureRect.bottom = 1f - (height - textureHeight + 0f) / height;
                break;
            case 6: //FIT_BOTTOM:
                outtextureRect.left = 0.5f * ((width - textureWidth + 0f) / width);
                outtextureRect.right = 1f - outtextureRect.left;
                outtextureRect.top = (height - textureHeight + 0f) / height;
                outtextureRect.bottom = 1f;
                break;
            case 7: //FIT_TL:
                outtextureRect.left = 0f;
                outtextureRect.right = 1f - (width - textureWidth + 0f) / width;
                outtextureRect.top = 0f;
                outtextureRect.bottom = 1f - (height - textureHeight + 0f) / height;
                break;
            case 8: //FIT_TR:
                outtextureRect.left = (width - textureWidth + 0f) / width;
                outtextureRect.right = 1f;
                outtextureRect.top = 0f;
                outtextureRect.bottom = 1f - (height - textureHeight + 0f) / height;
                break;
            case 9: //FIT_BL:
                outtextureRect.left = 0f;
                outtextureRect.right = 1f - (width - textureWidth + 0f) / width;
                outtextureRect.top = (height - textureHeight + 0f) / height;
                outtextureRect.bottom = 1f;
                break;
            case 10: //FIT_BR:
                outtextureRect.left = (width - textureWidth + 0f) / width;
                outtextureRect.right = 1f;
                outtextureRect.top = (height - textureHeight + 0f) / height;
                outtextureRect.bottom = 1f;
                break;

            default:
                break;
        }
        return outtextureRect;
    }

    /**
     * First narrows each corner inward by the crop inset on its side, then, with a textureRect,
     * spreads the coordinates outward so that only the textureRect part of the display maps to the
     * cropped span. Full crop with textureRect s from 0.25 to 0.75: span 1, imageWidth 2, both
     * offsets 0.5, so s runs from -0.5 to 1.5.
     */
    public static float[] computeVertexCoords(int rotate, final int contentWidth,
            final int contentHeight, final int displayWidth, final int displayHeight,
            final int scaleType, final RectF textureRect) {
        RectF rect = computeCropRect(contentWidth, contentHeight, displayWidth, displayHeight,
                textureRect, scaleType);
        final float[] vertexCoords;
        switch (rotate) {
            case 0:
                vertexCoords = TEXCOORDS_ROTATE_0;
                break;
            case 90:
                vertexCoords = TEXCOORDS_ROTATE_90;
                break;
            case 180:
                vertexCoords = TEXCOORDS_ROTATE_180;
                break;
            case 270:
                vertexCoords = TEXCOORDS_ROTATE_270;
                break;
            default:
                vertexCoords = null;
                break;
        }

        float[] outArray = null;
        if (rect != null) {
            // Turns the crop rectangle into distances from each edge, so right and bottom become
            // the margins 1 - right and 1 - bottom.
            RectF insets = new RectF(rect.left, rect.top, 1f - rect.right, 1f - rect.bottom);
            outArray = new float[] {
                    flipCoord(vertexCoords[0], insets.left), flipCoord(vertexCoords[1], insets.top), flipCoord(vertexCoords[2], insets.right),
                    flipCoord(vertexCoords[3], insets.top), flipCoord(vertexCoords[4], insets.left),
                    flipCoord(vertexCoords[5], insets.bottom), flipCoord(vertexCoords[6], insets.right),
                    flipCoord(vertexCoords[7], insets.bottom),//
            };
        } else {
            outArray = vertexCoords;
        }
        if (textureRect != null) {
            RectF offsetRect = null;
            // For 90 and 270 the spans are read from different entries and the signs change,
            // because those tables swap which vertices differ in s and which in t.
            switch (rotate) {
                case 0:
                    float offsetY = Math.abs(outArray[5] - outArray[1]);
                    float offsetX = Math.abs(outArray[2] - outArray[0]);
                    float imageHeight = offsetY / (textureRect.bottom - textureRect.top);
                    float imageWidth = offsetX / (textureRect.right - textureRect.left);
                    offsetRect = new RectF(
                            imageWidth * textureRect.left, imageHeight * textureRect.top, imageWidth * (1f - textureRect.right),
                            imageHeight * (1f - textureRect.bottom)
                    );
                    outArray = new float[] {
                            outArray[0] - offsetRect.left, outArray[1] - offsetRect.top, outArray[2] + offsetRect.right,
                            outArray[3] - offsetRect.top, outArray[4] - offsetRect.left,
                            outArray[5] + offsetRect.bottom, outArray[6] + offsetRect.right,
                            outArray[7] + offsetRect.bottom//
                    };
                    break;
                case 90:
                    offsetY = Math.abs(outArray[4] - outArray[0]);
                    offsetX = Math.abs(outArray[3] - outArray[1]);
                    imageHeight = offsetY / (textureRect.bottom - textureRect.top);
                    imageWidth = offsetX / (textureRect.right - textureRect.left);
                    offsetRect = new RectF(
                            imageWidth * textureRect.left, imageHeight * textureRect.top, imageWidth * (1f - textureRect.right),
                            imageHeight * (1f - textureRect.bottom)
                    );
                    outArray = new float[] {
                            outArray[0] - offsetRect.left, outArray[1] + offsetRect.top, outArray[2] - offsetRect.right,
                            outArray[3] - offsetRect.top, outArray[4] + offsetRect.left,
                            outArray[5] + offsetRect.bottom, outArray[6] + offsetRect.right,
                            outArray[7] - offsetRect.bottom//
                    };
                    break;
                case 180:
                    offsetY = Math.abs(outArray[5] - outArray[1]);
                    offsetX = Math.abs(outArray[2] - outArray[0]);
                    imageHeight = offsetY / (textureRect.bottom - textureRect.top);
                    imageWidth = offsetX / (textureRect.right - textureRect.left);
                    offsetRect = new RectF(
                            imageWidth * textureRect.left, imageHeight * textureRect.top, imageWidth * (1f - textureRect.right),
                            imageHeight * (1f - textureRect.bottom)
                    );
                    outArray = new float[] {
                            outArray[0] + offsetRect.left, outArray[1] + offsetRect.top, outArray[2] - offsetRect.right,
                            outArray[3] + offsetRect.top, outArray[4] + offsetRect.left,
                            outArray[5] - offsetRect.bottom, outArray[6] - offsetRect.right,
                            outArray[7] - offsetRect.bottom//
                    };
                    break;
                case 270:
                    offsetY = Math.abs(outArray[4] - outArray[0]);
                    offsetX = Math.abs(outArray[3] - outArray[1]);
                    imageHeight = offsetY / (textureRect.bottom - textureRect.top);
                    imageWidth = offsetX / (textureRect.right - textureRect.left);
                    offsetRect = new RectF(
                            imageWidth * textureRect.left, imageHeight * textureRect.top, imageWidth * (1f - textureRect.right),
                            imageHeight * (1f - textureRect.bottom)
                    );
                    outArray = new float[] {
                            outArray[0] + offsetRect.left, outArray[1] - offsetRect.top, outArray[2] + offsetRect.right,
                            outArray[3] + offsetRect.top, outArray[4] - offsetRect.left,
                            outArray[5] - offsetRect.bottom, outArray[6] - offsetRect.right,
                            outArray[7] + offsetRect.bottom//
                    };
                    break;
                default:
                    break;
            }
        }

        return outArray;
    }

    /**
     * Runs from onSetup on the draw path. Slots already uploaded are skipped, so a later run after
     * a failure retries only the slots still at -1.
     */
    private void loadMasks() {
        ArrayList<String> masks = null;
        // In 16:9 mode the 16:9 mask paths replace the mask paths when non-empty. Either list
        // must hold at least textureCount paths, because the slot count comes from the mask paths.
        switch (scaleType) {
            case Scale_16_9:
                masks = config.getMaskPaths169();
                if (masks == null || masks.size() == 0) {
                    masks = config.getMaskPaths();
                }
                break;
            default:
                masks = config.getMaskPaths();
                break;
        }
        ArrayList<String> scaleTypes = config.getScaleTypes();
        for (int i = 0; i < textureCount; i++) {
            if (maskTextures[i] == -1) {
                int maskScaleType = 0;
                // Masks come in pairs that share one entry of scale types, so i = 4 and 5 both use
                // scaleTypes[2]. Even-indexed masks load with 0 and odd ones with that scale type. Scale types
                // must be integer text for parseInt.
                if (scaleTypes.size() != 0 && i / 2 < scaleTypes.size()) {
                    maskScaleType = Integer.parseInt(scaleTypes.get(i / 2));
                }
                // The unit for slot i is made active before its upload, matching the unit
                // uploadUniforms binds it to.
                GLES20.glActiveTexture(TEXTURE_UNITS[i]);
                Bitmap bmp = NativeLibrary.loadMaterial(masks.get(i), getViewWidth(),
                        getViewHeight(), i % 2 == 0 ? 0 : maskScaleType);

                if (bmp == null) {
                    // fall back to the bundled material with the same file name
                    int start = masks.get(i).lastIndexOf("/");
                    StringBuilder build = new StringBuilder("style/filter");
                    build.append(masks.get(i).substring(start, masks.get(i).length()));
                    bmp = NativeLibrary.loadMaterial(build.toString(),
                            getViewWidth(),
                            getViewHeight(),
                            i % 2 == 0 ? 0 : maskScaleType);
                }

                // Loading stops at the first mask that fails both attempts and the whole list is
                // reported; earlier slots keep their textures and later ones stay at -1.
                if (bmp == null) {
                    if (resultListener != null) {
                        resultListener.onResult(masks);
                    }
                    return;
                }
                maskTextures[i] = GlUtils.uploadBitmap(bmp, -1, false);
                bmp.recycle();
            }
        }
    }

    /**
     * Called every frame; "number" is always sent as 0, and each mask sampler receives i + 1, the
     * unit index of TEXTURE_UNITS[i].
     */
    private void uploadUniforms() {
        GLES20.glUniform1f(widthLocation, viewWidth);
        GLES20.glUniform1f(heightLocation, viewHeight);
        GLES20.glUniform1f(faceCountLocation, faceCount);
        GLES20.glUniform1f(alphaLocation, alpha);
        GLES20.glUniform1f(numberLocation, 0f);
        for (int i = 0; i < textureCount; i++) {
            GLES20.glActiveTexture(TEXTURE_UNITS[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[i]);
            GLES20.glUniform1i(maskLocations[i], i + 1);
        }
    }

    /**
     * super.createProgram must run first so getProgram returns the linked program; missing
     * uniforms yield -1, which glUniform calls ignore.
     */
    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        ellipseLocation = GLES20.glGetUniformLocation(getProgram(), "ellipse");
        innerLocation = GLES20.glGetUniformLocation(getProgram(), "inner");
        outerLocation = GLES20.glGetUniformLocation(getProgram(), "outer");
        numberLocation = GLES20.glGetUniformLocation(getProgram(), "number");

        faceCountLocation = GLES20.glGetUniformLocation(getProgram(), "facecount");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
        for (int i = 0; i < textureCount; i++) {
            maskLocations[i] = GLES20.glGetUniformLocation(getProgram(), "mt_mask_" + i);
        }
        // Starting region values used until updateRegion runs; they differ from the no-face values
        // that updateRegion writes.
        center[0] = 0.5f;
        center[1] = 0.5f;
        ellipse[0] = 1.12f;
        ellipse[1] = 0.77777773f;
        innerRadius = 0.3f;
        outerRadius = 0.5f;
        // Mask loading is deferred through runOnDraw so decoding and upload happen on the draw
        // path, where view size is known.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                onSetup();
            }
        });
    }

    @Override
    protected void onPrepareDraw(FilterParameter parameter) {

        // The region is recomputed before uploadUniforms so faceCount sent below reflects this
        // frame.
        if (parameter != null && centerLocation != -1 && ellipseLocation != -1) {
            updateRegion(parameter);
        }
        if (parameter != null && parameter.bounds.alpha >= 0) {
            alpha = parameter.bounds.alpha;
        }
        uploadUniforms();
        // Without a parameter the region uniforms are not sent, so the shader keeps whatever it
        // last received.
        if (parameter != null) {
            GLES20.glUniform2f(centerLocation, center[0], center[1]);
            GLES20.glUniform2f(ellipseLocation, ellipse[0], ellipse[1]);
            GLES20.glUniform1f(innerLocation, innerRadius);
            GLES20.glUniform1f(outerLocation, outerRadius);
        }
        // Stored for the next updateVertices; the buffer used just below still reflects the
        // previous orientation.
        if (parameter != null) {
            orientation = parameter.face.angle;
        }
        ((Buffer) vertexBuffer).position(0);
        // glVertexAttribPointer reads from the buffer's current position, which is why it is
        // rewound to 0 first.
        GLES20.glVertexAttribPointer(textCoordHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    }

    @Override
    public synchronized void onSetup() {
        loadMasks();
    }

    protected void updateRegion(FilterParameter paramFilter) {
        // Anything other than exactly one face, including a null parameter, takes the fixed values
        // in the else branch and sets faceCount to 0.
        if ((paramFilter != null ? paramFilter.face.faceCount : 0) == 1) {
            faceCount = 1.0f;
            float faceWidth = paramFilter.face.width;
            float faceHeight = paramFilter.face.height;
            float faceY = paramFilter.face.y;
            float faceX = paramFilter.face.x;
            int width = 0;
            int height = 0;
            // For 90 and 270 the detection frame's sides are swapped so face coordinates are
            // divided by the matching side.
            switch (paramFilter.face.angle) {
                case 0:
                    width = paramFilter.face.detectWidth;
                    height = paramFilter.face.detectHeight;
                    break;
                case 90:
                    width = paramFilter.face.detectHeight;
                    height = paramFilter.face.detectWidth;
                    break;
                case 180:
                    width = paramFilter.face.detectWidth;
                    height = paramFilter.face.detectHeight;
                    break;
                case 270:
                    width = paramFilter.face.detectHeight;
                    height = paramFilter.face.detectWidth;
                    break;
            }
            // Half the face size and its top-left corner as fractions of the image. The center is
            // their sum mapped into textureRect: face left 400 and width 200 in a 1000-wide image
            // give left 0.4 and halfWidth 0.1, so center x is 0.5 for a textureRect of 0..1.
            float halfWidth = (faceWidth / width) * 0.5f;
            float halfHeight = (faceHeight / height) * 0.5f;
            float left = faceX / width;
            float top = faceY / height;
            center[0] = textureRect.left + (left + halfWidth) * textureRect.width();
            center[1] = textureRect.top + (top + halfHeight) * textureRect.height();
            // Smaller faces give larger values: halfWidth 0.1 with a textureRect width of 1 gives 0.35 /
            // 0.0145 ≈ 24.1. If that is the larger of the two, outerRadius becomes sqrt(24.1) *
            // 0.15 ≈ 0.74.
            ellipse[0] = 0.35f / (halfWidth * halfWidth * 1.45f) / textureRect.width();
            ellipse[1] = 0.35f / (halfHeight * halfHeight * 1.45f) / textureRect.height();
            // With a face, the inner radius is fixed and only the outer radius follows the face
            // size.
            innerRadius = 0.35f;
            outerRadius = (float) (Math.sqrt(Math.max(ellipse[0], ellipse[1])) * 0.15);
        } else {
            faceCount = 0.0f;
            center[0] = 0.5f;
            center[1] = 0.5f;
            ellipse[0] = 1.0f;
            ellipse[1] = 0.6944444f;
            innerRadius = 0.3f;
            outerRadius = 0.35f;
        }
    }

    /**
     * Every slot is reset to -1 after deletion so a later onSetup reloads all masks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(textureCount, maskTextures, 0);
        for (int i = 0; i < textureCount; i++) {
            maskTextures[i] = -1;
        }
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

    @Override
    protected void updateVertices() {
        super.updateVertices();
        // A content size of 0 makes computeCropRect return the full rectangle. Only orientation and
        // textureRect then shape the coordinates, and scale type 1 has no effect.
        float[] vertex = computeVertexCoords(orientation, 0, 0, getViewWidth(), getViewHeight(), 1, textureRect);
        // Four bytes per float in a direct buffer with native byte order, the layout
        // glVertexAttribPointer reads.
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertex.length << 2)
                .order(ByteOrder.nativeOrder());
        FloatBuffer vertexFloatBuffer = vertexByteBuffer.asFloatBuffer();
        vertexFloatBuffer.put(vertex);
        ((Buffer) vertexFloatBuffer).flip();
        // The byte buffer is kept rather than the float view; both share the same memory, and
        // onPrepareDraw rewinds it before use.
        vertexBuffer = vertexByteBuffer;
    }

}
