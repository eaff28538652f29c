/*
 * Builds the app's storage paths: fixed folders on external storage, per-app cache folders, and
 * time-stamped image file names under DCIM/Camera. Name generation relies on
 * DateUtils.formatFileTimestamp, so names change once per second. The temp-file paths are built
 * from getCacheDirPath, which prefers the external cache and falls back to internal storage.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.os.Environment;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;

import java.io.File;

public class StoragePaths {

    private static final String APP_DIR_NAME = "BeautyPlusMe";

    /**
     * These fields are built when the class is first loaded. APP_EXTERNAL_DIR needs
     * getAppInstance to return the application by then.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + APP_DIR_NAME;
    public static final String CAMERA_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + APP_DIR_NAME + "/.cache/";
    public static final String SHARE_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + APP_DIR_NAME + "/.share/";

    /**
     * Reads the package name during class initialisation, so touching this class before the
     * application instance is set fails.
     */
    private static final String APP_EXTERNAL_DIR = Environment.getExternalStorageDirectory() + "/Android/data/" + BeautyPlusMeApplication.getAppInstance().getPackageName();

    public static final String ADVERT_CACHE_DIR = APP_EXTERNAL_DIR + "/.AdvertCache";
    public static final String FLIPPED_CACHE_DIR = APP_EXTERNAL_DIR + "/.FlippedCache";
    public static final String STARTUP_ADVERT_DIR = ADVERT_CACHE_DIR + "/.StartupAdvert";
    public static final String SHARE_ADVERT_DIR = ADVERT_CACHE_DIR + "/.ShareAdvert";

    public static String getCacheDirPath(Context context){
        String result;
        if (context == null) {
            result = null;
        }else {
            File cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can return null, for example when storage is unavailable; the
            // internal cache is used then. A null context gives null, and concatenation in the
            // temp-path methods turns that into the text "null".
            result = cacheDir != null ? cacheDir.getAbsolutePath() : context.getCacheDir().getAbsolutePath();
        }
        return result;
    }

    public static String generateFileName() {
        // The timestamp has one-second resolution, so two calls within the same second return the
        // same name. The _org, _fast and _save suffixes keep these paths apart.
        return "BeautyPlusMe" + "_" + DateUtils.formatFileTimestamp(System.currentTimeMillis());
    }

    public static String originalImagePath() {
        return CAMERA_DIR + generateFileName() + "_org.jpg";
    }

    public static String fastImagePath() {
        return CAMERA_DIR + generateFileName() + "_fast.jpg";
    }

    public static String saveImagePath() {
        return CAMERA_DIR + generateFileName() + "_save.jpg";
    }

    public static String tempImagePath(Context context) {
        // This is a fixed name, so each call returns the same path and a new temp image overwrites
        // the last one.
        return getCacheDirPath(context) + "/image_temp.jpg";
    }

    public static String orgTempImagePath(Context context) {
        // A millisecond timestamp is added, so successive originals get separate files that
        // callers must clean up.
        return getCacheDirPath(context) + "/org_image_temp_" + System.currentTimeMillis() + ".jpg";
    }

    public static String otherTempImagePath(Context context) {
        return getCacheDirPath(context) + "/other_image_temp.jpg";
    }

    public static String beautyCacheDir() {
        return CACHE_DIR + ".beauty/";
    }

    public static String cameraBeautyCacheDir() {
        return CACHE_DIR + ".camerabeauty/";
    }

    public static String shareImagePath() {
        return SHARE_DIR + "share_app_image.jpg";
    }

    public static String getExternalCacheDirOrNull(Context context) {
        String ret = null;
        if (context != null) {
            File dir = context.getExternalCacheDir();
            // Unlike getCacheDirPath, there is no fallback to internal storage: an unavailable
            // external cache gives null.
            ret = dir != null ? dir.getPath() : null;
        }
        return ret;
    }
}
