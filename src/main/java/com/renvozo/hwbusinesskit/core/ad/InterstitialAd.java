/*
 * Drives an interstitial ad for one slot: init supplies the activity, slot and helpers, load
 * preloads an ad through a chosen platform manager, and show displays it. Both ask
 * PlatformChooserHelper for a manager on every call and destroy the previous manager's
 * interstitial when the choice changes. Load failures from either path come back through the
 * inherited listener and retry through load(), while a successful show starts no reload.
 */
package com.renvozo.hwbusinesskit.core.ad;

import android.app.Activity;

import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.helper.AdSlotShowHelper;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkInfoUtils;

/**
 * <p>插屏广告</p>
 */
public class InterstitialAd extends BaseAd {

    private Activity mActivity;

    public InterstitialAd(String adSlotId) {
        super(adSlotId);
    }

    /**
     * Must run before load or show; until then mAdSlot is null, so both stop early and show
     * reports SHOW_FAILED_AD_SLOT_NOT_FOUND.
     */
    public void init(Activity activity, AdSlot adSlot, PlatformChooserHelper platformChooserHelper, AdSlotShowHelper adSlotShowHelper) {
        this.mActivity = activity;
        this.mAdSlot = adSlot;
        this.mPlatformChooserHelper = platformChooserHelper;
        this.mAdSlotShowHelper = adSlotShowHelper;
    }

    /**
     * <p>预加载广告</p>
     */
    public void load() {
        TestLog.log("开始预加载广告：" + mAdSlotId);
        // Preload needs a slot that lists the "interstitial" type, an open switch and
        // getNetworkState returning 1. Each stop is only logged, so the listener hears nothing.
        if (mAdSlot != null && mAdSlot.containsType("interstitial")) {
            if (mAdSlot.isAd_switch()) {
                if (NetworkInfoUtils.getNetworkState(BaseApplication.getApplication()) == 1) {
                    // The previous manager is kept so it can be torn down when the chooser returns
                    // a different instance; when the same instance comes back, it stays alive.
                    BaseAdManager lastAdManager = mBaseAdManager;
                    mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
                    if (lastAdManager != null && lastAdManager != mBaseAdManager) {
                        lastAdManager.destroyInterstitialAd();
                    }

                    if (mBaseAdManager == null) {
                        TestLog.log("异常，加载广告失败，获取不到展示平台：" + mAdSlotId);
                        if (mOnAdListener != null) {
                            mOnAdListener.onFailed(ErrorCode.SHOW_FAILED_AD_PLATFORM_NOT_FOUND);
                        }
                    } else {
                        mBaseAdManager.preloadInterstitialAd(mActivity);
                    }
                } else {
                    TestLog.log("预加载失败，网络不可用：" + mAdSlotId);
                }
            } else {
                TestLog.log("预加载停止，广告位开关未打开：" + mAdSlotId);
            }
        } else {
            TestLog.log("预加载停止，没有对应广告位：" + mAdSlotId);
        }
    }

    /**
     * <p>展示广告</p>
     */
    public void show() {
        TestLog.log("开始展示广告：" + mAdSlotId);
        // Unlike load, show skips the network check and reports each stop to the listener with its
        // own error code.
        if (mAdSlot != null && mAdSlot.containsType("interstitial")) {
            if (mAdSlot.isAd_switch()) {
                BaseAdManager lastAdManager = mBaseAdManager;
                mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
                if (lastAdManager != null && lastAdManager != mBaseAdManager) {
                    lastAdManager.destroyInterstitialAd();
                }

                if (mBaseAdManager == null) {
                    TestLog.log("异常，展示广告失败，获取不到展示平台：" + mAdSlotId);
                    if (mOnAdListener != null) {
                        mOnAdListener.onFailed(ErrorCode.SHOW_FAILED_AD_PLATFORM_NOT_FOUND);
                    }
                } else {
                    mBaseAdManager.showInterstitialAd(mActivity);
                }
            } else {
                TestLog.log("展示广告停止，广告位开关未打开：" + mAdSlotId);
                if (mOnAdListener != null) {
                    mOnAdListener.onFailed(ErrorCode.SHOW_FAILED_AD_CLOSED);
                }
            }
        } else {
            TestLog.log("展示广告停止，没有对应广告位：" + mAdSlotId);
            if (mOnAdListener != null) {
                mOnAdListener.onFailed(ErrorCode.SHOW_FAILED_AD_SLOT_NOT_FOUND);
            }
        }
    }

    @Override
    protected void reloadWhenPreloadFailed() {
        load();
    }

    /**
     * 重新展示广告
     */
    @Override
    protected void reshowWhenLoadFailed() {
        // A load failure during a show retries with load(), which preloads rather than shows, so
        // this path does not restart the display.
        load();
    }

    /**
     * Left empty: a successful interstitial show starts no new load here.
     */
    @Override
    protected void reloadWhenShowSuccess() {

    }

    /**
     * 是否准备好了
     */
    public boolean isPrepared() {
        // Uses the manager already held without choosing again, unlike hasCacheAd, so the answer
        // reflects whatever the last load, show or check picked.
        return mAdSlot != null && mBaseAdManager != null && mBaseAdManager.hasCacheAd(mAdSlot);
    }

    @Override
    public void destroy() {
        // The base call first drops the listener and pending timers. Then the held manager's
        // interstitial is destroyed and the chooser removes this slot's manager.
        super.destroy();
        if (mBaseAdManager != null) {
            TestLog.log("释放插屏广告资源，平台：" + mBaseAdManager.getPlatformName());
            mBaseAdManager.destroyInterstitialAd();
        }
        if (mPlatformChooserHelper != null) {
            mPlatformChooserHelper.removeAdManager(mAdSlotId);
        }
    }
}
