package com.renvozo.hwbusinesskit.core;

import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.multiad.AdQueue;

/**
 * Frees the platform ad views of a slot whose carousel is released.
 */
public class ResourceRecycleManager {

    /**
     * With isRelease, the queued managers of the slot that have already been shown (those without a
     * valid cache) drop their native ad and its Google view.
     */
    public static void recycleGoogleAdView(String adSlotId, boolean isRelease) {
        if (!isRelease) {
            return;
        }
        for (BaseAdManager adManager : AdQueue.getBaseAdManagers(adSlotId, Integer.MAX_VALUE)) {
            if (!adManager.hasCacheAd(adManager.getAdData().getAdSlot())) {
                adManager.destroyNativeAd();
            }
        }
    }
}
