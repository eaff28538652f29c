/*
 * Linear layout manager whose smooth scrolls use its own scroller with a fixed speed and capped
 * step times. smoothScrollToPosition builds a FastSmoothScroller for the target and starts it. The
 * scroller reads speedFactor and timePerItem from the outer instance, and the visible item range,
 * to time each step.
 */
package com.renvozo.beautyplusme.camera.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 可以加速滚动的LinearLayoutManager
 */

public class FastLinearLayoutManager extends LinearLayoutManager {

    private final float baseSpeed = 300f;
    private float speedFactor = baseSpeed;
    private static final String TAG = FastLinearLayoutManager.class.getSimpleName();
    private int timePerItem = 100;
    private Context context;

    public FastLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }


    /**
     * Feeds the seek-distance formula in calculateTimeForScrolling; larger values shrink the
     * distance passed to the base timing.
     */
    public void setTimePerItem(int timePerItem){
        this.timePerItem = timePerItem;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        FastSmoothScroller scroller = new FastSmoothScroller(context);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class FastSmoothScroller extends LinearSmoothScroller {

        public FastSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Milliseconds per pixel: 300 divided by densityDpi, e.g. 0.625 at 480 dpi.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return speedFactor / displayMetrics.densityDpi;
        }

        /**
         * 10000 px is the distance LinearSmoothScroller asks about while the target is still
         * off-screen. It is replaced by 3000000 / (items beyond the visible range × timePerItem),
         * e.g. 5 items at 100 gives 6000 px. Other distances are capped at 300 px, so at 480 dpi
         * no such step takes more than about 188 ms.
         */
        @Override
        protected int calculateTimeForScrolling(int dx) {
            return dx == 10000
                    ? super.calculateTimeForScrolling(3000000/ ((getTargetPosition()<=findFirstVisibleItemPosition()?findFirstVisibleItemPosition()-getTargetPosition():getTargetPosition() - findLastVisibleItemPosition()) * timePerItem))
                    : super.calculateTimeForScrolling(dx > 300 ? 300 : dx);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return FastLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
