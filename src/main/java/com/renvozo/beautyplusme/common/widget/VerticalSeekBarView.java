/*
 * Vertical slider that maps the thumb position to an integer zoom value, from 0 at the bottom to
 * zoomMax at the top. Touch events go to moveThumbTo, which clamps the position, turns it into a
 * zoom value for the listener and stores it in thumbY; onLayout then places the two background
 * strips and the thumb from thumbY. onSizeChanged records the height, derives the track geometry
 * and places the thumb at the initial index, so setZoomMax and setInitZoomIndex must be called
 * before the first size change for that start position to use them. Nothing is laid out while
 * zoomMax is 0, and touches are ignored until a height is known.
 */
package com.renvozo.beautyplusme.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.plusme.R;

public class VerticalSeekBarView extends RelativeLayout {

    private static final String TAG = "ZoomControlBar";

    /**
     * Protected, so a subclass that overrides initThumb can supply its own thumb view.
     */
    protected ImageView thumbView;

    private View bottomBackground;
    private VerticalSeekBarChangeListener listener;
    protected int zoomMax;
    protected int zoomIndex;
    private boolean isDragging;
    private static final int DEFAULT_ZOOM = 0;
    private int trackLength;
    private int topPosition;
    private Drawable thumbDrawable;
    private Drawable pressedThumbDrawable;
    private int thumbHeight;
    /**
     * The padding fields are static and shared by every instance; each new instance reloads them
     * from resources.
     */
    private static int paddingVertical;
    private static int paddingHorizontal;
    private static int thumbOffset;
    private int thumbY = 0;
    private int initZoomIndex = 0;
    private static int lineDiff;
    private boolean isPressed = false;
    private View topBackground;
    private int viewHeight;

    public VerticalSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paddingVertical = (int) getResources().getDimension(R.dimen.slider_seekbar_hpadding);
        paddingHorizontal = (int) getResources().getDimension(R.dimen.slider_seekbar_wpadding);
        thumbOffset = (int) getResources().getDimension(R.dimen.slider_thumb_offset);

        lineDiff = (int) getResources().getDimension(R.dimen.Second_Diff_First);
        topBackground = new View(context);
        topBackground.setBackgroundResource(R.drawable.sp_bg_effect_a);
        addView(topBackground);

        bottomBackground = new View(context);
        bottomBackground.setBackgroundResource(R.drawable.sp_bg_effect_b);
        addView(bottomBackground);

