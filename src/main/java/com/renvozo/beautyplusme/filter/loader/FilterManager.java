/*
 * Holds one process-wide list of filter groups, loaded lazily through
 * FilterGroupLoader.loadGroups(false) and replaceable with setGroups. Lookups run over that list:
 * finding a filter by id, flattening groups into one list and drawing a random filter id.
 */
package com.renvozo.beautyplusme.filter.loader;

import android.util.Log;

import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterParams;

import java.util.ArrayList;
import java.util.Random;

public class FilterManager {

    /**
     * Null until getGroups loads it or setGroups assigns it; setting it to null makes the next
     * getGroups reload.
     */
    private static ArrayList<FilterParams> cachedGroups;

    /**
     * Linear search for the first filter whose filter id, the plist "ID", equals filterId.
     * Returns null if none matches.
     */
    public static FilterBean findFilter(int filterId) {

        if (cachedGroups == null) {
            cachedGroups = getGroups();
        }

        for (FilterParams filterGroupBean : cachedGroups) {
            for (FilterBean filterBean : filterGroupBean.items) {
                if (filterId == filterBean.getFilterId()) {
                    return filterBean;
                }
            }
        }

        return null;
    }

    //获取滤镜
    public static synchronized ArrayList<FilterParams> getGroups() {
        // With isProcessing false, every loaded filter gets beauty alpha 35. loadGroups never
        // returns null, so isEmpty can be called directly.
        if (cachedGroups == null) {
            cachedGroups = FilterGroupLoader.loadGroups(false);
            if (!cachedGroups.isEmpty()) {
                Log.e("csm", "getFilterGroups: " + "filterGroupBeans.get(0).name:"
                        + cachedGroups.get(0).title + "  mPreviewRes:"
                        + cachedGroups.get(0).previewRes + "  id:" + cachedGroups.get(0).groupId
                        + "  mSelectedColor:" + cachedGroups.get(0).selectedColor);
            }
        }

        return cachedGroups;
    }

    //设置滤镜
    public static synchronized void setGroups(ArrayList<FilterParams> groups) {
        FilterManager.cachedGroups = groups;
    }

    /**
     * Returns true for every filter, so flattenFilters keeps all of them.
     */
    public static boolean isSelectable(FilterBean filter) {
        return true;
    }

    public static boolean isAvailable(String filterResPath) {
        return true;
    }

    /**
     * Concatenates group items in group order, then item order; a null argument gives an empty
     * list.
     */
    public static ArrayList<FilterBean> flattenFilters(ArrayList<FilterParams> filterGroupBeans) {
        ArrayList<FilterBean> flattenFilters = new ArrayList<FilterBean>();

        if (filterGroupBeans != null) {
            for (FilterParams filterGroupBean : filterGroupBeans) {
                for (FilterBean filterBean : filterGroupBean.items) {
                    if (!isSelectable(filterBean)) {
                        continue;
                    }
                    flattenFilters.add(filterBean);
                }
            }
        }

        return flattenFilters;
    }

    //随机出滤镜Id
    public static int randomFilterId(ArrayList<FilterBean> filters) {
        // filters must be non-empty, since Random.nextInt(0) throws IllegalArgumentException, and
        // must hold a non-zero id, because a drawn id of 0 triggers another draw. Example: with
        // ids 0, 5 and 7, drawing index 0 recurses and drawing index 2 returns 7.
        int filterBeenIndex = new Random().nextInt(filters.size());
        FilterBean filterBean = filters.get(filterBeenIndex);
        int id =  filterBean.getFilterId();
        if(id == 0) {
            return randomFilterId(filters);
        }

        return id;
    }

}
