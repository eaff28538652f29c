package com.renvozo.library.util.io;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvozo.library.application.BaseApplication;

/**
 * Int values kept in named SharedPreferences tables.
 */
public class SharedPreferencesUtils {

    private static SharedPreferences table(String name) {
        return BaseApplication.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getInt(String table, String key) {
        return table(table).getInt(key, 0);
    }

    public static void setInt(String table, String key, int value) {
        table(table).edit().putInt(key, value).apply();
    }
}
