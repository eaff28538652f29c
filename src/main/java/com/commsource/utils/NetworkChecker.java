package com.commsource.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named SharedPreferences file (e.g. "LikeConfig", "FlippedConfig").
 */
public class NetworkChecker {
    private final SharedPreferences preferences;

    public NetworkChecker(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public void writeBoolean(String key, boolean value) {
        putBoolean(key, value);
    }
}
