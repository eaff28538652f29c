/*
 * Shows or preloads one native ad slot by asking PlatformChooserHelper for a platform manager on
 * top of the state and failure reporting that BaseAd provides. The target view is kept only
 * through a weak reference; reshow, pause, play and destroy work on it only while it is still
 * alive. Public show calls log a show request event, while reshow reuses the last accepted view
 * without logging it again. init must supply the slot, chooser and show helper before preload or
 * show. The BaseAd hooks map preload failure to a forced preload, show success to a normal preload
 * and load failure to a reshow.
 */
package com.renvozo.hwbusinesskit.core.ad;

import android.app.Activity;

import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.helper.AdSlotShowHelper;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.statistics.HWBFirebaseAnalyticsAgent;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkInfoUtils;

import java.lang.ref.WeakReference;

/**
 * native advertisement
 */
public class NativeAd extends BaseAd {
    /**
     * Set only after a show passes its view, slot and switch checks, so it points at the last
     * accepted view.
     */
    private WeakReference<BaseAdView> mWeakAdView;

    public NativeAd(String pAdSlotId) {
        super(pAdSlotId);
    }

    /**
     * 获取NativeAdView
     */
    private NativeAdView getNativeAdView() {
        // Returns null when there is no reference, the view has been collected, or it is some
        // other BaseAdView subclass.
        if (mWeakAdView != null) {
            BaseAdView adView = mWeakAdView.get();
            if (adView != null && adView instanceof NativeAdView) {
                return (NativeAdView) adView;
            }
        }
        return null;
    }

    /**
     * 重新展示广告
     */
    private void reshow() {
        // Uses the stored view; if it was collected, a view-null failure is reported instead of
        // showing.
        BaseAdView baseAdView = null;
        if (mWeakAdView != null) {
            baseAdView = mWeakAdView.get();
        }
        if (baseAdView == null) {
            TestLog.log("停止展示广告，广告页面已经跳转或控件不存在");
            adShowFailed(ErrorCode.SHOW_FAILED_AD_VIEW_NULL);
        } else {
            // Passes no activity, so the manager's current activity is left unchanged, and false,
            // so no second show_req event is logged.
            show(null, baseAdView, false);
        }
    }

    /**
     * Each failed check reports its own error code through adShowFailed, in this order: view null,
     * slot not found, switch closed, platform not found.
     */
    private void show(Activity pActivity, BaseAdView pBaseAdView, boolean isLogRequest) {
        TestLog.log("开始展示广告：" + mAdSlotId);
        if (isLogRequest) {
            HWBFirebaseAnalyticsAgent.logEvent(mAdSlotId + "_show_req");
        }

        //记录展示时间
        StartUpAdvertConfig.setAdDoLoadTime(mAdSlotId, System.currentTimeMillis());

        if (pBaseAdView == null) {
            TestLog.log("异常，展示广告失败，广告控件为空：" + mAdSlotId);
            adShowFailed(ErrorCode.SHOW_FAILED_AD_VIEW_NULL);
        } else if (mAdSlot == null) {
            TestLog.log("展示广告停止，没有对应广告位：" + mAdSlotId);
            adShowFailed(ErrorCode.SHOW_FAILED_AD_SLOT_NOT_FOUND);
        } else if (!mAdSlot.isAd_switch()) {
            TestLog.log("展示广告停止，广告位开关未打开：" + mAdSlotId);
            adShowFailed(ErrorCode.SHOW_FAILED_AD_CLOSED);
        } else {
            mWeakAdView = new WeakReference<>(pBaseAdView);
            mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
            if (mBaseAdManager == null) {
                TestLog.log("异常，展示广告失败，获取不到展示平台：" + mAdSlotId);
                adShowFailed(ErrorCode.SHOW_FAILED_AD_PLATFORM_NOT_FOUND);
            } else {
                // A null activity leaves the manager's activity as it was.
                if (pActivity != null) {
                    mBaseAdManager.setCurrentActivity(pActivity);
                }
                mBaseAdManager.showNativeAd(mWeakAdView);
            }
        }
    }

    @Override
    public void destroy() {
        // The base cleanup runs first; the view is then stopped and emptied, the showed manager's
        // native ad destroyed, and the weak reference cleared.
        super.destroy();

        NativeAdView nativeAdView = getNativeAdView();
        if (nativeAdView != null) {
            nativeAdView.stop();
            nativeAdView.removeAllViews();
        }
        if (mShowedAdManager != null) {
            TestLog.log(mShowedAdManager + ":广告销毁");
            mShowedAdManager.destroyNativeAd();
            mShowedAdManager = null;
        }
        if (mWeakAdView != null) {
            mWeakAdView.clear();
            mWeakAdView = null;
        }
    }

    /**
     * Must be called before preload or show; a null slot makes them log or report a slot-not-found
     * failure.
     */
    public void init(AdSlot pAdSlot, PlatformChooserHelper pPlatformChooserHelper
            , AdSlotShowHelper pAdSlotShowHelper) {
        mAdSlot = pAdSlot;
        mPlatformChooserHelper = pPlatformChooserHelper;
        mAdSlotShowHelper = pAdSlotShowHelper;
    }

    /**
     * 暂停
     */
    public void pause() {
        // Does nothing when the view is gone or is not a NativeAdView.
        NativeAdView adView = this.getNativeAdView();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * 播放
     */
    public void play() {
        NativeAdView adView = this.getNativeAdView();
        if (adView != null) {
            adView.play();
        }
    }

    public void preload() {
        preload(false);
    }

    /**
     * preload the AD's material and show the AD in a short time
     */
    public void preload(boolean pIsFindAdForce) {
        // Same check order as show plus cache mode and network; a forced call skips only the
        // cache-mode check. Stops here only log and report no failure.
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
            mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
            if (mBaseAdManager == null) {
                TestLog.log("异常，预加载广告失败，获取不到展示平台：" + mAdSlotId);
            } else {
                mBaseAdManager.preloadNativeAd();
            }
        }
    }

    @Override
    protected void reloadWhenPreloadFailed() {
        // Forced, so a slot that is not in cache mode is still preloaded after a failure.
        preload(true);
    }

    @Override
    protected void reloadWhenShowSuccess() {
        preload();
    }

    @Override
    protected void reshowWhenLoadFailed() {
        // Retries on the same stored view instead of waiting for a new show call.
        reshow();
    }

    public void show(Activity pActivity, BaseAdView pViewGroup) {
        show(pActivity, pViewGroup, true);
    }

    /**
     * @param pViewGroup BaseAdView类型的ViewGroup
     */
    public void show(BaseAdView pViewGroup) {
        // Same as the two-argument form with no activity; the show request event is logged.
        show(null, pViewGroup, true);
    }
}
