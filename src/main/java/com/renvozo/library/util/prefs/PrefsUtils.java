package com.renvozo.library.util.prefs;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/**
 * Writes values into the app's SharedPreferences file of the given table name.
 */
public class PrefsUtils {
    public static void setInt(String table, String key, int value) {
        BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
