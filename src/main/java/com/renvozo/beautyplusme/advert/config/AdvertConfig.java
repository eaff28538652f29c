/*
 * Supplies per-position ad settings to AdvertManager: which networks to create, which of them
 * serve each position and in what order, their weights, and switches for enabling and caching.
 * Subclasses must supply placement ids and may override the rest. The defaults serve position
 * 99999 with facebook, then admob.
 */
package com.renvozo.beautyplusme.advert.config;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * @Description: 广告平台、位置和权重的配置, 默认平台 facebook, admob, 默认位置 99999.
 */
public abstract class AdvertConfig {
    protected SparseArray<SparseArray> platformsByPosition;
    protected SparseArray<SparseIntArray> weightsByPosition;
    protected SparseIntArray weightTotals;

    /**
     * 需要什么平台, 可以用来平台过滤
     */
    public String[] getPlatformIds() {
        return new String[]{AdvertConstants.PLATFORM_FACEBOOK, AdvertConstants.PLATFORM_ADMOB};
    }

    /**
     * 位置列表
     */
    public int[] getPositions() {
        return new int[]{AdvertConstants.DEFAULT_POSITION};
    }

    /**
     * 广告请求平台创建依赖
     */
    public SparseArray getPlatformsAt(int position) {
        // The default map is built only while the field is null, so a subclass that fills
        // platformsByPosition first replaces it; any other position returns null.
        if (platformsByPosition == null) {
            platformsByPosition = new SparseArray<>();
            SparseArray<String> defPlatforms = new SparseArray<>();
            defPlatforms.put(0, AdvertConstants.PLATFORM_FACEBOOK);
            defPlatforms.put(1, AdvertConstants.PLATFORM_ADMOB);
            platformsByPosition.put(AdvertConstants.DEFAULT_POSITION, defPlatforms);
        }
        return platformsByPosition.get(position);
    }

    /**
     * 广告请求权重依赖
     */
    public SparseIntArray getWeights(int position) {
        // Built lazily, once per position. 99999 gives {0:3, 1:3}; a position without platforms
        // stores an empty array.
        if (weightsByPosition == null) {
            weightsByPosition = new SparseArray<>();
        }
        if (weightsByPosition.get(position) == null) {
            SparseIntArray weights = new SparseIntArray();
            if (getPlatformsAt(position) != null) {
                // Every platform at the position gets DEFAULT_WEIGHT, in the same index order as
                // the platform array, which selectPlatform's parallel valueAt walk relies on.
                for (int i = 0, size = getPlatformsAt(position).size(); i < size; i++) {
                    weights.put(i, AdvertConstants.DEFAULT_WEIGHT);
                }
            }
            weightsByPosition.put(position, weights);
        }
        return weightsByPosition.get(position);
    }

    /**
     * 广告请求权重和依赖
     */
    public int getTotalWeight(int position) {
        // Sums the weights; a position without platforms gives 0, which makes AdvertManager skip
        // advancing its show counter.
        int total = 0;
        SparseIntArray weights = getWeights(position);
        if (weights != null) {
            for (int i = 0, size = weights.size(); i < size; i++) {
                total += weights.valueAt(i);
            }
        }
        return total;
    }

    /**
     * 每个位置的展示依赖
     */
    public int getShowLimit(int position) {
        // AdvertManager compares this value with STATE_CLICKED before showOrLoad or onAdLoaded act
        // on a position.
        return AdvertConstants.STATE_SHOWING;
    }

    /**
     * 根据分层位置，配置广告id
     */
    public abstract String getPlacementId(String platformId, int position);

    /**
     * 是否需要缓存依赖(可以控制)
     */
    public boolean shouldCache(int position) {
        return true;
    }

    /**
     * 每个位置开关依赖
     */
    public boolean isEnabled(int position) {
        return true;
    }
}
