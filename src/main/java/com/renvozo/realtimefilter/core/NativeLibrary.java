// Stand-in for the native material library (shader, plist and mask decryption): it keeps the
// AssetManager the callers ask for and decodes nothing, so every decrypting call answers null.
package com.renvozo.realtimefilter.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

public class NativeLibrary {
    private static AssetManager assetManager;

    public static void ndkInit(Context context) {
        assetManager = context.getApplicationContext().getAssets();
    }

    public static AssetManager getAssetManager() {
        return assetManager;
    }

    /** Encrypted text (shaders, plists) is a hidden resource: nothing is decoded. */
    public static String loadCryptString(String path, boolean isAsset) {
        return null;
    }

    /** Encrypted images are hidden resources: nothing is decoded. */
    public static Bitmap loadCryptImage(String path) {
        return null;
    }

    /** Encrypted materials are hidden resources: nothing is decoded. */
    public static Bitmap loadMaterial(String path, int width, int height, int param) {
        return null;
    }
}
