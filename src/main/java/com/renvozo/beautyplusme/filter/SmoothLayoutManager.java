/*
 * Linear layout manager whose smoothScrollToPosition estimates the scroll distance in pixels from
 * one child's width and the first fully visible position. It then runs its own
 * LinearSmoothScroller that snaps the target to the start. A short scroll lasts in proportion to
 * its distance, while a long one lasts a fixed time equal to the speed value, so far jumps take no
 * longer than the speed value in milliseconds.
 */
package com.renvozo.beautyplusme.filter;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.renvozo.library.util.locale.DisplayUtils;

/**
 * Layout Manager enabling a smooth scroll when smoothScrollToPosition is called.
 */
public class SmoothLayoutManager extends LinearLayoutManager {

    /**
     * Default 150 holds for the orientation constructor; the speed constructor keeps
     * LinearLayoutManager's default orientation.
     */
    private int scrollSpeed = 150;

    public SmoothLayoutManager(Context context, int speed) {
        super(context);
        scrollSpeed = speed;
    }

    public SmoothLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        Log.e("SmoothLayoutManager", "smoothScrollToPosition " + position);
        // The width of the child at index 1 stands for every item's width; with fewer than two
        // attached children nothing scrolls.
        View child = recyclerView.getChildAt(1); //get the size of a view
        if (child != null) {
            int firstVisiblePosition = findFirstCompletelyVisibleItemPosition();

            // E.g. first fully visible 2, target 7, width 100 gives 500 px; a zero distance starts
            // no scroll.
            int visibleCountDistance = (firstVisiblePosition - position) * child.getWidth();
            int distance = Math.abs(visibleCountDistance);
            if (distance != 0) {
                SmoothScroller smoothScroller = new SmoothScroller(recyclerView.getContext(), distance, scrollSpeed);
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        }
    }

    private class SmoothScroller extends LinearSmoothScroller {

        private static final int THRESHOLD_DP = 70;
        private final float distance;
        private final float duration;

        public SmoothScroller(Context context, int distance, int speed) {
            super(context);
            this.distance = distance; // 架设item的滑动距离
            final float speedPerPixel = calculateSpeedPerPixel(context.getResources().getDisplayMetrics()); // 算出每一个像素的滑动速度
            // The threshold is 70 times the density truncated to int, e.g. density 2.75 gives 140
            // px. Since one dp costs one millisecond, at density 2 a 100 px scroll lasts 50 ms.
            if (distance < (THRESHOLD_DP * (int) DisplayUtils.getDensity(context))) {
                this.duration = (int) (speedPerPixel * Math.abs(distance)); // 算出预期的滑动时间
            } else {
                this.duration = speed; // 算出预期的滑动时间
            }
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 1f / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, displayMetrics);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Time grows linearly so that covering the whole distance takes duration, e.g.
            // distance 500, duration 150 and dx 250 give 75 ms.
            return (int) (dx / distance * duration);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SmoothLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }
    }
}
