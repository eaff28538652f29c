/*
 * Wraps one private SharedPreferences file opened by name in the constructor. Getters return the
 * given default when a key is missing. Each put or remove opens its own editor and calls apply,
 * which updates memory at once and writes to disk in the background. The read/write methods are
 * aliases for the int and boolean getters and setters.
 */
package com.commsource.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file: the settings stores extend it and read and write their keys
 * through it. Each write is applied at once.
 */
public class PreferencesStore {
    /**
     * Android returns the same SharedPreferences object for the same name within a process, so
     * stores built with one name share their values.
     */
    private final SharedPreferences prefs;

    public PreferencesStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * After this, reads of the key return the caller's default.
     */
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Alias kept alongside getInt; same missing-key rule.
     */
    public int readInt(String key, int defValue) {
        return getInt(key, defValue);
    }

    public void writeInt(String key, int value) {
        putInt(key, value);
    }

    public boolean readBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public void writeBoolean(String key, boolean value) {
        putBoolean(key, value);
    }
}
