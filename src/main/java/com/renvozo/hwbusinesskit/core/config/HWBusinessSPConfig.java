/*
 * Stores int and long values in one private preferences file of the application, which is opened
 * again through BaseApplication on every call. Each putValue commits synchronously, so it blocks
 * the calling thread until the write has finished.
 */
package com.renvozo.hwbusinesskit.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * The SharedPreferences that keep the slots' rotation and interval counters across restarts.
 */
public class HWBusinessSPConfig {
    private static final String HW_BUSINESS_SHARED_PREFERENCES_NAME = "hw_business_shared_preferences_name";

    private SharedPreferences getSharedPreferences() {
        return BaseApplication.getApplication().getSharedPreferences(HW_BUSINESS_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    public void putValue(String key, int value) {
        getEditor().putInt(key, value).commit();
    }

    public void putValue(String key, long value) {
        getEditor().putLong(key, value).commit();
    }

    /**
     * Returns a new editor on each call; its changes take effect only when the caller commits or
     * applies it.
     */
    public SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }
}
