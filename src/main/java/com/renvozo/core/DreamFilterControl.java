// Stand-in for the native dream (animated) filter engine: a dream filter is built as the plain
// filter chain of its effect (no animation layer), and photos get no extra dream pass.
package com.renvozo.core;

import android.content.Context;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.param.EffectParam;
import com.renvozo.realtimefilter.util.FilterFactory;

public class DreamFilterControl {
    public static GPUImageFilter getFiltersByParam(Context context, EffectParam effectParam) {
        return FilterFactory.createFilter(context, effectParam);
    }

    public static void getPhotoDreamFilter(GPUImageFilter filter, NativeBitmap bitmap) {
    }
}
