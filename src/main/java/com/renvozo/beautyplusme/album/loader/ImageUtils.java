/*
 * Static image helpers: an aspect-ratio check read from EXIF tags, the pixel size of an asset
 * image decoded without loading its pixels, and an image test based on the file name extension.
 */
package com.renvozo.beautyplusme.album.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * True only when the file exists, both EXIF size tags parse, and neither side is more than
     * three times the other. Example: 1000x3000 passes, 1000x3001 fails. A missing tag makes
     * parseInt(null) throw NumberFormatException, which yields false.
     */
    public static boolean isNormalRatio(String path) {
        boolean result = false;
        File file = new File(path);
        if (file.exists()) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                int width = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                int height = Integer.parseInt(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                if (width <= height * 3 && height <= width * 3) {
                    result = true;
                }
            } catch (IOException | NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * 获取图片的尺寸
     */
    public static int[] getImageSize(Context context, String imageName) {
        int[] res = null;
        // A null or empty name returns null rather than an array.
        if (!TextUtils.isEmpty(imageName)) {
            // Only care about image size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are filled in; no pixel memory is allocated.
            options.inJustDecodeBounds = true;

            InputStream is = null;
            try {
                AssetManager am = context.getResources().getAssets();
                is = am.open(imageName);
                BitmapFactory.decodeStream(is, null, options);
                is.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            // Built even after an IOException, holding whatever outWidth and outHeight contain at
            // that point.
            res = new int[]{options.outWidth, options.outHeight};
        }
        return res;
    }

    /**
     * Compares the lowercased text after the last dot, so "IMG.JPEG" gives true. A name with no
     * dot compares the whole name, so "png" alone also gives true. A null name throws.
     */
    public static boolean isImageFile(String imgName) {
        boolean result = false;
        String imgExtended = imgName.substring(imgName.lastIndexOf(".") + 1, imgName.length()).toLowerCase();
        if (imgExtended.equals("jpg") || imgExtended.equals("gif") || imgExtended.equals("png") || imgExtended.equals("jpeg") || imgExtended.equals("bmp")) {
            result = true;
        }
        return result;
    }
}
