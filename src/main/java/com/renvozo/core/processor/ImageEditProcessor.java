/*
 * Replaces the bitmap's image with a new Bitmap derived from the old one. cut crops to a clamped
 * rectangle, rotate applies the matrix for an EXIF orientation, and stretchVerticle redraws three
 * horizontal bands with only the middle one resized. All three return false on a null or recycled
 * bitmap.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.renvozo.core.types.NativeBitmap;

/**
 * Geometric edits, in place: crop, rotate by EXIF orientation, vertical stretch.
 */
public class ImageEditProcessor {

    /**
     * Cuts the image to rect, in pixels.
     */
    public static boolean cut(NativeBitmap bitmap, RectF rect) {
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return false;
        }
        // Edges are rounded, then clamped to the image: (-10.4, 5.6, 120.5, 50) on a 100x100 image
        // becomes left 0, top 6, right 100, bottom 50.
        int left = Math.max(0, Math.round(rect.left)), top = Math.max(0, Math.round(rect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(rect.right)), bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
        // A rect lying wholly outside the image or of zero size leaves no pixels after clamping,
        // so the image stays as it was.
        if (right <= left || bottom <= top) {
            return false;
        }
        bitmap.setImage(Bitmap.createBitmap(bitmap.getImage(), left, top, right - left, bottom - top));
        return true;
    }

    public static boolean cut(NativeBitmap bitmap, Rect rect) {
        // A null Rect returns false before conversion; otherwise the integer rect goes through the
        // float overload.
        return rect != null && cut(bitmap, new RectF(rect));
    }

    /**
     * Turns the image upright from its EXIF orientation (1..8).
     */
    public static boolean rotate(NativeBitmap bitmap, int exif) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Matrix m = new Matrix();
        switch (exif) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: m.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: m.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: m.setScale(1, -1); break;
            // TRANSPOSE and TRANSVERSE pair a quarter turn with a horizontal mirror, and postScale
            // applies the mirror after the rotation.
            case ExifInterface.ORIENTATION_TRANSPOSE: m.setRotate(90); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: m.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: m.setRotate(270); m.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: m.setRotate(270); break;
            // NORMAL, UNDEFINED and any other value need no change, so the image is kept and the
            // call still reports success.
            default: return true;
        }
        Bitmap image = bitmap.getImage();
        // With a matrix, createBitmap sizes the result to the transformed bounds, so a 90 or 270
        // turn swaps width and height; true enables filtered sampling.
        bitmap.setImage(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), m, true));
        return true;
    }

    /**
     * Stretches the band between startRatio and endRatio (fractions of the height) by scale;
     * the parts above and below keep their size.
     */
    public static boolean stretchVerticle(NativeBitmap bitmap, float startRatio, float endRatio, float scale) {
        if (bitmap == null || bitmap.isRecycled() || scale <= 0) {
            return false;
        }
        Bitmap image = bitmap.getImage();
        int w = image.getWidth(), h = image.getHeight();
        // The ratios may come in either order, since min and max pick top and bottom.
        int top = Math.round(Math.min(startRatio, endRatio) * h), bottom = Math.round(Math.max(startRatio, endRatio) * h);
        top = Math.max(0, Math.min(h, top));
        // Clamping keeps 0 <= top <= bottom <= h, so the band height is never negative.
        bottom = Math.max(top, Math.min(h, bottom));
        // Example: height 1000, ratios 0.4 and 0.6 and scale 1.5 turn the 200 px band into 300 px,
        // giving an output 400 + 300 + 400 = 1100 px high.
        int band = Math.round((bottom - top) * scale);
        // The output is always ARGB_8888, whatever the source config.
        Bitmap out = Bitmap.createBitmap(w, top + band + (h - bottom), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(image, new Rect(0, 0, w, top), new Rect(0, 0, w, top), paint);
        canvas.drawBitmap(image, new Rect(0, top, w, bottom), new Rect(0, top, w, top + band), paint);
        canvas.drawBitmap(image, new Rect(0, bottom, w, h), new Rect(0, top + band, w, out.getHeight()), paint);
        bitmap.setImage(out);
        return true;
    }
}
