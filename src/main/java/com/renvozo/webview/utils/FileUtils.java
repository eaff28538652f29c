package com.renvozo.webview.utils;

import android.content.Context;
import android.os.Environment;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * Paths for the images the web view saves: a new name each call, its folder created.
 */
public class FileUtils {

    /**
     * A camera picture taken for a page's file chooser (app cache).
     */
    public static String createImagePath() {
        return newPath(cacheDir("camera"));
    }

    /**
     * A picture saved to the album.
     */
    public static String createImageFilePath() {
        return newPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    /**
     * A picture a page hands over for sharing (app cache).
     */
    public static String createShareFilePath() {
        return newPath(cacheDir("share"));
    }

    private static File cacheDir(String name) {
        Context context = BaseApplication.getApplication();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, name);
    }

    private static synchronized String newPath(File dir) {
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + i + ".jpg");
        }
        return file.getPath();
    }
}
