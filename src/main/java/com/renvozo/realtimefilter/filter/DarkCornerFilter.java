/*
 * Overlays a vignette on the input frame using the dark-corner fragment shader and two images. A
 * mask image and a corner image are each loaded with NativeLibrary.loadCryptImage and uploaded to
 * texture units 1 and 2, beside the input on unit 0. createProgram looks up the extra uniforms and
 * queues onSetup, so the images are uploaded inside the first drawFrame, after the program is
 * current. updateVertices fits the corner image to the view like an aspect-fill crop and stores
 * the result in vertexBuffer. onPrepareDraw then rebinds aTextCoord to that buffer and sets the
 * blend strength each frame; the static coordinate helpers hold no state.
 */
package com.renvozo.realtimefilter.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DarkCornerFilter extends AssetShaderFilter {

    private static final String DARK_CORNER_SHADER_PATH = "assets/real_filter/shader/Shader_Dackcorner.mtsl2";
    private String imagePath = null;
    private String maskPath = null;
    private int alphaHandle;
    /**
     * Uniform locations of the mt_tempData1 and mt_tempData2 samplers, pointed at units 1 and 2 by
     * bindTextures.
     */
    private int[] tempDataHandles = new int[2];
    /**
     * GL names of the mask (index 0) and the corner image (index 1); -1 means not uploaded yet,
     * and loadTextures checks for it before loading.
     */
    private int textureIds[] = new int[]{-1,-1, -1};
    /**
     * Blend strength sent to the alpha uniform; replaced by a non-negative bounds.alpha in
     * updateParameter or bounds.strength in onPrepareDraw.
     */
    private float alpha;
    private Context context;
    /**
     * Direct buffer of eight floats for aTextCoord, set only by updateVertices. onPrepareDraw
     * reads it, so it must have been built by setOutputSize, setTextureRect or a loaded corner
     * image before a draw.
     */
    private ByteBuffer vertexBuffer;
    /**
     * Corner order matches the base QUAD_VERTICES strip (bottom-left, bottom-right, top-left,
     * top-right), so entry i pairs with vertex i; the other tables rotate these same four points.
     */
    public static final float[] TEXCOORDS_ROTATE_0 = new float[]{
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXCOORDS_ROTATE_270 = new float[]{
            1.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f
    };

    public static final float[] TEXCOORDS_ROTATE_180 = new float[]{
            1.0f, 1.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXCOORDS_ROTATE_90 = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f
    };

    /**
     * Location of aTextCoord, the same attribute the base binds to the caller's texture buffer;
     * onPrepareDraw rebinds it afterwards.
     */
    private int textCoordHandle2;
    /**
     * Pixel size of the loaded corner image; it stays zero until the image loads, which makes
     * getCropRect return the full rectangle.
     */
    private int cornerImageWidth;
    private int cornerImageHeight;

    public DarkCornerFilter(Context context, String imagePath, String maskPath, float alpha) {
        super(DARK_CORNER_SHADER_PATH);
        this.context = context;
        this.imagePath = imagePath;
        this.maskPath = maskPath;
        this.alpha = alpha;
    }

    /**
     * Moves a texture coordinate inward by value from whichever edge it sits on: flip(0, 0.1) is
     * 0.1 and flip(1, 0.1) is 0.9.
     */
    private static float flip(float coord, float value) {
        return (coord == 0.0f) ? (0.0f + value) : (1.0f - value);
    }

    /**
     * Returns the normalized part of the image that stays visible when the image is scaled,
     * keeping aspect, to cover the app area (the output size times the textureRect fractions). Any
     * zero image or output dimension, or an unknown mode, leaves the full 0..1 rectangle.
     */
    private static RectF getCropRect(
            int imageWidth, int imageHeight,
            int outputWidth, int outputHeight,
            RectF textureRect, int imageMode) {
        RectF crop = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

        do {
            if ((imageWidth == 0) || (imageHeight == 0)) {
                break;
            }

            if ((outputWidth == 0) || (outputHeight == 0)) {
                break;
            }

            int appWidth = (int)(outputWidth * (textureRect.right - textureRect.left) + 0.5f);
            int appHeight = (int)(outputHeight * (textureRect.bottom - textureRect.top) + 0.5f);

            // display and app are height/width ratios; the image is scaled so one side matches the
            // app area exactly and the other overflows. Example: a 1000x1000 image on a full
            // 1080x1920 output gives display 1.0 and app about 1.78, so dh = 1920 and dw = 1920.
            float display = (imageHeight + 0.0f) / (imageWidth + 0.0f);
            float app = appHeight / (appWidth + 0.0f);

            int dw;
            int dh;

            if (display > app) {
                dw = appWidth;
                dh = (int)(display * appWidth + 0.5f);
            } else {
                dh = appHeight;
                dw = (int)(dh / display + 0.5f);
            }

            // 裁剪区域在缩放后图像中的对齐方式
            switch (imageMode) {
                // Mode 2 trims the excess equally from both ends of each axis. With dw 1920 and
                // appWidth 1080, left is 840/1920*0.5 = 0.21875 and right is 0.78125, while top
                // and bottom stay 0 and 1.
                case 2:
                    crop.left = ((dw - appWidth + 0.0f) / dw) * 0.5f;
                    crop.right = (1.0f - crop.left);
                    crop.top = ((dh - appHeight + 0.0f) / dh) * 0.5f;
                    crop.bottom = (1.0f - crop.top);
                    break;
                // Modes 3 and 4 keep the left or right edge and centre vertically, and 5 and 6
                // keep the top or bottom edge and centre horizontally. Modes 7 to 10 pin one
                // corner by taking the whole excess from the opposite sides.
                case 3:
                    crop.left = 0.0f;
                    crop.right = (1.0f - ((dw - appWidth + 0.0f) / dw));
                    crop.top = ((dh - appHeight + 0.0f) / dh) * 0.5f;
                    crop.bottom = (1.0f - crop.top);
                    break;
                case 4:
                    crop.left = ((dw - appWidth + 0.0f) / dw);
                    crop.right = 1.0f;
                    crop.top = ((dh - appHeight + 0.0f) / dh) * 0.5f;
                    crop.bottom = (1.0f - crop.top);
                    break;
                case 5:
                    crop.left = ((dw - appWidth + 0.0f) / dw) * 0.5f;
                    crop.right = (1.0f - crop.left);
                    crop.top = 0.0f;
                    crop.bottom = (1.0f - ((dh - appHeight + 0.0f) / dh));
                    break;
                case 6:
                    crop.left = ((dw - appWidth + 0.0f) / dw) * 0.5f;
                    crop.right = (1.0f - crop.left);
                    crop.top = ((dh - appHeight + 0.0f) / dh);
                    crop.bottom = 1.0f;
                    break;
                case 7:
                    crop.left = 0.0f;
                    crop.right = (1.0f - ((dw - appWidth + 0.0f) / dw));
                    crop.top = 0.0f;
                    crop.bottom = (1.0f - ((dh - appHeight + 0.0f) / dh));
                    break;
                case 8:
                    crop.left = ((dw - appWidth + 0.0f) / dw);
                    crop.right = 1.0f;
                    crop.top = 0.0f;
                    crop.bottom = (1.0f - ((dh - appHeight + 0.0f) / dh));
                    break;
                case 9:
                    crop.left = 0.0f;
                    crop.right = (1.0f - ((dw - appWidth + 0.0f) / dw));
                    crop.top = ((dh - appHeight + 0.0f) / dh);
                    crop.bottom = 1.0f;
                    break;
                case 10:
                    crop.left = ((dw - appWidth + 0.0f) / dw);
                    crop.right = 1.0f;
                    crop.top = ((dh - appHeight + 0.0f) / dh);
                    crop.bottom = 1.0f;
                    break;
                default:
                    break;
            }
        } while (false);

        return crop;
    }

    /**
     * Picks the four corner coordinates for the orientation, insets them by the crop margins, then
     * widens them so the textureRect part of the view shows the cropped image. orientation must be
     * 0, 90, 180 or 270; any other value leaves coords null for the inset step.
     */
    public static float[] computeTexCoords(int orientation,
                                           int imageWidth, int imageHeight,
                                           int outputWidth, int outputHeight,
                                           int imageMode,
                                           RectF textCoords) {
        float[] coords = null;
        RectF crop = getCropRect(imageWidth, imageHeight, outputWidth, outputHeight, textCoords, imageMode);
        switch (orientation) {
            case 0: {
                coords = TEXCOORDS_ROTATE_0;
            } break;
            case 90: {
                coords = TEXCOORDS_ROTATE_90;
            } break;
            case 180: {
                coords = TEXCOORDS_ROTATE_180;
            } break;
            case 270: {
                coords = TEXCOORDS_ROTATE_270;
            } break;
        }

        if (crop != null) {
            // Turns right and bottom into distances from the far edge, so all four fields are
            // margins for flip. In the example above each u inset is 0.21875, giving u values
            // 0.21875 and 0.78125.
            crop = new RectF(crop.left, crop.top, 1.0f - crop.right, 1.0f - crop.bottom);
            float[] cropCoords = {
                    flip(coords[0], crop.left), flip(coords[1], crop.top),
                    flip(coords[2], crop.right), flip(coords[3], crop.top),
                    flip(coords[4], crop.left), flip(coords[5], crop.bottom),
                    flip(coords[6], crop.right), flip(coords[7], crop.bottom)
            };

            coords = cropCoords;
        }

        // viewWidth and viewHeight scale the cropped span up to the whole view by dividing it by
        // the textureRect fraction, and start holds textureRect's margins at that scale. Each edge
        // is pushed outward by them, so coordinates may leave 0..1; a full 0..1 textureRect gives
        // zero offsets and leaves coords unchanged.
        if (textCoords != null) {
            switch (orientation) {
                case 0: {
                    float viewHeight = Math.abs(coords[5] - coords[1]) / (textCoords.bottom - textCoords.top);
                    float viewWidth = Math.abs(coords[2] - coords[0]) / (textCoords.right - textCoords.left);
                    RectF start = new RectF(textCoords.left * viewWidth, textCoords.top * viewHeight,
                            viewWidth * (1.0f - textCoords.right), viewHeight * (1.0f - textCoords.bottom));

                    float[] coords2 = {
                            coords[0] - start.left, coords[1] - start.top,
                            coords[2] + start.right, coords[3] - start.top,
                            coords[4] - start.left, coords[5] + start.bottom,
                            coords[6] + start.right, coords[7] + start.bottom
                    };
                    coords = coords2;
                    break;
                }
                // At 90 and 270 the corners are rotated, so height is read across corners 0 and 2
                // on the first component and width across corners 0 and 1 on the second. The signs
                // follow each corner's direction.
                case 90: {
                    float viewHeight = Math.abs(coords[4] - coords[0]) / (textCoords.bottom - textCoords.top);
                    float viewWidth = Math.abs(coords[3] - coords[1]) / (textCoords.right - textCoords.left);
                    RectF start = new RectF(textCoords.left * viewWidth, textCoords.top * viewHeight,
                            viewWidth * (1.0f - textCoords.right), viewHeight * (1.0f - textCoords.bottom));

                    float[] coords2 = {
                            coords[0] - start.left, coords[1] + start.top,
                            coords[2] - start.right, coords[3] - start.top,
                            coords[4] + start.left, coords[5] + start.bottom,
                            coords[6] + start.right, coords[7] - start.bottom
                    };
                    coords = coords2;
                    break;
                }
                case 180: {
                    float viewHeight = Math.abs(coords[5] - coords[1]) / (textCoords.bottom - textCoords.top);
                    float viewWidth = Math.abs(coords[2] - coords[0]) / (textCoords.right - textCoords.left);
                    RectF start = new RectF(textCoords.left * viewWidth, textCoords.top * viewHeight,
                            viewWidth * (1.0f - textCoords.right), viewHeight * (1.0f - textCoords.bottom));

                    float[] coords2 = {
                            coords[0] + start.left, coords[1] + start.top,
                            coords[2] - start.right, coords[3] + start.top,
                            coords[4] + start.left, coords[5] - start.bottom,
                            coords[6] - start.right, coords[7] - start.bottom
                    };
                    coords = coords2;
                    break;
                }
                case 270: {
                    float viewHeight = Math.abs(coords[4] - coords[0]) / (textCoords.bottom - textCoords.top);
                    float viewWidth = Math.abs(coords[3] - coords[1]) / (textCoords.right - textCoords.left);
                    RectF start = new RectF(textCoords.left * viewWidth, textCoords.top * viewHeight,
                            viewWidth * (1.0f - textCoords.right), viewHeight * (1.0f - textCoords.bottom));

                    float[] coords2 = {
                            coords[0] + start.left, coords[1] - start.top,
                            coords[2] + start.right, coords[3] + start.top,
                            coords[4] - start.left, coords[5] - start.bottom,
                            coords[6] - start.right, coords[7] + start.bottom
                    };
                    coords = coords2;
                    break;
                }
            }
        }

        return coords;
    }

    public static float[] computeTexCoords(int imageWidth, int imageHeight,
                                           int outputWidth, int outputHeight,
                                           int imageMode,
                                           RectF textCoords) {
        return computeTexCoords(0, imageWidth, imageHeight, outputWidth, outputHeight, imageMode, textCoords);
    }

    /**
     * Each image is loaded only while its id is still -1, so repeated setup calls reuse uploaded
     * textures and a failed load is tried again on the next call. The corner size is recorded and
     * updateVertices is run before the upload, so the coordinates match this image.
     */
    private void loadTextures() {
        Bitmap maskBitmap;
        Bitmap dackcornerBitmap;
        if(textureIds[0] == -1){

            maskBitmap = NativeLibrary.loadCryptImage(maskPath);

            if(maskBitmap != null){
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                textureIds[0] = GlUtils.uploadBitmap(maskBitmap, -1, false);
                maskBitmap.recycle();
            }
        }

        if(textureIds[1] == -1 ){

            dackcornerBitmap = NativeLibrary.loadCryptImage(imagePath);

            if(dackcornerBitmap != null){
                cornerImageWidth = dackcornerBitmap.getWidth();
                cornerImageHeight = dackcornerBitmap.getHeight();
                updateVertices();
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                textureIds[1] = GlUtils.uploadBitmap(dackcornerBitmap, -1, false);
                dackcornerBitmap.recycle();
            }
        }

    }

    /**
     * Sampler uniforms take unit indices, not texture names, so 1 and 2 here must match the
     * glActiveTexture calls; unit 0 stays with the input texture bound by drawFrame.
     */
    private void bindTextures(){
        GLES20.glUniform1f(alphaHandle, alpha);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glUniform1i(tempDataHandles[0], 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
        GLES20.glUniform1i(tempDataHandles[1], 2);
    }

    @Override
    public synchronized void updateParameter(FilterParameter parameter){
        // A null parameter is ignored, and a negative bounds.alpha keeps the current strength.
        if(parameter != null){
            if(parameter.bounds.alpha >= 0){
                alpha = parameter.bounds.alpha;
            }
        }
    }

    @Override
    public void createProgram(int textureType) {
        // The AssetShaderFilter version loads the program from the shader files, and the extra
        // locations can only be looked up after that.
        super.createProgram(textureType);
        textCoordHandle2  = GLES20.glGetAttribLocation(getProgram(), "aTextCoord");
        tempDataHandles[0] = GLES20.glGetUniformLocation(getProgram(), "mt_tempData1");
        tempDataHandles[1] = GLES20.glGetUniformLocation(getProgram(), "mt_tempData2");
        alphaHandle = GLES20.glGetUniformLocation(getProgram(), "alpha");
        GLES20.glEnableVertexAttribArray(textCoordHandle2);
        // Texture uploads are deferred to drawFrame's pending-task step, which runs after
        // glUseProgram on the rendering path.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                onSetup();
            }
        });
    }

    @Override
    protected void onPrepareDraw(final FilterParameter parameter){
        if(parameter != null){
            if(parameter.bounds.strength >= 0){
                alpha = parameter.bounds.strength;
            }
        }
        GLES20.glEnableVertexAttribArray(textCoordHandle2);
        bindTextures();
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(textCoordHandle2, 2, GLES20.GL_FLOAT,false,0,vertexBuffer);
    }

    @Override
    public synchronized void onSetup(){
        loadTextures();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only the two uploaded textures are deleted; their ids go back to -1 so a later setup
        // loads them again.
        GLES20.glDeleteTextures(2, textureIds, 0);
        textureIds[0] = -1;
        textureIds[1] = -1;
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

    @Override
    protected void updateVertices(){
        // Mode 2 centres the aspect-fill crop of the vignette image on both axes, then textureRect
        // adjusts the coordinates.
        float[] textCoords = computeTexCoords(cornerImageWidth, cornerImageHeight, getViewWidth(),
                getViewHeight(), 2, textureRect);

        // 4 vertices x 2 floats x 4 bytes = 32 bytes, direct and in native order as
        // glVertexAttribPointer with a client-side buffer requires; flip leaves the float view at
        // position 0 with limit 8.
        ByteBuffer buf = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder());
        FloatBuffer texCoordBuf = buf.asFloatBuffer();
        texCoordBuf.put(textCoords);
        texCoordBuf.flip();

        vertexBuffer = buf;
    }
}
