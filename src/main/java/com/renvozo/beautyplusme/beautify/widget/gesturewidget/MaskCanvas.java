/*
 * Keeps an ARGB_8888 mask bitmap and a canvas drawing into it, sized by resize and wiped to
 * transparent by clear. erasePath punches transparent strokes into the mask, and fillOverlayColor
 * recolors whatever is left while keeping each pixel's alpha. One Paint is shared by all drawing,
 * and each method sets its own transfer mode, alpha and style before it draws.
 */
package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class MaskCanvas {
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private Canvas canvas;
    /**
     * Cached solid-color bitmap for fillOverlayColor; overlayColor and width and height decide
     * when it is rebuilt.
     */
    @Nullable
    private Bitmap overlayBitmap;
    private int overlayColor;
    @NonNull
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    @NonNull
    private Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    @NonNull
    private Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Size of the bitmap made by the last resize that changed it; setBitmap does not update it.
     */
    private int width = 0;
    private int height = 0;

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(@NonNull Bitmap inputBitmap) {
        // Only the bitmap reference changes; canvas, width and height stay as the last resize left
        // them.
        bitmap = inputBitmap;
    }

    /**
     * resize
     *
     * @param width  inputWidth
     * @param height inputHeight
     * @return bModify
     */
    public boolean resize(int width, int height) {
        boolean bModify = false;
        // A zero or negative size changes nothing; an unchanged size with an existing bitmap also
        // returns false, so resize(100, 200) twice allocates once.
        if (width > 0 && height > 0 && (bitmap == null ||
                width != this.width || height != this.height)) {
            //先置空原来的canvas
            canvas = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            this.width = width;
            this.height = height;
            bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bModify = true;
        }
        return bModify;
    }

    /**
     * 擦掉一段Path
     *
     * @param path        out 形状
     * @param brushRadius intBrushRadius
     * @return always false
     */
    public boolean erasePath(Path path, float brushRadius) {
        if (canvas != null && path != null && brushRadius > 0) {
            // CLEAR makes each pixel under the stroke fully transparent; stroke width is the
            // diameter, so a radius of 10 erases a band 20 px wide.
            paint.setXfermode(clearXfermode);
            paint.setAlpha(0);
            paint.setStyle(Paint.Style.STROKE);
            //画笔大小*2
            paint.setStrokeWidth(brushRadius * 2);
            canvas.drawPath(path, paint);
        }
        return false;
    }

    /**
     * 清除画布上所有颜色
     *
     * @return true：清除操作成功；false：清除操作失败
     */
    public boolean clear() {
        if (canvas != null) {
            paint.setXfermode(clearXfermode);
            paint.setAlpha(0);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPaint(paint);
            return true;
        }
        return false;
    }

    /**
     * 设置画布颜色
     *
     * @param color out 颜色值
     * @return true：填充成功 false：填充失败
     */
    public boolean fillOverlayColor(int color) {
        if (canvas != null) {
            // The overlay is cached and rebuilt only when it is absent, the color changes or the
            // size changes.
            if (overlayBitmap == null || overlayColor != color
                    || overlayBitmap.getWidth() != width || overlayBitmap.getHeight() != height) {
                if (overlayBitmap != null) {
                    overlayBitmap.recycle();
                }
                overlayColor = color;
                overlayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas overlay = new Canvas(overlayBitmap);
                overlay.drawColor(overlayColor);
            }
            // SRC_IN keeps the mask's alpha and takes the overlay's color, so erased pixels stay
            // transparent and a pixel at alpha 128 gets the color at alpha 128.
            paint.setXfermode(srcInXfermode);
            paint.setAlpha(0xFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(overlayBitmap, 0, 0, paint);
            paint.setXfermode(null);
            return true;
        }
        return false;
    }

    @Nullable
    public Canvas getCanvas() {
        return canvas;
    }

    /**
     * resize or clear
     *
     * @param width  inputWidth
     * @param height inputHeight
     * @return true: markBitmap缩放或清除，false：markBitmap没变化
     */
    public boolean resizeOrClear(int width, int height) {
        boolean res = resize(width, height);
        // A newly created bitmap is already transparent, so clear runs only when the size did not
        // change.
        return !res ? clear() : res;
    }

}
