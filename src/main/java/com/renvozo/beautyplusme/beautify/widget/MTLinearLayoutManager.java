/*
 * Smooth scrolls through a SpeedSmoothScroller that is reused while requests keep coming from the
 * same RecyclerView. That view is held weakly, so the manager does not keep it alive, and a
 * different or collected view gets a fresh scroller.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * 自定义的linear manager.
 */
public class MTLinearLayoutManager extends LinearLayoutManager {
    private WeakReference<RecyclerView> lastRecyclerView;
    /**
     * Zero or less leaves the scroller speed as it is; set with setSpeedFactor.
     */
    private float speedFactor = 0f;
    private SpeedSmoothScroller smoothScroller = null;

    public MTLinearLayoutManager(Context context) {
        super(context);
    }

    public MTLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSpeedFactor(float factor) {
        this.speedFactor = factor;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       final int position) {
        if (speedFactor > 0) {
            // Applied through the static setter before every scroll request.
            SpeedSmoothScroller.setSpeed(speedFactor);
        }
        // A collected reference returns null and never matches, so control falls to the
        // new-scroller branch.
        if (lastRecyclerView != null && lastRecyclerView.get() == recyclerView) {
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        } else {
            smoothScroller = new SpeedSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    // The direction comes from this manager, so orientation and reverseLayout are
                    // respected.
                    return MTLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }
            };
            if (lastRecyclerView != null) {
                lastRecyclerView.clear();
            }
            lastRecyclerView = new WeakReference<RecyclerView>(recyclerView);

            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }


    }

}
