/*
 * Keeps a persisted countdown per ad slot that decides when a slot may show or load again.
 * isReachIntervalTime reports true while the slot's stored counter is 0. countIntervalTime reloads
 * the counter from the slot's configured interval_times when it is at zero, and otherwise lowers
 * it by one. For example, with interval_times 2 the checks give true, then false after two count
 * calls, and true again after the third. A negative interval_times turns the mechanism off. Slot
 * lookups read the current Business, which updateData can replace at any time.
 */
package com.renvozo.hwbusinesskit.core.helper;

import android.text.TextUtils;

import com.renvozo.hwbusinesskit.core.bean.AdSlot;
import com.renvozo.hwbusinesskit.core.bean.Business;
import com.renvozo.hwbusinesskit.core.config.HWBusinessSPConfig;

/**
 * 广告位显示相关的帮助类
 */
public class AdSlotShowHelper {

    /**
     * 标记广告位显示/加载的间隔次数的key前缀
     */
    private static final String KEY_AD_SLOT_INTERVAL_TIMES = "KEY_AD_SLOT_INTERVAL_TIMES";
    /**
     * The stored counters live here, so they survive process restarts.
     */
    private HWBusinessSPConfig mSpConfig;
    private Business mBusiness;

    public AdSlotShowHelper(HWBusinessSPConfig spConfig, Business business) {
        mSpConfig = spConfig;
        mBusiness = business;
    }

    /**
     * 同步配表数据
     *
     * @param business 配表
     */
    public synchronized void updateData(Business business) {
        mBusiness = business;
    }

    /**
     * Synchronized with updateData so the lookup always reads the latest Business. Returns null
     * for an empty id, for a missing config or when the slot is not configured.
     */
    private synchronized AdSlot checkSlotId(String adSlotId) {
        if (TextUtils.isEmpty(adSlotId) || mBusiness == null) {
            return null;
        }

        return mBusiness.getAdSlotById(adSlotId);
    }


    /**
     * 是否达到显示/加载间隔次数
     *
     * @param id 广告位id
     */
    public boolean isReachIntervalTime(String id) {
        AdSlot adSlot = checkSlotId(id);
        if (adSlot == null) {
            return false;
        }

        // A negative configured interval means the slot is never treated as having reached its
        // interval.
        if (adSlot.getInterval_times() < 0) {
            return false;
        }

        long intervalTime = mSpConfig.getLong(KEY_AD_SLOT_INTERVAL_TIMES + adSlot.getAd_slot_id(), 0);
        return intervalTime == 0;
    }

    /**
     * 计数，即间隔展示次数-1
     *
     * @param id 广告位id
     */
    public void countIntervalTime(String id) {
        AdSlot adSlot = checkSlotId(id);
        if (adSlot == null) {
            return;
        }

        if (adSlot.getInterval_times() < 0) {
            return;
        }

        long intervalTime = mSpConfig.getLong(KEY_AD_SLOT_INTERVAL_TIMES + id, 0);
        // A missing counter reads as 0 and also takes this branch, so the first count loads the
        // full configured interval.
        if (intervalTime <= 0) {
            //计数已归零，重新设置为广告位配置的间隔次数
            intervalTime = adSlot.getInterval_times();
            mSpConfig.putValue(KEY_AD_SLOT_INTERVAL_TIMES + id, intervalTime);
        } else {
            //间隔次数-1
            mSpConfig.putValue(KEY_AD_SLOT_INTERVAL_TIMES + id, intervalTime - 1);
        }
    }

    /**
     * 清除间隔展示次数计数
     *
     * @param id 广告位id
     */
    public void clearIntervalTime(String id) {
        AdSlot adSlot = checkSlotId(id);
        if (adSlot == null) {
            return;
        }

        // Resetting the counter to 0 makes the next isReachIntervalTime return true, as long as
        // interval_times is not negative.
        mSpConfig.putValue(KEY_AD_SLOT_INTERVAL_TIMES + id, 0L);
    }
}
