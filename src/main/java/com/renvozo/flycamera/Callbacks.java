package com.renvozo.flycamera;

/** Frame callbacks of the YUV views. */
public class Callbacks {
    public interface FirstFrameCallback {
        void onFirstFrameRendered();
    }

    /** An RGBA frame (4 bytes a pixel); true when the processing took. */
    public interface FrameProcessor {
        boolean processFrame(byte[] rgba, int width, int height, int orientation);
    }

    /** An NV21 frame; true when the processing (e.g. detection) succeeded. */
    public interface YuvCallback {
        boolean onYuvFrame(byte[] nv21, int width, int height, int orientation);
    }

    /** The frame with the texture and framebuffer it was drawn into, for segmentation. */
    public interface SegmentCallback {
        void onSegmentDetect(byte[] nv21, int width, int height, int orientation, int texture,
                             int framebuffer, int viewportWidth, int viewportHeight);
    }
}
