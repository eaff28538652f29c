package com.renvozo.core.util;

import android.content.res.AssetManager;

/**
 * Reads encrypted assets. The encrypted assets are hidden resources and are not decoded here:
 * every read gives null.
 */
public class CryptUtil {

    public static String deCryptFile2StringFromAssets(String path, boolean isEncrypted, AssetManager assets) {
        return null;
    }
}
