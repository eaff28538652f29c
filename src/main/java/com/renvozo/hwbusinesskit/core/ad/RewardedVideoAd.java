/*
 * Drives one rewarded-video ad slot. init stores the slot config and helpers. preload and show
 * each ask the platform chooser for a manager, then start loading or showing on it, and the
 * protected hooks turn failures into retries. Both preload and show overwrite the inherited
 * mBaseAdManager, so the most recent call owns it. destroy also releases any manager that has
 * already shown. init must run before preload or show, or both stop at the missing slot.
 */
package com.renvozo.hwbusinesskit.core.ad;

import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.helper.AdSlotShowHelper;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.statistics.HWBFirebaseAnalyticsAgent;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkInfoUtils;

public class RewardedVideoAd extends BaseAd {


    public RewardedVideoAd(String adSlotId) {
        super(adSlotId);
    }

    /**
     * 重新显示
     */
    private void reshow() {
        show(false);
    }

    /**
     * Releases only the manager that already showed an ad, and clears the field so a second call
     * does nothing; unlike destroy, it leaves mBaseAdManager alone.
     */
    public void destoryShowedAd() {
        if (mShowedAdManager != null) {
            TestLog.log(mShowedAdManager + ":广告销毁");
            mShowedAdManager.destroyNativeAd();
            mShowedAdManager = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mBaseAdManager != null) {
            mBaseAdManager.dontShowRewardedVideoAdAfterLoaded();
        }

        if (mShowedAdManager != null) {
            TestLog.log(mShowedAdManager + ":广告销毁");
            mShowedAdManager.destroyNativeAd();
            mShowedAdManager = null;
        }
    }

    /**
     * 初始化相关组件
     *
     * @param adSlot
     * @param platformChooserHelper
     * @param adSlotShowHelper
     */
    public void init(AdSlot adSlot, PlatformChooserHelper platformChooserHelper, AdSlotShowHelper adSlotShowHelper) {
        mAdSlot = adSlot;
        mPlatformChooserHelper = platformChooserHelper;
        mAdSlotShowHelper = adSlotShowHelper;
    }

    public void preload() {
        preload(false);
    }

    /**
     * 预加载广告
     * 说明：非缓存模式的广告位不会请求数据
     * @param isUserInter 为 true 时不检查广告位的缓存模式
     */
    public void preload(boolean isUserInter) {
        TestLog.log("开始预加载广告：" + mAdSlotId);
        if (mAdSlot == null) {
            TestLog.log("预加载停止，没有对应广告位：" + mAdSlotId);
            return;
        }

        if (!mAdSlot.isAd_switch()) {
            TestLog.log("预加载停止，广告位开关未打开：" + mAdSlotId);
            return;
        }

        //非缓存模式
        if (!isUserInter && mAdSlot.getMode() != AdSlot.MODE_CACHE) {
            TestLog.log("预加载停止，该广告位是非缓存模式：" + mAdSlotId);
            return;
        }

        // Loading goes on only when getNetworkType reports 1; any other value stops here.
        if (NetworkInfoUtils.getNetworkType(BaseApplication.getApplication()) != 1) {
            TestLog.log("预加载失败，网络不可用：" + mAdSlotId);
            return;
        }


        mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
        if (mBaseAdManager == null) {
            TestLog.log("异常，预加载广告失败，获取不到展示平台：" + mAdSlotId);
            return;
        }

        mBaseAdManager.preloadNativeAd();
    }

    @Override
    protected void reloadWhenPreloadFailed() {
        // Passes true so a retry after a failed preload runs even for a slot that is not in cache
        // mode.
        preload(true);
    }

    @Override
    protected void reloadWhenShowSuccess() {
        //激励视频不用预加载
    }

    @Override
    protected void reshowWhenLoadFailed() {
        reshow();
    }

    public void show() {
        show(true);
    }

    /**
     * 展示广告的接口
     */
    public void show(boolean logRequest) {
        TestLog.log("开始展示广告：" + mAdSlotId);

        if (logRequest) {
            HWBFirebaseAnalyticsAgent.logEvent(mAdSlotId + "_show_req");
        }

        // The load time is stamped before the slot checks, so even an attempt that fails below
        // updates it. Each stop reports its own code: 1007 for no slot, 1004 for switch off, 1008
        // for no platform.
        StartUpAdvertConfig.setAdDoLoadTime(mAdSlotId, System.currentTimeMillis());

        if (mAdSlot == null) {
            TestLog.log("展示广告停止，没有对应广告位：" + mAdSlotId);
            adShowFailed(ErrorCode.SHOW_FAILED_AD_SLOT_NOT_FOUND);
            return;
        }
        if (!mAdSlot.isAd_switch()) {
            TestLog.log("展示广告停止，广告位开关未打开：" + mAdSlotId);
            adShowFailed(ErrorCode.SHOW_FAILED_AD_CLOSED);
            return;
        }

        mBaseAdManager = mPlatformChooserHelper.chooseAdPlatform(mAdSlot, mAdManagerListener);
        if (mBaseAdManager == null) {
            TestLog.log("异常，展示广告失败，获取不到展示平台：" + mAdSlotId);
            adShowFailed(ErrorCode.SHOW_FAILED_AD_PLATFORM_NOT_FOUND);
            return;
        }

        // Unlike preload, no network or cache-mode check runs before showing.
        mBaseAdManager.showRewardedVideoAd();
    }
}
