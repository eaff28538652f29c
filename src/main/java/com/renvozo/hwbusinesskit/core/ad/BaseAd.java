/*
 * Wraps one ad slot, named by the id given at construction, and relays callbacks from whichever
 * platform manager is currently chosen. Subclasses assign mAdSlot and the helpers, then ask
 * PlatformChooserHelper for a manager, which reports back through mAdManagerListener. That
 * listener records failures and successful shows with the chooser, forwards events to the per-ad
 * and global listeners, and logs analytics. It then either retries through the three abstract
 * hooks or ends with a failure callback. Callbacks posted to mHandler run on the main thread, and
 * destroy() cancels them.
 */
package com.renvozo.hwbusinesskit.core.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.helper.AdSlotShowHelper;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.statistics.HWBFirebaseAnalyticsAgent;
import com.renvozo.hwbusinesskit.core.statistics.StatisticsData;
import com.renvozo.hwbusinesskit.core.utils.TestLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>广告基类</p>
 */
public abstract class BaseAd {
    /**
     * Style names a slot can carry; getAdStyle returns the slot's style string, or "" when no slot
     * is set.
     */
    public static final String STYLE_BANNER = "banner";
    public static final String STYLE_POP_WINDOW = "pop_window";

    protected OnAdListener mOnAdListener;
    private GlobalAdListener mGlobalAdListener;
    protected PlatformChooserHelper mPlatformChooserHelper;
    protected AdSlotShowHelper mAdSlotShowHelper;
    protected BaseAdManager mBaseAdManager;
    /**
     * Set from mBaseAdManager only when a show succeeds, so it keeps the manager that actually
     * displayed an ad after mBaseAdManager has been chosen again.
     */
    protected BaseAdManager mShowedAdManager;
    protected AdSlot mAdSlot;
    protected String mAdSlotId;

    /**
     * Bound to the main looper so the show-time-up callback runs on the UI thread whatever thread
     * reported the show.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One entry per failed preload or load, in the order they failed. Nothing in this class
     * removes entries, so adShowFailed reports every failure recorded since this object was
     * created.
     */
    private List<StatisticsData> mStatisticsDatas = new ArrayList<>();

    public BaseAd(String adSlotId) {
        this.mAdSlotId = adSlotId;
    }

    /**
     * 重新加载广告
     */
    protected abstract void reloadWhenPreloadFailed();

    /**
     * 重新展示广告
     */
    protected abstract void reshowWhenLoadFailed();

    /**
     * 重新加载广告
     */
    protected abstract void reloadWhenShowSuccess();

    public void setOnAdListener(OnAdListener onAdListener) {
        this.mOnAdListener = onAdListener;
    }

    public void setGlobalAdListener(GlobalAdListener globalAdListener) {
        this.mGlobalAdListener = globalAdListener;
    }


