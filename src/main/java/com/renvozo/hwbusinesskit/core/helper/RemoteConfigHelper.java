/*
 * Builds an ad configuration from Firebase Remote Config on top of a local Business and hands it
 * to an OnLoadListener. loadRemoteConfig applies default values chosen by country code, then
 * fetches remote values. On a successful fetch it activates them, notifies the FirebaseListener
 * and parses them on a background task. readFireBaseRemoteConfig reads one JSON string per ad slot
 * id from a clone of the local Business, drops slots that fail to parse or are switched off, and
 * merges remote fields into the rest through readRemoteAdSlot. It then persists the result. In the
 * CN branch onSuccess can be called twice: once from the defaults and again after a successful
 * fetch.
 */
package com.renvozo.hwbusinesskit.core.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.Business;
import com.renvozo.hwbusinesskit.core.bean.Platform;
import com.renvozo.hwbusinesskit.core.bean.RemoteAdSlot;
import com.renvozo.hwbusinesskit.core.bean.RemotePlatform;
import com.renvozo.hwbusinesskit.core.listener.FirebaseListener;
import com.renvozo.hwbusinesskit.core.utils.SingleInstanceUtil;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.utils.ThreadExecutorUtil;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;

public class RemoteConfigHelper {

    /**
     * Returns at once; results arrive later through onLoadListener on a ThreadExecutorUtil task,
     * not on the calling thread. The Business passed to onSuccess can be null when
     * readFireBaseRemoteConfig bails out.
     */
    public static void loadRemoteConfig(Activity activity, final Business localBusiness,
                                        MTHWBusinessConfig businessConfig,
                                        final OnLoadListener onLoadListener,
                                        final FirebaseListener firebaseListener) {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode follows the debug flag, matching the zero cache expiration used for debug
        // fetches below.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(MTHWBusinessConfig.isDebug())
                        .build();
        firebaseRemoteConfig.setConfigSettings(configSettings);
        // Only the CN branch parses the defaults right away, so CN callers get a configuration
        // before the network fetch completes. The other branch only sets defaults and relies on
        // the fetch. A resource id of 0 means no defaults are applied.
        if (MTHWBusinessConfig.getCountryCode().equals("CN")) {
            if (businessConfig.getFirebaseDefaultConfigCn() != 0) {
                TestLog.log("应用firebase中国区默认配置");
                firebaseRemoteConfig.setDefaults(businessConfig.getFirebaseDefaultConfigCn());
                ThreadExecutorUtil.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        // Both background reads lock the class, so the defaults-based read and the
                        // post-fetch read cannot run at once and each one's local-config write and
                        // wifiOnly update complete before the other starts.
                        synchronized (RemoteConfigHelper.class) {
                            Business fireBaseBusiness = RemoteConfigHelper.readFireBaseRemoteConfig(firebaseRemoteConfig, localBusiness);
                            if (onLoadListener != null) {
                                onLoadListener.onSuccess(fireBaseBusiness);
                            }
                        }
                    }
                });
            }
        } else {
            if (businessConfig.getFirebaseDefaultConfig() != 0) {
                TestLog.log("应用firebase海外默认配置");
                firebaseRemoteConfig.setDefaults(businessConfig.getFirebaseDefaultConfig());
            }
        }
        // Cache expiration is given in seconds: 0 in debug forces a network fetch, and 3600 lets
        // values fetched within the last hour be reused.
        firebaseRemoteConfig.fetch(MTHWBusinessConfig.isDebug() ? 0 : 3600)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            TestLog.log("fireBase拉取成功，开始解析:");
                            // Fetched values must be activated before the getters below can return
                            // them instead of the previous or default values.
                            firebaseRemoteConfig.activateFetched();
                            if (firebaseListener != null) {
                                firebaseListener.onRemoteConfigFetched(firebaseRemoteConfig);
                            }
                            ThreadExecutorUtil.executeTask(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (RemoteConfigHelper.class) {
                                        Business fireBaseBusiness = RemoteConfigHelper.readFireBaseRemoteConfig(firebaseRemoteConfig, localBusiness);
                                        if (onLoadListener != null) {
                                            onLoadListener.onSuccess(fireBaseBusiness);
                                        }
                                    }
                                }
                            });
                        } else {
                            // Failure is only logged; onLoadListener is not called, so outside CN
                            // (or without CN defaults) no result is delivered at all.
                            TestLog.log("异常，fireBase拉取失败");
                        }
                    }
                });
    }

    /**
     * Returns null if either argument is null, if the local Business has no ads, or if the cloned
     * ad list is empty. Otherwise it returns the clone with filtered and updated slots.
     */
    private static Business readFireBaseRemoteConfig(FirebaseRemoteConfig firebaseRemoteConfig, Business localBusiness) {
        if (firebaseRemoteConfig == null || localBusiness == null) {
            return null;
        }
        if (localBusiness.getAds() == null) {
            return null;
        }
        Gson gson = SingleInstanceUtil.getGson();
        Business fireBaseBusiness = localBusiness.clone();
        final ArrayList<AdSlot> remoteAdSlots = fireBaseBusiness.getAds();
        if (remoteAdSlots == null || remoteAdSlots.isEmpty()) {
            return null;
        }
        // Sets a global flag as a side effect, before any slot is examined.
        boolean wifiOnly = firebaseRemoteConfig.getBoolean("business_network_wifiOnly");
        MTHWBusinessConfig.setWifiOnly(wifiOnly);
        // Slots to drop are collected and removed after the loop, because removing from the list
        // during the for-each would throw ConcurrentModificationException.
        ArrayList<AdSlot> deleteAdSlotList = new ArrayList<>();
        RemoteAdSlot remoteAdSlot;
        for (AdSlot adSlot : remoteAdSlots) {
            try {
                // The remote key is the ad slot id itself. A parse exception or a null result both
                // lead to the slot being dropped below.
                remoteAdSlot = gson.fromJson(firebaseRemoteConfig.getString(adSlot.getAd_slot_id()), RemoteAdSlot.class);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                TestLog.log("异常，fireBase数据异常；异常广告位：" + adSlot.getAd_slot_id() + "，内容：" + firebaseRemoteConfig.getString(adSlot.getAd_slot_id()));
                remoteAdSlot = null;
            }
            if (remoteAdSlot == null) {
                deleteAdSlotList.add(adSlot);
                continue;
            } else {
                // A slot whose remote ad_switch is false is removed entirely rather than kept with
                // the switch off.
                if (!remoteAdSlot.isAd_switch()) {
                    deleteAdSlotList.add(adSlot);
                } else {
                    readRemoteAdSlot(adSlot, remoteAdSlot);
                }
            }
            // Skipped for slots that parsed to null because of the continue above.
            TestLog.logFirebase("fireBase配置：" + adSlot.getAd_slot_id(), remoteAdSlot, gson);
        }
        remoteAdSlots.removeAll(deleteAdSlotList);
        // The merged result is written back as the local configuration, so it becomes the base for
        // later runs.
        LocalConfigHelper.writeLocalConfig(BaseApplication.getApplication(),gson,fireBaseBusiness);
        return fireBaseBusiness;
    }

    /**
     * Overwrites the slot's fields with the remote ones. It then rebuilds the platform list so
     * that only platforms named remotely, found locally and given show_times above 0 remain, in
     * remote order. For example, local admob and facebook with remote admob show_times 3 and
     * facebook show_times 0 leaves a single admob clone with show_times 3.
     */
    private static void readRemoteAdSlot(AdSlot adSlot, RemoteAdSlot remoteAdSlot) {
        if (adSlot == null || remoteAdSlot == null) {
            return;
        }
        // An unrecognised remote mode leaves the local mode unchanged.
        if (isValidCacheMode(remoteAdSlot)) {
            adSlot.setMode(remoteAdSlot.getMode());
        }
        adSlot.setAd_switch(remoteAdSlot.isAd_switch());
        adSlot.setInterval_times(remoteAdSlot.getInterval_times());
        adSlot.setTag(remoteAdSlot.getTag());
        adSlot.setDiffTimeSecond(remoteAdSlot.getDiffTimeSecond());
        adSlot.setShowTimeSecond(remoteAdSlot.getShowTimeSecond());
        adSlot.setWaitTimeSecond(remoteAdSlot.getWaitTimeSecond());
        adSlot.setLink(remoteAdSlot.getLink());
        adSlot.setStyle(remoteAdSlot.getStyle());
        ArrayList<Platform> remotePlatforms = new ArrayList<>();
        ArrayList<RemotePlatform> remotePlatform = remoteAdSlot.getPlatforms();
        if (remotePlatform != null) {
            for (RemotePlatform rp : remotePlatform) {
                // Entries without a platform name are ignored, since no local platform can be
                // matched.
                if (rp == null || TextUtils.isEmpty(rp.getPlatform())) {
                    continue;
                }
                // Lookup uses both name and type, so a remote entry whose type differs from every
                // local one is discarded.
                Platform platform = adSlot.getPlatform(rp.getPlatform(), rp.getType());
                if (platform != null && rp.getShow_times() > 0) {
                    // The local platform is cloned so the remote counts are set on a copy, not on
                    // the object that getPlatform returned.
                    Platform clonePlatform = platform.clone();
                    clonePlatform.setShow_times(rp.getShow_times());
                    clonePlatform.setMaxShowTimes(rp.getMaxShowTimes());
                    remotePlatforms.add(clonePlatform);
                }
            }
        }
        // An absent or fully filtered remote platform list leaves the slot with an empty platform
        // list.
        adSlot.setPlatforms(remotePlatforms);
    }

    /**
     * Accepts only the two mode constants AdSlot defines; any other value, including a missing
     * one, counts as invalid.
     */
    private static boolean isValidCacheMode(RemoteAdSlot remoteAdSlot) {
        return remoteAdSlot != null && (remoteAdSlot.getMode() == AdSlot.MODE_CACHE || remoteAdSlot.getMode() == AdSlot.MODE_NO_CACHE);
    }

    /**
     * Called from a background task, possibly with null.
     */
    public interface OnLoadListener {
        void onSuccess(Business business);
    }
}
