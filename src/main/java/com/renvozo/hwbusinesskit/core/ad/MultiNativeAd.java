/*
 * Gets a MultiAdManager for one ad slot from PlatformChooserHelper to preload or show native ads,
 * and passes the manager's callbacks on to an optional per-ad OnAdListener, an optional
 * GlobalAdListener and Firebase analytics. init must be called before preload or show: with no
 * slot both only log, and with a slot but no helper the lookup throws. The first successful show
 * and each load, preload or show failure remove the helper's cached manager for the slot, so the
 * next lookup starts from fresh platform data. When every ad has been shown, the current manager
 * is kept aside and a new preload begins.
 */
package com.renvozo.hwbusinesskit.core.ad;

import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.multiad.MultiAdManager;
import com.renvozo.hwbusinesskit.core.statistics.HWBFirebaseAnalyticsAgent;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.MultiAdContainer;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkInfoUtils;

import java.lang.ref.WeakReference;

public class MultiNativeAd {
    /**
     * The constructor id is used only in log text; cache removal and analytics read the id from
     * mAdSlot instead.
     */
    private String mAdSlotId;
    private AdSlot mAdSlot;
    private PlatformChooserHelper mPlatformChooserHelper;
    private GlobalAdListener mGlobalAdListener;
    private OnAdListener mOnAdListener;
    private MultiAdManager mMultiAdManager;
    /**
     * Holds the manager whose ads were all shown, saved before preload replaces mMultiAdManager;
     * destroy releases this one when it is set.
     */
    private MultiAdManager mLastMultiAdManager;
    /**
     * Set on the first successful show and never reset, so a successful show drops the cached
     * manager at most once per instance.
     */
    private boolean mIsFirstAdShowed = false;

    /**
     * Shared by every manager this object obtains, so callbacks from an old and a new manager
     * reach the same listeners and flags.
     */
    private MultiAdManager.MultiAdManagerListener mMultiAdManagerListener = new MultiAdManager.MultiAdManagerListener() {

        @Override
        public void onAdClick(AdData pAdData) {
            TestLog.log("点击广告：" + mAdSlot.getAd_slot_id() + "；平台：" + pAdData.getPlatform());
            if (mOnAdListener != null) {
                mOnAdListener.onClick(pAdData);
            }
            if (mGlobalAdListener != null) {
                mGlobalAdListener.onClick(pAdData);
            }
        }

        @Override
        public void onAdShowSuccess(AdData pAdData, int index) {
            TestLog.log("展示成功：" + mAdSlot.getAd_slot_id() + "；平台: " + pAdData.getPlatform());

            // Only the first show removes the cache entry; later shows reuse whatever the helper
            // holds.
            if (!mIsFirstAdShowed) {
                mIsFirstAdShowed = true;
                //首次展示，移除内存缓存，重新拉平台
                mPlatformChooserHelper.removeMultiAdManager(mAdSlot.getAd_slot_id());
            }

            if (mOnAdListener != null) {
                mOnAdListener.onShowed(pAdData);
            }
            if (mGlobalAdListener != null) {
                mGlobalAdListener.onShowed(pAdData);
            }
        }

        @Override
        public void onAllAdShowed() {
            // Must run before preload, because preload reassigns mMultiAdManager and the reference
            // to the finished manager would otherwise be lost.
            mLastMultiAdManager = mMultiAdManager;
            //再预加载
            preload();
        }

        @Override
        public void onLoadFailed() {
            //移除，强制重新获取最新的平台数据
            mPlatformChooserHelper.removeMultiAdManager(mAdSlot.getAd_slot_id());

            if (mOnAdListener != null) {
                mOnAdListener.onFailed(ErrorCode.LOAD_FAILED);
            }
        }

        @Override
        public void onLoadSuccess() {
            /**
             * 加载成功
             */
            if (mOnAdListener != null) {
                mOnAdListener.onLoaded();
            }

            //统计用
            AdData adData = new AdData.Builder()
                    .setAdSlotId(mAdSlot.getAd_slot_id())
                    .build();
            if (mGlobalAdListener != null) {
                mGlobalAdListener.onLoaded(adData);
            }
            HWBFirebaseAnalyticsAgent.loadSuccessStatistics(adData);
        }

        @Override
        public void onPreloadFailed() {
            //移除，强制重新获取最新的平台数据
            mPlatformChooserHelper.removeMultiAdManager(mAdSlot.getAd_slot_id());

            if (mOnAdListener != null) {
                mOnAdListener.onFailed(ErrorCode.PRELOAD_FAILED);
            }
        }

        @Override
        public void onShowFailed(int errorCode) {
            // Unlike onShowStop, a show failure also drops the cached manager before the code is
            // forwarded.
            mPlatformChooserHelper.removeMultiAdManager(mAdSlot.getAd_slot_id());
            if (mOnAdListener != null) {
                mOnAdListener.onFailed(errorCode);
            }
        }

        @Override
        public void onShowStop(int showStopCode) {
            // A stop leaves the helper's cache as it is and only forwards the stop code as a
            // failure.
            if (mOnAdListener != null) {
                mOnAdListener.onFailed(showStopCode);
            }
        }

        @Override
        public void onStartRequestAd() {
            AdData adData = new AdData.Builder()
                    .setAdSlotId(mAdSlot.getAd_slot_id())
                    .build();
            if (mGlobalAdListener != null) {
                mGlobalAdListener.onStartRequest(adData);
            }
            HWBFirebaseAnalyticsAgent.loadRequestStatistics(adData);
        }
    };

