/*
 * Static entry point that holds a single HWBusinessExecutor created by init and forwards slot
 * operations to it. Before init, every forwarding call does nothing or returns a fallback: false,
 * MODE_NO_CACHE, or an ad object built only from its slot id without any configuration. Layout
 * binding, Facebook test devices and MT ad data are kept in static state that does not depend on
 * the executor. Calling init again replaces the executor, so a global listener set earlier must be
 * set again afterwards.
 */
package com.renvozo.hwbusinesskit.core;

import android.app.Activity;
import android.support.annotation.WorkerThread;

import com.renvozo.hwbusinesskit.core.ad.InterstitialAd;
import com.renvozo.hwbusinesskit.core.ad.MultiNativeAd;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.ad.ProtocolAd;
import com.renvozo.hwbusinesskit.core.ad.RewardedVideoAd;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.listener.FirebaseListener;
import com.renvozo.hwbusinesskit.core.listener.GlobalAdListener;
import com.renvozo.hwbusinesskit.core.manager.AdManagerFactory;
import com.renvozo.hwbusinesskit.core.mt.MTAdManager;
import com.renvozo.hwbusinesskit.core.mt.bean.HWBusinessMtAdCollection;

import java.util.Collection;
import java.util.Map;

public class HWBusinessSDK {

    /**
     * Null until init runs; every forwarding method checks it first.
     */
    private static HWBusinessExecutor mHWBusinessExecutor = null;
    /**
     * Stored exactly as passed and returned as is; null until set.
     */
    private static Collection<String> fbTestDevices = null;

    public static void bindLayoutId(String slotId, int layoutId) {
        // Registers the layout in AdManagerFactory's static map, so it works before or after init.
        AdManagerFactory.addLayoutId(slotId, layoutId);
    }

    public static void bindLayoutId(Map<String, Integer> bindIds) {
        AdManagerFactory.addLayoutId(bindIds);
    }

