package com.renvozo.flycamera;

/** What GLSurfaceViewEGL14 calls on its GL thread. */
public interface GLRenderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    /** True when a frame was drawn and is to be shown. */
    boolean onDrawFrame();

    void onSurfaceDestroyed();
}
