/*
 * Bitmap helpers for the filter code: saving a bitmap to a file, decoding one from app assets, and
 * decoding a file with optional downscaling to fit 1024x1024. A last helper checks whether a path
 * exists on disk or among the assets. decodeScaledBitmap reads the dimensions first, then decodes
 * with a coarse sample size, and finally scales exactly to the target size when the sampled result
 * is still too large.
 */
package com.renvozo.realtimefilter.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renvozo.realtimefilter.core.NativeLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    private static final String LOG_TAG = "hrx";
    /**
     * Bounding box for downscaling in decodeScaledBitmap.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 1024;

    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        File file = new File(path);
        try {
            // createNewFile returns false for an existing file without throwing, so an existing
            // file is overwritten by the stream below.
            file.createNewFile();
        } catch (IOException e) {
            Log.i("ljh", "file create failed");
            return false;
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.i("ljh", "file create failed");
            return false;
        }
        // Quality 100 is the maximum the compressor accepts.
        bitmap.compress(compressFormat, 100 , fout);

        try {
            fout.flush();
            fout.close();
        } catch (IOException e) {
            Log.i("ljh", "save failed by ioexception");
            return false;
        }
        return true;
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        InputStream is;
        Bitmap bitmap = null;
        BitmapFactory.Options options;

        try {
            is = assetManager.open(path);
            options  = new BitmapFactory.Options();
            options.inDither = false;
            // Decode to full 32-bit ARGB without dithering.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (IOException ioException) {

        }
        // Returns null when the asset cannot be opened or decoded.
        return  bitmap;
    }

    public static Bitmap decodeScaledBitmap(String path, boolean adjustByScreenResolution) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: just outWidth and outHeight are filled in, and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int realWidth = options.outWidth;
        int realHeight = options.outHeight;
        Log.i(LOG_TAG, "The realWidth:" + realWidth + "   realHeight:" + realHeight);
        int resultWidth = realWidth;
        int resultHeight = realHeight;

        if ((realWidth > MAX_WIDTH || realHeight > MAX_HEIGHT) && adjustByScreenResolution) {
            // Both limits are equal, so this compares aspect ratios. Example: 4000x3000 gives a
            // target of 1024x768 and inSampleSize (int)(4000/1024) = 3. BitmapFactory rounds that
            // down to 2, so it decodes 2000x1500, and the exact scale below finishes the job.
            if (realWidth * MAX_WIDTH > realHeight * MAX_HEIGHT) {
                resultHeight = (int)((resultHeight * MAX_WIDTH) / (realWidth * 1.0f));
                resultWidth = MAX_WIDTH;
                options.inSampleSize = (int)(realWidth / (MAX_WIDTH * 1.0f));

            } else {
                resultHeight = MAX_HEIGHT;
                resultWidth = (int)((resultWidth * MAX_HEIGHT) / (realHeight * 1.0f));
                options.inSampleSize = (int)(realHeight / (MAX_HEIGHT * 1.0f));
            }
        }

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap resultMap;
        Bitmap tempMap;
        try {
            tempMap = BitmapFactory.decodeFile(path, options);
            Log.i(LOG_TAG, "compressImage Width=" + tempMap.getWidth() + "   height=" +
                    tempMap.getHeight());
        } catch (Exception e) {
            Log.i(LOG_TAG, "loadImage--->failed not find file");
            return null;
        }

        // Exact scaling happens only when the sampled decode is still larger than the target. The
        // intermediate bitmap is then recycled, so the caller receives only resultMap.
        if (tempMap.getWidth() > resultWidth || tempMap.getHeight() > resultHeight) {
            resultMap = Bitmap.createScaledBitmap(tempMap, resultWidth, resultHeight, false);
            tempMap.recycle();
        } else {
            resultMap = tempMap;
        }

        Log.i(LOG_TAG, "The resultWidth:" + resultMap.getWidth() + "   resultHeight:" +
                resultMap.getHeight());
        return resultMap;
    }

    public static boolean fileExists(String path) {
        // Checks the filesystem first, then the NativeLibrary asset manager. A missing asset
        // throws IOException, which is printed, and the method returns false; a null path also
        // returns false.
        if(path != null) {
            if (new File(path).exists()) {
                return true;
            } else {
                AssetManager mgr = NativeLibrary.getAssetManager();
                try {
                    InputStream is = mgr.open(path);
                    if (is != null) {
                        is.close();
                        return true;
                    }
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return false;
    }
}
