package com.renvozo.flycamera;

/** Pixel-format conversions done natively in libYUVWrapper (NV21 is the camera preview format). */
public class LibYUVWrapper {
    static {
        System.loadLibrary("YUVWrapper");
    }

    /** RGBA bytes (Bitmap ARGB_8888 memory order) to NV21 of the same size. */
    public static native void ARGB8888ToNV12(byte[] rgba, byte[] nv21, int width, int height);

    /** Scales an NV21 frame to dstWidth x dstHeight. */
    public static native void NV21Scale(byte[] src, byte[] dst, int width, int height, int dstWidth, int dstHeight);

    /**
     * Scales an NV21 frame to dstWidth x dstHeight (through tmp), turns it to RGBA, rotates it by
     * rotation degrees (0, 90, 180, 270) and flips it; dst holds dstWidth * dstHeight * 4 bytes.
     */
    public static native void NV21ToRGBARotateScale(byte[] src, byte[] dst, int width, int height, int dstWidth,
                                                    int dstHeight, int rotation, boolean flipHorizontal,
                                                    boolean flipVertical, byte[] tmp);
}
