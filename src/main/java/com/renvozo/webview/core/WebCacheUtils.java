package com.renvozo.webview.core;

import com.tencent.smtt.sdk.CacheManager;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class WebCacheUtils {
    /**
     * Returns the base directory of the cache files.
     */
    @Deprecated
    public static File getCacheFileBaseDir() {
        return CacheManager.getCacheFileBaseDir();
    }

    /**
     * Returns InputStream from the cache
     *
     * @param url
     * @param forcedOnDisk
     */
    public static InputStream getCacheFile(String url, boolean forcedOnDisk) {
        return CacheManager.getCacheFile(url, forcedOnDisk);
    }

    /**
     * Returns the cache entry of the given url.
     *
     * @param url     The path of the cached file
     * @param headers The map of headers
     */
    public static Object getCacheFileWithHeaders(String url, Map<String, String> headers) {
        return CacheManager.getCacheFile(url, headers);
    }

    /**
     * Returns true if the cache is disabled
     */
    @Deprecated
    public static boolean isCacheDisabled() {
        return CacheManager.cacheDisabled();
    }

}
