package com.renvozo.flycamera;

/** A frame's width and height in pixels; mutable, as the views reuse one while frames scale. */
public class FrameSize {
    public int width;
    public int height;

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
