/*
 * Groups the web view's file and device helpers. loadCachedUrl checks for a waiting module zip on
 * a worker thread, unpacks it under its cache key through unzip and copy, deletes the zip and
 * reports a state code. saveCache writes a proxy response under a name hashed from its key.
 * isValidResponse decides whether a response is a whole JSON object or array. The rest read screen
 * width and RAM.
 */
package com.renvozo.webview.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.URLUtil;

import com.renvozo.library.application.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The web view's local caches: H5 modules unpacked from cacheDir/cacheKey.zip, and proxy responses
 * kept under their cache key; with the device facts sent to the page.
 */
public class CacheUtils {
    /**
     * State codes passed to CacheCallback: unpacking under way, done and failed.
     */
    public static final int MODULAR_UNCOMPRESS_ZIPPING = 1003;
    public static final int MODULAR_UNCOMPRESS_SUCCESS = 1004;
    public static final int MODULAR_UNCOMPRESS_FAILED = 1005;

    public interface CacheCallback {
        /**
         * Called on the worker thread, not on the main thread.
         */
        void onStateChanged(int state, boolean reload);
    }

    /**
     * Unpacks the module zip cacheDir/cacheKey.zip, if one waits, into cacheDir/cacheKey on a
     * worker thread, then reports success (reload true after a fresh unpack) or failure.
     */
    public static void loadCachedUrl(final String cacheKey, final String cacheDir, final CacheCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(cacheDir, cacheKey + ".zip");
                // No waiting zip counts as success with nothing new to reload.
                if (!zip.isFile()) {
                    callback.onStateChanged(MODULAR_UNCOMPRESS_SUCCESS, false);
                    return;
                }
                callback.onStateChanged(MODULAR_UNCOMPRESS_ZIPPING, false);
                try {
                    unzip(zip, new File(cacheDir, cacheKey));
                    // The zip is deleted only after a full unpack; on failure it stays in place.
                    zip.delete();
                    callback.onStateChanged(MODULAR_UNCOMPRESS_SUCCESS, true);
                } catch (IOException e) {
                    LogUtils.logError("CacheUtils", "unzip failed: " + e);
                    callback.onStateChanged(MODULAR_UNCOMPRESS_FAILED, false);
                }
            }
        }, "CommonWebView-loadCachedUrl").start();
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling such as cacheKey2 from passing the prefix test
        // meant for cacheKey.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve .. parts, so an entry named ../x ends up outside the
                // module folder and stops the whole unpack.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the module: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are made because a file entry may come before, or without,
                    // its folder entry.
                    out.getParentFile().mkdirs();
                    // copy closes only the file stream, leaving the zip stream open for the next
                    // entry.
                    copy(in, new FileOutputStream(out));
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Reads the current zip entry until it reports the end of that entry.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * A page from this device (file://): the app's own H5 modules, which get the init data.
     */
    public static boolean isDebugUrl(String url) {
        return URLUtil.isFileUrl(url);
    }

    public static int getScreenWidth() {
        // Width in pixels from the system's display metrics, which needs no context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Total RAM in MB.
     */
    public static int getRamSize() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem is in bytes: 3,221,225,472 bytes divided by 1,048,576 gives 3072.
        return (int) (info.totalMem / (1024 * 1024));
    }

    /**
     * 1 GB of RAM or less.
     */
    public static boolean isLowMachine(int ramMb) {
        // The bound is inclusive: 1024 MB is low and 1025 MB is not.
        return ramMb <= 1024;
    }

    /**
     * A response goes into the page's script as is, so only a JSON object or array is taken.
     */
    public static boolean isValidResponse(String response) {
        try {
            JSONTokener tokener = new JSONTokener(response);
            Object value = tokener.nextValue();
            // A bare number, string or literal such as 42 is refused, even though it is valid
            // JSON.
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                return false;
            }
            // nextClean returns 0 only at the end of input, so trailing text fails: {}x yields x
            // and false, while {} followed by whitespace passes.
            return tokener.nextClean() == 0 && !tokener.more();
        } catch (Exception e) {
            // Malformed JSON throws from nextValue and lands here.
            return false;
        }
    }

    public static void saveCache(String cacheKey, String response) {
        File dir = new File(BaseApplication.getApplication().getCacheDir(), "webview");
        dir.mkdirs();
        try {
            // The file name is the key's hashCode in hex, e.g. a hash of 255 gives ff; a later
            // save under the same key replaces the file.
            OutputStream out = new FileOutputStream(new File(dir, Integer.toHexString(cacheKey.hashCode())));
            try {
                // Written as UTF-8 bytes; an IOException at open or write is logged and the
                // response is not kept.
                out.write(response.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtils.logError("CacheUtils", "save cache failed: " + e);
        }
    }
}
