/*
 * Queries the MediaStore images table to build album buckets and per-bucket image lists.
 * loadBuckets first probes fixed folders under external storage and every other DCIM subfolder.
 * For each one, getBucketInfo takes an image file found on disk and looks up its BUCKET_ID, then
 * buildBucketInfo counts the images in that bucket. Those buckets are delivered in one callback.
 * Every other distinct bucket is then delivered in batches of ten, and onComplete ends the run.
 * getImageList, getImagePath and getLatestImagePath are separate single queries.
 */
package com.renvozo.beautyplusme.album.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.renvozo.beautyplusme.album.loader.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaQuery {
    private static final String DIR_DCIM = "DCIM";

    private static final String DIR_CAMERA = DIR_DCIM + "/Camera";
    private static final String NAME_CAMERA = "Camera";
    private static final String DIR_BEAUTYPLUS = DIR_DCIM + "/BeautyPlus";
    private static final String NAME_BEAUTYPLUS = "BeautyPlus";

    private static final String BUCKET_CAMERA = "Camera";

    private static final String BUCKET_MTXX = "MTXX";

    private static final String BUCKET_MYXJ = "MYXJ";

    private static final String BUCKET_MTGIF = "MTGIF";

    private static final String BUCKET_MTTT = "MTTT";

    /**
     * Lists only the files directly inside external storage plus localDir, keeps those with image
     * extensions, and looks up the bucket ID of the first one by an exact DATA match. The result
     * is null when no image file is listed, or when that file has no MediaStore row (id stays
     * null).
     */
    public static BucketInfo getBucketInfo(String localDir, String dirName, Context context) {
        BucketInfo bucketInfo = null;

        String id = null;
        List<String> res = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + localDir;
        File file = new File(path);
        File[] array = file.listFiles();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                File f = array[i];
                if (ImageUtils.isImageFile(f.getPath())) {
                    res.add(f.getPath());
                }
            }
        }
        if (!res.isEmpty()) {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{MediaStore.Images.ImageColumns.BUCKET_ID};
            String selection = MediaStore.Images.Media.DATA + " =? ";
            String[] selectArgs = new String[]{res.get(0)};
            Cursor cursor = context.getContentResolver().query(imageUri, projection, selection, selectArgs, null);
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
            }
            cursor.close();
            bucketInfo = buildBucketInfo(context, id);
        }
        return bucketInfo;

    }

    /**
     * 通过Uri获取图片
     */
    public static String getImagePath(Context context, Uri imageUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String picPath = null;
        if (imageUri != null) {
            cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                picPath = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return picPath;
    }

    /**
     * Returns every non-WBMP image in the bucket, highest _ID first. Each item gets a content URI
     * made by appending its _ID to EXTERNAL_CONTENT_URI, e.g. _ID 42 becomes .../images/media/42.
     * Returns null for a null id or a null cursor.
     */
    public static List<PicItem> getImageList(Context context, String id) {
        if (id == null) {
            return null;
        }

        String selectionClause = MediaStore.Images.ImageColumns.BUCKET_ID + " =? and "
                + MediaStore.Images.ImageColumns.MIME_TYPE + "!=?";
        String[] selectionArgs = new String[]{id, "image/vnd.wap.wbmp"};
        String sortOrder = MediaStore.Images.ImageColumns._ID + " DESC";

        List<PicItem> res = new ArrayList<>();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = context.getContentResolver().query(imageUri, columns, selectionClause, selectionArgs, sortOrder);
        if (cursor == null) {
            return null;
        } else {
            // On an empty cursor, isAfterLast is already true after this call, so the loop adds
            // nothing and the result is an empty list.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PicItem item = new PicItem();
                item.setUri(ContentUris.withAppendedId(imageUri, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))));
                item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                res.add(item);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return res;
    }

    /**
     * Probe order sets the order of the first batch: DCIM/Camera, DCIM/BeautyPlus, Camera, DCIM,
     * the other DCIM subfolders, then MTXX, MYXJ, MTGIF and MTTT.
     */
    public static void loadBuckets(Context context, BucketCallback callback) {
        List<BucketInfo> dirInfos = new ArrayList<>();
        List<String> dirIDs = new ArrayList<>();
        BucketInfo bucketInfo;
        bucketInfo = getBucketInfo(DIR_CAMERA, NAME_CAMERA, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }

        bucketInfo = getBucketInfo(DIR_BEAUTYPLUS, DIR_BEAUTYPLUS, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        bucketInfo = getBucketInfo(BUCKET_CAMERA, BUCKET_CAMERA, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        bucketInfo = getBucketInfo(DIR_DCIM, DIR_DCIM, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        addNonStandardBuckets(context, dirInfos, dirIDs);
        bucketInfo = getBucketInfo(BUCKET_MTXX, BUCKET_MTXX, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        bucketInfo = getBucketInfo(BUCKET_MYXJ, BUCKET_MYXJ, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        bucketInfo = getBucketInfo(BUCKET_MTGIF, BUCKET_MTGIF, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        bucketInfo = getBucketInfo(BUCKET_MTTT, BUCKET_MTTT, context);
        if (bucketInfo != null) {
            dirInfos.add(bucketInfo);
            dirIDs.add(bucketInfo.getDirID());
        }
        boolean noDirectories = dirInfos.isEmpty();
        // The first batch is sent only when at least one probed folder produced a bucket.
        if (!noDirectories) {
            callback.onBucketsReady(dirInfos);
        }
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The DISTINCT prefix in the projection makes the query return each bucket ID once.
        String[] projection = new String[]{"DISTINCT " + MediaStore.Images.ImageColumns.BUCKET_ID};
        String sortOrder = MediaStore.Images.ImageColumns.BUCKET_ID + " ASC";
        final int batchSize = 10;
        Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, sortOrder);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            int count = batchSize;
            List<BucketInfo> buckets = null;
            // Cancellation is checked once per row. A cancelled run still flushes the pending
            // batch and calls onComplete(false).
            while (!cursor.isAfterLast() && !callback.isCancelled()) {
                // Skips buckets already sent in the first batch.
                if (dirIDs != null && dirIDs.contains(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)))) {
                    cursor.moveToNext();
                    continue;
                }

                bucketInfo = buildBucketInfo(context, cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                // Buckets left empty after the WBMP exclusion are not reported.
                if (bucketInfo != null && bucketInfo.getDirItemNum() > 0) {
                    if (buckets == null) {
                        buckets = new ArrayList<>(batchSize);
                    }
                    buckets.add(bucketInfo);
                    // Example: 23 new buckets arrive as batches of 10 and 10 here, then the last 3
                    // at the flush below.
                    if (--count == 0) {
                        callback.onBucketsReady(buckets);
                        count = batchSize;
                        buckets = null;
                    }
                }

                cursor.moveToNext();
            }

            // Receives null when no bucket is pending, e.g. when the new buckets come to an exact
            // multiple of ten or there are none.
            callback.onBucketsReady(buckets);
            cursor.close();
            callback.onComplete(false);

        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Reached only when the distinct query returns nothing. noDirectories is then true
            // only if the probed folders also found nothing.
            callback.onComplete(noDirectories);
        }
    }

    /**
     * Probes each direct subdirectory of DCIM except BeautyPlus and Camera, which loadBuckets
     * already probes. A bucket is added only if its ID is not already in dirIDs.
     */
    private static void addNonStandardBuckets(Context context, List<BucketInfo> dirInfos, List<String> dirIDs) {
        BucketInfo bucketInfo;
        String localDir;
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + DIR_DCIM;
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File sub : files) {
            if (!sub.isDirectory()) {
                continue;
            }
            if (NAME_BEAUTYPLUS.equals(sub.getName())) {
                continue;
            }
            if (NAME_CAMERA.equals(sub.getName())) {
                continue;
            }
            localDir = DIR_DCIM + File.separator + sub.getName();
            bucketInfo = getBucketInfo(localDir, sub.getName(), context);
            if (bucketInfo != null) {
                if (!dirIDs.contains(bucketInfo.getDirID())) {
                    dirInfos.add(bucketInfo);
                    dirIDs.add(bucketInfo.getDirID());
                }
            }
        }
    }


    /**
     * 查询指定目录下（不含子目录）最新修改的一张照片
     */
    public static String getLatestImagePath(Context context, String specifiedDir) {
        String latestImagePath = null;
        ContentResolver cr = context.getContentResolver();
        // The MAX aggregate with no GROUP BY collapses the result to one row. In SQLite the bare
        // DATA column then comes from the row holding the largest DATE_MODIFIED.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED,
                "MAX(" + MediaStore.Images.ImageColumns.DATE_MODIFIED + ")"};
        String selection = MediaStore.Images.ImageColumns.DATA + " like ? and " +
                MediaStore.Images.ImageColumns.DATA + " not like ?";//data like '/sdcard/xxx/%' and data not like '/sdcard/xxx/%/%
        // Example for "/sdcard/DCIM": "/sdcard/DCIM/a.jpg" matches the first pattern, while
        // "/sdcard/DCIM/Camera/b.jpg" also matches the second and is excluded, which keeps
        // subfolders out.
        String[] selectionArgs = new String[]{specifiedDir + "/%", specifiedDir + "/%/%"};
        String sortOrder = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;

        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If nothing matched, the aggregate row holds NULL, so null is returned either
                // way.
                latestImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return latestImagePath;
    }

    /**
     * Returns null for a null id. Otherwise the count covers all non-WBMP rows in the bucket, and
     * the name and picture path come from the row with the highest _ID. An empty bucket keeps the
     * ID and a zero count.
     */
    private static BucketInfo buildBucketInfo(Context context, String id) {
        if (id == null) {
            return null;
        }
        String selectionClause = MediaStore.Images.ImageColumns.BUCKET_ID + " =? and "
                + MediaStore.Images.ImageColumns.MIME_TYPE + "!=?";//排除WBMP
        String[] selectionArgs = new String[]{id, "image/vnd.wap.wbmp"};
        String sortOrder = MediaStore.Images.ImageColumns._ID + " DESC";

        BucketInfo bucketInfo = new BucketInfo();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = context.getContentResolver().query(imageUri, columns, selectionClause, selectionArgs, sortOrder);
        bucketInfo.setDirID(id);
        bucketInfo.setDirItemNum(cursor.getCount());
        if (cursor.moveToFirst()) {
            bucketInfo.setDirName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
            bucketInfo.setPicPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
            bucketInfo.setLastModified(-1L);
        }
        cursor.close();
        return bucketInfo;
    }

    /**
     * onBucketsReady can receive null from the final flush. onComplete is called once at the end
     * of every loadBuckets run.
     */
    public interface BucketCallback {

        void onBucketsReady(List<BucketInfo> buckets);

        boolean isCancelled();

        void onComplete(boolean noDirectories);
    }

}
