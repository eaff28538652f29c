package com.renvozo.hwbusinesskit.core;

import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ad managers a carousel has shown, per slot, until the carousel is released and their
 * platform ads and Google views can be freed.
 */
public class ResourceRecycleManager {
    private static final Map<String, List<BaseAdManager>> sShownAdManagers = new HashMap<>();

    public static synchronized void addShownAdManager(String adSlotId, BaseAdManager adManager) {
        if (adManager == null) {
            return;
        }
        List<BaseAdManager> managers = sShownAdManagers.get(adSlotId);
        if (managers == null) {
            managers = new ArrayList<>();
            sShownAdManagers.put(adSlotId, managers);
        }
        managers.add(adManager);
    }

    /**
     * With isRelease, the shown managers of the slot destroy their native ads (and so their Google
     * ad views) and are forgotten.
     */
    public static synchronized void recycleGoogleAdView(String adSlotId, boolean isRelease) {
        if (!isRelease) {
            return;
        }
        List<BaseAdManager> managers = sShownAdManagers.remove(adSlotId);
        if (managers == null) {
            return;
        }
        for (BaseAdManager adManager : managers) {
            adManager.destroyNativeAd();
        }
    }
}
