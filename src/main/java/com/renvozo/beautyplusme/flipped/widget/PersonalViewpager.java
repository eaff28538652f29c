/*
 * A ViewPager whose swiping can be switched off. While canScroll is false it neither intercepts
 * nor consumes touches, so they stay with the page views.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of My page; paging is locked while a card is selected.
 */
public class PersonalViewpager extends ViewPager {
    private boolean canScroll = true;

    public PersonalViewpager(Context context) {
        super(context);
    }

    public PersonalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With canScroll false the super call is skipped, so the pager never takes a gesture from
        // its pages.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the touch unconsumed instead of paging.
        return canScroll && super.onTouchEvent(ev);
    }
}
