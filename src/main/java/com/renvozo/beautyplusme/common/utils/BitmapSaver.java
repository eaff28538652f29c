/*
 * Writes a bitmap or NativeBitmap to a file path. The two camera overloads then write EXIF
 * orientation and software tags, save once more if the file is missing, and register the file with
 * the media store. Each method first makes sure StoragePaths.CAMERA_DIR exists. It returns false
 * without writing when the bitmap is null or that directory can't be created.
 */
package com.renvozo.beautyplusme.common.utils;

import android.graphics.Bitmap;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.library.util.io.FileUtil;

import java.io.File;

/**
 * <p>
 * Bitmap保存到本地
 */
public class BitmapSaver {

    /**
     * Defaults to JPEG; see the four-argument overload for the steps.
     */
    public static boolean saveBitmap(Bitmap bitmap, int cameraId, String path) {
        return saveBitmap(bitmap, cameraId, path, Bitmap.CompressFormat.JPEG);
    }

    public static boolean saveBitmap(Bitmap bitmap, int cameraId, String path, Bitmap.CompressFormat format) {
        boolean isSave = false;
        if (bitmap != null) {
            //检查拍照的目标位置是否存在
            File root = new File(StoragePaths.CAMERA_DIR);
            // mkdirs runs only when the directory is absent; false from both means no write and a
            // false result.
            if (root.exists() || root.mkdirs()) {
                isSave = BitmapUtil2.saveBitmap(bitmap, path, format);
            }
            if (isSave) {
                // cameraId is written unchanged as the EXIF orientation value.
                ExifUtils.setOrientation(path, cameraId);
                ExifUtils.writeSoftwareAndGps(path);
                //检查拍照的文件内容
                if (!FileUtil.isFileExist(path)) {
                    // The retry's result becomes the return value, but the media store call below
                    // still runs whatever it returns.
                    isSave = BitmapUtil2.saveBitmap(bitmap, path, format);
                }
                FileUtils.addToMediaStore(path);
            }
        }
        return isSave;
    }

    public static boolean saveNativeBitmap(NativeBitmap bitmap, int cameraId, String path) {
        boolean isSave = false;
        if (bitmap != null) {
            //检查拍照的目标位置是否存在
            File root = new File(StoragePaths.CAMERA_DIR);
            if (root.exists() || root.mkdirs()) {
                isSave = MteImageLoader.saveImageToDisk(bitmap, path, 100);
            }
            if (isSave) {
                ExifUtils.setOrientation(path, cameraId);
                ExifUtils.writeSoftwareAndGps(path);
                //检查拍照的文件内容
                if (!FileUtil.isFileExist(path)) {
                    isSave = MteImageLoader.saveImageToDisk(bitmap, path, 100);
                }
                // Unlike saveBitmap, the media store call here is skipped when the retry failed.
                if (isSave) {
                    FileUtils.addToMediaStore(path);
                }
            }
        }
        return isSave;
    }

    /**
     * Plain save at quality 100, with no EXIF edits and no media store entry.
     */
    public static boolean saveNativeBitmap(NativeBitmap bitmap, String path) {
        boolean isSave = false;
        if (bitmap != null) {
            //检查拍照的目标位置是否存在
            File root = new File(StoragePaths.CAMERA_DIR);
            if (root.exists() || root.mkdirs()) {
                isSave = MteImageLoader.saveImageToDisk(bitmap, path, 100);
            }
        }
        return isSave;

    }
}
