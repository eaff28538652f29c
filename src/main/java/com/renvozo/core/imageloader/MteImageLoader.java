/*
 * Decodes image files or bytes into NativeBitmaps and writes NativeBitmaps out as JPEG. Each
 * loader decodes twice: a bounds-only pass gives the size, sampleSize picks a power-of-two step
 * from it, the real decode uses that step, and fit scales any remaining excess down. The file
 * loader then rotates the result by its EXIF orientation through ImageEditProcessor.
 */
package com.renvozo.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads images into NativeBitmaps (at most maxSize on the long side, maxSize <= 0 for full size)
 * and saves them as JPEG.
 */
public class MteImageLoader {

    /**
     * Loads the file upright (by its EXIF orientation); null when it can't be read.
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight, so the step is known before memory is spent
        // on the full pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        NativeBitmap bitmap = fit(BitmapFactory.decodeFile(path, options), maxSize);
        if (bitmap != null) {
            try {
                ImageEditProcessor.rotate(bitmap, new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
                // No EXIF: kept as decoded.
            }
        }
        return bitmap;
    }

    /**
     * Decodes the bytes as they are; the callers turn them upright.
     */
    public static NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] data, int maxSize, boolean autoRotate, boolean scaleToFit) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, maxSize);
        options.inJustDecodeBounds = false;
        return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), maxSize);
    }

    public static boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality) {
        Bitmap image = bitmap == null ? null : bitmap.getImage();
        if (image == null || path == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            // The Bitmap from getImage is recycled whether or not compress succeeded, so it must
            // not be drawn after saving.
            image.recycle();
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int maxSize) {
        int sample = 1;
        // Doubles the step while the next step would still leave the long side at or above
        // maxSize: a long side of 4000 with maxSize 1000 stops at 4, because 4000 / 8 = 500 falls
        // short.
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        return sample;
    }

    private static NativeBitmap fit(Bitmap image, int maxSize) {
        if (image == null) {
            return null;
        }
        int longSide = Math.max(image.getWidth(), image.getHeight());
        // Sampling only halves, so a 3000-pixel side with maxSize 1000 decodes at 1500 and is
        // scaled here to 1000; the other side is scaled by the same ratio in integer maths, and
        // each side is at least 1.
        if (maxSize > 0 && longSide > maxSize) {
            image = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() * maxSize / longSide),
                    Math.max(1, image.getHeight() * maxSize / longSide), true);
        }
        return NativeBitmap.createBitmap(image);
    }
}
