/*
 * Builds ad objects for configured ad slots from an in-memory Business configuration. At
 * construction it keeps the stored local configuration only when its config_version equals the
 * bundled default's, and otherwise falls back to the default. AdSlotShowHelper and
 * PlatformChooserHelper are built over the same Business and the same HWBusinessSPConfig, and
 * loadRemoteData replaces mBusiness and pushes the new value into both helpers so all three agree.
 * Each getter looks up the AdSlot by id and passes it to a new ad object along with the helpers
 * and the current global listener, so setGlobalAdListener must run before ads are requested.
 */
package com.renvozo.hwbusinesskit.core;

import android.app.Activity;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.renvozo.hwbusinesskit.core.ad.InterstitialAd;
import com.renvozo.hwbusinesskit.core.ad.MultiNativeAd;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.ad.ProtocolAd;
import com.renvozo.hwbusinesskit.core.ad.RewardedVideoAd;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.Business;
import com.renvozo.hwbusinesskit.core.config.HWBusinessSPConfig;
import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.helper.AdSlotShowHelper;
import com.renvozo.hwbusinesskit.core.helper.LocalConfigHelper;
import com.renvozo.hwbusinesskit.core.helper.PlatformChooserHelper;
import com.renvozo.hwbusinesskit.core.helper.RemoteConfigHelper;
import com.renvozo.hwbusinesskit.core.listener.FirebaseListener;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.manager.StartupLifecycleManager;
import com.renvozo.hwbusinesskit.core.utils.SingleInstanceUtil;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.utils.ThreadExecutorUtil;
import com.renvozo.library.application.BaseApplication;

public class HWBusinessExecutor {
    /**
     * Active configuration that every slot lookup reads; replaced by loadRemoteData when a remote
     * configuration arrives.
     */
    private Business mBusiness;
    /**
     * Bundled default configuration; it is the version reference for the local config and is
     * handed to the remote loader.
     */
    private Business mDefaultBusiness;
    private MTHWBusinessConfig mSDKConfig;
    private AdSlotShowHelper mAdSlotShowHelper;

    private PlatformChooserHelper mPlatformChooserHelper;
    private StartupLifecycleManager mStartupLifecycleManager;
    /**
     * Captured by each ad object at creation time, so reassigning it later does not reach objects
     * already built.
     */
    private GlobalAdListener mGlobalAdListener;

    public HWBusinessExecutor(MTHWBusinessConfig mtBusinessConfig) {
        mSDKConfig = mtBusinessConfig;

        mStartupLifecycleManager = new StartupLifecycleManager();
        Gson gson = SingleInstanceUtil.getGson();

        Business localConfig = LocalConfigHelper.loadLocalConfig(BaseApplication.getApplication(), gson);
        mDefaultBusiness = LocalConfigHelper.loadDefaultLocalConfig(BaseApplication.getApplication(), gson);
        // A local config survives only when its version matches the default exactly; for example,
        // local version 3 against default 4 selects the default, so a newer bundled default
        // overrides the stored copy.
        if (localConfig != null && localConfig.getConfig_version() == mDefaultBusiness.getConfig_version()) {
            mBusiness = localConfig;
            TestLog.logBusinessAds("本地配置读取成功", mBusiness);
        } else {
            mBusiness = mDefaultBusiness;
            // Only logs the version mismatch; a missing local config (null) falls through to the
            // plain fallback log below.
            if (null != localConfig && localConfig.getConfig_version() != mDefaultBusiness.getConfig_version()) {
                TestLog.log("默认配置更新版本，默认配置版本：" + mDefaultBusiness.getConfig_version() + "，本地配置版本："
                        + localConfig.getConfig_version());
            }
            TestLog.logBusinessAds("本地配置不可用，使用默认配置", mBusiness);
        }

        // One shared preferences config instance is given to both helpers so they read and write
        // the same stored state.
        HWBusinessSPConfig hwBusinessSPConfig = new HWBusinessSPConfig();
        mAdSlotShowHelper = new AdSlotShowHelper(hwBusinessSPConfig, mBusiness);
        mPlatformChooserHelper = new PlatformChooserHelper(hwBusinessSPConfig, mSDKConfig, mBusiness);

        // The advertising id is fetched only when the SDK config reports Google services
        // available.
        if (mSDKConfig.isGoogleServiceAvailable()) {
            initGoogleAdvertisingId();
        }
    }

    private boolean checkDiffTime(AdSlot adSlot) {
        // Seconds since the app was last sent to the background, truncated by the int cast: 90,500
        // ms gives 90.5 and then 90; with a diffTimeSecond of 120 the check returns false.
        int elapsedSeconds = (int) ((System.currentTimeMillis() - StartUpAdvertConfig.getLastBackTime()) / 1000f);
        return elapsedSeconds >= adSlot.getDiffTimeSecond();
    }

