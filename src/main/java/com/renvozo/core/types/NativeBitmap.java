package com.renvozo.core.types;

import android.graphics.Bitmap;

/**
 * An image held by the core library: an ARGB_8888 Bitmap, empty until an image is set.
 */
public class NativeBitmap {
    private Bitmap image;

    public static NativeBitmap createBitmap() {
        return new NativeBitmap();
    }

    public static NativeBitmap createBitmap(Bitmap bitmap) {
        NativeBitmap nativeBitmap = new NativeBitmap();
        nativeBitmap.setImage(bitmap);
        return nativeBitmap;
    }

    /**
     * Draws src into dst at dst's size (at src's when dst is empty).
     */
    public static void drawBitmap(NativeBitmap src, NativeBitmap dst) {
        if (src != null && dst != null) {
            dst.setImage(dst.image == null ? src.getImage() : src.scale(dst.getWidth(), dst.getHeight()).image);
        }
    }

    /**
     * Takes the bitmap as this image, as a mutable ARGB_8888 copy when it is not one.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap != null && (bitmap.getConfig() != Bitmap.Config.ARGB_8888 || !bitmap.isMutable())) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        image = bitmap;
    }

    /**
     * A fresh copy of the image each call, or null when empty.
     */
    public Bitmap getImage() {
        return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public NativeBitmap scale(int width, int height) {
        NativeBitmap scaled = new NativeBitmap();
        if (image != null && width > 0 && height > 0) {
            scaled.setImage(Bitmap.createScaledBitmap(image, width, height, true));
        }
        return scaled;
    }

    public NativeBitmap copy() {
        return createBitmap(getImage());
    }

    /**
     * Takes pixels read back from GL: RGBA bytes in int order, rows bottom-up.
     */
    public void setPixels(int[] pixels, int width, int height, int flag) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[(height - 1 - y) * width + x];
                argb[y * width + x] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
            }
        }
        setImage(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    public void recycle() {
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    public boolean isRecycled() {
        return image == null;
    }

    public long nativeInstance() {
        return System.identityHashCode(this);
    }
}