    public MultiNativeAd(String pAdSlotId) {
        mAdSlotId = pAdSlotId;
    }

    /**
     * Releases one manager: the saved previous one if present, otherwise the current one; both
     * fields are then cleared, so a second call does nothing.
     */
    public void destroy() {
        if (mLastMultiAdManager != null) {
            mLastMultiAdManager.release();
        } else if (mMultiAdManager != null) {
            mMultiAdManager.release();
        }
        mLastMultiAdManager = mMultiAdManager = null;
    }

    /**
     * Must precede preload and show; the slot may be null, which makes both log and stop.
     */
    public void init(AdSlot pAdSlot, PlatformChooserHelper pPlatformChooserHelper) {
        mAdSlot = pAdSlot;
        mPlatformChooserHelper = pPlatformChooserHelper;
    }

    public void preload() {
        preload(false);
    }

    /**
     * preload the AD's material and show the AD in a short time
     */
    public void preload(boolean pIsFindAdForce) {
        // Checks run in order: missing slot, switch off, non-cache mode unless forced, then
        // network; the first match logs and returns without any callback. The force flag bypasses
        // only the mode check.
        TestLog.log("开始预加载广告：" + mAdSlotId);
        //预加载
        if (mAdSlot == null) {
            TestLog.log("预加载停止，没有对应广告位：" + mAdSlotId);
        } else if (!mAdSlot.isAd_switch()) {
            TestLog.log("预加载停止，广告位开关未打开：" + mAdSlotId);
        } else if (!pIsFindAdForce && mAdSlot.getMode() != AdSlot.MODE_CACHE) {
            TestLog.log("预加载停止，该广告位是非缓存模式：" + mAdSlotId);
        } else if (NetworkInfoUtils.getNetworkType(BaseApplication.getApplication()) != 1) {
            TestLog.log("预加载失败，网络不可用：" + mAdSlotId);
        } else {
            // The helper is asked on every call, so a cache removal done by a callback takes
            // effect here.
            mMultiAdManager = mPlatformChooserHelper.getMultiAdManager(mAdSlot, mMultiAdManagerListener);
            if (mMultiAdManager == null) {
                TestLog.log("异常，预加载失败，获取不到展示平台：" + mAdSlotId);
            } else {
                mMultiAdManager.preload();
            }
        }
    }

    public void setGlobalAdListener(GlobalAdListener pGlobalAdListener) {
        mGlobalAdListener = pGlobalAdListener;
    }

    public void setOnAdListener(OnAdListener pOnAdListener) {
        mOnAdListener = pOnAdListener;
    }

    public void show(MultiAdContainer pAdContainer) {
        TestLog.log("开始展示广告：" + mAdSlotId);
        // Unlike preload, show has no cache-mode or network check.
        if (pAdContainer == null) {
            TestLog.log("异常，展示广告失败，广告容器为空：" + mAdSlotId);
            return;
        }
        if (mAdSlot == null) {
            TestLog.log("展示广告停止，没有对应广告位：" + mAdSlotId);
        } else if (!mAdSlot.isAd_switch()) {
            TestLog.log("展示广告停止，广告位开关未打开：" + mAdSlotId);
        } else {
            mMultiAdManager = mPlatformChooserHelper.getMultiAdManager(mAdSlot, mMultiAdManagerListener);
            if (mMultiAdManager == null) {
                TestLog.log("异常，展示失败，获取不到展示平台：" + mAdSlotId);
            } else {
                // The container is passed through a weak reference, so the manager's hold does not
                // stop it from being garbage collected.
                mMultiAdManager.show(new WeakReference<>(pAdContainer));
            }
        }
    }
}
