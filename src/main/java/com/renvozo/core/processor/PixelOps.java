/*
 * Holds one image as a row-major ARGB int array, indexed y * width + x, with helpers shared by the
 * processors. A processor builds it from a NativeBitmap, changes px through blur, warps, ellipse
 * ops or per-pixel colour functions, then calls writeTo to set a new Bitmap. Static helpers
 * convert colours and place eyes and mouth at fixed fractions of a face rectangle.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Pixel work shared by the processors: ARGB arrays, blur, skin test, face parts and warps.
 */
class PixelOps {
    final int width;
    final int height;
    /**
     * Its length is width * height. bulge, push and the ellipse op change it in place.
     */
    final int[] px;

    PixelOps(NativeBitmap bitmap) {
        this(bitmap.getImage());
    }

    PixelOps(Bitmap bitmap) {
        // A null image gives a 0x0 array, so every loop over it runs zero times.
        width = bitmap == null ? 0 : bitmap.getWidth();
        height = bitmap == null ? 0 : bitmap.getHeight();
        px = new int[width * height];
        if (bitmap != null) {
            bitmap.getPixels(px, 0, width, 0, 0, width, height);
        }
    }

    boolean isEmpty() {
        return px.length == 0;
    }

    void writeTo(NativeBitmap bitmap) {
        // The result is always a new ARGB_8888 Bitmap, whatever the source config.
        bitmap.setImage(Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888));
    }

    /** A separable box blur of radius r. */
    int[] blur(int r) {
        int[] tmp = new int[px.length];
        int[] out = new int[px.length];
        // The first pass runs along rows (step 1, rows width apart) into tmp. The second runs down
        // columns of tmp (step width, columns 1 apart) into out, and px itself is left unchanged.
        boxPass(px, tmp, width, height, r, 1, width);
        boxPass(tmp, out, height, width, r, width, 1);
        return out;
    }

    /** Averages along lines: len pixels a line, step apart, lines lineStep apart. */
    private static void boxPass(int[] src, int[] dst, int len, int lines, int r, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                // The window is cut at the line ends, so edge pixels average fewer neighbours:
                // radius 2 at index 0 averages indexes 0..2, so n is 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel, alpha included, is averaged separately with integer division.
                dst[base + i * step] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    static int mix(int from, int to, float t) {
        // t outside 0..1 is clamped, so callers may pass raw distances or weights above 1.
        t = Math.max(0f, Math.min(1f, t));
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.argb(a, r, g, b);
    }

    static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    static int luma(int c) {
        // The integer weights sum to 1000, so the result stays within 0..255, and white gives 255.
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    /** The YCbCr skin-tone test. */
    static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Full-range chroma from RGB. A pixel counts as skin when Cb is within 77..127 and Cr
        // within 133..173, inclusive, whatever its brightness.
        float cb = 128 - 0.168736f * r - 0.331264f * g + 0.5f * b;
        float cr = 128 + 0.5f * r - 0.418688f * g - 0.081312f * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /** Adds delta to each channel. */
    static int lift(int c, float delta) {
        return Color.argb(Color.alpha(c), clamp(Color.red(c) + delta), clamp(Color.green(c) + delta), clamp(Color.blue(c) + delta));
    }

    /** Per-channel contrast around 128 by factor k, then lift. */
    static int contrast(int c, float k, float lift) {
        return Color.argb(Color.alpha(c), clamp((Color.red(c) - 128) * k + 128 + lift),
                clamp((Color.green(c) - 128) * k + 128 + lift), clamp((Color.blue(c) - 128) * k + 128 + lift));
    }

    /** Bilinear sample at (x, y), clamped to the image. */
    int sample(float x, float y) {
        // Coordinates are clamped first, so a warp reaching past the edge repeats the border
        // pixels.
        x = Math.max(0, Math.min(width - 1, x));
        y = Math.max(0, Math.min(height - 1, y));
        int x0 = (int) x, y0 = (int) y;
        // At the last column or row, x1 or y1 equals x0 or y0, so no index goes out of range.
        int x1 = Math.min(width - 1, x0 + 1), y1 = Math.min(height - 1, y0 + 1);
        float fx = x - x0, fy = y - y0;
        int top = mix(px[y0 * width + x0], px[y0 * width + x1], fx);
        int bottom = mix(px[y1 * width + x0], px[y1 * width + x1], fx);
        return mix(top, bottom, fy);
    }

    /** Bulges the disc of radius r around (cx, cy): strength 0..1 magnifies its centre. */
    void bulge(float cx, float cy, float r, float strength) {
        // Samples come from px while results go to a copy, so every output reads unwarped pixels.
        int[] out = px.clone();
        for (int y = Math.max(0, (int) (cy - r)); y < Math.min(height, cy + r); y++) {
            for (int x = Math.max(0, (int) (cx - r)); x < Math.min(width, cx + r); x++) {
                float dx = x - cx, dy = y - cy;
                float d = (float) Math.sqrt(dx * dx + dy * dy) / r;
                if (d >= 1f) {
                    continue;
                }
                // k scales each pixel's offset from the centre when sampling. With strength 0.4, k
                // is 0.6 near the centre, which magnifies, 0.7 at d 0.5 and 1 at the rim, so the
                // edge joins the untouched area smoothly.
                float k = 1f - strength * (1f - d * d);
                out[y * width + x] = sample(cx + dx * k, cy + dy * k);
            }
        }
        System.arraycopy(out, 0, px, 0, px.length);
    }

    /** Liquify: pushes the pixels within r of start along start->end, fading out to r. */
    void push(float sx, float sy, float ex, float ey, float r) {
        int[] out = px.clone();
        float mx = ex - sx, my = ey - sy;
        for (int y = Math.max(0, (int) (sy - r)); y < Math.min(height, sy + r); y++) {
            for (int x = Math.max(0, (int) (sx - r)); x < Math.min(width, sx + r); x++) {
                float dx = x - sx, dy = y - sy;
                // d2 is the squared distance as a fraction of r squared, and pixels at or beyond r
                // are skipped.
                float d2 = (dx * dx + dy * dy) / (r * r);
                if (d2 >= 1f) {
                    continue;
                }
                // The weight (1 - d2)^2 is 1 at start and 0 at r. Each pixel samples back along
                // the motion, so content moves by up to the full vector: at d2 0.5 it moves a
                // quarter of it.
                float w = (1f - d2) * (1f - d2);
                out[y * width + x] = sample(x - mx * w, y - my * w);
            }
        }
        System.arraycopy(out, 0, px, 0, px.length);
    }

    /** Faces of faceData in pixels of bitmap. */
    static List<RectF> faces(NativeBitmap bitmap, FaceData faceData) {
        // A fresh InterPoint runs on every call, so callers that call faces twice run it twice.
        InterPoint interPoint = new InterPoint();
        interPoint.run(bitmap, faceData);
        return interPoint.getFaces();
    }

    static List<RectF> faces(InterPoint interPoint) {
        // A null interPoint gives an empty list.
        return interPoint == null ? new ArrayList<RectF>() : interPoint.getFaces();
    }

    /** The two eyes of a face: centre x, centre y and radius of each. */
    static float[][] eyes(RectF face) {
        // Eyes sit 30% and 70% across and 40% down the face, with radius 12% of its width. A
        // 200x200 face at (100, 50) gives eyes at (160, 130) and (240, 130), each of radius 24.
        float r = face.width() * 0.12f;
        float y = face.top + face.height() * 0.4f;
        return new float[][]{{face.left + face.width() * 0.3f, y, r}, {face.left + face.width() * 0.7f, y, r}};
    }

    static RectF mouth(RectF face) {
        // The middle 36% of the face width, from 70% to 86% of its height.
        return new RectF(face.left + face.width() * 0.32f, face.top + face.height() * 0.7f,
                face.right - face.width() * 0.32f, face.top + face.height() * 0.86f);
    }

    /** 1 inside the ellipse of rect, falling to 0 at its edge. */
    static float inEllipse(RectF rect, int x, int y) {
        float dx = (x - rect.centerX()) / (rect.width() / 2), dy = (y - rect.centerY()) / (rect.height() / 2);
        // The weight is 1 minus the normalised squared distance: 1 at the centre, 0.75 halfway to
        // the edge, and 0 on or outside the ellipse.
        return Math.max(0f, 1f - (dx * dx + dy * dy));
    }

    /** Applies op to the pixels inside the ellipse of rect, weighted by the ellipse. */
    void inEllipse(RectF rect, float strength, PixelOp op) {
        // The scan covers the rect's bounding box clipped to the image. Updates land in px at
        // once, so overlapping ellipses compound and op sees colours already changed.
        for (int y = Math.max(0, (int) rect.top); y < Math.min(height, rect.bottom); y++) {
            for (int x = Math.max(0, (int) rect.left); x < Math.min(width, rect.right); x++) {
                float w = inEllipse(rect, x, y);
                if (w > 0) {
                    int i = y * width + x;
                    // The product of weight and strength is clamped by mix, so strength above 1
                    // saturates inside the ellipse.
                    px[i] = mix(px[i], op.apply(px[i], i), w * strength);
                }
            }
        }
    }

    interface PixelOp {
        int apply(int color, int index);
    }

    /** Mask weights 0..1 from a mask bitmap (its brightness and alpha), stretched to this size. */
    float[] mask(Bitmap mask) {
        float[] weights = new float[px.length];
        if (mask == null) {
            // A null mask gives all-zero weights.
            return weights;
        }
        // A mask of another size is rescaled with filtering to match this image.
        Bitmap scaled = mask.getWidth() == width && mask.getHeight() == height ? mask
                : Bitmap.createScaledBitmap(mask, width, height, true);
        int[] m = new int[px.length];
        scaled.getPixels(m, 0, width, 0, 0, width, height);
        for (int i = 0; i < m.length; i++) {
            // Each weight multiplies luma and alpha as fractions: opaque white gives 1, and black
            // or transparent gives 0.
            weights[i] = luma(m[i]) / 255f * Color.alpha(m[i]) / 255f;
        }
        return weights;
    }
}