    /**
     * One callback object handed to every chosen manager; its methods share the helpers and
     * mStatisticsDatas with the rest of the class.
     */
    protected BaseAdManager.AdManagerListener mAdManagerListener = new BaseAdManager.AdManagerListener() {

        @Override
        public void onAdStartRequest(AdData adData) {
            TestLog.log("开始请求广告：" + adData.getAdSlotId() + "；平台：" + adData.getPlatform());
            if (null != mGlobalAdListener) {
                mGlobalAdListener.onStartRequest(adData);
            }
            HWBFirebaseAnalyticsAgent.loadRequestStatistics(adData);
        }

        // The failure is recorded before isAllPlatformLoadFailed is asked, so this platform counts
        // as failed. If every platform has failed, the caller gets PRELOAD_FAILED. Otherwise
        // reloadWhenPreloadFailed lets the subclass start another attempt.
        @Override
        public void onAdPreloadFailed(AdData adData, int errorCode, String errorMsg) {
            // 加载失败平台，记录次数
            mPlatformChooserHelper.recordAdLoadFailed(adData.getAdSlot(), adData.getPlatformOrder());
            // 失败销毁当前的缓存管理器
            mPlatformChooserHelper.removeAdManager(adData.getAdSlotId());

            mStatisticsDatas.add(new StatisticsData(adData.getPlatform(), adData.getSubPlatform(), errorCode));
            // 判断是否全部平台加载失败
            if (mPlatformChooserHelper.isAllPlatformLoadFailed(adData.getAdSlot())) {
                if (mOnAdListener != null) {
                    mOnAdListener.onFailed(ErrorCode.PRELOAD_FAILED);
                }
            } else {
                reloadWhenPreloadFailed();
            }

            HWBFirebaseAnalyticsAgent.loadFailedStatistics(adData, errorCode, errorMsg);
        }

        @Override
        public void onAdShowSuccess(AdData adData) {
            TestLog.log("展示成功：" + adData.getAdSlotId() + "；平台: " + adData.getPlatform());
            // mBaseAdManager is whichever manager the last load, show or check chose, so it is
            // captured here before a later call can replace it.
            mShowedAdManager = mBaseAdManager;
            AdSlot adSlot = adData.getAdSlot();

            // 记录展示成功的位置以及本地缓存处理
            mPlatformChooserHelper.recordAdShowed(adSlot, adData.getPlatformOrder());
            mPlatformChooserHelper.removeAdManager(adData.getAdSlotId());

            if (mOnAdListener != null) {
                mOnAdListener.onShowed(adData);
                if (adData.getShowTimeSecond() > 0) {
                    // Show time is in seconds and postDelayed takes milliseconds, so 5 becomes
                    // 5000. The method reference binds the current listener; a later destroy()
                    // removes this pending call. No timer is posted when no listener is set.
                    mHandler.postDelayed(mOnAdListener::onShowTimeUp, adData.getShowTimeSecond() * 1000);
                }
            }
            if (mGlobalAdListener != null) {
                mGlobalAdListener.onShowed(adData);
            }

            // 上报展示成功的事件
            Bundle bundle = new Bundle();
            bundle.putString("platform", adData.getPlatform());
            if (!TextUtils.isEmpty(adData.getSubPlatform())) {
                bundle.putString("subPlatform", adData.getSubPlatform());
            }
            HWBFirebaseAnalyticsAgent.logEvent(adData.getAdSlotId() + "_show_suc", bundle);

            // Only cache-mode slots start a new load after a show.
            if (adSlot.getMode() == AdSlot.MODE_CACHE) {
                // 展示后重新加载新广告
                reloadWhenShowSuccess();
            }
        }

        // A stopped show is reported like a failed show, but the cached manager is not removed.
        @Override
        public void onAdShowStop(AdData adData, int errorCode) {
            adShowFailed(errorCode);
        }

        @Override
        public void onRewardedCompleted() {
            if (mOnAdListener != null) {
                mOnAdListener.onRewardedCompleted();
            }
        }

        @Override
        public void onAdClick(AdData adData) {
            TestLog.log("点击广告：" + adData.getAdSlotId() + "；平台：" + adData.getPlatform());
            if (mOnAdListener != null) {
                mOnAdListener.onClick(adData);
            }
            if (null != mGlobalAdListener) {
                mGlobalAdListener.onClick(adData);
            }
        }

        @Override
        public void onAdClosed(AdData adData) {
            TestLog.log("关闭广告：" + adData.getAdSlotId() + "；平台：" + adData.getPlatform());
            if (mOnAdListener != null) {
                mOnAdListener.onClosed(adData.getPlatform());
            }
        }

        @Override
        public void onAdLoadSuccess(AdData adData) {
            if (mOnAdListener != null) {
                mOnAdListener.onLoaded(adData.getPlatform());
            }
            if (mGlobalAdListener != null) {
                mGlobalAdListener.onLoaded(adData);
            }
            HWBFirebaseAnalyticsAgent.loadSuccessStatistics(adData);

        }

        // Same bookkeeping as a preload failure, but this path belongs to a show attempt. When
        // every platform has failed, it ends through adShowFailed with SHOW_FAILED_LOAD_ERROR so
        // the failure statistics are logged. Otherwise it calls reshowWhenLoadFailed.
        @Override
        public void onAdLoadFailed(AdData adData, int errorCode, String errorMsg) {
            // 加载失败平台，记录次数
            mPlatformChooserHelper.recordAdLoadFailed(adData.getAdSlot(), adData.getPlatformOrder());
            // 失败销毁当前的缓存管理器
            mPlatformChooserHelper.removeAdManager(adData.getAdSlotId());

            mStatisticsDatas.add(new StatisticsData(adData.getPlatform(), adData.getSubPlatform(), errorCode));

            // 判断是否全部平台加载失败
            if (mPlatformChooserHelper.isAllPlatformLoadFailed(adData.getAdSlot())) {
                adShowFailed(ErrorCode.SHOW_FAILED_LOAD_ERROR);
            } else {
                reshowWhenLoadFailed();
            }
            HWBFirebaseAnalyticsAgent.loadFailedStatistics(adData, errorCode, errorMsg);
        }

        @Override
        public void onAdShowFailed(AdData adData, int errorCode) {
            // 失败销毁缓存资源
            mPlatformChooserHelper.removeAdManager(adData.getAdSlotId());
            adShowFailed(errorCode);
        }
    };


