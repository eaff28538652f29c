/*
 * Keeps a set of image-sized RGBA textures, each attached to its own framebuffer, along with child
 * filters whose init and destroy follow the group's. setViewport has to run before createLayers,
 * because each layer takes the width and height stored at the moment it is created. setInputs only
 * records the input texture and geometry. Drawing code then binds a layer with bindLayer or the
 * screen with bindScreen, and the shared MatrixTextureFilter draws into whichever is bound.
 * onDestroy destroys the children first and then deletes the layers.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import com.renvozo.beautyplusme.beautify.opengl.ImageRenderer;
import com.renvozo.beautyplusme.beautify.utils.Rotation;
import com.renvozo.beautyplusme.beautify.utils.TextureCoordUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of filters drawing through image-sized layers (framebuffer textures), layer 0 being the
 * result that is shown and read back.
 */
public class BaseTuneGroup extends BaseGlFilter {

    /**
     * Which picture a draw shows; every strength and undo call in StrengthTuneGroup sets it back
     * to SHOW_REDRAW.
     */
    public enum ShowMode {
        SHOW_ORI, SHOW_REDRAW, SHOW_SCRAWL
    }

    protected ShowMode showMode = ShowMode.SHOW_REDRAW;
    /**
     * Added as the first child, so it is initialised and destroyed along with the group;
     * setTransformMatrix goes to it, not to this filter.
     */
    protected final MatrixTextureFilter renderer;
    private final List<BaseGlFilter> children = new ArrayList<>();
    /**
     * One more than the highest layer index, so every index from 0 up to that index is valid; for
     * example, layers 2 and 4 give 5 layers.
     */
    private final int layerCount;
    protected int[] textures;
    private int[] framebuffers;
    private int layerWidth;
    private int layerHeight;
    protected int inputTexture = -1;
    protected FloatBuffer vertices;
    protected FloatBuffer texCoords;
    protected final FloatBuffer defaultVertices = floatBuffer(ImageRenderer.DEFAULT_VERTICES);
    /**
     * A vertical flip of DEFAULT_TEXTURE_COORDS, so the bottom-left vertex samples (0, 0), for
     * drawing the layer textures.
     */
    protected final FloatBuffer defaultTexCoords = floatBuffer(TextureCoordUtils.getTextureCoords(Rotation.NORMAL, false, true));

    /**
     * Layers 0 to the larger of layer1 and layer2.
     */
    public BaseTuneGroup(Context context, String vertexShader, String fragmentShader, int layer1, int layer2) {
        super(context, vertexShader, fragmentShader);
        layerCount = Math.max(layer1, layer2) + 1;
        renderer = new MatrixTextureFilter(context);
        addChild(renderer);
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float, in native byte order; the position goes back to 0 so GL reads from
        // the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected void addChild(BaseGlFilter filter) {
        children.add(filter);
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    /**
     * ImageRenderer passes the image size: the layers take that size.
     */
    @Override
    public void setViewport(int imageWidth, int imageHeight, float scaleX, float scaleY) {
        super.setViewport(imageWidth, imageHeight, scaleX, scaleY);
        layerWidth = imageWidth;
        layerHeight = imageHeight;
    }

    @Override
    public void setTransformMatrix(float[] matrix) {
        renderer.setTransformMatrix(matrix);
    }

    /**
     * Makes the layers at the image size; runs on the GL thread.
     */
    public void createLayers() {
        // Frees any earlier set first, so calling this again after a size change does not leak
        // texture and framebuffer ids.
        deleteLayers();
        textures = new int[layerCount];
        framebuffers = new int[layerCount];
        GLES20.glGenFramebuffers(layerCount, framebuffers, 0);
        GLES20.glGenTextures(layerCount, textures, 0);
        for (int i = 0; i < layerCount; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Null data allocates storage without uploading pixels; a later setViewport does not
            // resize the layer, so it needs createLayers again.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, layerWidth, layerHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
            // The new storage has undefined content, so each layer is cleared to transparent black
            // while its framebuffer is bound.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // Leaves the default framebuffer bound and restores the ImageRenderer clear colour that
        // the loop replaced.
        bindScreen();
        GLES20.glClearColor(ImageRenderer.CLEAR_COLOR, ImageRenderer.CLEAR_COLOR, ImageRenderer.CLEAR_COLOR, 1);
    }

    private void deleteLayers() {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            // createLayers always fills both arrays together, so one null check covers both.
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            textures = null;
            framebuffers = null;
        }
    }

    /**
     * The live array: null before createLayers and after destroy.
     */
    public int[] getFramebuffers() {
        return framebuffers;
    }

    protected void bindLayer(int layer) {
        // The viewport follows the layer size, which can differ from outputWidth and outputHeight;
        // the layers must already exist.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[layer]);
        GLES20.glViewport(0, 0, layerWidth, layerHeight);
    }

    protected void bindScreen() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
    }

    @Override
    public void setInputs(int textureId, FloatBuffer vaData, FloatBuffer caData) {
        inputTexture = textureId;
        vertices = vaData;
        texCoords = caData;
    }

    /**
     * Shows layer 0 on the screen.
     */
    protected void drawOriginal() {
        bindScreen();
        // Sets the renderer's inputs to layer 0 with the geometry from setInputs; nothing is drawn
        // here.
        renderer.setInputs(textures[0], vertices, texCoords);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Children are initialised in the order addChild added them, starting with the renderer.
        for (BaseGlFilter child : children) {
            child.init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BaseGlFilter child : children) {
            child.destroy();
        }
        // Layers go last, after every child has been destroyed.
        deleteLayers();
    }
}
