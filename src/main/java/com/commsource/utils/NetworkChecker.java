package com.commsource.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads and writes on one named SharedPreferences file.
 */
public class NetworkChecker {
    private final SharedPreferences mPreferences;

    public NetworkChecker(Context context, String prefName) {
        mPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public int readInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void writeInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean readBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void writeBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
