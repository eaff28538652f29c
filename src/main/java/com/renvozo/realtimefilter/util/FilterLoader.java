/*
 * Creates the single filter for a built-in filter id, with its alpha set, wrapped in a list.
 */
package com.renvozo.realtimefilter.util;

import android.content.Context;

import com.renvozo.realtimefilter.effect.DualMaskFilter;
import com.renvozo.realtimefilter.filter.AssetShaderFilter;
import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.param.FilterParameter;

import java.util.LinkedList;
import java.util.List;

/** Builds the filter list for a built-in filter id from its shader file, Shader_filter<id>. */
public class FilterLoader {
    private static final String SHADER_DIR = "assets/real_filter/shader/";

    public static List<GPUImageFilter> loadFilters(Context context, Integer filterId, float alpha) {
        List<GPUImageFilter> filters = new LinkedList<>();
        // Id 538 uses DualMaskFilter instead of a shader file; any other id, such as 12, reads
        // assets/real_filter/shader/Shader_filter12.mtsl2. The comparison unboxes filterId, so a
        // null id throws NullPointerException.
        GPUImageFilter filter = filterId == 538 ? new DualMaskFilter(context)
                : new AssetShaderFilter(SHADER_DIR + "Shader_filter" + filterId + ".mtsl2");
        FilterParameter parameter = new FilterParameter();
        parameter.bounds.alpha = alpha;
        filter.updateParameter(parameter);
        filters.add(filter);
        return filters;
    }
}
