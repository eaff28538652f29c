/*
 * Stores and reads bytes, strings, bitmaps and downloaded URL data in one process-wide
 * DiskLruCache under the app's files directory, keyed by the MD5 hex digest of a caller key. Every
 * public method first calls openDiskLruCache, which opens the shared cache lazily, once. Writes
 * then get an editor, stream the value into slot 0, commit or abort, and flush the journal. The
 * threaded variants pass the same editor work to ThreadExecutorUtil through ICacheProcessor and
 * report nothing back, except URL caching, which notifies the single static UrlCacheListener.
 * Reads go through getCachedStream, with byte, string and bitmap decoding built on it.
 */
package com.renvozo.hwbusinesskit.core.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jakewharton.disklrucache.DiskLruCache;
import com.renvozo.library.application.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DiskCacheUtil {
    /**
     * 缓存类型目录名：文件
     */
    private static final String TYPE_NAME_FILE = "file";//缓存类型-文件
    /**
     * Cache version used when useAppVersion is false, so entries survive app updates. It equals
     * getAppVersion's fallback, so a failed version lookup opens the cache with the same version.
     */
    private static final int IMMUTABLE_VERSION = 1;
    /**
     * Each cache entry holds exactly one value file.
     */
    private static final int KEY_MAP_VALUE_COUNT = 1;
    private static final int VALUE_AT_INDEX = 0;//缓存值的索引，与KEY_MAP_VALUE_COUNT对应
    /**
     * 缓存最大10M
     */
    private static final long CACHE_MAX_SIZE = 10 * 1024 * 1024;
    /**
     * Shared by every method, and volatile so the double-checked open in openDiskLruCache
     * publishes the fully opened instance to other threads. It stays null if opening failed; each
     * operation then does nothing and returns false or null where it returns a value.
     */
    private volatile static DiskLruCache mDiskLruCache = null;
    /**
     * Single listener for cacheUrlOnThread results. Setting it replaces any earlier one, and it
     * stays referenced until releaseUrlCacheListener clears it.
     */
    private volatile static UrlCacheListener sUrlCacheListener = null;

    /**
     * Turns each byte into two lowercase hex digits. For example, 0x0A masks to 10, toHexString
     * gives "a", and padding makes "0a"; byte -1 masks to 255 and gives "ff". A 16-byte MD5 digest
     * becomes 32 characters.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 在当前线程缓存指定的byte[]数据
     *
     * @param bytes         byte[]数据
     * @param uniqueKey     唯一id
     * @param useAppVersion 是否使用App版本号，缓存会根据App版本号做整体清空
     * @return true-缓存成功；false-缓存失败
     */
    public static boolean cacheBytesOnCurrentThread(boolean useAppVersion, byte[] bytes, String uniqueKey) {
        boolean isSuccess = false;
        // If the shared cache cannot be opened, the method returns false without writing.
        openDiskLruCache(useAppVersion, TYPE_NAME_FILE);
        if (mDiskLruCache != null) {
            String key = hashKeyForDisk(uniqueKey);
            try {
                // edit returns null while another editor is open for this key, which leaves the
                // result false.
                DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                if (editor != null) {
                    OutputStream outputStream = editor.newOutputStream(VALUE_AT_INDEX);
                    if (outputStream != null) {
                        outputStream.write(bytes);
                        outputStream.close();
                        editor.commit();
                        isSuccess = true;
                    } else {
                        editor.abort();
                    }
                    // Flush runs after both commit and abort so the journal is written to disk
                    // either way.
                    mDiskLruCache.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 子线程异步缓存指定的byte[]数据
     *
     * @param bytes         byte[]数据
     * @param uniqueKey     唯一id
     * @param useAppVersion 是否使用App版本号，缓存会根据App版本号做整体清空
     */
    public static void cacheBytesOnThread(boolean useAppVersion, final byte[] bytes, final String uniqueKey) {
        // Same write as cacheBytesOnCurrentThread, but done on a worker thread with no result; a
        // failed write is only printed.
        cacheOnThread(useAppVersion, uniqueKey, editor -> {
            try {
                OutputStream outputStream = editor.newOutputStream(VALUE_AT_INDEX);
                if (outputStream != null) {
                    outputStream.write(bytes);
                    outputStream.close();
                    editor.commit();
                } else {
                    editor.abort();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs the open, key hashing and edit on a ThreadExecutorUtil task and hands the editor to
     * cacheProcessor, which must commit or abort it. If the cache cannot open or edit returns
     * null, the processor is never called, so a processor that notifies listeners stays silent in
     * those cases.
     */
    private static void cacheOnThread(boolean useAppVersion, final String uniqueKey, final ICacheProcessor cacheProcessor) {
        ThreadExecutorUtil.executeTask(() -> {
            openDiskLruCache(useAppVersion, TYPE_NAME_FILE);
            if (mDiskLruCache != null) {
                String key = hashKeyForDisk(uniqueKey);
                try {
                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        cacheProcessor.doCache(editor);
                    }
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在当前线程缓存String数据
     *
     * @param cacheContent String数据
     * @param uniqueKey    唯一id
     */
    public static void cacheStringOnCurrentThread(boolean useAppVersion, String cacheContent, String uniqueKey) {
        // String.getBytes uses the platform default charset, and getCachedString decodes with the
        // same default, so the two round-trip on one device.
        cacheBytesOnCurrentThread(useAppVersion, cacheContent.getBytes(), uniqueKey);
    }

    /**
     * 子线程异步缓存String数据
     *
     * @param uniqueKey    唯一id
     * @param cacheContent String数据
     */
    public static void cacheStringOnThread(boolean useAppVersion, final String cacheContent, final String uniqueKey) {
        cacheBytesOnThread(useAppVersion, cacheContent.getBytes(), uniqueKey);
    }

    /**
     * 在当前线程缓存指定URL对应资源
     *
     * @param url           URL
     * @param useAppVersion 是否使用App版本号，缓存会根据App版本号做整体清空
     * @return true-缓存成功；false-缓存失败
     */
    public static boolean cacheUrlOnCurrentThread(boolean useAppVersion, String url) {
        // Starts as true so an existing entry returns success without any download; each failure
        // path below sets it to false.
        boolean isSuccess = true;
        openDiskLruCache(useAppVersion, TYPE_NAME_FILE);
        if (mDiskLruCache != null) {
            final String key = hashKeyForDisk(url);
            try {
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);//先从缓存中取一下看是否存在对应值
                if (snapshot != null) {
                    //缓存已存在，直接返回true
                    snapshot.close();
                    return isSuccess;
                } else {
                    // Trace: the entry is absent and an editor is obtained, but the download
                    // returns false, so the edit is aborted and the method returns false. An entry
                    // being edited elsewhere gives a null editor and also false.
                    DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                    if (editor != null) {
                        if (downloadAndCacheToStream(url, editor.newOutputStream(VALUE_AT_INDEX))) {
                            editor.commit();
                        } else {
                            editor.abort();
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                }
            } catch (IOException e) {
                isSuccess = false;
                e.printStackTrace();
                return isSuccess;
            }
            try {
                // A flush failure is printed but does not change the result.
                mDiskLruCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 子线程异步缓存指定URL对应资源
     *
     * @param url URL
     */
    public static void cacheUrlOnThread(boolean useAppVersion, final String url) {
        // Unlike cacheUrlOnCurrentThread, there is no existence check, so an existing entry is
        // downloaded again and replaced. Listener callbacks run on the worker thread, and the
        // listener is read at callback time.
        cacheOnThread(useAppVersion, url, editor -> {
            try {
                TestLog.log("缓存线上资源-开始缓存：" + url);
                if (downloadAndCacheToStream(url, editor.newOutputStream(VALUE_AT_INDEX))) {
                    editor.commit();
                    TestLog.log("缓存线上资源-缓存成功：" + url);
                    if (sUrlCacheListener != null) {
                        sUrlCacheListener.onCached(url);
                    }
                } else {
                    editor.abort();
                    TestLog.log("缓存线上资源-缓存失败：" + url);
                    if (sUrlCacheListener != null) {
                        sUrlCacheListener.onCacheFailed(url, "缓存失败");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                TestLog.log("缓存线上资源-缓存异常：" + url);
                if (sUrlCacheListener != null) {
                    sUrlCacheListener.onCacheFailed(url, "缓存异常");
                }
            }
        });
    }

    /**
     * Fetches urlString with a new OkHttpClient using 5-second connect, read and write timeouts
     * and copies the body into outputStream in 1 KB chunks. Returns true only for a successful
     * (2xx) response whose body was copied without error. A null stream, empty text or a URL that
     * HttpUrl cannot parse returns false with no request. Past that check the output stream is
     * closed on every path, so callers only commit or abort.
     */
    private static boolean downloadAndCacheToStream(String urlString, OutputStream outputStream) {
        boolean isSuccess = false;
        if (outputStream != null && !TextUtils.isEmpty(urlString) && HttpUrl.parse(urlString) != null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(urlString).build();
            InputStream in = null;
            try {
                final Response response = client.newCall(request).execute();
                if (outputStream != null && response.isSuccessful()) {
                    in = response.body().byteStream();
                    byte[] buffer = new byte[1024];
                    int cur = 0;
                    while ((cur = in.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, cur);
                    }
                    isSuccess = true;
                } else {
                    response.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }

    /**
     * 获取当前App版本号，获取失败时返回1
     */
    private static int getAppVersion() {
        // DiskLruCache discards existing entries when opened with a version different from the one
        // in its journal, so tying the version to versionCode clears the cache after an app
        // update.
        int appVersion = 1;
        try {
            PackageInfo info = BaseApplication.getApplication().getPackageManager().getPackageInfo(BaseApplication.getApplication().getPackageName(), 0);
            appVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Reads the whole entry into memory in 1 KB chunks and closes the stream. Returns null when
     * the key is absent or reading fails; an entry holding zero bytes yields an empty array, not
     * null.
     */
    public static byte[] getCachedBytes(boolean useAppVersion, String uniqueKey) {
        byte[] result = null;
        InputStream inputStream = getCachedStream(useAppVersion, uniqueKey);
        if (inputStream != null) {
            ByteArrayOutputStream byteStream = null;
            try {
                byteStream = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buff)) != -1) {
                    byteStream.write(buff, 0, len);
                }
                result = byteStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (byteStream != null) {
                        byteStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the key is absent or the bytes are not an image BitmapFactory can decode.
     */
    public static Bitmap getCachedImage(boolean useAppVersion, String uniqueKey) {
        Bitmap bitmap = null;
        InputStream inputStream = getCachedStream(useAppVersion, uniqueKey);
        if (inputStream != null) {
            bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Returns the open value stream of a committed entry, or null if the entry is absent or the
     * cache is unavailable. The caller owns the stream and must close it, as getCachedBytes and
     * getCachedImage do.
     */
    public static InputStream getCachedStream(boolean useAppVersion, String uniqueKey) {
        openDiskLruCache(useAppVersion, TYPE_NAME_FILE);
        if (mDiskLruCache != null) {
            try {
                final String key = hashKeyForDisk(uniqueKey);
                DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
                if (snapShot != null) {
                    return snapShot.getInputStream(VALUE_AT_INDEX);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when nothing is cached under the key.
     */
    public static String getCachedString(boolean useAppVersion, String uniqueKey) {
        String result = null;
        byte[] bytes = getCachedBytes(useAppVersion, uniqueKey);
        if (bytes != null) {
            result = new String(bytes);
        }
        return result;
    }

    /**
     * 获取磁盘缓存对应目录，即getFilesDir()/subName，若getFilesDir()为空，则使用/data/data/appPackName/cache/subName
     */
    private static File getDiskCacheDir(String subName) {
        String cachePath = null;
        File cacheDir = BaseApplication.getApplication().getFilesDir();
        if (cacheDir != null) {
            cachePath = cacheDir.getPath() + File.separator + subName;
        } else {
            String appPackageName = BaseApplication.getApplication().getApplicationInfo().packageName;
            cachePath = "/data/data/" + appPackageName + "/" + "cache" + "/" + subName + "";
        }
        return new File(cachePath);
    }

    /**
     * 指定key对应的资源是否已缓存
     *
     * @param key           key值，一般是uniqueKey或url
     * @param useAppVersion 是否使用App版本号，缓存会根据App版本号做整体清空
     * @return true-已缓存；false-未缓存
     */
    public static boolean hasCache(boolean useAppVersion, String key) {
        // get returns a snapshot only for a committed entry, so an entry whose first write is
        // still in progress counts as not cached. The snapshot is closed at once to release its
        // stream.
        boolean isSuccess = false;
        openDiskLruCache(useAppVersion, TYPE_NAME_FILE);
        if (mDiskLruCache != null) {
            try {
                String keyMD5 = hashKeyForDisk(key);
                DiskLruCache.Snapshot snapshot = mDiskLruCache.get(keyMD5);
                if (snapshot != null) {
                    snapshot.close();
                    isSuccess = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 使用MD5算法计算传入key的摘要并以十六进制字符串返回，MD5不可用时使用key的hashCode
     */
    private static String hashKeyForDisk(String key) {
        // With MD5, the same input always maps to the same 32-character hex key, whatever
        // characters the original key holds.
        String cacheKey;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(key.getBytes());
            cacheKey = bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Double-checked locking: the unlocked test skips synchronization once the cache is open, and
     * the second test inside the lock stops two threads from both opening it. Only the first
     * successful open takes effect, so a later useAppVersion or subName is ignored. If open
     * throws, the field stays null and the next call tries again.
     */
    private static void openDiskLruCache(final boolean useAppVersion, final String subName) {
        if (mDiskLruCache == null) {
            synchronized (DiskCacheUtil.class) {
                if (mDiskLruCache == null) {
                    File diskCacheDir = getDiskCacheDir(subName);// 创建缓存目录
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    try {
                        mDiskLruCache = DiskLruCache.open(diskCacheDir, useAppVersion ? getAppVersion() : IMMUTABLE_VERSION, KEY_MAP_VALUE_COUNT, CACHE_MAX_SIZE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void releaseUrlCacheListener() {
        sUrlCacheListener = null;
    }

    /**
     * 删除指定uniqueKey的缓存
     *
     * @param useAppVersion 是否使用App版本号，缓存会根据App版本号做整体清空
     * @param uniqueKey     指定uniqueKey
     * @return true-删除成功；false-删除失败
     */
    public static boolean removeCacheOnCurrentThread(boolean useAppVersion, String uniqueKey) {
        boolean result = false;
        openDiskLruCache(useAppVersion, TYPE_NAME_FILE);
        if (mDiskLruCache != null) {
            String key = hashKeyForDisk(uniqueKey);
            try {
                // remove returns false when no entry exists for the key or the entry is being
                // edited.
                result = mDiskLruCache.remove(key);
                mDiskLruCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void setUrlCacheListener(UrlCacheListener urlCacheListener) {
        sUrlCacheListener = urlCacheListener;
    }

    /**
     * Receives an open editor from cacheOnThread and must finish it with commit or abort.
     */
    private interface ICacheProcessor {
        void doCache(DiskLruCache.Editor editor);
    }

    /**
     * Called from cacheUrlOnThread's background task. onCacheFailed gets a short message that
     * tells a failed download apart from an IOException.
     */
    public interface UrlCacheListener {
        void onCached(String url);

        void onCacheFailed(String url, String msg);
    }
}
