package com.commsource.utils;

import android.content.Context;

/**
 * The same named SharedPreferences file as PreferencesStore, under the name the settings classes use.
 */
public class PreferencesHelper extends PreferencesStore {
    public PreferencesHelper(Context context, String name) {
        super(context, name);
    }
}
