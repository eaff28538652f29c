/*
 * Static helpers that build paths under the external storage's Android/data/<package> tree, choose
 * between external and internal cache directories, list directory entries and report free space in
 * KB through StatFs. The existence and creation helpers first check whether external storage can
 * be read or written, and they throw IllegalStateException rather than returning false when it
 * cannot. The free-space methods return -1 when storage is not mounted or the path is missing.
 * ensureAppFilesDir runs two checks in order: isAppFilesDirExists, which needs readable storage,
 * then isExternalStorageWritable. The second check itself relies on getExternalAvailableSize.
 */
package com.renvozo.library.util.io;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.util.ArrayList;

/**
 * 管理存储/文件系统.
 */
public class StorageUtil {

    private static final String TAG = "StorageUtil";

    // ---------------------外键函数---------------------------//

    /**
     * @return 外部存储的绝对路径.若未加载,则返回"/sdcard".
     */
    public static String getExternalStoragePath() {
        File external = Environment.getExternalStorageDirectory();
        if (external == null) {
            // Fallback used only when the platform reports no external directory, so callers
            // always get a non-null string.
            return "/sdcard";
        } else {
            return external.getAbsolutePath();
        }
    }

    /**
     * @param context
     * @return APP在/Android/data/目录下的绝对路径.不会为NULL
     */
    public static String getAppExternalDataPath(Context context) {
        // The result has no trailing slash, unlike getAppExternalDataDirWithSlash, which also
        // skips the "/sdcard" fallback.
        return getExternalStoragePath() + "/Android/data/" + context.getApplicationInfo().packageName;
    }

    /**
     * 功能描述:基于外存绝对路径地基础上,拼接相对路径.
     * 
     * @param relativePath
     * @return
     */
    public static String buildExternalPath(String relativePath) {
        // relativePath is joined after a single "/", so a leading slash in it produces "//" in the
        // result.
        return getExternalStoragePath() + "/" + relativePath;
    }

    /**
     * 确认APP文件目录是否存在,如果不存在则创建,如果已存在则直接返回true.<br>
     * 目录名字为 dir.<br>
     * 在外存上的路径为 /Android/data/包名/files/dir<br>
     * 
     * @param context
     * @param dir
     * @return
     */
    public static boolean ensureAppFilesDir(Context context, String dir) {
        // This check throws IllegalStateException when storage is not readable, so that case never
        // reaches the writability check below.
        if (isAppFilesDirExists(context, dir)) {
            return true;
        }

        if (!isExternalStorageWritable()) {
            // Writability also needs at least 10240 KB free, so a mounted but nearly full card
            // throws here too.
            throw new IllegalStateException("External Storage is not writeable.");
        }

        final String path = getAppFilesPath(context, dir);
        File file = new File(path);
        // mkdirs creates any missing parents; false means the directory could not be created.
        return file.mkdirs();
    }

    // ---------------------公共函数---------------------------//

