/*
 * Resizes bitmaps by drawing them into new bitmaps. createScaledBitmap stretches a source to any
 * requested size, and fitBitmap finds the largest size with the source's aspect ratio that fits a
 * container. fitBitmap then either copies the source or scales it through createScaledBitmap, and
 * can recycle the source afterwards.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapUtils {
    /**
     * Stretches the whole source onto a new bitmap of exactly dstWidth by dstHeight, so the aspect
     * ratio is not kept; sizes of zero or less become 1 and a null config becomes ARGB_8888.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight,
                                            Bitmap.Config config) {
        Bitmap dst = null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        if (dstWidth <= 0) {
            dstWidth = 1;
        }
        if (dstHeight <= 0) {
            dstHeight = 1;
        }
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        // If allocating in the requested config runs out of memory, the retry uses ARGB_4444,
        // which takes half the bytes per pixel of ARGB_8888.
        try {
            dst = Bitmap.createBitmap(dstWidth, dstHeight, config);

        } catch (OutOfMemoryError e) {
            dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_4444);
            e.printStackTrace();
        }

        Canvas canvas = new Canvas(dst);

        // The source rect covers the whole input and the destination rect the whole output, so
        // drawBitmap scales with the filtering paint.
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect dstRect = new Rect(0, 0, dstWidth, dstHeight);
        canvas.drawBitmap(src, srcRect, dstRect, paint);

        return dst;
    }

    /**
     * 调整图片大小，至少有一边填满
     * @param srcBitmap 源图
     * @param containWidth 所在容器宽度
     * @param containHeight 所在容器高度
     * @param dipose 缩放后是否需要释放掉传进来的图片
     * @return 按比例缩放后的图
     */
    public static Bitmap fitBitmap(Bitmap srcBitmap, int containWidth, int containHeight, boolean dipose) {
        // A null source returns null and nothing is recycled.
        if(srcBitmap == null) {
            return null;
        }

        Bitmap filBitmap = null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        int newWidth;
        int newHeight;
        float scale;
        // Cross-multiplying compares the aspect ratios without division: a relatively wider source
        // fills the container's width, otherwise its height. For a 400x200 source in 300x300,
        // 120000 > 60000, so the result is 300x150; the other side is truncated by integer
        // division.
        if (srcWidth * containHeight > srcHeight * containWidth) {
            newWidth = containWidth;
            newHeight = srcHeight * containWidth / srcWidth;
            scale = (float) containWidth / srcWidth;

        } else {
            newHeight = containHeight;
            newWidth = srcWidth * containHeight / srcHeight;
            scale = (float) containHeight / srcHeight;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        // When no resize is needed a mutable ARGB_8888 copy is returned, so recycling the source
        // below leaves the result usable.
        if (srcWidth == newWidth && srcHeight == newHeight) {
            filBitmap = srcBitmap.copy(config, true);
        } else {
            // If scaling still runs out of memory, it is retried once with RGB_565.
            try {
                filBitmap = createScaledBitmap(srcBitmap, newWidth, newHeight, config);

            } catch (OutOfMemoryError e) {
                filBitmap = createScaledBitmap(srcBitmap, newWidth, newHeight, Bitmap.Config.RGB_565);
                e.printStackTrace();
            }
        }

        // Recycling happens after the result is built, so only request it when the caller no
        // longer needs srcBitmap.
        if (dipose) {
            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
        }

        return filBitmap;
    }
}
