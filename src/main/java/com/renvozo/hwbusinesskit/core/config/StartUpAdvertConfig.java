/*
 * Stores the launch-ad settings in one private SharedPreferences file: a per-slot time of the last
 * load, a single last-back timestamp and the day-of-year last recorded. Every accessor goes
 * through the lazily created preferences instance. isAnotherDay compares today's day-of-year with
 * the stored day, so callers record the day with setCurrentDay once they have handled the first
 * launch of a day.
 */
package com.renvozo.hwbusinesskit.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

import java.util.Calendar;

/**
 * 开屏广告相关的配置
 */
public class StartUpAdvertConfig {

    /**
     * 开屏广告配置的SharedPreferences名称
     */
    private static final String HW_LAUNCH_AD_SHARED_PREFERENCES_NAME = "hw_launch_ad_shared_preferences_name";

    /**
     * 当前日期，用以区分每天第一次和每天不是第一次
     */
    private static final String KEY_CURRENT_DAY = "KEY_CURRENT_DAY";
    /**
     * 上次返回的时间戳
     */
    private static final String KEY_LAST_BACK_TIME = "KEY_LAST_BACK_TIME";
    /**
     * 上次执行loadAd的时间
     */
    private static final String KEY_DO_LOAD_TIME = "KEY_DO_LOAD_TIME";

    /**
     * Created on first use by getSharedPreferences; volatile so other threads see the finished
     * instance after the null check.
     */
    private static volatile SharedPreferences mSharedPreferences;

    /**
     * The slot id is prefixed to the key, so each slot keeps its own load time; a slot never
     * written reads as 0.
     */
    public static long getAdDoLoadTime(String slotId) {
        return getSharedPreferences().getLong(slotId + KEY_DO_LOAD_TIME, 0);
    }

    public static void setAdDoLoadTime(String slotId, long loadTime) {
        // commit() writes synchronously on the calling thread and returns only after the value is
        // persisted.
        getSharedPreferences().edit().putLong(slotId + KEY_DO_LOAD_TIME, loadTime).commit();
    }

    public static long getLastBackTime() {
        return getSharedPreferences().getLong(KEY_LAST_BACK_TIME, 0);
    }

    public static void setLastBackTime(long time) {
        getSharedPreferences().edit().putLong(KEY_LAST_BACK_TIME, time).commit();
    }

    public static int getLastCurrentDay() {
        return getSharedPreferences().getInt(KEY_CURRENT_DAY, 0);
    }

    public static void setCurrentDay(int day) {
        getSharedPreferences().edit().putInt(KEY_CURRENT_DAY, day).commit();
    }

    /**
     * Only the day of the year is compared, not the year. Before any setCurrentDay the stored
     * value is 0, and DAY_OF_YEAR is never below 1, so the first call returns true.
     */
    public static boolean isAnotherDay() {
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        return currentDay != StartUpAdvertConfig.getLastCurrentDay();
    }

    /**
     * Double-checked locking: the inner null check keeps two threads that both saw null from each
     * creating the instance.
     */
    private static SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            synchronized (StartUpAdvertConfig.class) {
                if (mSharedPreferences == null) {
                    mSharedPreferences = BaseApplication.getApplication().getSharedPreferences(HW_LAUNCH_AD_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                }
            }
        }

        return mSharedPreferences;
    }
}
