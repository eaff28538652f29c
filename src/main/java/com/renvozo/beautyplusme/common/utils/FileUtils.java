/*
 * Holds file-system and media helpers: tolerant int parsing, centre-square bitmap cropping,
 * free-space checks, recursive directory deletion, a name filter, and MediaStore registration.
 * Every method catches its own exceptions and logs them, so failures show up as return values (0,
 * null, false) instead of thrown errors. addToMediaStore chains insertImageToMediaStore and
 * scanMediaFile using the application instance as the context.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 文件相关常用方法
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Any failure, such as null, "12a" or a value outside the int range, is logged and gives 0, so
     * a real 0 and a bad input cannot be told apart.
     */
    public static int parseIntSafe(String s) {
        int result = 0;
        try {
            result = Integer.valueOf(s).intValue();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return result;
    }

    /**
     * 图片裁剪时居中裁剪
     *
     * @param recycle true - 返回新图片时将回收传入的图片
     * @return 出错时返回null
     */
    public static Bitmap cropToSquare(Bitmap bitmap, boolean recycle) {
        Bitmap result = null;
        try {
            result = bitmap;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w != h) {
                int x = 0, y = 0;
                // The longer side is trimmed evenly from both ends. For a 400x300 bitmap, x =
                // (400-300)/2 = 50 and w = 300, so the 300x300 region starting at x = 50 is kept.
                // A square input is returned unchanged.
                if (w > h) {
                    x = (w - h) / 2;
                    w = h;
                } else {
                    y = (h - w) / 2;
                    h = w;
                }

                Bitmap im = Bitmap.createBitmap(bitmap, x, y, w, h);
                // createBitmap can hand back the source itself, so recycling is skipped in that
                // case to avoid returning a recycled bitmap.
                if (im != bitmap && recycle)
                    bitmap.recycle();
                result = im;
            }
        } catch (Exception e) {
            Log.w(TAG, e);
            result = null;
        }

        return result;
    }

    /**
     * 刷新mediastore中的图片列表
     */
    public static void scanMediaFile(String path, Context context) {
        try {
            Uri uri = Uri.parse("file://" + path);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(scanFileIntent);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * sd卡是否可用
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 剩余空间是否大于指定大小，单位MB
     * <p/>
     * return dir目录或者其上级目录可用空间
     */
    public static boolean hasEnoughSpace(String dir, int
            spaceInMegabytes) {
        File destDir = new File(dir);
        // The directory is created if it is missing so StatFs has a real path to query. If
        // creation fails, the method reports that there is not enough space.
        if (destDir.exists() || destDir.mkdirs()) {
            int LEFTMOST_SPACE_MB = spaceInMegabytes;
            long overPlus = -1;
            try {
                StatFs stat = new StatFs(destDir.getPath());
                long blockSize = stat.getBlockSize();// SDCard block大小
                long blockCount = stat.getBlockCount();
                long blockAvailable = stat.getAvailableBlocks();
                // Free space is counted in KB here, which is why the threshold below is converted
                // from MB by multiplying by 1024.
                overPlus = blockAvailable * blockSize / 1024;
                Log.i(TAG, "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" +
                        blockSize * blockCount / 1024 +
                        "KB");
                Log.i(TAG, "可用的block数目：:" + blockAvailable + ",剩余空间:" + blockAvailable *
                        blockSize / 1024
                        + "KB");

            } catch (Exception e) {
                Log.i(TAG, "SD卡不可用");
                Log.w(TAG, e);
            }
            // The comparison is strict: asking for 10 MB needs more than 10240 KB free. If StatFs
            // threw, overPlus is still -1 and the result is false.
            return overPlus > LEFTMOST_SPACE_MB * 1024;
        } else {
            return false;
        }
    }

    /**
     * 将图片插入到系统媒体库
     */
    public static Uri insertImageToMediaStore(String imgPath, Context
            context) {
        Uri imageUri = null;
        try {
            // With no "/" in the path, lastIndexOf returns -1 and the whole path becomes the name.
            // The MIME type is always "image/jpeg".
            String name = imgPath.substring(imgPath.lastIndexOf("/") + 1);

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, imgPath);
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return imageUri;
    }

    /**
     * 删除指定的文件夹以及文件
     */
    public static void deleteDirectory(String dirName) {
        try {
            // The contents must be removed first, because File.delete only removes a directory
            // once it is empty.
            clearDirectory(dirName);
            String filePath = dirName.toString();
            File deleteFolder = new File(filePath);
            deleteFolder.delete();
        } catch (Exception e) {
            Log.e(TAG, "删除文件夹操作出错");
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 清除文件夹
     */
    public static void clearDirectory(String dirPath) {
        File file = new File(dirPath); // 初始化文件
        if (!file.exists() || !file.isDirectory()) {
            return;// 文件不存在或是不是目录则返回
        }

        // For each entry, a plain file is deleted directly and a subdirectory is emptied by
        // recursion and then removed.
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {// 对目录中的文件循环处理
            if (dirPath.endsWith(File.separator)) {
                temp = new File(dirPath + tempList[i]);
            } else {
                temp = new File(dirPath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();// 删除文件
            }
            if (temp.isDirectory()) {// 是文件夹时向下递归
                clearDirectory(dirPath + "/" + tempList[i]);
                // deleteDirectory calls clearDirectory again on the same path, which finds the
                // folder already empty, and then deletes the folder itself.
                deleteDirectory(dirPath + "/" + tempList[i]);// 删除子文件夹
            }
        }
    }

    /**
     * Matches by plain substring anywhere in the name; the dir argument is ignored.
     */
    public static class NameContainsFilter implements FilenameFilter {
        private String keyword = null;

        public NameContainsFilter(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Wrapping the name in a File and calling getName keeps only the part after the last
            // separator, in case a path is passed.
            File file = new File(filename);
            return file.getName().indexOf(keyword) != -1;
        }
    }


    /**
     * 剩余空间是否大于10MB
     * <p/>
     * return dir目录或者其上级目录可用空间
     */
    public static boolean hasEnoughSpaceForCache(String dir) {
        File destDir = new File(dir);
        // This is the same check as hasEnoughSpace with a fixed 10 MB threshold. If the directory
        // is missing and cannot be created, the result is false.
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }

        boolean enough = false;
        //验证是否有10mb空间
        int LEFTMOST_SPACE_MB = 10;
        long overPlus = -1;
        try {
            StatFs stat = new StatFs(destDir.getPath());
            long blockSize = stat.getBlockSize();// SDCard block大小
            long blockCount = stat.getBlockCount();
            long blockAvailable = stat.getAvailableBlocks();
            overPlus = blockAvailable * blockSize / 1024;
            Log.i(TAG, "block大小:" + blockSize + ",block数目:" + blockCount + ",总大小:" + blockSize * blockCount / 1024 +
                    "KB");
            Log.i(TAG, "可用的block数目：:" + blockAvailable + ",剩余空间:" + blockAvailable * blockSize / 1024 + "KB");

        } catch (Exception e) {
            Log.i(TAG, "SD卡不可用");
            Log.w(TAG, e);
        }
        // Needs more than 10 * 1024 = 10240 KB available; a StatFs failure leaves overPlus at -1,
        // which gives false.
        enough = overPlus > LEFTMOST_SPACE_MB * 1024;
        return enough;
    }

    public static void addToMediaStore(String path) {
        // The image is inserted as a JPEG MediaStore row first and then the scan is broadcast;
        // both use the application context, so this can be called without an Activity.
        FileUtils.insertImageToMediaStore(path, BeautyPlusMeApplication.getAppInstance());
        FileUtils.scanMediaFile(path, BeautyPlusMeApplication.getAppInstance());
    }

}
