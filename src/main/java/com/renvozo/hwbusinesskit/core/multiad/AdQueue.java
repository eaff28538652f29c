package com.renvozo.hwbusinesskit.core.multiad;

import com.renvozo.hwbusinesskit.core.ResourceRecycleManager;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loaded ad managers waiting to be shown, one queue per slot, oldest first.
 */
public class AdQueue {
    private static final Map<String, LinkedList<BaseAdManager>> sQueues = new HashMap<>();

    public static synchronized void offer(String adSlotId, BaseAdManager adManager) {
        if (adManager == null) {
            return;
        }
        LinkedList<BaseAdManager> queue = sQueues.get(adSlotId);
        if (queue == null) {
            queue = new LinkedList<>();
            sQueues.put(adSlotId, queue);
        }
        queue.offer(adManager);
    }

    /**
     * Takes the oldest manager off the slot's queue once its ad is shown; it waits in
     * ResourceRecycleManager until the carousel is released.
     */
    public static synchronized BaseAdManager poll(String adSlotId) {
        LinkedList<BaseAdManager> queue = sQueues.get(adSlotId);
        BaseAdManager adManager = queue == null ? null : queue.poll();
        ResourceRecycleManager.addShownAdManager(adSlotId, adManager);
        return adManager;
    }

    /**
     * Drops the expired managers of the slot and returns at most count of the others, oldest first.
     */
    public static synchronized List<BaseAdManager> getBaseAdManagers(String adSlotId, int count) {
        List<BaseAdManager> result = new ArrayList<>();
        LinkedList<BaseAdManager> queue = sQueues.get(adSlotId);
        if (queue != null) {
            queue.removeIf(BaseAdManager::hasExpireAd);
            for (BaseAdManager adManager : queue) {
                if (result.size() >= count) {
                    break;
                }
                result.add(adManager);
            }
        }
        return result;
    }
}