    /**
     * 展示失败
     */
    protected void adShowFailed(int errorCode) {
        // Adds one int per recorded failure, keyed by platform, or by platform_subPlatform when a
        // sub-platform is set. For example, platform "admob" with sub-platform "x" and code 3
        // gives "admob_x" = 3. A repeated key keeps only the last code, and entries with an empty
        // key are skipped.
        Bundle bundle = new Bundle();
        for (StatisticsData data : mStatisticsDatas) {
            String platForm = data.getPlatform();
            if (!TextUtils.isEmpty(data.getSubPlatform())) {
                platForm = platForm + "_" + data.getSubPlatform();
            }
            if (!TextUtils.isEmpty(platForm)) {
                bundle.putInt(platForm, data.getLoadFailedErrorCode());
            }
        }
        // The event name depends on the error code: two codes get their own suffix, and every
        // other code goes to the generic "_sf" event with the code added to the bundle.
        if (errorCode == ErrorCode.SHOW_FAILED_AD_VIEW_NULL) {
            HWBFirebaseAnalyticsAgent.logEvent(mAdSlotId + "_sf_page_dis", bundle);
        } else if (errorCode == ErrorCode.SHOW_FAILED_LOAD_ERROR) {
            HWBFirebaseAnalyticsAgent.logEvent(mAdSlotId + "_sf_load_err", bundle);
        } else {
            bundle.putInt("error_code", errorCode);
            HWBFirebaseAnalyticsAgent.logEvent(mAdSlotId + "_sf", bundle);
        }

        if (null != mOnAdListener) {
            mOnAdListener.onFailed(errorCode);
        }
    }

    /**
     * 统计页面展示数量
     */
    public void countIntervalTime() {
        // Each of the interval methods does nothing until a subclass sets mAdSlotShowHelper, and
        // all of them key by mAdSlotId.
        if (mAdSlotShowHelper != null) {
            mAdSlotShowHelper.countIntervalTime(mAdSlotId);
        }
    }

    /**
     * 清除页面展示数量
     */
    public void clearIntervalTime() {
        if (mAdSlotShowHelper != null) {
            mAdSlotShowHelper.clearIntervalTime(mAdSlotId);
        }
    }

    /**
     * 是否到达页面展示的广告展示门槛
     */
    public boolean isReachIntervalTime() {
        // False when no helper is set, so an unconfigured ad never reaches the threshold.
        return mAdSlotShowHelper != null && mAdSlotShowHelper.isReachIntervalTime(mAdSlotId);
    }

    /**
     * 获取当前展示的平台
     */
    public String getCurrentPlatform() {
        // Not a pure getter: like hasCacheAd and hasExpireAd, it asks the chooser again and
        // replaces mBaseAdManager, which can change the manager a later show uses. Returns "" when
        // the helper or slot is missing or no manager is chosen.
        String platform = "";
        if (mPlatformChooserHelper != null && mAdSlot != null) {
            mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
            if (mBaseAdManager != null) {
                platform = mBaseAdManager.getPlatformName();
            }
        }
        return platform;
    }

    /**
     * 是否有缓存的广告
     */
    public boolean hasCacheAd() {
        boolean hasCache = false;
        if (mPlatformChooserHelper != null && mAdSlot != null) {
            mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
            if (mBaseAdManager != null) {
                hasCache = mBaseAdManager.hasCacheAd(mAdSlot);
            }
        }
        return hasCache;
    }

    /**
     * 是否有超时的广告
     */
    public boolean hasExpireAd() {
        boolean hasExpire = false;
        if (mPlatformChooserHelper != null && mAdSlot != null) {
            mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
            if (mBaseAdManager != null) {
                hasExpire = mBaseAdManager.hasExpireAd();
            }
        }
        return hasExpire;
    }

    /**
     * 释放缓存的广告
     */
    public void removeCache() {
        // Releases through the chooser by slot id; mBaseAdManager itself stays assigned.
        if (mPlatformChooserHelper != null) {
            mPlatformChooserHelper.releaseAdManager(mAdSlotId);
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // Manager callbacks can still arrive after this, but with the listener dropped they no
        // longer reach the caller's OnAdListener.
        mOnAdListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 获取广告位展示逻辑
     */
    public int getAdSlotMode() {
        // Without a slot the accessors fall back to MODE_NO_CACHE, style "", a wait time of 0 and
        // a closed switch.
        return mAdSlot == null ? AdSlot.MODE_NO_CACHE : mAdSlot.getMode();
    }

    /**
     * 获取广告位样式
     */
    public String getAdStyle() {
        return mAdSlot != null ? mAdSlot.getStyle() : "";
    }

    /**
     * 获取广告等待时长
     */
    public int getAdWaitTime() {
        return mAdSlot == null ? 0 : mAdSlot.getWaitTimeSecond();
    }

    /**
     * <p>获取广告位的开关</p>
     */
    public boolean isOpen() {
        return mAdSlot != null && mAdSlot.isAd_switch();
    }
}
