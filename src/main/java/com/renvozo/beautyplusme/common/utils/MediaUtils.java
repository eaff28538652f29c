/*
 * Writes a Bitmap to disk as a JPEG and, by default, registers it with the system media store.
 * saveBitmap and saveBitmapToDir both lead to saveBitmapToMedia with addToMedia true, and
 * saveBitmap also passes a null directory so the default camera folder is used. The result is an
 * ImageInfo describing the saved file, which is Parcelable; its constructor and writeToParcel must
 * keep the same field order.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.common.constant.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Media资源管理类
 */
public class MediaUtils {
    private static final String TAG = MediaUtils.class.getSimpleName();

    /**
     * Does the same disk and media-store work as saveBitmapToMedia, so it belongs off the main
     * thread like the annotated overloads.
     */
    public static ImageInfo saveBitmap(Context context, Bitmap bmp) {
        return saveBitmapToDir(context, bmp, null);
    }

    @WorkerThread
    public static ImageInfo saveBitmapToDir(Context context, Bitmap bmp, @Nullable File saveDir) {
        return saveBitmapToMedia(context, bmp, saveDir, true);
    }

    /**
     * 保存图片
     *
     * @param context
     * @param bitmap
     * @param saveDir
     * @return ImageInfo
     */
    @WorkerThread
    public static ImageInfo saveBitmapToMedia(Context context, Bitmap bitmap, @Nullable File saveDir,
                                              boolean addToMedia) {

        // The name is "MTCAMERA_" plus the current epoch milliseconds, and that same timestamp
        // fills the date columns below; a save at 1000 ms writes MTCAMERA_1000.jpg.
        ImageInfo imageInfo = new ImageInfo();
        long now = System.currentTimeMillis();
        imageInfo.name = "MTCAMERA_" + now;

        if (saveDir == null) {
            saveDir = new File(AppPaths.CAMERA_DIR);
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        imageInfo.file = new File(saveDir, imageInfo.name + ".jpg");
        imageInfo.width = bitmap.getWidth();
        imageInfo.height = bitmap.getHeight();
        File f = imageInfo.file;

        // JPEG at quality 100; try-with-resources closes the stream, and any write error returns
        // null instead of an ImageInfo.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

        // On this early return, size stays 0 even though the file exists; width and height are
        // already set.
        if (!addToMedia) {
            return imageInfo;
        }

        imageInfo.size = f.length();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, imageInfo.file.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.TITLE, imageInfo.name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageInfo.name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.ImageColumns.SIZE, imageInfo.size);
        // WIDTH and HEIGHT are written only on API 16 (JELLY_BEAN) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put(MediaStore.Images.ImageColumns.WIDTH, imageInfo.width);
            values.put(MediaStore.Images.ImageColumns.HEIGHT, imageInfo.height);
        }

        ContentResolver cr = context.getContentResolver();
        // The inserted row carries the file path in the DATA column, and the broadcast asks the
        // media scanner to index that same file.
        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));

        return imageInfo;
    }

    public static class ImageInfo implements Parcelable {
        public String name;
        public File file;
        public long size;
        public int width;
        public int height;

        public ImageInfo() {

        }

        /**
         * Reads in the exact order writeToParcel writes: name, path, size, width, height; a null
         * path leaves file null.
         */
        protected ImageInfo(Parcel in) {
            name = in.readString();
            String path = in.readString();
            if (path != null) {
                file = new File(path);
            }
            size = in.readLong();
            width = in.readInt();
            height = in.readInt();
        }

        @Override
        public String toString() {
            return "Image info{" +
                    " name = " + name +
                    "; path = " + file +
                    "; size = " + size + " bytes" +
                    "; width = " + width +
                    "; height = " + height +
                    " }";
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(name);
            // A missing file is written as a null string, which the reading constructor turns back
            // into a null file.
            dest.writeString(file != null ? file.getAbsolutePath() : null);
            dest.writeLong(size);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public static final Parcelable.Creator<ImageInfo> CREATOR =
                new Parcelable.Creator<ImageInfo>() {
                    @Override
                    public ImageInfo createFromParcel(Parcel source) {
                        return new ImageInfo(source);
                    }

                    @Override
                    public ImageInfo[] newArray(int size) {
                        return new ImageInfo[size];
                    }
                };
    }
}
