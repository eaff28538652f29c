package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One page of the ad carousel: the ad's title, text, icon and button, the titles of its neighbours,
 * and the page indicator. A horizontal swipe or scrollToNextAd moves to another page.
 */
public class MultiNativeAdView extends BaseAdView {
    private TextView mPreviousTvTitle;
    private TextView mPreviousTvContent;
    private TextView mTvNextTitle;
    private TextView mTvNextContent;
    private TextView mTvIndicator;
    private OnAdChangeListener mOnAdChangeListener;
    private OnAdTouchListener mOnAdTouchListener;
    private float mDownX;

    public MultiNativeAdView(Context context) {
        super(context);
    }

    @Override
    public void inflateContentView() {
        if (mRlContainer != null) {
            return;
        }
        Context context = getContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mPreviousTvTitle = new TextView(context);
        mPreviousTvContent = new TextView(context);
        mIvIcon = new ImageView(context);
        mTvTitle = new TextView(context);
        mTvContent = new TextView(context);
        mTvButton = new TextView(context);
        mTvNextTitle = new TextView(context);
        mTvNextContent = new TextView(context);
        View[] views = {mPreviousTvTitle, mPreviousTvContent, mIvIcon, mTvTitle, mTvContent, mTvButton, mTvNextTitle, mTvNextContent, getTvIndicator()};
        for (View view : views) {
            column.addView(view);
        }
        mRlContainer = new RelativeLayout(context);
        mRlContainer.addView(column);
    }

    public TextView getPreviousTvTitle() {
        return mPreviousTvTitle;
    }

    public TextView getPreviousTvContent() {
        return mPreviousTvContent;
    }

    public TextView getTvNextTitle() {
        return mTvNextTitle;
    }

    public TextView getTvNextContent() {
        return mTvNextContent;
    }

    private TextView getTvIndicator() {
        if (mTvIndicator == null) {
            mTvIndicator = new TextView(getContext());
        }
        return mTvIndicator;
    }

    /**
     * Shows which page of how many this is, e.g. "1/2" for index 0 of 2.
     */
    public void setIndicatorSize(int size, int index) {
        getTvIndicator().setText((index + 1) + "/" + size);
    }

    public void setOnAdChangeListener(OnAdChangeListener onAdChangeListener) {
        mOnAdChangeListener = onAdChangeListener;
    }

    public void setOnAdTouchListener(OnAdTouchListener onAdTouchListener) {
        mOnAdTouchListener = onAdTouchListener;
    }

    public void scrollToNextAd() {
        if (mOnAdChangeListener != null) {
            mOnAdChangeListener.onAdChanged(1);
        }
    }

    /**
     * Every touch goes to the touch listener; a release after a swipe wider than the touch slop
     * changes the page: leftwards to the next ad, rightwards to the previous one.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOnAdTouchListener != null) {
            mOnAdTouchListener.onAdTouch(this, event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && mOnAdChangeListener != null) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                mOnAdChangeListener.onAdChanged(dx < 0 ? 1 : -1);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnAdChangeListener {
        /**
         * -1 for the previous ad, 1 for the next.
         */
        void onAdChanged(int direction);
    }

    public interface OnAdTouchListener {
        void onAdTouch(View view, MotionEvent event);
    }
}
