package com.renvozo.library.camera.component.yuvview;

import android.os.Handler;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Counts tick calls in windows of at least 1000 ms and reports the count for each window.
 */
final class FpsCounter {

    public interface FpsCallback {

        void onFps(long fps);

    }

    private FpsCallback callback;
    private WeakReference<Handler> handlerRef;

    private long fps;

    private long lastTimeMillis = 0L;
    private long elapsedMillis = 0L;
    private long frameCount = 0L;

    public FpsCounter(FpsCallback callback, @Nullable Handler handler) {
        this.callback = callback;
        handlerRef = new WeakReference<>(handler);
    }

    public long tick() {
        long nowMillis = System.currentTimeMillis();
        // lastTimeMillis starts at 0, so the first tick only sets the start of the first window.
        if (lastTimeMillis == 0L) {
            lastTimeMillis = nowMillis;
            return fps;
        }
        elapsedMillis += (nowMillis - lastTimeMillis);
        frameCount ++;
        if (elapsedMillis >= 1000L) {
            // The tick that closes a window is counted, and any time past 1000 ms is dropped.
            // With ticks every 100 ms the count is 10.
            fps = frameCount;
            // Notify fps change.
            if (callback != null) {
                // Without a live handler, the callback runs on the calling thread. A posted
                // callback reads fps when it runs, so it may see a later value.
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onFps(fps);
                        }

                    });
                } else {
                    callback.onFps(fps);
                }
            }
            // Reset value.
            frameCount = 0;
            elapsedMillis = 0;
        }
        lastTimeMillis = nowMillis;
        return fps;
    }

}