    public static void clearIntervalTime(String adSlotId) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.clearIntervalTime(adSlotId);
        }
    }

    /**
     * Marked for worker threads, so callers must invoke it off the main thread.
     */
    @WorkerThread
    public static void clearMtAdData() {
        MTAdManager.clearMtAdData();
    }

    public static void countIntervalTime(String adSlotId) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.countIntervalTime(adSlotId);
        }
    }

    public static void forcePreloadAdvert(String adSlotId) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.preloadAdvert(adSlotId, true);
        }
    }

    public static void forcePreloadMultiAdvert(String adSlotId) {
        // Routes through the two-argument overload with force set to true.
        preloadMultiAdvert(adSlotId, true);
    }

    public static void forcePreloadRewardedVideoAdvert(String adSlotId) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.preloadRewardedVideoAdvert(adSlotId, true);
        }
    }

    public static int getAdSlotMode(String adSlotId) {
        int mode = AdSlot.MODE_NO_CACHE;
        if (mHWBusinessExecutor != null) {
            mode = mHWBusinessExecutor.getAdSlotMode(adSlotId);
        }
        return mode;
    }

    public static Collection<String> getFacebookTestDevices() {
        return fbTestDevices;
    }

    // 插屏广告
    public static InterstitialAd getInterstitialAd(Activity activity, String adSlotId) {
        InterstitialAd interstitialAd;
        if (mHWBusinessExecutor != null) {
            interstitialAd = mHWBusinessExecutor.getInterstitialAd(activity, adSlotId);
        } else {
            // Fallback when init has not run: the ad object gets only its slot id and is never
            // given a slot, helpers or listener.
            interstitialAd = new InterstitialAd(adSlotId);
        }
        return interstitialAd;
    }

    public static MultiNativeAd getMultiNativeAd(String adSlotId) {
        MultiNativeAd multiNativeAd;
        if (mHWBusinessExecutor != null) {
            multiNativeAd = mHWBusinessExecutor.getMultiNativeAd(adSlotId);
        } else {
            multiNativeAd = new MultiNativeAd(adSlotId);
        }
        return multiNativeAd;
    }

    // 获取一个原生广告
    public static NativeAd getNativeAd(String adSlotId) {
        NativeAd nativeAd;
        if (mHWBusinessExecutor != null) {
            nativeAd = mHWBusinessExecutor.getNativeAd(adSlotId);
        } else {
            nativeAd = new NativeAd(adSlotId);
        }
        return nativeAd;
    }

    public static ProtocolAd getProtocolAd(String adSlotId) {
        ProtocolAd result;
        if (mHWBusinessExecutor != null) {
            result = mHWBusinessExecutor.getProtocolAd(adSlotId);
        } else {
            // Same fallback idea for ProtocolAd, which takes no slot id.
            result = new ProtocolAd();
        }
        return result;
    }

    public static RewardedVideoAd getRewardedVideoAd(String adSlotId) {
        RewardedVideoAd rewardedVideoAd;
        if (mHWBusinessExecutor != null) {
            rewardedVideoAd = mHWBusinessExecutor.getRewardedVideoAd(adSlotId);
        } else {
            rewardedVideoAd = new RewardedVideoAd(adSlotId);
        }
        return rewardedVideoAd;
    }

    public static boolean hasCacheAd(String adSlotId) {
        boolean hasCache = false;
        if (mHWBusinessExecutor != null) {
            hasCache = mHWBusinessExecutor.hasCacheAd(adSlotId);
        }
        return hasCache;
    }

    public static synchronized void init(MTHWBusinessConfig mtHWBusinessConfig) {
        // Each call builds a fresh executor, re-reading local and default configuration; the
        // previous executor and its global listener are discarded.
        mHWBusinessExecutor = new HWBusinessExecutor(mtHWBusinessConfig);
    }

    public static synchronized void init(boolean isDebug) {
        // Config carrying only the debug flag; other builder settings keep their defaults.
        MTHWBusinessConfig mtHWBusinessConfig = new MTHWBusinessConfig.Builder().isDebug(isDebug).build();
        init(mtHWBusinessConfig);
    }

    public static boolean isAdSlotOpen(String adSlotId) {
        boolean isOpen = false;
        if (mHWBusinessExecutor != null) {
            isOpen = mHWBusinessExecutor.isAdSlotOpen(adSlotId);
        }
        return isOpen;
    }

    /**
     * Reports whether the executor's lifecycle manager sees a hot startup; false before init.
     */
    public static boolean isFromInvoke() {
        boolean isFrom = false;
        if (mHWBusinessExecutor != null) {
            isFrom = mHWBusinessExecutor.isFromInvoke();
        }
        return isFrom;
    }

    /**
     * 是否需要显示开屏广告
     *
     * @param adSlotId
     * @param isHotStart 是否热启动
     * @return true-需要显示，false-不需要显示
     */
    public static boolean isNeedShowStartupAd(String adSlotId, boolean isHotStart) {
        boolean need = false;

        if (mHWBusinessExecutor != null) {
            // Decision rules live in the executor; this layer only supplies false when init has
            // not run.
            need = mHWBusinessExecutor.isNeedShowStartupAd(adSlotId, isHotStart);
        }

        return need;
    }

    public static boolean isReachIntervalTime(String adSlotId) {
        boolean isReached = false;

        if (mHWBusinessExecutor != null) {
            isReached = mHWBusinessExecutor.isReachIntervalTime(adSlotId);
        }

        return isReached;
    }

    public static void loadRemoteData(Activity activity) {
        if (mHWBusinessExecutor != null) {
            // Passes a null FirebaseListener on to the remote loader.
            mHWBusinessExecutor.loadRemoteData(activity, null);
        }
    }

    public static void loadRemoteData(Activity activity, FirebaseListener firebaseListener) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.loadRemoteData(activity, firebaseListener);
        }
    }

    // 预加载一个广告
    public static void preloadAdvert(String adSlotId) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.preloadAdvert(adSlotId, false);
        }
    }

    public static void preloadMultiAdvert(String adSlotId) {
        // Non-forced preload through the two-argument overload.
        preloadMultiAdvert(adSlotId, false);
    }

    public static void preloadMultiAdvert(String adSlotId, boolean isForce) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.preloadMultiAdvert(adSlotId, isForce);
        }
    }

    public static void preloadRewardedVideoAdvert(String adSlotId) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.preloadRewardedVideoAdvert(adSlotId, false);
        }
    }

    public static void setFacebookTestDevices(Collection<String> testDevices) {
        // Read back through getFacebookTestDevices; independent of init.
        fbTestDevices = testDevices;
    }

    public static void setGlobalAdListener(GlobalAdListener globalAdListener) {
        // Silently ignored before init, and lost if init is called again later.
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.setGlobalAdListener(globalAdListener);
        }
    }

    /**
     * 设置定位国家码
     *
     * @param countryCode 国家码
     */
    public static void setLocationCountryCode(String countryCode) {
        if (mHWBusinessExecutor != null) {
            mHWBusinessExecutor.setLocationCountryCode(countryCode);
        }
    }

    @WorkerThread
    public static void setMtAdData(HWBusinessMtAdCollection hwBusinessMtAdCollection) {
        // Annotated for worker threads; hands the collection straight to MTAdManager without
        // involving the executor.
        MTAdManager.setMtData(hwBusinessMtAdCollection);
    }
}