        initThumb(context);
    }

    /**
     * Keeps the thumb centre inside the track. Above paddingVertical plus half a thumb it snaps to
     * that value. Past topPosition, which onSizeChanged computes, it snaps to topPosition.
     */
    private int clampPosition(int position) {
        if (position < paddingVertical + thumbHeight / 2) {
            position = paddingVertical + thumbHeight / 2;
        }
        if (position > topPosition) {
            position = topPosition;
        }
        return position;
    }

    private void moveThumbTo(int position) {

        position = clampPosition(position);
        if (!isDragging) {
            // isDragging turns on only when the clamped position differs from thumbY, so a press
            // exactly on the current thumb reports no value; a later move that changes the
            // position does.
            int diff = thumbY - position;
            if (diff > 0 || diff < 0) {
                isDragging = true;
            }
        }
        if (isDragging) {
            // Worked example: height 300, paddingVertical 10, thumbHeight 20 and zoomMax 10 give
            // trackLength 280, so zoom = (280 - position) / 260 * 10; position 20 gives 10, 150
            // gives 5 and 280 gives 0.
            int zoom = (int) (1.0 * (trackLength - position + paddingVertical - thumbHeight / 2) / (trackLength - thumbHeight) * zoomMax);
            if (listener != null) {
                listener.onZoomChanged(this, zoom);
            }
            thumbY = position;
        }

        // A layout pass is needed because onLayout is what moves the thumb to the new thumbY.
        requestLayout();
    }

    protected void initThumb(Context context) {
        thumbView = new ImageView(context);
        thumbView.setImageResource(R.drawable.sp_slider_a);
        addView(thumbView);
    }

    public void setBarBackgrounds(Drawable topDrawable, Drawable bottomDrawable) {

        topBackground.setBackgroundDrawable(topDrawable);
        bottomBackground.setBackgroundDrawable(bottomDrawable);
    }

    public void setThumbDrawables(Drawable thumb, Drawable pressed) {

        thumbView.setImageDrawable(thumb);
        thumbDrawable = thumb;
        pressedThumbDrawable = pressed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While disabled or before onSizeChanged has set viewHeight, the event is not consumed.
        if (!isEnabled() || viewHeight == 0) {
            return false;
        }
        int action = event.getAction();
        int one_point_y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Reset on every press, so moveThumbTo again waits for a real change of position
                // before reporting values.
                isDragging = false;
                isPressed = true;
                if (pressedThumbDrawable != null) {
                    thumbView.setImageDrawable(pressedThumbDrawable);
                }
                moveThumbTo(one_point_y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move only acts after a press on this view, while isPressed is set.
                if (isPressed) {
                    moveThumbTo(one_point_y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Runs on every up or cancel, even one that follows no press.
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                if (isPressed) {
                    if (thumbDrawable != null) {
                        thumbView.setImageDrawable(thumbDrawable);
                    }
                    isPressed = false;
                }
                invalidate();
                break;
        }

        // Every event that gets this far is consumed, and super is never called, so the child
        // views never receive touches.
        return true;
    }

    public int getZoomMax() {
        return zoomMax;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are not positioned until setZoomMax gives a non-zero maximum.
        if (zoomMax == 0) {
            return;
        }
        int w = r - l;
        topBackground.layout(paddingHorizontal, paddingVertical + thumbOffset,
                w - paddingHorizontal, viewHeight - paddingVertical - thumbOffset);
        // The bottom strip runs from the thumb centre down to the track end, inset by lineDiff on
        // every side except its top.
        bottomBackground.layout(paddingHorizontal + lineDiff, thumbY,
                w - paddingHorizontal - lineDiff, viewHeight - paddingVertical - thumbOffset - lineDiff);

        // The thumb spans the full width and is centred on thumbY.
        thumbView.layout(0, thumbY - thumbHeight / 2, w, thumbY + thumbHeight / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewHeight = h;
        // Uses the thumb's measured height, which is known once the view has been measured.
        thumbHeight = thumbView.getMeasuredHeight();
        trackLength = viewHeight - paddingVertical * 2;
        topPosition = viewHeight - paddingVertical - thumbHeight / 2;
        // Inverse of the mapping in moveThumbTo: with the example geometry, zoomMax 10 and an
        // initial index of 5, this gives 0.5 * 260 + 20 = 150.
        thumbY = (int) (1.0f * (zoomMax - initZoomIndex) / zoomMax * (trackLength - thumbHeight) + paddingVertical + thumbHeight / 2);
        setZoomIndex(initZoomIndex);
    }

    public void setInitZoomIndex(int zoomIndex) {
        initZoomIndex = zoomIndex;
    }

    public void setOnVerticalSeekBarChangeListener(
            VerticalSeekBarChangeListener onZoomChangeListener) {
        listener = onZoomChangeListener;
    }

    public void setZoomIndex(int value) {
        // Only 0 to zoomMax is accepted, so an initial index above zoomMax throws from
        // onSizeChanged.
        if (value < 0 || value > zoomMax) {
            throw new IllegalArgumentException("Invalid zoom value:" + value);
        }
        this.zoomIndex = value;
        invalidate();

        // When zoomMax is 0 the float division gives NaN, which the int cast turns into 0.
        thumbY = (int) (1.0f * (zoomMax - value) / zoomMax * (trackLength - thumbHeight) + paddingVertical + thumbHeight / 2);
        requestLayout();
    }

    public void setZoomMax(int zoomMax) {
        this.zoomMax = zoomMax;
        // Relayout matters because onLayout positions nothing while zoomMax is 0; thumbY is not
        // recomputed here.
        requestLayout();
    }

    public interface VerticalSeekBarChangeListener {

        /**
         * Run when zoom changed.
         *
         * @param newZoom new value of zoom
         */
        void onZoomChanged(VerticalSeekBarView zoomControl, int newZoom);

        /**
         * Run when starts track touch.
         */
        void onStartTrackingTouch(VerticalSeekBarView control);

        /**
         * Run when stops track touch
         */
        void onStopTrackingTouch(VerticalSeekBarView control);
    }

}