    /**
     * 获取外存的可用空间.若external storage不可用,则返回-1.
     * 
     * @return 返回例子:5555KB,即该函数的返回单位为KB.
     */
    public static long getExternalAvailableSize() {
        long availableKb = -1;

        final String state = Environment.getExternalStorageState();
        Debug.debug(TAG, "External storage state=" + state);
        // While the card is being checked, no StatFs call is made and the method returns -1, as it
        // does for every state other than MEDIA_MOUNTED.
        if (Environment.MEDIA_CHECKING.equals(state)) {
            // 正在检查，如果执行代码，则报异常。
        } else {
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdcardDir = Environment.getExternalStorageDirectory();

                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                // The block size is held in a long, so the product cannot overflow int; for
                // example, 2000 free blocks of 4096 bytes give 8192000 / 1024 = 8000 KB.
                availableKb = availCount * blockSize / 1024;

                Debug.info("block大小:" + blockSize + "," + "block数目:" + blockCount + "," + "总大小:" + blockCount * blockSize
                        / 1024 + "KB");
                Debug.info("可用的block数目：:" + availCount + "," + "剩余空间:" + availCount * blockSize / 1024 + "KB");
            }
        }
        return availableKb;
    }

    /**
     * 获取某个路径的可用空间, 如果路径不存在，将返回-1
     * 
     * @param path
     * @return 可用空间,单位为KB
     */
    public static long getAvailableSizeByPath(String path) {
        long availableKb = -1;

        // The path must exist, yet the gate is the external storage state, so an internal path
        // also yields -1 while external storage is unmounted.
        if (FileUtil.isFileExist(path)) {

            final String state = Environment.getExternalStorageState();
            Debug.debug(TAG, "ExternalStorageState = " + state);
            if (Environment.MEDIA_CHECKING.equals(state)) {
                // 正在检查，如果执行代码，则报异常。
            } else {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    StatFs sf = new StatFs(path);
                    long blockSize = sf.getBlockSize();
                    long blockCount = sf.getBlockCount();
                    long availCount = sf.getAvailableBlocks();
                    availableKb = availCount * blockSize / 1024;

                    Debug.debug("block大小:" + blockSize + "," + "block数目:" + blockCount + "," + "总大小:" + blockCount * blockSize
                            / 1024 + "KB");
                    Debug.debug("可用的block数目：:" + availCount + "," + "剩余空间:" + availCount * blockSize / 1024 + "KB");
                }
            }
        }
        return availableKb;
    }

    /**
     * 返回存放于 /Android/data/包名/ 下的APP私有目录的路径.<br>
     * path: /mnt/sdcard/Android/data/包名/<br>
     * 
     * @param context
     * @return 该目录的路径,以"/"结尾.
     */
    public static String getAppExternalDataDirWithSlash(Context context) {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Appending the File calls its toString, which gives its path; the result ends with "/"
        // for direct appending of file names.
        return sdcardDir + "/Android/data/" + context.getApplicationInfo().packageName + "/";
    }

    /**
     * 返回APP私有目录Files子目录的路径.<br>
     * path: /mnt/sdcard/Android/data/包名/files/目录名<br>
     * 
     * @param dirName
     *            目录名,该目录为Files目录的子目录.
     * @param context
     * @return 返回该绝对路径.
     */
    public static String getAppFilesPath(Context context, String dirName) {
        // For example, package "com.example" and dirName "logs" give <external
        // root>/Android/data/com.example/files/logs.
        return getExternalStoragePath() + "/Android/data/" + context.getApplicationInfo().packageName + "/files/"
                + dirName;
    }

    /**
     * 获取手机外存中的剩余空间,若没有外存,则返回-1.
     * 
     * @return
     */
    public static long getExternalFreeSpace() {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            return -1;
        } else {
            // This delegates to getAvailableSizeByPath, so the value is in KB and is -1 when the
            // directory is missing or storage is not mounted.
            return getAvailableSizeByPath(dir.getPath());
        }
    }

    /**
     * 获取硬盘缓存文件.键值为uniqueName.
     * 
     * @param context
     * @param uniqueName
     * @return 返回值始终不为null.
     */
    public static File getDiskCacheFile(Context context, String uniqueName) {
        String cachePath;
        // Only MEDIA_MOUNTED selects external storage, so a read-only mount falls back to the
        // internal cache dir; the returned file is not created here.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = getAppExternalCacheFile(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * @category 获取当前的cache目录路径，这个缓存路径随着APP的卸载，也会被删掉。请放心使用。
     * @param context
     * @return
     */
    public static String getCacheDirPath(Context context) {
        if (null != context) {

            String resultPath = null;

            File cacheFileObj = context.getCacheDir();
            if (null == cacheFileObj) {
                // This fallback directory is created at once, but the result of mkdirs is ignored,
                // so the path is returned even if creation failed.
                cacheFileObj = new File("/data/" + context.getApplicationInfo().packageName + "/cache/");
                cacheFileObj.mkdirs();
            }
            if (null != cacheFileObj) {
                resultPath = cacheFileObj.getPath();
            }
            return resultPath;
        } else {
            return null;
        }
    }

    /**
     * @category 获取某个目录下的所有文件名列表，且不包括子目录。
     * @param dir
     * @return 如果不存在对于的目录，则返回NULL
     */
    public static ArrayList<String> listFilePaths(String dir) {
        ArrayList<String> resultList = null;
        // isPathExists throws when external storage is unreadable, even if dir is an internal
        // path.
        if (!isPathExists(dir)) {
            return null;
        } else {
            resultList = new ArrayList<String>();

            File dirObj = new File(dir);
            // listFiles gives null for a non-directory or an I/O error, which leads to an empty
            // list; every entry it returns, including subdirectories, is added as its full path.
            File[] files = dirObj.listFiles();

            if (files != null) {
                for (File singleFile : files) {
                    resultList.add(singleFile.getPath());
                }
            }
            return resultList;
        }
    }

    /**
     * @category 获取当前APP的数据库文件存放的路径
     * @param context
     * @return
     */
    public static String getDatabaseDirPath(Context context) {

        if (null != context) {
            String databaseDir = null;

            // getDir creates the private directory if it does not exist; the manual path below is
            // used only if it returns null.
            File dataFileObj = context.getDir("database", Context.MODE_PRIVATE);
            if (null == dataFileObj) {
                databaseDir = "/data/" + context.getApplicationInfo().packageName + "/database/";
                dataFileObj = new File(databaseDir);
                dataFileObj.mkdirs();
            }
            if (null != dataFileObj) {
                databaseDir = dataFileObj.getPath();
            }
            return databaseDir;
        } else {
            return null;
        }

    }

    /**
     * 可以读说明挂载
     * 
     * @return
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable, so callers that need to write must use
        // isExternalStorageWritable.
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return true;
        }
        return false;
    }

    /**
     * 检查APP文件目录是否存在
     * 
     * @param context
     * @param dir
     *            目录名,为Files目录下的子目录
     * @return 目录存在则返回true,否则false.
     * @see #ensureAppFilesDir(Context, String)
     */
    public static boolean isAppFilesDirExists(Context context, String dir) {
        if (!isExternalStorageReadable()) {
            throw new IllegalStateException("External Storage is not readable.");
        }

        final String path = getAppFilesPath(context, dir);
        File file = new File(path);
        // A regular file with the same name gives false, which would make ensureAppFilesDir try
        // mkdirs and fail.
        return file.exists() && file.isDirectory();
    }

    /**
     * @category 判断某个路径是否存在。
     * @param path
     * @return
     */
    public static boolean isPathExists(String path) {
        if (null == path) {
            return false;
        }
        if (!isExternalStorageReadable()) {
            throw new IllegalStateException("External Storage is not readable.");
        }
        return new File(path).exists();
    }

    /**
     * 返回外存的缓存目录.其可能不存在
     * 
     * @param context
     * @return 返回值始终不为null
     */
    public static File getAppExternalCacheFile(final Context context) {
        // The cache path is built by hand from getPackageName and may not exist yet;
        // getDiskCacheFile relies on this to return a non-null value.
        String path = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + path);
    }

    /**
     * 判断外部存储是否可写.该函数为内部函数,确认适应实际情况.
     * 
     * @return
     */
    public static boolean isExternalStorageWritable() {
        long size = getExternalAvailableSize();
        // 10240 KB is 10 MB; the -1 returned for an unmounted or checking card also falls below
        // this limit, so the method returns false before the state check.
        if (size < 10240) {
            // 小于10M情况下,简单地判断空闲空间是否占满也是可以的.
            return false;
        }

        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取外存的缓存文件夹存放地址.目录不存在时会创建.
     * 
     * @param context
     * @return
     */
    public static String getExternalCacheDirPath(Context context) {
        if (null != context) {
            // getExternalCacheDir can return null when storage is unavailable, in which case the
            // same directory path is built by hand.
            File cacheDirPath = context.getExternalCacheDir();

            if (null == cacheDirPath) {
                cacheDirPath = new File(Environment.getExternalStorageDirectory(),
                        "/Android/data/" + context.getApplicationInfo().packageName + "/cache/");
            }
            if (!cacheDirPath.exists()) {
                cacheDirPath.mkdirs();
            }
            // cacheDirPath is non-null at this point, so a non-null context always yields a path,
            // even if mkdirs failed.
            return (cacheDirPath != null ? cacheDirPath.getPath() : null);
        } else {
            return null;
        }
    }

    /**
     * @category 返回最合适的Cache盘符，外部的还是内部的。
     * @param context
     * @return
     */
    public static String getBestCacheDirPath(Context context) {
        String resultPath = null;
        // A read-only mount also selects the external cache path, where the directory may not be
        // creatable.
        if (isExternalStorageReadable()) {
            resultPath = getExternalCacheDirPath(context);
        } else {
            resultPath = context.getCacheDir().getPath();
        }
        return resultPath;
    }
}
