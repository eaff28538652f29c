/*
 * Acts as one GPUImageFilter built from several others. getChain rebuilds the chain from the
 * current render config on every drawFrame, so changing the switches takes effect on the next
 * frame without rebuilding the group. Lifecycle and settings calls (init, output and image size,
 * texture rect, parameters, destroy) go instead to all(), every non-null member whether or not it
 * is in the chain now, so a filter switched on later is already initialized and sized.
 */
package com.renvozo.realtimefilter.util;

import android.graphics.RectF;

import com.renvozo.realtimefilter.filter.DarkCornerFilter;
import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.param.FilterParameter;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The filter chain of one effect: the effect's own filters, then contour and tone when beauty is
 * on, the dream filter when focus blur is on, and the dark corner (monochrome for corner type 1)
 * when dark corner is on. Each step samples the texture the one before drew.
 */
public class EffectFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> effectFilters;
    private final GPUImageFilter toneFilter;
    private final GPUImageFilter contourFilter;
    private final GPUImageFilter dreamFilter;
    private final GPUImageFilter monochromeFilter;
    private final DarkCornerFilter darkCornerFilter;
    private final DarkCornerParam darkCornerParam;

    public EffectFilterGroup(List<GPUImageFilter> effectFilters, GPUImageFilter toneFilter, GPUImageFilter contourFilter,
                             GPUImageFilter dreamFilter, GPUImageFilter monochromeFilter, DarkCornerFilter darkCornerFilter,
                             FilterOperation operation, DarkCornerParam darkCornerParam) {
        this.effectFilters = effectFilters;
        this.toneFilter = toneFilter;
        this.contourFilter = contourFilter;
        this.dreamFilter = dreamFilter;
        this.monochromeFilter = monochromeFilter;
        this.darkCornerFilter = darkCornerFilter;
        this.darkCornerParam = darkCornerParam;
        setRenderConfig(operation);
        setSubFilters(effectFilters);
    }

    /** The filters that draw under the current operation, in order. */
    public List<GPUImageFilter> getChain() {
        // A new list on each call, so callers may change it freely; with a null operation only the
        // effect filters remain. Example: two effect filters with beauty and dark corner on, blur
        // off and corner type 1 give e1, e2, contour, tone, monochrome.
        List<GPUImageFilter> chain = new ArrayList<>(effectFilters);
        FilterOperation operation = getRenderConfig();
        if (operation != null && operation.isBeautyEnabled()) {
            addIfPresent(chain, contourFilter);
            addIfPresent(chain, toneFilter);
        }
        if (operation != null && operation.isFocusBlurEnabled()) {
            addIfPresent(chain, dreamFilter);
        }
        if (operation != null && operation.isDarkCornerEnabled()) {
            addIfPresent(chain, darkCornerParam.getCornerType() == 1 ? monochromeFilter : darkCornerFilter);
        }
        return chain;
    }

    /**
     * Optional filters that were not supplied are skipped rather than added as null.
     */
    private static void addIfPresent(List<GPUImageFilter> chain, GPUImageFilter filter) {
        if (filter != null) {
            chain.add(filter);
        }
    }

    /**
     * Every member regardless of the switches, in chain order, with monochrome before dark corner.
     */
    private List<GPUImageFilter> all() {
        List<GPUImageFilter> all = new ArrayList<>(effectFilters);
        addIfPresent(all, contourFilter);
        addIfPresent(all, toneFilter);
        addIfPresent(all, dreamFilter);
        addIfPresent(all, monochromeFilter);
        addIfPresent(all, darkCornerFilter);
        return all;
    }

    @Override
    public void onInitialized() {
        for (GPUImageFilter filter : all()) {
            // Members already initialized are not initialized again; each new one uses the group's
            // texture type.
            if (!filter.isInitialized()) {
                filter.init(getTextureType());
            }
        }
    }

    @Override
    public int drawFrame(int preTextureId, FloatBuffer gpuCube, FloatBuffer cameraCoordBuffer, FloatBuffer textureCoordinateBuffer, boolean isLastFilter) {
        List<GPUImageFilter> chain = getChain();
        int texture = preTextureId;
        for (int i = 0; i < chain.size(); i++) {
            // Each filter samples the previous one's output; only the final one gets isLastFilter,
            // and only when the group itself is last. With an empty chain, preTextureId comes back
            // unchanged.
            texture = chain.get(i).drawFrame(texture, gpuCube, cameraCoordBuffer, textureCoordinateBuffer, isLastFilter && i == chain.size() - 1);
        }
        return texture;
    }

    @Override
    public void initFrameBuffer(int preTextureId) {
        List<GPUImageFilter> chain = getChain();
        if (!chain.isEmpty()) {
            // Only the last filter of the current chain gets the call.
            chain.get(chain.size() - 1).initFrameBuffer(preTextureId);
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Members outside the current chain are sized too, so switching one on needs no resize.
        super.setOutputSize(width, height);
        for (GPUImageFilter filter : all()) {
            filter.setOutputSize(width, height);
        }
    }

    @Override
    public void setImageSize(int width, int height) {
        super.setImageSize(width, height);
        for (GPUImageFilter filter : all()) {
            filter.setImageSize(width, height);
        }
    }

    @Override
    public void setTextureRect(RectF rect) {
        super.setTextureRect(rect);
        for (GPUImageFilter filter : all()) {
            filter.setTextureRect(rect);
        }
    }

    @Override
    public synchronized void setParameter(FilterParameter parameter) {
        super.setParameter(parameter);
        for (GPUImageFilter filter : all()) {
            // Each member gets both setParameter and updateParameter with the same object.
            filter.setParameter(parameter);
            filter.updateParameter(parameter);
        }
    }

    /** Cached filters are kept alive by the cache, so only the others go. */
    @Override
    public void onDestroy() {
        // destroy is called on every member from all(), including filters the current operation
        // leaves out of the chain.
        for (GPUImageFilter filter : all()) {
            filter.destroy();
        }
    }
}
