/*
 * Paces a render loop toward a target frame rate and counts frames over one-second windows;
 * throttle and updateFps are independent and are each meant to be called once per frame.
 */
package com.renvozo.realtimefilter.util;

public class FrameRateLimiter {
    long windowStartMillis = System.currentTimeMillis();
    long lastFrameMillis = System.currentTimeMillis();
    int framesInWindow = 0;
    int fps = 0;

    public void throttle(float targetFps) {
        // Sleep time is the frame period minus the time since the last throttle, rounded to the
        // nearest millisecond. For example, at 30 fps with 10 ms elapsed, 33.33 - 10 + 0.5
        // truncates to 23 ms.
        long millisPerFrame = (long) ((1f / (targetFps)) * 1000 - Math.abs(System.currentTimeMillis() - lastFrameMillis) + 0.5f);
        if (millisPerFrame > 0) {
            try {
                Thread.sleep(millisPerFrame);
            } catch (InterruptedException ie) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ie);
            }
        }
        lastFrameMillis = System.currentTimeMillis();
    }

    public boolean updateFps() {
        framesInWindow++;
        // fps holds the frame count of the last completed window of at least 1000 ms; true is
        // returned only when a window closes.
        if (System.currentTimeMillis() - windowStartMillis >= 1000) {
            fps = framesInWindow;
            framesInWindow = 0;
            windowStartMillis = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public int getFps() {
        return fps;
    }
}
