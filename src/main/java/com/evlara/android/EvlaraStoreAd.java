/*
 * Loads a list of store ads into a static, shared cache and opens a full-screen screen that
 * displays them. load() drops the call if a request is already running, creates the cache and
 * executor in init(), then asks a StoreDataPresenter for ads. Its callback fills cachedAds in
 * onAdListLoaded and preloads them. In onAdsLoaded it notifies the listener and reports the cached
 * batch. isReady() and show() check the cache and the isShowing flag, and show() starts
 * StoreActivity, which reads cachedAds directly and calls recycle() when it finishes. The flags
 * are static, so a request or a showing started by one instance also blocks every other instance.
 */
package com.evlara.android;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EvlaraStoreAd {

    private String placementId;
    private Context mContext;
    private StoreAdLoadListener mAdLoadListener;
    private StoreDataPresenter mStoreDataPresenter;
    /**
     * Shared with StoreActivity; null until init() or onAdListLoaded creates it, and set back to
     * null by recycle() and onDestroy().
     */
    static List cachedAds;
    /**
     * Set after requestAds() and cleared by onAdsLoaded or onAdsFailed, so overlapping loads are
     * rejected.
     */
    private static boolean isRequesting = false;
    public static boolean isShowing = false;
    public static ExecutorService sTrackPool = null;

    public EvlaraStoreAd(Context pContext, String pPlacementId) {
        // Keeps the application context, not the caller's Activity, which is why
        // StoreActivity.startActivity must add FLAG_ACTIVITY_NEW_TASK.
        mContext = pContext.getApplicationContext();
        placementId = pPlacementId;
    }

    private void init() {
        if (sTrackPool == null)
            sTrackPool = Executors.newCachedThreadPool();
        if (null == cachedAds) {
            cachedAds = new LinkedList();
        }
        System.gc();
    }

    static void recycle() {
        if (null != cachedAds) {
            cachedAds.clear();
        }
        cachedAds = null;
        isRequesting = false;
        isShowing = false;
        System.gc();
    }

    public boolean isReady() {
        // After recycle() the cache is null, so this returns false until a new load fills it.
        return (null != cachedAds && !cachedAds.isEmpty()) && (!isShowing);
    }

    public void load() {
        if (isRequesting) return;
        init();

        mStoreDataPresenter = new StoreDataPresenter(mContext, placementId, new StoreDataContract.StoreLoadCallback() {

            @Override
            public void onInitRequestStart() {

            }

            @Override
            public void onAdsLoaded(StoreAdItem item) {
                if (null != mAdLoadListener) {
                    mAdLoadListener.onLoadSuccess();
                }
                isRequesting = false;
                // The batch is only reported when onAdListLoaded has left at least one ad in the
                // cache.
                if (null != cachedAds && !cachedAds.isEmpty()) {
                    String adsKEY = StoreAdHelper.buildAdsKey(cachedAds, true);
                    StoreAdHelper.trackAds(mContext, cachedAds, adsKEY, 0);
                }
            }

            @Override
            public void onInitRequestFinished() {
            }

            @Override
            public void onAdsFailed(AdError adError) {
                if (null != mAdLoadListener) {
                    mAdLoadListener.onLoadFailed(adError);
                }
                isRequesting = false;
            }

            /**
             * Replaces the cached ads with the loaded list.
             */
            @Override
            public void onAdListLoaded(List pList) {
                // The cache can be null here if recycle() or onDestroy() ran while the request was
                // pending, so it is recreated before filling.
                if (null == cachedAds) {
                    cachedAds = new LinkedList();
                } else {
                    cachedAds.clear();
                }
                cachedAds.addAll(pList);

                if (null == cachedAds || cachedAds.isEmpty()) return;
                StoreAdHelper.preloadAds(mContext, cachedAds);
            }
        });
        mStoreDataPresenter.requestAds();
        isRequesting = true;
        // Clearing the flag lets show() run again once the fresh load completes.
        isShowing = false;
    }

    public void onDestroy() {
        if (null != sTrackPool) {
            // The pool is static, so this stops it for every instance; init() builds a new one on
            // the next load because the field is nulled below.
            sTrackPool.shutdownNow();
        }
        mContext = null;
        placementId = null;
        mAdLoadListener = null;
        mStoreDataPresenter = null;
        cachedAds = null;
        isRequesting = false;
        isShowing = false;
        sTrackPool = null;
        System.gc();
    }

    public void setAdListener(StoreAdLoadListener listener) {
        this.mAdLoadListener = listener;
    }

    public void show() {
        show("");
    }

    public void show(String title) {
        // A second show() while the screen is up is ignored.
        if (isShowing) {
            EvlaraLog.warn("Wall only show once");
            return;
        }
        if (!isReady()) {
            EvlaraLog.warn("wall not ready");
            return;
        }
        isShowing = true;
        StoreActivity.startActivity(mContext, title);
    }
}
