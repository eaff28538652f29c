// Stand-in for the Tencent X5 CacheManager: the system WebView keeps its HTTP cache private, so no cache file is ever found.
package com.tencent.smtt.sdk;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class CacheManager {
    public static File getCacheFileBaseDir() {
        return null;
    }

    public static InputStream getCacheFile(String url, boolean forcedOnDisk) {
        return null;
    }

    public static Object getCacheFile(String url, Map<String, String> headers) {
        return null;
    }

    public static boolean cacheDisabled() {
        return false;
    }
}