    private void initGoogleAdvertisingId() {
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, so
        // the lookup is queued on a worker; any failure is printed and leaves the static values
        // unchanged.
        ThreadExecutorUtil.executeTask(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getApplication());
                MTHWBusinessConfig.setGaid(adInfo.getId());
                boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                MTHWBusinessConfig.setIsLimitAdTrackingEnabled(isLimitAdTrackingEnabled);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    public void clearIntervalTime(String adSlotId) {
        mAdSlotShowHelper.clearIntervalTime(adSlotId);
    }

    public void countIntervalTime(String adSlotId) {
        mAdSlotShowHelper.countIntervalTime(adSlotId);
    }

    public int getAdSlotMode(String adSlotId) {
        // An unknown slot or a missing configuration reports MODE_NO_CACHE.
        int mode = AdSlot.MODE_NO_CACHE;

        if (mBusiness != null) {
            AdSlot adSlot = mBusiness.getAdSlotById(adSlotId);
            if (adSlot != null) {
                mode = adSlot.getMode();
            }
        }

        return mode;
    }

    public InterstitialAd getInterstitialAd(Activity activity, String adSlotId) {
        // When the slot id is not in the configuration, null is what gets passed to init.
        AdSlot adSlot = null;

        if (mBusiness != null) {
            adSlot = mBusiness.getAdSlotById(adSlotId);
        }

        InterstitialAd result = new InterstitialAd(adSlotId);
        result.init(activity, adSlot, mPlatformChooserHelper, mAdSlotShowHelper);
        result.setGlobalAdListener(mGlobalAdListener);
        return result;
    }


    public MultiNativeAd getMultiNativeAd(String adSlotId) {
        AdSlot adSlot = null;

        if (mBusiness != null) {
            adSlot = mBusiness.getAdSlotById(adSlotId);
        }

        MultiNativeAd result = new MultiNativeAd(adSlotId);
        result.init(adSlot, mPlatformChooserHelper);
        result.setGlobalAdListener(mGlobalAdListener);
        return result;
    }

    public NativeAd getNativeAd(String adSlotId) {
        AdSlot adSlot = null;

        if (mBusiness != null) {
            adSlot = mBusiness.getAdSlotById(adSlotId);
        }

        NativeAd result = new NativeAd(adSlotId);
        result.init(adSlot, mPlatformChooserHelper, mAdSlotShowHelper);
        result.setGlobalAdListener(mGlobalAdListener);
        return result;
    }

    public ProtocolAd getProtocolAd(String adSlotId) {
        AdSlot adSlot = null;

        if (mBusiness != null) {
            adSlot = mBusiness.getAdSlotById(adSlotId);
        }

        // Unlike the other ad types, ProtocolAd takes no slot id, receives no AdSlotShowHelper and
        // gets no global listener.
        ProtocolAd result = new ProtocolAd();
        result.init(adSlot, mPlatformChooserHelper);
        return result;
    }

    public RewardedVideoAd getRewardedVideoAd(String adSlotId) {
        AdSlot adSlot = null;

        if (mBusiness != null) {
            adSlot = mBusiness.getAdSlotById(adSlotId);
        }

        RewardedVideoAd result = new RewardedVideoAd(adSlotId);
        result.init(adSlot, mPlatformChooserHelper, mAdSlotShowHelper);
        result.setGlobalAdListener(mGlobalAdListener);
        return result;
    }

    public boolean hasCacheAd(String adSlotId) {
        boolean hasCache = false;

        if (mBusiness != null) {
            AdSlot adSlot = mBusiness.getAdSlotById(adSlotId);
            // The ad manager is asked about a cache only when the slot exists and its switch is
            // on; every other case answers false.
            if (null != adSlot && adSlot.isAd_switch()) {
                BaseAdManager baseAdManager = mPlatformChooserHelper.getAdManager(adSlotId);
                if (null != baseAdManager) {
                    hasCache = baseAdManager.hasCacheAd(adSlot);
                }
            }
        }

        return hasCache;
    }

    public boolean isAdSlotOpen(String adSlotId) {
        boolean isOpen = false;

        if (mBusiness != null) {
            AdSlot adSlot = mBusiness.getAdSlotById(adSlotId);
            if (adSlot != null) {
                isOpen = adSlot.isAd_switch();
            }
        }

        return isOpen;
    }

    public boolean isFromInvoke() {
        return mStartupLifecycleManager.isHotStartup();
    }

    public boolean isNeedShowStartupAd(String adSlotId, boolean isHotStart) {
        boolean isNeed = false;

        // A hot-start request passes only when the lifecycle manager also reports a hot startup,
        // while a cold start (isHotStart false) skips that check.
        if (!isHotStart || mStartupLifecycleManager.isHotStartup()) {
            if (mBusiness != null) {
                AdSlot adSlot = mBusiness.getAdSlotById(adSlotId);
                if (null != adSlot && adSlot.isAd_switch()) {
                    // A non-null result means some platform can serve this slot; without one, no
                    // startup ad is needed.
                    if (null != mPlatformChooserHelper.chooseAdPlatform(adSlot, null)) {
                        if (isHotStart) {
                            // Only hot starts apply the minimum interval since the last
                            // background; cold starts need just an open slot and an available
                            // platform.
                            isNeed = checkDiffTime(adSlot);
                            TestLog.log("判断开屏广告条件，间隔时间是否满足：" + isNeed);
                        } else {
                            isNeed = true;
                        }
                    } else {
                        TestLog.log("判断开屏广告条件：获取不到展示平台");
                    }
                } else {
                    TestLog.log("判断开屏广告条件：AdSlot为空或者广告开关关闭");
                }
            }
        }

        return isNeed;
    }

    public boolean isReachIntervalTime(String adSlotId) {
        return mAdSlotShowHelper.isReachIntervalTime(adSlotId);
    }

    /**
     * Without Google services nothing happens, including the day-change reset below.
     */
    public void loadRemoteData(Activity activity, FirebaseListener firebaseListener) {
        if (mSDKConfig.isGoogleServiceAvailable()) {
            TestLog.log("远程配置开始拉取");
            try {
                RemoteConfigHelper.loadRemoteConfig(activity, mDefaultBusiness, mSDKConfig, new RemoteConfigHelper.OnLoadListener() {
                    @Override
                    public void onSuccess(Business loadedBusiness) {
                        // A null result keeps the current configuration and helpers untouched.
                        if (loadedBusiness == null) {
                            TestLog.log("远程配置拉取无效");
                            return;
                        }
                        TestLog.logBusinessAds("远程配置拉取成功", loadedBusiness);
                        // The field and both helpers are updated together so later lookups and
                        // platform choices use the same configuration.
                        mBusiness = loadedBusiness;
                        mAdSlotShowHelper.updateData(loadedBusiness);
                        mPlatformChooserHelper.updateData(loadedBusiness);
                    }
                }, firebaseListener);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Runs right after loadRemoteConfig returns, using whatever mBusiness holds at that
            // moment, which may still be the configuration from before this fetch.
            mPlatformChooserHelper.resetIfDayChanged(mBusiness);
        }
    }

    public void preloadAdvert(String adSlotId, boolean isForcePreload) {
        if (mBusiness != null) {
            AdSlot adSlot = mBusiness.getAdSlotById(adSlotId);

            // Builds the same NativeAd as getNativeAd and asks it to preload; isForcePreload is
            // passed through unchanged.
            NativeAd nativeAd = new NativeAd(adSlotId);
            nativeAd.init(adSlot, mPlatformChooserHelper, mAdSlotShowHelper);
            nativeAd.setGlobalAdListener(mGlobalAdListener);
            nativeAd.preload(isForcePreload);
        }
    }

    public void preloadMultiAdvert(String adSlotId, boolean isForcePreload) {
        if (mBusiness != null) {
            // Goes through getMultiNativeAd, so the preloaded object is set up exactly as one
            // requested directly.
            getMultiNativeAd(adSlotId).preload(isForcePreload);
        }
    }

    public void preloadRewardedVideoAdvert(String adSlotId, boolean isForcePreload) {
        if (mBusiness != null) {
            AdSlot adSlot = mBusiness.getAdSlotById(adSlotId);

            RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(adSlotId);
            rewardedVideoAd.init(adSlot, mPlatformChooserHelper, mAdSlotShowHelper);
            rewardedVideoAd.setGlobalAdListener(mGlobalAdListener);
            rewardedVideoAd.preload(isForcePreload);
        }
    }

    public void setGlobalAdListener(GlobalAdListener globalAdListener) {
        mGlobalAdListener = globalAdListener;
    }

    public void setLocationCountryCode(String countryCode) {
        // Null or empty codes are ignored; a valid one is written to static config state shared by
        // the whole process.
        if (!TextUtils.isEmpty(countryCode)) {
            MTHWBusinessConfig.setCountryCode(countryCode);
            TestLog.log("定位国家码设置为：" + countryCode);
        }
    }
}
