/*
 * rotate, crop and scale share one rule: a null or no-op request returns the input object itself,
 * and otherwise createBitmap builds the output. recycleIfReplaced then frees the input only when
 * recycle is set and the output is a different object.
 */
package com.renvozo.library.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/** Bitmap steps for captured frames; each returns a new bitmap and may recycle its input. */
public class BitmapUtils {
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean recycle) {
        // The modulo catches 0, 360, -720 and the like, where rotating would change nothing.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return recycleIfReplaced(bitmap, result, recycle);
    }

    /** Crops to a rect given in fractions (0..1) of the bitmap's size. */
    public static Bitmap crop(Bitmap bitmap, RectF rect, boolean recycle) {
        if (bitmap == null || rect == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Fractions become pixels by rounding. For example, 0.25 to 0.75 of a 400x200 bitmap gives
        // left 100, top 50, right 300, bottom 150.
        Rect r = new Rect(Math.round(rect.left * w), Math.round(rect.top * h), Math.round(rect.right * w), Math.round(rect.bottom * h));
        // intersect clips the rect to the bitmap; when they do not overlap it returns false and
        // the bitmap is returned uncropped.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        return recycleIfReplaced(bitmap, result, recycle);
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return recycleIfReplaced(bitmap, result, recycle);
    }

    private static Bitmap recycleIfReplaced(Bitmap source, Bitmap result, boolean recycle) {
        // createBitmap may hand back the source itself, so the identity check keeps that shared
        // result from being recycled.
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }
}
