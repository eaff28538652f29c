/*
 * Assembles the effect pipeline for an EffectParam as an EffectFilterGroup. createFilterWithList
 * takes fixed helper filters by ID from EffectCache: a monochrome filter, plus contour, tone and
 * dream filters chosen by target and beauty type. It adds an optional DarkCornerFilter built from
 * the effect's dark blend info. The main filter list comes either from the caller or from
 * buildFilterList. buildFilterList prefers a MaskedEffectFilter built from the item at
 * getRandomId, and otherwise uses the cached list for the effect's ID with the strength applied as
 * alpha.
 */
package com.renvozo.realtimefilter.util;

import android.content.Context;
import android.util.Log;

import com.renvozo.realtimefilter.filter.DarkCornerFilter;
import com.renvozo.realtimefilter.filter.GPUImageFilter;
import com.renvozo.realtimefilter.filter.MaskedEffectFilter;
import com.renvozo.realtimefilter.param.EffectParam;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.parse.EffectData;
import com.renvozo.realtimefilter.parse.EffectInfo;

import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    /**
     * Passes no reused list, so the main filters are built from the parameters.
     */
    public static GPUImageFilter createFilter(Context context, EffectParam effectParam) {
        return createFilterWithList(context, effectParam, null);
    }

    public static GPUImageFilter createFilterWithList(Context context, EffectParam effectParam, List<GPUImageFilter> usedList) {
        EffectFilterGroup filterAdjuster = null;
        DarkCornerFilter darkCornerFilter = null;

        // Without a parameter or its options, nothing is fetched and the method returns null.
        if(effectParam != null && effectParam.getOptions() != null) {
            Log.i("ljh", "the effect id =" + effectParam.getFilterId());

            GPUImageFilter monochromeFilter = null;
            GPUImageFilter contourFilter = null;
            GPUImageFilter toneFilter = null;
            GPUImageFilter dreamFilter = null;

            // Each helper is the first filter of its cached list, so an empty list throws
            // IndexOutOfBoundsException. All helper IDs are requested with alpha 1.0.
            monochromeFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(5), 1.0f).get(0);
            EffectData effectData;
            EffectParam.RealFilterMeiYanType meiYanType;

            // Photo targets pick contour/tone/dream IDs by beauty type: MT_NORMAL uses 3/4/6,
            // MT_MEIPAI 3/4/8 and MT_MEIYAN_NEW 11/12/9. Any other type leaves all three null.
            // Non-photo targets use 3/4/7.
            if(effectParam.getTargetType() == EffectParam.RealFilterTargetType.MT_TAKE_PHOTO) {
                meiYanType = effectParam.getMeiYanType();
                if(meiYanType == EffectParam.RealFilterMeiYanType.MT_NORMAL) {
                    contourFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(3), 1.0f).get(0);
                    toneFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(4), 1.0f).get(0);
                    dreamFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(6), 1.0f).get(0);
                } else if(meiYanType == EffectParam.RealFilterMeiYanType.MT_MEIPAI) {
                    contourFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(3), 1.0f).get(0);
                    toneFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(4), 1.0f).get(0);
                    dreamFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(8), 1.0f).get(0);
                } else if(meiYanType == EffectParam.RealFilterMeiYanType.MT_MEIYAN_NEW) {
                    contourFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(11), 1.0f).get(0);
                    toneFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(12), 1.0f).get(0);
                    dreamFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(9), 1.0f).get(0);
                }
            } else {
                contourFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(3), 1.0f).get(0);
                toneFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(4), 1.0f).get(0);
                dreamFilter = EffectCache.getInstance().getFilters(context, Integer.valueOf(7), 1.0f).get(0);
            }

            DarkCornerParam darkCornerParam = new DarkCornerParam();
            effectData = effectParam.getFilterData();
            String darkImagePath = null;
			// Defaults used when no dark blend info applies: alpha 0.8, with no image and no
			// style.
			float darkAlpha = 0.8f;
			String darkImageStyle = null;

            if(effectData != null) {
                EffectInfo effectInfo = effectData.getInfo();
                if(effectInfo != null){
                	// Dark blend values are taken only when DarkAfter is 0. Otherwise
                	// darkCornerParam keeps its defaults and no dark corner filter is made.
                	if(effectInfo.getDarkAfter()==0){
                        darkCornerParam.setCornerType(effectInfo.getBlendState());
                		darkImagePath = effectInfo.getMaterialPath();
                		darkAlpha = effectInfo.getAlpha();
                		darkImageStyle = effectInfo.getStyle();
                	}
                }
            }

            // A DarkCornerFilter needs a material path or a style. A VerifyError during its
            // construction is logged and leaves the filter null.
            if (darkImagePath != null || darkImageStyle != null) {
                try {
					darkCornerFilter = new DarkCornerFilter(context, darkImagePath, darkImageStyle, darkAlpha);
                } catch (VerifyError e) {
					Log.e("MTFilterControl", "getFiltersByParam: "+e);
                }
            }

            List<GPUImageFilter> filters = new LinkedList<>();

            // A non-empty usedList is copied into a new list, so later changes to the caller's
            // list do not reach the group. A null or empty list means the filters are built from
            // the parameters.
            if(usedList == null || usedList.size() <= 0) {
                filters = buildFilterList(context, effectParam);
            } else {
                for(int i = 0; i < usedList.size(); i++) {
                    filters.add(usedList.get(i));
                }
            }

            filterAdjuster = new EffectFilterGroup(filters,
                    toneFilter,
                    contourFilter,
                    dreamFilter,
                    monochromeFilter,
                    darkCornerFilter,
                    effectParam.getOptions(),
                    darkCornerParam);

        }
        return filterAdjuster;
    }

    /**
     * getRandomId() is the index into the effect's items. That item needs both shader paths to build
     * a MaskedEffectFilter; otherwise the cached list for getFilterId() is used.
     */
    private static List<GPUImageFilter> buildFilterList(Context context, EffectParam effectParam) {
        List<GPUImageFilter> effectFilters = new LinkedList<>();

        MaskedEffectFilter maskedFilter = null;
        Log.i("lier", "info: filter id = " + effectParam.getFilterId());

        EffectData effectData = effectParam.getFilterData();
        if(effectData != null && effectData.getItems() != null) {
            int current = effectParam.getRandomId();
            // Example: with three items, getRandomId 1 uses item 1 if it has both shader paths,
            // while getRandomId 3 is out of range and falls back to the cached list.
            if ((effectData.getItems().size() > current) &&
                    effectData.getItems().get(current).getFragmentShaderPath() != null &&
                    effectData.getItems().get(current).getVertexShaderPath() != null) {
                try {
                    maskedFilter = new MaskedEffectFilter(context, effectData.getItems().get(current), effectParam.getStrength());
                } catch (VerifyError e) {
                    // A VerifyError leaves maskedFilter null, so the cached fallback below is used
                    // instead.
                    Log.e("csm", "getFilters: "+e);
                }
            }
        }

        if(maskedFilter == null) {
            // With caching on, this is the same list object EffectCache keeps, so the alpha update
            // below also changes the filters that other callers received for this ID.
            effectFilters = EffectCache.getInstance().getFilters(context, Integer.valueOf(effectParam.getFilterId()), effectParam.getStrength());

            for(GPUImageFilter filter : effectFilters) {
                FilterParameter filterParameter = new FilterParameter();
                // Strength is pushed as alpha on every call, because a cache hit ignores the alpha
                // given to getFilters.
                filterParameter.bounds.alpha = effectParam.getStrength();
                filter.updateParameter(filterParameter);
            }
        } else {
            effectFilters.add(maskedFilter);
        }
        return effectFilters;
    }
}
