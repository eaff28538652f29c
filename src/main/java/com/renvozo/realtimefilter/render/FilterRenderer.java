/*
 * Holds the current GPUImageFilter and runs it over input textures, either into a cached offscreen
 * texture (filterTexture) or through the drawTexture path. setFilter initializes a new filter with
 * the stored texture type and display rect before swapping it in, then destroys the old one. The
 * cached output texture is recreated only when the input size changes. Recognized names reported
 * by the filter are forwarded to the registered Listener.
 */
package com.renvozo.realtimefilter.render;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.param.EffectParam;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.FilterOperation;
import com.renvozo.realtimefilter.util.GlUtils;

import java.util.List;

public class FilterRenderer implements GPUImageFilter.ResultListener {
    private GPUImageFilter filter = null;
    /**
     * Texture type passed to init for each filter that arrives uninitialized through setFilter.
     */
    private int textureType = GPUImageFilter.TEXTURE_TYPE_2D;

    /**
     * Normalized display rect, full frame by default, which is applied to newly initialized
     * filters and pushed to the current one by setDisplayView.
     */
    private RectF displayRect = new RectF(0f, 0f, 1f, 1f);

    // cache output texture
    private int textureId = 0;
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    private FilterRenderer.Listener listener = null;

    public interface Listener {
        void onNamesReady(List<String> recgonizedNames);
    }

    /**
     * Deletes the cached output texture and destroys the filter; afterwards filterTexture returns
     * its input unchanged and drawTexture returns false until a new filter is set.
     */
    public void reset() {
        Log.d("RealTimeFilterRender", "resetRenderer");
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        }
        textureId = 0;
        cachedWidth = 0;
        cachedHeight = 0;

        if (filter != null) {
            filter.destroy();
        }
        filter = null;
    }

    public void setDisplayView(RectF rect) {
        Log.d("RealTimeFilterRender", "setDisplayView");
        displayRect = rect;

        if (filter != null) filter.setTextureRect(rect);
    }

    public void setListener(FilterRenderer.Listener listener) {
        this.listener = listener;
    }

    public void setFilter(GPUImageFilter newFilter) {
        Log.d("RealTimeFilterRender", "setFilter");
        GPUImageFilter oldFilter = filter;
        // A new filter is initialized with the texture type and current display rect before it becomes
        // active; one already initialized keeps its own rect.
        if (newFilter != null && !newFilter.isInitialized()) {
            newFilter.init(textureType);
            newFilter.setTextureRect(displayRect);
        }
        filter = newFilter;
        // Passing the current filter again does not destroy it; only a different previous filter
        // is destroyed, and only after the new one is active.
        if (oldFilter != null && oldFilter != newFilter) {
            oldFilter.destroy();
        }

        if (filter != null) {
            // Registers this renderer so the filter's results reach onResult and then the
            // listener.
            filter.setResultListener(this);
        }
    }

    public void setScaleType(EffectParam.RealFilterScaleType scaleType) {
        if (filter != null) {
            filter.setScaleType(scaleType);
        }
    }

    public void setParameter(FilterParameter parameter) {
        if (filter != null) {
            filter.setParameter(parameter);
        }
    }

    public void setFilterOperation(FilterOperation operation) {
        Log.d("RealTimeFilterRender", "setFilterOperation");
        if (filter != null) {
            filter.setRenderConfig(operation);
        }
    }

    @Override
    public void onResult(List<String> list) {
        if (listener != null) {
            listener.onNamesReady(list);
        }
    }

    /**
     * Renders the input texture through the filter into a cached texture of the same size and
     * returns that texture's name.
     */
    public int filterTexture(int texture, int textureWidth, int textureHeight) {
        if (filter == null) {
            // With no filter, the input texture is returned unchanged, so callers can always use
            // the return value.
            return texture;
        }

        // The cache is keyed on size. Two 1280x720 frames in a row reuse one texture, while a
        // switch to 720x1280 deletes it and creates a new empty one.
        if (cachedWidth != textureWidth || cachedHeight != textureHeight) {
            if (textureId != 0) {
                GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
                textureId = 0;
            }

            textureId = GlUtils.createEmptyTexture(textureWidth, textureHeight);

            cachedWidth = textureWidth;
            cachedHeight = textureHeight;
        }

        filter.setImageSize(textureWidth, textureHeight);
        filter.setOutputSize(textureWidth, textureHeight);

        // The filter's framebuffer is attached to the cached texture before drawFrame, so the draw
        // lands in textureId rather than in the input.
        filter.initFrameBuffer(textureId);
        filter.drawFrame(texture, GlUtils.CUBE_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER);

        return textureId;
    }

    /**
     * Draws through the filter with the extra true flag and no cached output texture; returns
     * false only when no filter is set.
     */
    public boolean drawTexture(int textureId, int texCoordId, int textureWidth,
                               int textureHeight) {
        if (filter == null) {
            return false;
        }

        filter.setImageSize(textureWidth, textureHeight);
        filter.setOutputSize(textureWidth, textureHeight);

        filter.drawFrame(textureId, GlUtils.CUBE_BUFFER, GlUtils.TEXTURE_BUFFER, GlUtils.TEXTURE_BUFFER, true);

        return true;
    }

    public EffectParam.RealFilterScaleType getScaleType() {
        // Scale_4_3 is the answer when no filter is set.
        EffectParam.RealFilterScaleType scaleType = EffectParam.RealFilterScaleType.Scale_4_3;
        if (filter != null) {
            scaleType = filter.getScaleType();
        }
        return scaleType;
    }
}
