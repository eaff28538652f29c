/*
 * Decides which advertising platform of an ad slot to load and show next, rotating through the
 * slot's platforms in list order by per-platform counters kept in persistent key-value storage.
 * Each platform index of a slot has three counters: a remaining show quota, a count of shows so
 * far that is checked against an optional cap, and a remaining load quota. The choose methods read
 * these counters, and the record methods lower or mark them after a load failure, a load success
 * or a show. When a slot's platform list changes, its counters are reset from the configured show
 * times, and when every usable quota is spent they are refilled, so selection cycles through the
 * list. Chosen platforms are wrapped in ad managers from AdManagerFactory and cached per slot id,
 * and every public method except resetIfDayChanged is synchronized on this helper.
 */
package com.renvozo.hwbusinesskit.core.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.Business;
import com.renvozo.hwbusinesskit.core.bean.Platform;
import com.renvozo.hwbusinesskit.core.config.HWBusinessSPConfig;
import com.renvozo.hwbusinesskit.core.config.StartUpAdvertConfig;
import com.renvozo.hwbusinesskit.core.manager.AdManagerFactory;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.multiad.MultiAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PlatformChooserHelper {

    /**
     * Written into both the show quota and the load quota of a platform whose load failed;
     * isAllPlatformLoadFailed treats a show quota at or below this value as failed, and the choose
     * methods skip it because it is not positive.
     */
    private static final int LOAD_FAILED_RECORD = -1;
    /**
     * Each storage key is a prefix followed by the slot id and the platform index, e.g. slot
     * "home" at index 2 gives KEY_HAS_SHOW_TIMEShome2; this prefix holds how many times the
     * platform has been shown, which resetIfDayChanged sets back to 0.
     */
    private static final String KEY_HAS_SHOW_TIMES = "KEY_HAS_SHOW_TIMES";
    /**
     * Remaining show quota, refilled from Platform.getShow_times when a round is spent.
     */
    private static final String KEY_PLATFORM_SHOW_TIMES = "KEY_PLATFORM_SHOW_TIMES";
    /**
     * Remaining load quota, counted down by load successes separately from the show quota.
     */
    private static final String KEY_PLATFORM_LOAD_TIMES = "KEY_PLATFORM_LOAD_TIMES";

    /**
     * Configuration that updatePlatformShowInfo compares a slot against when no record for it is
     * cached; updateData moves mNewData into it.
     */
    private Business mOldData;
    private Business mNewData;

    private HWBusinessSPConfig mSpConfig;
    private MTHWBusinessConfig mSdkConfig;

    /**
     * One ad manager per slot id, filled only by createAdManager calls that pass a listener.
     */
    private Map<String, BaseAdManager> mAdManagers = new HashMap<>();

    private Map<String, MultiAdManager> mMultiAdManagers = new HashMap<>();
    /**
     * Slot definition that last reset the counters, keyed by slot id; once present it is used for
     * the comparison instead of mOldData.
     */
    private Map<String, AdSlot> mRecordAdSlots = new HashMap<>();

    public PlatformChooserHelper(HWBusinessSPConfig spConfig, MTHWBusinessConfig config, Business data) {
        mSpConfig = spConfig;
        mSdkConfig = config;
        mOldData = data;
    }

    /**
     * Returns the first index, in list order, whose show quota is positive and whose show count is
     * below its cap, where a cap of zero or less means uncapped. It first syncs the counters with
     * updatePlatformShowInfo, and when no platform qualifies it refills every quota from
     * show_times, including failed ones at -1. Example: show_times 2 and 1 give quotas 2,1 and
     * index 0; after two shows it picks index 1; after that show both quotas are 0, so they return
     * to 2,1. It throws if nothing qualifies even after a refill, e.g. when every platform is
     * capped.
     */
    private int choosePlatformOrder(AdSlot adSlot) throws Exception {
        if (adSlot == null || TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            throw new Exception();
        }
        updatePlatformShowInfo(adSlot);
        ArrayList<Platform> platforms = adSlot.getPlatforms();
        if (null == platforms || null != platforms && platforms.isEmpty()) {
            throw new Exception();
        }
        // 全都显示完了
        boolean resetNumber = true;
        for (int i = 0; i < platforms.size(); i++) {
            if (getAdShowTimes(adSlot, i) <= 0) {
                continue;
            }
            Platform platform = platforms.get(i);
            int maxShowTimes = platform.getMaxShowTimes();
            if (maxShowTimes > 0) {
                if (getAdHasShowTimes(adSlot, i) < maxShowTimes) {
                    resetNumber = false;
                    break;
                }
            } else { // 非转化计数
                resetNumber = false;
                break;
            }
        }
        // The refill keeps the shown counts, so capped platforms stay excluded until
        // resetIfDayChanged clears those counts.
        if (resetNumber) {
            for (int i = 0; i < platforms.size(); i++) {
                Platform platform = platforms.get(i);
                setAdShowTimes(adSlot, i, platform.getShow_times());
            }
        }
        for (int i = 0; i < platforms.size(); i++) {
            int maxShowTimes = platforms.get(i).getMaxShowTimes();
            if (maxShowTimes > 0) {
                if (getAdHasShowTimes(adSlot, i) < maxShowTimes && getAdShowTimes(adSlot, i) > 0) {
                    return i;
                }
            } else {
                if (getAdShowTimes(adSlot, i) > 0) {
                    return i;
                }
            }
        }
        throw new Exception();
    }

    /**
     * Returns null when the slot id or platform name is empty or when the factory returns no
     * manager for the name and type. The manager is cached for the slot only when a listener is
     * given, which replaces any earlier one; without a listener only the caller holds it.
     */
    private BaseAdManager createAdManager(AdSlot adSlot, String platformName, String placementType, int order, BaseAdManager.AdManagerListener listener) {
        BaseAdManager manager = null;
        if (adSlot != null && !TextUtils.isEmpty(adSlot.getAd_slot_id()) && !TextUtils.isEmpty(platformName)) {
            manager = AdManagerFactory.createAdManager(platformName, placementType);
            if (manager != null) {
                manager.init(adSlot, order, mSdkConfig);
                manager.setAdManagerListener(listener);
                if (listener != null) {
                    mAdManagers.put(adSlot.getAd_slot_id(), manager);
                }
            }
        }
        return manager;
    }

    /**
     * Stored values default to 0 for keys never written, so a new slot reads as zero quotas until
     * updatePlatformShowInfo or a refill writes them.
     */
    private int getAdHasShowTimes(AdSlot adSlot, int index) {
        return mSpConfig.getInt(KEY_HAS_SHOW_TIMES + adSlot.getAd_slot_id() + index, 0);
    }

    private int getAdLoadTimes(AdSlot adSlot, int index) {
        return mSpConfig.getInt(KEY_PLATFORM_LOAD_TIMES + adSlot.getAd_slot_id() + index, 0);
    }

    private int getAdShowTimes(AdSlot adSlot, int index) {
        return mSpConfig.getInt(KEY_PLATFORM_SHOW_TIMES + adSlot.getAd_slot_id() + index, 0);
    }

    /**
     * Debug-only dump: the show line prints a quota,shown pair for each platform and the load line
     * prints each load quota.
     */
    private void logPlatformInfo(AdSlot adSlot, boolean showInfo, boolean loadInfo) {
        if (!com.renvozo.hwbusinesskit.core.MTHWBusinessConfig.isDebug() || null == adSlot) {
            return;
        }
        ArrayList<Platform> platforms = adSlot.getPlatforms();
        if (null == platforms || null != platforms && platforms.isEmpty()) {
            TestLog.log("异常，丢失记录：" + adSlot.getAd_slot_id());
        } else {
            StringBuilder showLog = new StringBuilder();
            StringBuilder loadLog = new StringBuilder();
            showLog.append("轮播信息：").append(adSlot.getAd_slot_id()).append("：");
            loadLog.append("加载信息：").append(adSlot.getAd_slot_id()).append("：");
            for (int i = 0; i < platforms.size(); i++) {
                Platform platform = platforms.get(i);
                showLog.append(" ").append(platform.getPlatform()).append(":").append(getAdShowTimes(adSlot, i)).append(",").append(getAdHasShowTimes(adSlot, i));
                loadLog.append(" ").append(platform.getPlatform()).append(":").append(getAdLoadTimes(adSlot, i));
            }
            if (showInfo) {
                TestLog.log(showLog.toString());
            }
            if (loadInfo) {
                TestLog.log(loadLog.toString());
            }
        }
    }

    private void logPlatformLoadInfo(AdSlot adSlot) {
        logPlatformInfo(adSlot, false, true);
    }

    private void logPlatformShowInfo(AdSlot adSlot) {
        logPlatformInfo(adSlot, true, false);
    }

    /**
     * 重置广告位平台展示次数
     *
     * @param adSlot
     * @return 是否重置成功
     */
    private boolean resetAdShowTimes(AdSlot adSlot) {
        // Same refill rule as choosePlatformOrder: nothing is written while any platform with a
        // positive quota is uncapped or still below its cap; otherwise every quota goes back to
        // show_times.
        boolean resetNumber = true;
        ArrayList<Platform> platforms = adSlot.getPlatforms();
        for (int i = 0; i < platforms.size(); i++) {
            if (getAdShowTimes(adSlot, i) <= 0) {
                continue;
            }
            Platform platform = platforms.get(i);
            int maxShowTimes = platform.getMaxShowTimes();
            if (maxShowTimes > 0) {
                if (getAdHasShowTimes(adSlot, i) < maxShowTimes) {
                    resetNumber = false;
                    break;
                }
            } else { // 非转化计数
                resetNumber = false;
                break;
            }
        }
        if (resetNumber) {
            for (int i = 0; i < platforms.size(); i++) {
                Platform platform = platforms.get(i);
                setAdShowTimes(adSlot, i, platform.getShow_times());
            }
        }
        return resetNumber;
    }

    private void setAdHasShowTimes(AdSlot adSlot, int index, int times) {
        String key = KEY_HAS_SHOW_TIMES + adSlot.getAd_slot_id() + index;
        mSpConfig.putValue(key, times);
    }

    private void setAdLoadTimes(AdSlot adSlot, int index, int times) {
        mSpConfig.putValue(KEY_PLATFORM_LOAD_TIMES + adSlot.getAd_slot_id() + index, times);
    }

    private void setAdShowTimes(AdSlot adSlot, int index, int times) {
        String key = KEY_PLATFORM_SHOW_TIMES + adSlot.getAd_slot_id() + index;
        mSpConfig.putValue(key, times);
    }

    /**
     * 如果平台发生变化，更新平台展示信息
     *
     * @param adSlot
     * @return 是否有更新
     */
    private boolean updatePlatformShowInfo(AdSlot adSlot) {
        // Compares against the cached record for the slot, falling back to the same slot in
        // mOldData. When hasSamePlatform reports a difference, the new slot becomes the record and
        // each index gets quota = show_times and shown = 0, so counters from an earlier platform
        // list are not carried over at the same index.
        boolean hasUpdate = false;
        AdSlot recordAdSlot = mRecordAdSlots.get(adSlot.getAd_slot_id());
        if (null == recordAdSlot && null != mOldData) {
            recordAdSlot = mOldData.getAdSlotById(adSlot.getAd_slot_id());
        }
        boolean hasSamePlatform = adSlot.hasSamePlatform(recordAdSlot);
        if (!hasSamePlatform) {
            mRecordAdSlots.put(adSlot.getAd_slot_id(), adSlot);
            ArrayList<Platform> platforms = adSlot.getPlatforms();
            if (null != platforms) {
                // 如果平台不同，更新平台播放信息
                for (int i = 0; i < platforms.size(); i++) {
                    setAdShowTimes(adSlot, i, platforms.get(i).getShow_times());
                    setAdHasShowTimes(adSlot, i, 0);
                }
            }
            TestLog.log("更新广告位轮播信息：");
            logPlatformShowInfo(adSlot);
            hasUpdate = true;
        }
        return hasUpdate;
    }

    /**
     * 选择广告平台
     *
     * @param adSlot
     * @return
     * @throws Exception
     */
    public synchronized int chooseAdPlatform(AdSlot adSlot) throws Exception {
        // Returns only the index and creates no manager; every failure, including an empty
        // platform list, surfaces as a bare Exception.
        if (adSlot == null || TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            throw new Exception();
        }
        ArrayList<Platform> platforms = adSlot.getPlatforms();
        if (null == platforms || null != platforms && platforms.isEmpty()) {
            TestLog.log("异常，该广告位不包含广告平台信息：" + adSlot.getAd_slot_id());
            throw new Exception();
        }
        try {
            return choosePlatformOrder(adSlot);
        } catch (Exception e) {
            TestLog.log("异常，该广告位未找到下一个轮播平台：" + adSlot.getAd_slot_id());
            throw new Exception();
        }
    }

    /**
     * 选择广告平台
     *
     * @param adSlot
     * @param listener
     * @return
     */
    public synchronized BaseAdManager chooseAdPlatform(AdSlot adSlot, BaseAdManager.AdManagerListener listener) {
        if (adSlot == null || TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            return null;
        }
        // A cached manager for the slot is returned as it is, without consulting quotas; a null
        // listener leaves its current listener in place.
        BaseAdManager adManager = getAdManager(adSlot.getAd_slot_id());
        if (adManager != null) {
            if (listener != null) {
                adManager.setAdManagerListener(listener);
            }
        } else {
            ArrayList<Platform> platforms = adSlot.getPlatforms();
            if (null == platforms || null != platforms && platforms.isEmpty()) {
                TestLog.log("异常，该广告位不包含广告平台信息：" + adSlot.getAd_slot_id());
                return adManager;
            }
            // Here failures return null instead of throwing, so callers must check the result.
            int order = 0;
            try {
                order = choosePlatformOrder(adSlot);
            } catch (Exception e) {
                TestLog.log("异常，该广告位未找到下一个轮播平台：" + adSlot.getAd_slot_id());
                return adManager;
            }
            Platform platform = null;
            if (platforms.size() > order) {
                platform = platforms.get(order);
            }
            if (platform != null) {
                adManager = createAdManager(adSlot, platform.getPlatform(), platform.getType(), order, listener);
            } else {
                TestLog.log("异常，该广告位未找到下一个轮播平台：" + adSlot.getAd_slot_id());
                return adManager;
            }
        }
        return adManager;
    }

    /**
     * 找到下一个需要加载的广告平台
     *
     * @param adSlot
     * @param listener
     * @return
     */
    public synchronized BaseAdManager chooseNextLoadPlatform(AdSlot adSlot, BaseAdManager.AdManagerListener listener) {
        BaseAdManager adManager = null;
        if (adSlot == null || TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            return adManager;
        }
        ArrayList<Platform> platforms = adSlot.getPlatforms();
        if (null == platforms || null != platforms && platforms.isEmpty()) {
            TestLog.log("异常，该广告位不包含广告平台信息：" + adSlot.getAd_slot_id());
            return adManager;
        }
        // Load quotas run their own round: when none is positive (all spent, or failed at -1),
        // each is refilled from show_times, then the first positive index is picked. Example:
        // show_times 1 and 2 give loads 1,2; a success on index 0 leaves 0,2, so the next pick is
        // index 1.
        boolean roundOver = true;
        for (int i = 0; i < platforms.size(); i++) {
            if (getAdLoadTimes(adSlot, i) > 0) {
                roundOver = false;
                break;
            }
        }
        if (roundOver) {
            for (int i = 0; i < platforms.size(); i++) {
                Platform platform = platforms.get(i);
                setAdLoadTimes(adSlot, i, platform.getShow_times());
            }
        }
        int order = -1;
        for (int i = 0; i < platforms.size(); i++) {
            if (getAdLoadTimes(adSlot, i) > 0) {
                order = i;
                break;
            }
        }
        // order stays -1 when every show_times is zero or less, because the refill then leaves no
        // positive load quota, and null is returned.
        if (order == -1 || platforms.get(order) == null) {
            TestLog.log("异常，该广告位未找到下一个加载平台：" + adSlot.getAd_slot_id());
        } else {
            Platform platform = platforms.get(order);
            adManager = createAdManager(adSlot, platform.getPlatform(), platform.getType(), order, listener);
        }
        return adManager;
    }

    public synchronized BaseAdManager getAdManager(String adSlotId) {
        return TextUtils.isEmpty(adSlotId) ? null : mAdManagers.get(adSlotId);
    }

    /**
     * Unlike the single-manager cache, an existing MultiAdManager always takes the passed
     * listener, even null, and each new one is given this helper so it can call back into it.
     */
    public synchronized MultiAdManager getMultiAdManager(AdSlot adSlot, MultiAdManager.MultiAdManagerListener listener) {
        if (null != adSlot && !TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            MultiAdManager manager = mMultiAdManagers.get(adSlot.getAd_slot_id());
            if (manager != null) {
                manager.setMultiAdManagerListener(listener);
            } else {
                manager = new MultiAdManager(adSlot, this, listener);
                mMultiAdManagers.put(adSlot.getAd_slot_id(), manager);
            }
            return manager;
        }
        return null;
    }

    /**
     * 判断所有的平台是否全部记录失败或转化完毕
     *
     * @param adSlot
     * @return 所有平台是否全部失败
     */
    public synchronized boolean isAllPlatformLoadFailed(AdSlot adSlot) {
        // True for a missing slot, for no platforms, or when every show_times is zero or less.
        // Otherwise it is false as soon as one platform with positive show_times has a stored
        // quota above -1 (0 counts) and is uncapped or below its cap. A platform marked -1 by
        // recordAdLoadFailed or sitting at its cap does not keep the slot alive.
        if (adSlot == null) {
            return true;
        }
        ArrayList<Platform> platforms = adSlot.getPlatforms();
        if (null == platforms || null != platforms && platforms.isEmpty()) {
            return true;
        }
        boolean zeroAllPlatform = true;
        for (Platform platform : platforms) {
            if (platform.getShow_times() > 0) {
                zeroAllPlatform = false;
                break;
            }
        }
        if (zeroAllPlatform) {
            return true;
        }
        for (int i = 0; i < platforms.size(); i++) {
            Platform platform = platforms.get(i);
            if (getAdShowTimes(adSlot, i) > LOAD_FAILED_RECORD && platform.getShow_times() > 0) {
                int maxShowTime = platform.getMaxShowTimes();
                if (maxShowTime <= 0 || getAdHasShowTimes(adSlot, i) < maxShowTime) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 记录加载失败
     *
     * @param adSlot
     * @param order
     */
    public synchronized void recordAdLoadFailed(AdSlot adSlot, int order) {
        TestLog.log("记录加载失败");
        if (adSlot == null) {
            return;
        }
        // Marking both quotas -1 takes the platform out of both rotations until a refill or a
        // platform change rewrites them.
        setAdShowTimes(adSlot, order, LOAD_FAILED_RECORD);
        setAdLoadTimes(adSlot, order, LOAD_FAILED_RECORD);
        logPlatformShowInfo(adSlot);
        logPlatformLoadInfo(adSlot);
    }

    /**
     * 记录加载成功
     *
     * @param adSlot
     * @param order
     */
    public synchronized void recordAdLoadSuccess(AdSlot adSlot, int order) {
        TestLog.log("记录加载成功");
        if (adSlot == null) {
            return;
        }
        // Clamped at 0, so a failed (-1) or spent load quota is written as 0 and never pushed
        // lower.
        int loadTime = getAdLoadTimes(adSlot, order) - 1;
        if (loadTime < 0) {
            loadTime = 0;
        }
        setAdLoadTimes(adSlot, order, loadTime);
        logPlatformLoadInfo(adSlot);
    }

    /**
     * 记录显示
     *
     * @param adSlot
     * @param order
     */
    public synchronized void recordAdShowed(AdSlot adSlot, int order) {
        if (adSlot == null) {
            return;
        }
        // When the quota is already 0 or less, a refill is tried first. The decrement below reads
        // the stored value again, so after a refill a quota of 2 becomes 1, and without a refill a
        // quota of 0 is written as -1. The shown count grows in both cases.
        int showTime = getAdShowTimes(adSlot, order) - 1;
        if (showTime < 0) {
            resetAdShowTimes(adSlot);
        }
        setAdShowTimes(adSlot, order, getAdShowTimes(adSlot, order) - 1);
        setAdHasShowTimes(adSlot, order, getAdHasShowTimes(adSlot, order) + 1);
        logPlatformShowInfo(adSlot);
    }

    public synchronized void releaseAdManager(String adSlotId) {
        BaseAdManager manager = mAdManagers.get(adSlotId);
        if (manager != null) {
            // Detaches the listener before dropping the manager from the cache; removeAdManager
            // only drops it.
            manager.setAdManagerListener(null);
            mAdManagers.remove(adSlotId);
        }
    }

    public synchronized void removeAdManager(String adSlotId) {
        BaseAdManager manager = mAdManagers.get(adSlotId);
        if (manager != null) {
            mAdManagers.remove(adSlotId);
        }
    }

    public synchronized void removeMultiAdManager(String adSlotId) {
        MultiAdManager manager = mMultiAdManagers.get(adSlotId);
        if (manager != null) {
            mMultiAdManagers.remove(adSlotId);
        }
    }

    /**
     * 重置次数
     *
     * @param data
     */
    public void resetIfDayChanged(Business data) {
        // Not synchronized. It sets the shown count of every platform index of every slot to 0
        // through one editor and one commit, and it leaves the quotas untouched. The day of year
        // is stored even when data is null or nothing was written.
        if (StartUpAdvertConfig.isAnotherDay()) {

            TestLog.log("第二天，重置广告位已展示次数");
            if (data != null) {
                ArrayList<AdSlot> ads = data.getAds();
                SharedPreferences.Editor editor = mSpConfig.getEditor();
                if (ads != null && editor != null) {
                    for (AdSlot adSlot : ads) {
                        ArrayList<Platform> platforms = adSlot.getPlatforms();
                        if (null != platforms && platforms.size() > 0) {
                            for (int i = 0; i < platforms.size(); i++) {
                                String key = KEY_HAS_SHOW_TIMES + adSlot.getAd_slot_id() + i;
                                editor.putInt(key, 0);
                            }
                        }
                    }
                    editor.commit();
                    TestLog.log("重置成功");
                }
            }
            Calendar calendar = Calendar.getInstance();
            StartUpAdvertConfig.setCurrentDay(calendar.get(Calendar.DAY_OF_YEAR));
        }
    }

    /**
     * 更新数据
     *
     * @param newData
     */
    public synchronized void updateData(Business newData) {
        // The first call only fills mNewData and keeps the constructor's data as the old data;
        // later calls move the previous new data into mOldData, which updatePlatformShowInfo uses
        // for slots that have no cached record yet.
        if (this.mNewData == null) {
            mNewData = newData;
        } else {
            mOldData = mNewData;
            mNewData = newData;
        }
    }

    /**
     * 更新平台加载信息
     *
     * @return 是否有更新
     */
    public synchronized boolean updatePlatformLoadInfo(AdSlot adSlot) {
        // Synchronized, as it writes the same counters as the other synchronized methods.
        TestLog.log("更新加载信息");
        boolean hasUpdate = false;
        if (adSlot != null && !TextUtils.isEmpty(adSlot.getAd_slot_id())) {
            ArrayList<Platform> platforms = adSlot.getPlatforms();
            if (null == platforms || null != platforms && platforms.isEmpty()) {
                TestLog.log("异常，该广告位不包含广告平台信息：" + adSlot.getAd_slot_id());
            } else {
                // Syncs the show counters with the slot's platform list; when nothing changed, it
                // refills them if the round is spent.
                hasUpdate = updatePlatformShowInfo(adSlot);
                if (!hasUpdate) {
                    resetAdShowTimes(adSlot);
                }
                // The copy includes -1 failure marks and zeros, so chooseNextLoadPlatform skips
                // those platforms until its own refill.
                for (int i = 0; i < platforms.size(); i++) {
                    setAdLoadTimes(adSlot, i, getAdShowTimes(adSlot, i));
                }
                logPlatformLoadInfo(adSlot);
            }
        }
        return hasUpdate;
    }

}
