/*
 * Static Android helpers that decode images from files, URIs, assets, byte arrays and stream
 * sources, and then rotate, flip, crop, scale, mask, inspect or save the resulting bitmaps.
 * Sampled decoding works in two passes: a bounds-only decode fills BitmapFactory.Options, then
 * computeSampleSize and calculateInSampleSize turn a pixel budget or minimum edge into an
 * inSampleSize for the real decode. File-based decodes can finish with rotateByExifOrientation,
 * driven by getExifOrientation. Most transforms take a recycle flag that recycles the source after
 * the new bitmap is drawn, so callers must stop using the source once they pass true. Errors are
 * mostly caught and logged, and the method returns null or the untouched input.
 */
package com.renvozo.library.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.io.stream.StreamSource;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.library.util.io.StreamUtil;
import com.renvozo.library.util.io.UriUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BitmapUtil2 {
    private static final String TAG = "BitmapUtil";

    /**
     * Cap on decoded pixel count used only by extractThumbnail, which raises inSampleSize one step
     * at a time until the sampled width times height is at or below this value.
     */
    private static final int MAX_PIXEL_COUNT = 2764800;

    /**
     * Returns one uniform scale factor for fitting a source size to a target box. The
     * cross-multiplied test is true when the source is relatively wider than the target. The crop
     * branch then scales by height so the width overflows, and the fit branch scales by width.
     * Example: target 100x100 and source 200x100 gives 1.0 with isCenterCrop true and 0.5 with it
     * false.
     */
    public static float computeScale(final float targetWidth,
            final float targetHeight, final float srcWidth,
            final float srcHeight, final boolean isCenterCrop) {

        final float scale;
        if (isCenterCrop) {
            scale = srcWidth * targetHeight > srcHeight * targetWidth ? targetHeight / srcHeight
                    : targetWidth / srcWidth;
        } else {
            scale = srcWidth * targetHeight > srcHeight * targetWidth ? targetWidth / srcWidth
                    : targetHeight / srcHeight;
        }

        return scale;
    }

    /**
     * Reads only the header bounds, so no pixel memory is allocated. An unreadable file leaves
     * outHeight not positive, and the method then returns 0 instead of dividing.
     */
    public static float getAspectRatio(String path) {
        float ratio = 0;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        if (opt != null) {
            int imgWidth = opt.outWidth;
            int imgHeight = opt.outHeight;
            if (imgHeight > 0) {
                ratio = (float) imgWidth / imgHeight;
            }
        }
        return ratio;
    }

    /**
     * 获取指定图片的EXIF方向值
     */
    public static int getOrientationFromUri(final Context context,
            final Uri uri) {
        // Falls back to ORIENTATION_NORMAL when the URI cannot be resolved to a file path, so
        // callers never rotate in that case.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        String path = UriUtil.getPathFromUri(context, uri);
        if (path != null) {
            orientation = getExifOrientation(path);
        }
        return orientation;
    }

    /**
     * Rounds the raw factor from computeSampleSize. Example: 3 becomes 4, 5 becomes 8, 8 stays 8,
     * and 10 becomes ((10 + 7) / 8) * 8 = 16. The result is always at least 1, because the loop
     * starts at 1 and the other branch only runs for values above 8.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 不大于8时取不小于初始值的2的幂，否则向上取8的倍数
        int initialSize = computeSampleSize(options, reqWidth, reqHeight);
        int inSampleSize;
        if (initialSize <= 8) {
            inSampleSize = 1;
            while (inSampleSize < initialSize) {
                inSampleSize <<= 1;
            }
        } else {
            inSampleSize = ((initialSize + 7) / 8) * 8;
        }
        return inSampleSize;
    }

    /**
     * 将Uri指向的图片解码成Bitmap
     * 
     * @param context
     *            上下文
     * @param uri
     *            图片Uri
     * @param maxPixelCount
     *            采样率（大于0时直接使用）
     */
    public static Bitmap decodeUri(final Context context, final Uri uri,
            final int maxPixelCount) {
        // The last argument goes into decodeFileWithSampleSize as its sampleSize, so a positive
        // value is used directly as inSampleSize. Zero or a negative value falls back to the
        // computed size, which with both limits at -1 is 1. EXIF rotation is applied to the
        // result.
        if (context != null && uri != null) {
            return decodeFileWithSampleSize(UriUtil.getPathFromUri(context, uri), -1,
                    -1, maxPixelCount);
        }
        return null;
    }

    /**
     * 缩小图片大小
     */
    public static Bitmap decodeUriScaled(final Context context,
            final Uri uri, int reqWidth, int reqHeight, int maxPixelCount) {

        if (context != null && uri != null) {
            // The product reqWidth * reqHeight is passed in the pixel-budget slot of
            // decodeFileWithSampleSize, with no edge limit. It is ignored whenever maxPixelCount
            // is positive, because that value then overrides the computed sample size.
            return decodeFileWithSampleSize(UriUtil.getPathFromUri(context, uri),
                    -1, reqWidth * reqHeight, maxPixelCount);
        }
        return null;
    }

    /**
     * @param context
     *            上下文
     * @param source
     *            流资源
     */
    public static Bitmap decodeStream(Context context, StreamSource source) {
        // Decodes at full resolution with inScaled off, so the pixel size matches the encoded
        // image. An OutOfMemoryError or IOException is logged and leaves the result null. A null
        // source also returns null.
        Bitmap result = null;
        if (source != null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inScaled = false;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // try-with-resources closes the stream even when decoding throws.
                try (InputStream input = source.openStream(context)) {
                    result = BitmapFactory.decodeStream(input,
                            new Rect(), options);
                }

            } catch (OutOfMemoryError e) {
                Debug.printThrowable(e);
            } catch (IOException e) {
                Debug.printThrowable(e);
            }
        }
        return result;
    }

    /**
     * 按最大像素数采样解码流资源
     */
    public static Bitmap decodeSampledStream(Context context,
            StreamSource source, int reqWidth, int reqHeight) {
        // Unlike decodeStream, there is no null check here, so source must be non-null.
        InputStream input = null;
        Bitmap result = null;
        try {
            input = source.openStream(context);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false; // 这个设置为false,不然图片会被默认适配后再解码
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The first pass only fills outWidth and outHeight. The product reqWidth * reqHeight
            // is then used as a pixel budget, not as edge lengths.
            options.inJustDecodeBounds = true;
            Rect rect = new Rect();
            BitmapFactory
                    .decodeStream(input, rect, options);

            // The -1 edge limit makes computeSampleSize use only the pixel budget. Example: a
            // 4000x3000 image with budget 1000000 gives ceil(sqrt(12)) = 4, which stays 4 after
            // rounding.
            options.inSampleSize = calculateInSampleSize(options, -1,
                    reqWidth * reqHeight);
            Debug.log(TAG, "options.inSampleSize = "
                    + options.inSampleSize);

            options.inJustDecodeBounds = false;
            options.inPurgeable = true;

            // 已读取过的流无法再次解码，关闭后重新打开
            input.close();
            // The bounds pass has already consumed bytes from the first stream, so a fresh one is
            // opened. Without this step the full decode would start mid-file and fail.
            input = source.openStream(context);

            result = BitmapFactory.decodeStream(input, rect, options);

        } catch (OutOfMemoryError e) {
            Debug.printThrowable(e);
        } catch (IOException e) {
            Debug.printThrowable(e);
        } finally {
            // The stream from the second open is closed here. The first was already closed above,
            // unless an exception came before that point.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Debug.printThrowable(e);
                }
            }
        }
        return result;

    }

    /**
     * 解码asset目录下的图片
     */
    public static Bitmap decodeAssetPath(Context context, String rawPath) {
        // Passing -1 for both sizes takes the unsampled path in decodeSampledAssetPath.
        return decodeSampledAssetPath(context, rawPath, -1, -1);
    }

    /**
     * decode 并且缩放asset目录下的的图片
     */
    public static Bitmap decodeSampledAssetPath(Context context,
            String rawPath, int reqWidth, int reqHeight) {
        InputStream input = null;
        Bitmap result = null;
        try {
            input = StreamUtil.openAssetStream(context, rawPath);
            // Either size being -1 selects a full decode. Otherwise the two sizes are multiplied
            // into a pixel budget inside decodeSampledInputStream.
            if (reqHeight == -1 || reqWidth == -1) {
                result = decodeInputStream(input);
            } else {
                result = decodeSampledInputStream(input, reqWidth,
                        reqHeight);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return result;

    }

    /**
     * 旋转
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        // Never recycles the source, so the caller keeps ownership of both bitmaps.
        return rotateRecycling(source, angle, false);
    }

    /**
     * 拉伸到指定比例
     * 
     * @param src
     *            源图像
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     * @param isCenterCrop
     *            为true时等比缩放至完全放入目标区域，否则等比缩放至铺满目标区域
     * @param recycle
     *            是否回收内存
     */
    public static Bitmap scaleToRatio(final Bitmap src, float width,
            float height, boolean isCenterCrop, boolean recycle) {
        // Returns null for a null or recycled source before its size is read.
        if (!isBitmapValid(src)) {
            return null;
        }

        Bitmap result = null;
        final float srcWidth = src.getWidth();
        final float srcHeight = src.getHeight();

        try {
            // 确定待实际使用的拉伸图像比例
            float scale = computeScale(width, height, srcWidth,
                    srcHeight, !isCenterCrop);

            // Exact 1.0 still yields a new mutable ARGB_8888 copy, so the result is never the
            // source object.
            if (scale == 1.0f) { // 不进行拉伸
                result = src.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // Math.ceil keeps a fractional edge from being truncated below the target.
                // Example: a 333-pixel side at scale 0.3 gives 99.9, which becomes 100.
                int bmWidth = (int) Math.ceil(srcWidth * scale);
                int bmHeight = (int) Math.ceil(srcHeight * scale);
                result = Bitmap.createScaledBitmap(src, bmWidth, bmHeight,
                        true);
            }

        } catch (OutOfMemoryError e) {
            Debug.printThrowable(e);
        }

        // Runs after the try block, so the source is recycled even when an OutOfMemoryError left
        // the result null.
        if (recycle) {
            recycleBitmap(src);
        }
        return result;
    }

    /**
     * 图片旋转
     * 
     * @param src
     *            源图像
     * @param angle
     *            旋转角度
     * @param recycle
     *            是否回收内存
     */
    public static Bitmap rotateRecycling(Bitmap src, float angle,
            boolean recycle) {
        if (!isBitmapValid(src)) {
            return null;
        }

        // Bitmap.createBitmap rotates about the origin and then shifts the output so it holds the
        // whole rotated image. Angles other than multiples of 90 therefore give a larger bitmap
        // with transparent corners, and filtering is on.
        Bitmap result = null;
        try {
            Matrix m = new Matrix();
            m.postRotate(angle);
            result = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                    src.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            Debug.printThrowable(e);
        }

        // createBitmap can hand back the source object itself, for example with a zero angle on an
        // immutable bitmap. The identity check keeps the returned bitmap from being recycled.
        if (recycle && result != src) {
            recycleBitmap(src);
        }
        return result;
    }

    /**
     * 剪切图片
     * 
     * @param src
     *            源图像
     * @param x
     *            x轴偏移量
     * @param y
     *            y轴偏移量
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     */
    public static Bitmap cropRegion(Bitmap src, int x, int y, int width,
            int height) {
        return cropRegionRecycling(src, x, y, width, height, false);
    }

    /**
     * 截取图片的一部窗口
     * 
     * @param src
     *            源图像
     * @param x
     *            x轴偏移量
     * @param y
     *            y轴偏移量
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     * @param recycle
     *            是否需要回收
     */
    public static Bitmap cropRegionRecycling(Bitmap src, int x, int y,
            int width, int height, boolean recycle) {
        if (!isBitmapValid(src)) {
            return null;
        }

        Bitmap result = null;
        try {
            // Clamps the region to the source's right edge. Example: width 100 with x = 80 and
            // requested width 50 becomes 20. An x past the edge would give a negative width, which
            // is clamped to 0.
            if (x + width > src.getWidth()) {
                width = src.getWidth() - x;
                if (width < 0) {
                    width = 0;
                }
            }

            // Applies the same clamp vertically, against the bottom edge.
            if (y + height > src.getHeight()) {
                height = src.getHeight() - y;
                if (height < 0) {
                    height = 0;
                }
            }

            // A fully clamped region returns null, and in that case the source is not recycled
            // even when recycle is true.
            if (width == 0 || height == 0) {
                // 无效，返回null
                result = null;
            } else {
                // 绘制部分图像
                result = Bitmap.createBitmap(width, height,
                        getConfigOrDefault(src));
                // Copying the density keeps the crop drawn at the same physical size as the source
                // on density-aware canvases.
                result.setDensity(src.getDensity());
                Canvas c = new Canvas(result);
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                p.setAntiAlias(true);
                c.drawBitmap(src, new Rect(x, y, x + width, y + height),
                        new Rect(0, 0, width, height), p);
                // Recycling happens only after the region has been drawn into the new bitmap,
                // since the source pixels are still needed for drawBitmap.
                if (recycle) {
                    recycleBitmap(src);
                }
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * 将图像拉伸至指定大小
     * 
     * @param src
     *            源图像
     * @param width
     *            目标图像宽度
     * @param height
     *            目标图像的高度
     * @param recycle
     *            是否需要回收
     */
    public static Bitmap scaleToSize(Bitmap src, int width, int height,
            boolean recycle) {
        if (!isBitmapValid(src)) {
            return null;
        }

        Bitmap result = null;
        try {
            // Stretches the whole source into exactly width x height, with no aspect-ratio
            // preservation. Width and height must be positive, because createBitmap rejects zero
            // or negative sizes.
            result = Bitmap.createBitmap(width, height,
                    getConfigOrDefault(src));
            Canvas c = new Canvas(result);
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            c.drawBitmap(src, new Rect(0, 0, src.getWidth(),
                    src.getHeight()), new Rect(0, 0, width, height), p);
            if (recycle) {
                recycleBitmap(src);
            }
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * 按EXIF方向值旋转或翻转图片，方向为正常时返回null
     */
    public static Bitmap rotateByExifOrientation(Bitmap src,
            int orientation, boolean recycle) {
        Bitmap result = null;
        // ORIENTATION_NORMAL skips all work and returns null. Callers must therefore test for null
        // and keep their own bitmap, as decodeFileWithSampleSize does by checking the orientation
        // first.
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.preRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.preScale(1, -1);
                    break;
                // Pre-concatenation means the last call applies first to each point. Transpose
                // here rotates by 90 and then mirrors horizontally, while transverse below mirrors
                // first and then rotates.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.preScale(-1, 1);
                    matrix.preRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.preRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.preRotate(90);
                    matrix.preScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.preRotate(270);
                    break;
            }
            // An orientation value not matched by any case leaves the identity matrix. That path
            // copies without a matrix or filtering, and createBitmap may then return src itself.
            if (matrix.isIdentity()) {
                result = Bitmap.createBitmap(src, 0, 0,
                        src.getWidth(), src.getHeight(), null, false);
            } else {
                result = Bitmap.createBitmap(src, 0, 0,
                        src.getWidth(), src.getHeight(), matrix, true);
            }
            // The identity check prevents recycling the bitmap being returned when createBitmap
            // reused the source.
            if (recycle && result != src) {
                src.recycle();
            }
        }
        return result;
    }

    /**
     * Apply the alpha mask for source bitmap.
     * 
     * @param source
     *            The source bitmap.
     * @param alphaMask
     *            The alpha mask bitmap.
     * @return A new bitmap of the {@code source} with applied alpha mask.
     */
    public static Bitmap applyAlphaMask(Bitmap source, Bitmap alphaMask,
            boolean recycle) {
        // Either bitmap being null or recycled returns null before any allocation.
        if (!isBitmapValid(source) || !isBitmapValid(alphaMask)) {
            return null;
        }
        Bitmap result = null;

        Paint paint = new Paint();
        // DST_IN keeps the pixels already on the canvas, scaled by the alpha of what is drawn over
        // them. The source is drawn first, so the mask's alpha cuts it.
        PorterDuffXfermode porterMode = new PorterDuffXfermode(
                PorterDuff.Mode.DST_IN);
        paint.setXfermode(porterMode);

        result = Bitmap.createBitmap(source.getWidth(),
                source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas srcCanvas = new Canvas(result);

        Rect source_rect = new Rect(0, 0, source.getWidth(),
                source.getHeight());
        // The mask is drawn at its own size from the top-left corner, not stretched to the source.
        // Source pixels outside the mask's rectangle are left unchanged.
        Rect alpha_mask_rect = new Rect(0, 0, alphaMask.getWidth(),
                alphaMask.getHeight());

        srcCanvas.drawBitmap(source, null, source_rect, null);
        srcCanvas.drawBitmap(alphaMask, null, alpha_mask_rect, paint);
        if (recycle) {
            recycleBitmap(source);
            recycleBitmap(alphaMask);
        }

        return result;
    }

    /**
     * The bitmap must be non-null, since its size is read with no validity check. Square input is
     * returned as is and is never recycled.
     */
    public static Bitmap cropToSquare(Bitmap bitmap, boolean needRecycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width != height) {
            int minEdge = Math.min(width, height);

            Bitmap squared = Bitmap.createBitmap(minEdge, minEdge,
                    getConfigOrDefault(bitmap));

            Canvas c = new Canvas(squared);
            // The negative offset centres the source on the square. Example: 400x300 gives minEdge
            // 300 and translate(-50, 0), which trims 50 pixels from each side.
            c.translate((minEdge - width) / 2, (minEdge - height) / 2);

            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            c.drawBitmap(bitmap, 0, 0, p);

            if (needRecycle) {
                bitmap.recycle();
            }
            bitmap = squared;
        }
        return bitmap;

    }

    /**
     * 将Drawable绘制成Bitmap
     */
    public static Bitmap fromDrawable(Drawable drawable) {
        // Drawables that are not fully opaque get ARGB_8888 to keep transparency, while opaque
        // ones use the smaller RGB_565. The intrinsic size must be positive, because createBitmap
        // throws for a drawable that reports -1.
        Bitmap result = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return result;
    }

    /**
     * 将输入流解码成Bitmap，流需由调用方关闭
     */
    public static Bitmap decodeInputStream(InputStream input) {

        // A null stream returns null. Only OutOfMemoryError is caught, and the stream is left open
        // for the caller.
        Bitmap result = null;
        if (input != null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                result = BitmapFactory.decodeStream(input, new Rect(),
                        options);
            } catch (OutOfMemoryError e) {
                Debug.printThrowable(e);
            }
        }
        return result;
    }

    /**
     * 按比例压缩
     */
    public static Bitmap decodeSampledInputStream(InputStream input,
            int reqWidth, int reqHeight) {
        // The bounds pass reads from the stream. The full decode below then relies on
        // input.reset() returning to the start, so the stream must support mark and reset from its
        // beginning.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;
        Rect rect = new Rect();
        BitmapFactory.decodeStream(input, rect, options);
        try {
            // A failed reset is only logged, and decoding still goes ahead from the current stream
            // position.
            input.reset();
        } catch (IOException e) {
            Debug.printThrowable(e);
        }

        // This uses the same pixel-budget sampling as decodeSampledStream, with reqWidth *
        // reqHeight as the budget.
        options.inSampleSize = calculateInSampleSize(options, -1,
                reqWidth * reqHeight);

        Debug.log(TAG, "options.inSampleSize = "
                + options.inSampleSize);

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        Bitmap result = null;
        try {
            result = BitmapFactory.decodeStream(input, rect, options);
        } catch (OutOfMemoryError e) {
            Debug.printThrowable(e);
        }

        return result;
    }

    public static Bitmap decodeSampledPath(String strPath, int reqWidth,
            int reqHeight) {
        InputStream input = null;
        Bitmap result = null;
        // A missing file returns null without opening anything.
        if (FileUtil.isFileExist(strPath)) {
            try {
                input = StreamUtil.openFileStream(strPath);
                // Either size being -1 decodes at full size. Either way the stream is closed in
                // the finally block, and no EXIF rotation is applied on this path.
                if (reqHeight == -1 || reqWidth == -1) {
                    result = decodeInputStream(input);
                } else {
                    result = decodeSampledInputStream(input, reqWidth,
                            reqHeight);
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * reqWidth is a minimum edge length and reqHeight is a pixel budget, with -1 turning either
     * off. A positive sampleSize bypasses both. Example: sampleSize 2 decodes a 4000x3000 file at
     * 2000x1500.
     */
    private static Bitmap decodeFileWithSampleSize(String filePath,
            int reqWidth, int reqHeight, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (sampleSize > 0) {
            options.inSampleSize = sampleSize;
        } else {
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap result = null;
        try {

            result = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            // A decode exception returns the still-null result and skips the EXIF lookup.
            return result;
        }
        int orientation = getExifOrientation(filePath);
        // The orientation is read from the same file after decoding. Passing recycle true frees
        // the unrotated bitmap once the rotated copy exists.
        if (result != null && orientation != ExifInterface.ORIENTATION_NORMAL) { // Rotate the bitmap if EXIF flag is set
            result = BitmapUtil2.rotateByExifOrientation(result, orientation,
                    true);
        }

        return result;
    }

    /**
     * 生成整形尺寸缩略图
     * 
     * @param imagePath
     *            图片路径
     * @param width
     *            目标宽度
     * @param height
     *            目标高度
     * @param crop
     *            是否保持原图宽高比
     */
    public static Bitmap extractThumbnail(String imagePath, int width,
            int height, boolean crop) {
        // An empty or null path returns null before touching the file system.
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }

        Bitmap bitmap = null;
        Bitmap result = null;

        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        try {
            // 1.解码得到图片原始尺寸
            // 将BitmapFactory.Options的inJustDecodeBounds参数设置为
            // true并解码图片
            // 不会真正建立位图，可以返回图片的尺寸
            bfOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bfOptions);
            // A header decode that yields no size means the file is not a readable image, so the
            // method returns null.
            if (bfOptions.outHeight <= 0 || bfOptions.outWidth <= 0) {
                return null;
            }

            int bitmapWidth = bfOptions.outWidth;
            int bitmapHeight = bfOptions.outHeight;

            // 2.计算出BitmapFactory.Options的inSampleSize
            double beX = bitmapWidth * 1.0 / width;
            double beY = bitmapHeight * 1.0 / height;
            // Crop mode takes the larger per-axis ratio, truncated, so both edges shrink to at
            // most the target. Otherwise it takes the smaller ratio. Example: 4000x3000 into
            // 200x200 gives beX 20 and beY 15, so 20 with crop and 15 without.
            bfOptions.inSampleSize = (int) (crop ? (beY < beX ? beX : beY)
                    : (beY > beX ? beX : beY));
            if (bfOptions.inSampleSize <= 1) {
                bfOptions.inSampleSize = 1;
            }
            // 如果解码尺寸大于规定最大像素
            while (bfOptions.outHeight * bfOptions.outWidth
                    / (bfOptions.inSampleSize * bfOptions.inSampleSize) > MAX_PIXEL_COUNT) {
                bfOptions.inSampleSize++;
            }
            Log.d(TAG, "extractThumbNail: extract beX = " + beX
                    + ", beY = " + beY + ",inSampleSize = "
                    + bfOptions.inSampleSize);

            // 3.缩小图像并返回结果
            // 根据BitmapFactory.Options的inJustDecodeBounds参数来决定是否
            // 建立位图，每次设置后一般都要恢复，inJustDecodeBounds = false
            bfOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, bfOptions);
            if (bitmap == null) {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }
            // Crop mode rewrites one target edge to keep the source aspect ratio. Example:
            // 4000x3000 with beX 20 > beY 15 sets height to 3000 / 20 = 150, giving a 200x150
            // thumbnail. Without crop, the decoded bitmap is stretched to exactly width x height.
            if (crop) {
                if (beX > beY) {
                    height = (int) (bitmapHeight / beX);
                } else {
                    width = (int) (bitmapWidth / beY);
                }
            }
            // 调整重新生成的缩略图的大小
            result = Bitmap.createScaledBitmap(bitmap, width, height,
                    true);
            // createScaledBitmap can return the same bitmap when the size already matches.
            // Recycling it then would destroy the result, so the bitmap is only freed when it
            // differs.
            if (result == null || result == bitmap) {
                result = bitmap;
            } else {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode bitmap failed: " + e.getMessage());
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Retries with halved targets, recursing until a pass completes without
            // OutOfMemoryError or a halved target would be empty. width and height may already
            // hold the crop-adjusted values here.
            if (width / 2 > 0 && height / 2 > 0) {
                result = extractThumbnail(imagePath, width / 2, height / 2,
                        crop);
            }
        }
        return result;
    }

    public static Bitmap decodeByteArray(byte[] data) {
        return decodeSampledByteArray(data, -1, -1);
    }

    public static Bitmap decodeSampledByteArray(byte[] data, int reqWidth,
            int reqHeight) {
        if (data == null) {
            return null;
        }
        InputStream input;
        // The whole array is wrapped as a stream. Both sizes must be other than -1 to get sampled
        // decoding, and any -1 decodes at full size.
        input = StreamUtil.openByteStream(data, 0, data.length);
        Bitmap bitmap;
        if (reqHeight != -1 && reqWidth != -1) {
            bitmap = BitmapUtil2.decodeSampledInputStream(input, reqWidth,
                    reqHeight);
        } else {
            bitmap = BitmapUtil2.decodeInputStream(input);
        }
        return bitmap;
    }

    /**
     * 将Bitmap保存到指定文件
     * 
     * @param bitmap
     * @param fileName
     * @param fmt
     */
    public static boolean saveBitmap(Bitmap bitmap, String fileName,
            Bitmap.CompressFormat fmt) {
        boolean result = false;
        File file = new File(fileName);

        try {
            // The boolean from createNewFile is ignored, so an existing file is simply opened and
            // overwritten. Only an IOException, such as a missing parent directory, aborts with
            // false.
            file.createNewFile();
        } catch (IOException e) {
            Debug.logThrowable(e);
            return result;
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Debug.logThrowable(e);
            return result;
        }

        // Quality 100 is passed. It is ignored for lossless formats such as PNG.
        boolean compressed = bitmap.compress(fmt, 100, fos);

        try {
            fos.flush();
            fos.close();
            // true is returned only when compress, flush and close all succeed.
            result = compressed;
        } catch (IOException e) {
            Debug.logThrowable(e);
        }

        return result;
    }

    /**
     * 获取图像像素值数组
     * 
     * @param src
     *            源图像
     * @return 颜色值数组
     */
    public static int[] getPixels(Bitmap src) {
        int[] pixels = null;
        if (!isBitmapValid(src)) {
            return null;
        }

        try {
            int width = src.getWidth();
            int height = src.getHeight();

            // The array holds one ARGB int per pixel in row-major order, with stride equal to the
            // width. An OutOfMemoryError while allocating it is logged and returns null.
            pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);

        } catch (OutOfMemoryError e) {
            Debug.log(TAG, "内存溢出，发生OOM了");
        }

        return pixels;
    }

    /**
     * reqHeight is a pixel budget that sets a lower bound of ceil(sqrt(pixels / budget)), and
     * reqWidth is a minimum edge that sets an upper bound so the shorter side stays at least
     * reqWidth. A value of -1 disables either one. Example: 4000x3000 with reqWidth 500 and no
     * budget gives an upper bound of min(8, 6) = 6, which is returned.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        double w = options.outWidth;
        double h = options.outHeight;

        // 按最大像素数得出的下限
        int inSampleSize = 1;
        if (reqHeight == -1) {
            inSampleSize = 1;
        } else {
            inSampleSize = (int) Math.ceil(Math.sqrt(w * h
                    / (double) reqHeight));
        }

        // 按最小边长得出的上限
        int upperBound = 0;
        if (reqWidth == -1) {
            upperBound = 128;
        } else {
            upperBound = (int) Math.min(Math.floor(w / reqWidth),
                    Math.floor(h / reqWidth));
        }

        // When the budget demands more reduction than the edge limit allows, the budget wins, so
        // the pixel limit always holds.
        if (upperBound < inSampleSize) {
            // return the larger one when there is no overlapping zone.
            return inSampleSize;
        }

        // With no limits at all the method returns 1. With only a budget it returns the lower
        // bound. Otherwise the upper bound is returned, which is the maximum reduction that still
        // meets the minimum edge.
        if (reqHeight == -1 && reqWidth == -1) {
            return 1;
        } else if (reqWidth == -1) {
            return inSampleSize;
        }

        return upperBound;
    }

    /**
     * Decode image from InputStream for high density.
     * 
     * @param context
     *            The shared application env context.
     * @param source
     *            An {@link StreamSource} object.
     */
    public static Bitmap decodeStreamHighDensity(Context context,
            StreamSource source) {
        Bitmap result = null;
        if (source != null) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // context must be non-null, because it is dereferenced for the display density.
                options.inJustDecodeBounds = false;

                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The target density comes from the device's display metrics. Apart from that,
                // decoding matches decodeStream, including closing the stream and returning null
                // on OutOfMemoryError or IOException.
                options.inTargetDensity = context.getResources()
                        .getDisplayMetrics().densityDpi;

                try (InputStream input = source.openStream(context)) {
                    result = BitmapFactory.decodeStream(input,
                            new Rect(), options);
                }

            } catch (OutOfMemoryError e) {
                Debug.printThrowable(e);
            } catch (IOException e) {
                Debug.printThrowable(e);
            }
        }
        return result;
    }

    /**
     * Flip the source bitmap horizontally.
     * 
     * @param source
     *            The source bitmap.
     * @return The filpped bitmap.
     */
    public static Bitmap flipHorizontal(Bitmap source) {
        return flipHorizontalRecycling(source, false);
    }

    /**
     * Resize source bitmap.
     * 
     * @param source
     *            The source bitmap.
     * @param factor
     *            A factor to scale the width and height of source bitmap.
     * @param needRecycle
     *            Whether the source bitmap is recycled after drawing.
     * @return The resized bitmap.
     */
    public static Bitmap scaleByFactor(Bitmap source, float factor,
            boolean needRecycle) {
        if (!isBitmapValid(source)) {
            return null;
        }
        Bitmap dst = null;
        // Rounding sets the new size. Example: a 101-pixel edge at factor 0.5 gives 50.5, which
        // rounds to 51.
        int newWidth = Math.round(source.getWidth() * factor);
        int newHeight = Math.round(source.getHeight() * factor);

        // When rounding leaves the size unchanged, the source object itself is returned and never
        // recycled. The caller must not then recycle both the source and the result.
        if (newWidth != source.getWidth()
                || newHeight != source.getHeight()) {
            try {
                dst = Bitmap.createBitmap(newWidth, newHeight,
                        getConfigOrDefault(source));
                Canvas c = new Canvas(dst);
                // Scaling the canvas instead of the destination rectangle lets drawing at (0, 0)
                // cover the new bitmap with the scaled source.
                c.scale(factor, factor);
                Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
                c.drawBitmap(source, 0, 0, p);
                if (needRecycle) {
                    recycleBitmap(source);
                }
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            dst = source;
        }
        return dst;
    }

    /**
     * Flip the source bitmap horizontally.
     * 
     * @param source
     *            The source bitmap.
     * @param recycle
     *            A flag whether the given {@code src} bitmap is recycled after
     *            the {@code src} bitmap has been drawn.
     * @return The filpped bitmap.
     */

    public static Bitmap flipHorizontalRecycling(Bitmap source,
            boolean recycle) {
        if (!isBitmapValid(source)) {
            return null;
        }

        Bitmap result = null;
        try {
            Matrix m = new Matrix();
            // A scale of -1 on x mirrors left to right, and createBitmap shifts the output back
            // into positive coordinates.
            m.preScale(-1, 1);

            result = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            Debug.log(TAG, "内存溢出，发生OOM了");
        }

        // Recycle the source bitmap.
        if (recycle) {
            recycleBitmap(source);
        }

        return result;
    }

    public static Bitmap decodeFileByPixelCount(String filePath,
            int simpleW, int simpleH) {
        // simpleW * simpleH is a pixel budget, with no edge limit and no forced sample size. EXIF
        // rotation is applied as in decodeFileWithSampleSize.
        return decodeFileWithSampleSize(filePath, -1, simpleW * simpleH,
                -1);
    }

    /**
     * Decode bounds information.
     * 
     * @param filePath
     *            The file path.
     * @return The [width, height] of the image. The size is [-1, -1] if filePath
     *         is null.
     */
    public static int[] getImageSize(String filePath) {
        int size[] = new int[2];
        // Both entries start at -1, so a null path returns [-1, -1]. Otherwise whatever the bounds
        // decode wrote to outWidth and outHeight is copied without a check.
        Arrays.fill(size, -1);

        if (filePath != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);

            if (opts != null) {
                size[0] = opts.outWidth;
                size[1] = opts.outHeight;
            }
        }

        return size;
    }

    /**
     * 获取图片的EXIF方向值
     * 
     * @param path
     *            图像路径
     */
    public static int getExifOrientation(String path) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(path);

            // A missing orientation tag yields null, which makes parseInt throw. The catch then
            // leaves ORIENTATION_NORMAL in place, and the same happens for an unreadable file.
            String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            orientation = Integer.parseInt(exifOrientation);

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // ORIENTATION_UNDEFINED is treated as NORMAL so callers skip rotation.
        if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }

        return orientation;
    }

    public static Bitmap flipVertical(Bitmap source) {
        // Never recycles the source.
        return flipVerticalRecycling(source, false);
    }

    /**
     * Flip the source bitmap vertically.
     * 
     * @param source
     *            The source bitmap.
     * @param needRecycle
     *            A flag whether the given {@code src} bitmap is recycled after
     *            the {@code src} bitmap has been drawn.
     * @return The filpped bitmap.
     */
    public static Bitmap flipVerticalRecycling(Bitmap source,
            boolean needRecycle) {
        if (!isBitmapValid(source)) {
            return null;
        }
        Bitmap result = null;

        try {
            Matrix m = new Matrix();
            // A scale of -1 on y mirrors top to bottom.
            m.preScale(1, -1);

            result = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            Debug.log(TAG, "内存溢出，发生OOM了");
        }

        if (needRecycle) {
            recycleBitmap(source);
        }

        return result;
    }

    /**
     * 获取Bitmap字节长度
     */
    public static int getByteCount(Bitmap source) {
        if (!isBitmapValid(source)) {
            return 0;
        }
        // The size is computed as row stride times height, so any row padding is counted. Null or
        // recycled bitmaps report 0.
        return source.getRowBytes() * source.getHeight();
    }

    /**
     * Same as {@code BitmapUtil2.decodeSampledPath(String, int, int)} without
     * sampling.
     * 
     * @param filePath
     *            The path.
     */
    public static Bitmap decodeFile(String filePath) {
        // This path decodes through a file stream with no EXIF rotation, unlike
        // decodeFileFullSize.
        return decodeSampledPath(filePath, -1, -1);
    }

    /**
     * Decode the specified file to bitmap at its full size without scaling.
     */
    public static Bitmap decodeFileFullSize(String filePath) {
        // A sample size of 1 comes from both limits being -1, and the EXIF orientation is then
        // applied.
        return decodeFileWithSampleSize(filePath, -1, -1, -1);
    }

    /**
     * 判断Bitmap是否可用，有效
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        // A recycled bitmap still exists as an object, but its pixels are gone, so it must not be
        // read or drawn.
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * 回收Bitmap对象
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Skipping null and already-recycled bitmaps lets callers pass any bitmap without checking
        // first.
        if (isBitmapValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * 判断一个文件是否是图片文件
     **/
    public static boolean isImageFile(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            bfOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bfOptions);
            // Only the header is decoded. A file counts as an image when BitmapFactory reports
            // positive dimensions, whatever its extension.
            if (bfOptions.outHeight > 0 && bfOptions.outWidth > 0) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap.Config getConfigOrDefault(Bitmap bm) {
        // getConfig can return null, so new bitmaps created to match a source fall back to
        // ARGB_8888.
        Bitmap.Config c = bm.getConfig();
        if (c == null) {
            c = Bitmap.Config.ARGB_8888;
        }
        return c;
    }

    /**
     * True for a bitmap that can be drawn: present, not recycled, not empty.
     */
    public static boolean isAvailableBitmap(Bitmap bitmap) {
        // Stricter than isBitmapValid, because it also rejects bitmaps with zero width or height.
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }
}
