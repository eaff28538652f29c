package com.renvozo.library.util.io;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/**
 * Reads values kept in the app's SharedPreferences file of the given table name.
 */
public class SharedPreferencesUtils {
    public static int getInt(String table, String key) {
        return BaseApplication.getApplication().getSharedPreferences(table, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static int getSharedPreferencesInt(String table, String key) {
        return getInt(table, key);
    }
}
