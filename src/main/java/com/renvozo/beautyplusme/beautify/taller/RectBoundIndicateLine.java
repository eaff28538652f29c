/*
 * Places a line view by its center through the margins of its MarginLayoutParams: the offset
 * getters add half the measured size to the left or top margin, and the setters subtract it before
 * reapplying the params. The view also stores a rect, a type and default offsets for other code to
 * read, forwards size changes to a listener and passes pressed-state changes to its children.
 */
package com.renvozo.beautyplusme.beautify.taller;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A view on which draw a indicate line.
 */
public class RectBoundIndicateLine extends RelativeLayout {

    private static final String TAG = RectBoundIndicateLine.class.getSimpleName();

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    private int type = TYPE_1;
    /**
     * Only written by setRect and returned by getRect; nothing in this class draws it.
     */
    private Rect rect = new Rect(0, 0, 0, 0);
    private ViewGroup.MarginLayoutParams layoutParams;
    private SizeChangeListener sizeChangeListener;

    private int defaultTopOffset = 0;
    private int defaultLeftOffset = 0;


    public RectBoundIndicateLine(Context context) {
        super(context);

    }

    public RectBoundIndicateLine(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Caches the params on first use; the parent must supply MarginLayoutParams, or the cast
     * fails.
     */
    private MarginLayoutParams getMarginLayoutParams() {
        if (layoutParams == null) {
            layoutParams = (MarginLayoutParams) getLayoutParams();
        }
        return layoutParams;
    }

    public void setRect(int left, int top, int right, int bottom) {

        rect.set(left, top, right, bottom);
    }


    public int getDefaultLeftOffset() {
        return defaultLeftOffset;
    }

    public int getDefaultTopOffset() {
        return defaultTopOffset;
    }

    public int getOffsetLeft() {
        return getMarginLayoutParams().leftMargin + (getMeasuredWidth() / 2);
    }

    public int getOffsetTop() {
        return getMarginLayoutParams().topMargin + (getMeasuredHeight() / 2);
    }

    public Rect getRect() {
        return rect;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangeListener != null){
            sizeChangeListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Children are updated only when the state actually changes, so repeated calls with the
        // same state leave them alone.
        if (isPressed() != pressed) {
            int N = getChildCount();
            for (int i = 0; i < N; i++) {
                View c = getChildAt(i);
                c.setPressed(pressed);
            }
        }
        super.setPressed(pressed);
    }

    public void setDefaultLeftOffset(int defaultLeftOffset) {
        this.defaultLeftOffset = defaultLeftOffset;
    }

    public void setDefaultTopOffset(int defaultTopOffset) {
        this.defaultTopOffset = defaultTopOffset;
    }

    /**
     * Inverse of getOffsetLeft: with a measured width of 40, setOffsetLeft(200) sets leftMargin to
     * 180 and getOffsetLeft returns 200 again. Before measuring, the width is 0, so the margin
     * equals the offset.
     */
    public void setOffsetLeft(int offsetLeft) {
        MarginLayoutParams layoutParams = getMarginLayoutParams();
        layoutParams.leftMargin = offsetLeft - (getMeasuredWidth() / 2);
        setLayoutParams(layoutParams);
        invalidate();
    }



    /**
     * Applies the same centering along y using the measured height.
     */
    public void setOffsetTop(int offsetTop) {
        MarginLayoutParams layoutParams = getMarginLayoutParams();
        layoutParams.topMargin = offsetTop - (getMeasuredHeight() / 2);
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void setSizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    /**
     * Only stores the value and requests no redraw.
     */
    public void setType(int type) {
        if (this.type != type){
            this.type = type;
        }
    }

    public interface SizeChangeListener {

        void onSizeChanged(RectBoundIndicateLine line, int w, int h, int oldw, int oldh);
    }

}
