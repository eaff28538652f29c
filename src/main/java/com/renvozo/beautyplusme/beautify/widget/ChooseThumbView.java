/*
 * A five-stop slider whose thumb bitmap is drawn over the background once the control is checked.
 * A press checks the control and jumps to the stop under the finger. Dragging makes the thumb
 * follow the finger and reports its offset as a fraction, and release snaps to one of five equal
 * bands. Stop positions are scaled once from a 322-px reference width when the view is first
 * sized. Listener callbacks report press, release, offset and the selected stop.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.plusme.R;

public class ChooseThumbView extends ImageView {

    /**
     * Must match the length of thumbPositions; index 4 is also used directly as the last stop.
     */
    private static final int THUMB_COUNT = 5;
    private Matrix matrix;
    private int thumbTop, thumbHeight, thumbWidth;
    private boolean initialized = false;
    private int viewWidth = 0, viewHeight = 0;
    private Bitmap thumbBitmap = null;
    /**
     * Left edges of the stops for a 322-px-wide view; at width 644 they become 0, 120, 258, 400
     * and 548.
     */
    private float thumbPositions[] = new float[]{0, 60, 129, 200, 274};
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF baseRect, selectedRect;
    private int position = 0;
    private float offsetX, maxScrollX;
    private boolean checked = false;
    private float mChildWidth = 0;

    public OnCheckedPositionListener listener = null;

    public interface OnCheckedPositionListener {
        public void onOffsetChanged(final float offsetX);

        public void onThumbPressed();

        public void onThumbReleased();

        public void onPositionSelected(int position);
    }

    /**
     * Grey background and hidden thumb; the stored position is kept.
     */
    public void setUnchecked() {
        this.setBackgroundResource(R.drawable.thumbviewback_disable);
        checked = false;
        postInvalidate();
    }

    public void setChecked() {
        this.setBackgroundResource(R.drawable.thumbviewback);
        checked = true;
        postInvalidate();
    }

    public OnCheckedPositionListener getOnCheckedPositionListener() {
        return listener;
    }

    public int getmPosition() {
        return position;
    }

    /**
     * The normal thumb bitmap is decoded here so its size is known before onSizeChanged lays out
     * the stops.
     */
    public ChooseThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.thumbviewback_disable);
        Log.i("test", "ChooseThumbView~~~");
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumbviewthumb_a);
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
        matrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("test", "onDraw~~~");
        // The thumb stays hidden until the control is checked.
        if (checked) {
            canvas.drawBitmap(thumbBitmap, matrix, paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The background set in the constructor supplies the wanted size; resolveSize fits it to
        // the parent's constraints.
        Drawable background = getBackground();
        int dw = background.getIntrinsicWidth();
        int dh = background.getIntrinsicHeight();

        int widthSize = resolveSize(dw, widthMeasureSpec);
        int heightSize = resolveSize(dh, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("test", "onSizeChanged~~~");
        // Runs once because thumbPositions is scaled in place; scaling again on a later resize
        // would compound.
        if (!initialized) {

            viewWidth = w;
            viewHeight = h;
            Log.d("test", "vWidth = " + viewWidth + "vHeight = " + viewHeight);
            for (int i = 0; i < thumbPositions.length; ++i) {
                thumbPositions[i] = (float) w * thumbPositions[i] / 322.0f;
            }

            // Centres the thumb vertically, rounding down.
            thumbTop = (viewHeight - thumbHeight) / 2;
            // Largest left offset of the thumb, and the divisor for the fraction sent to
            // onOffsetChanged.
            maxScrollX = viewWidth - thumbWidth;
            offsetX = thumbPositions[position];

            mChildWidth = (float) thumbWidth;
            matrix.setTranslate(thumbPositions[position], thumbTop);
            // Thumb rectangle at x 0, shifted to each stop for hit tests on press.
            baseRect = new RectF(0, thumbTop, thumbWidth, thumbTop + thumbHeight);


            selectedRect = new RectF(thumbPositions[position], thumbTop, thumbPositions[position] + thumbWidth, thumbTop
                    + thumbHeight);

            Log.d("test", "mChildWidth = " + mChildWidth);

            initialized = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final float x = event.getX();
        final float y = event.getY();
        switch (actionCode) {

            case MotionEvent.ACTION_DOWN:
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumbviewthumb_b);
                // Any press checks the control, so the first touch reveals the thumb.
                setChecked();

                if (listener != null) {
                    listener.onThumbPressed();
                }

                // A press on the current stop changes nothing here; dragging is handled by
                // ACTION_MOVE.
                if (selectedRect.contains(x, y)) {
                    int currentPosition = position;
                    Log.d("test", "contains ~~~~~~~");
                    break;
                } else {
                    Log.d("test", "no!!contains ~~~~~~~");
                    // A press between stops selects nothing yet; the release snaps it.
                    for (int i = 0; i < THUMB_COUNT; i++) {
                        RectF rect = new RectF(baseRect);
                        rect.offset(thumbPositions[i], 0);
                        if (rect.contains(x, y)) {
                            matrix.setTranslate(thumbPositions[i], thumbTop);
                            selectedRect.set(thumbPositions[i], thumbTop, thumbPositions[i] + thumbWidth, thumbTop
                                    + thumbHeight);
                            // The listener runs before position is updated, so getmPosition still
                            // returns the previous stop inside the callback.
                            listener.onPositionSelected(i);
                            invalidate();
                            position = i;
                            break;
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d("test", "ACTION_MOVE ~~~~~~~");
                // thumbWidth / 2 is integer division; the thumb's centre follows the finger,
                // clamped between the first and last stop.
                if (x <= thumbWidth / 2 + 0) {
                    matrix.setTranslate(0, thumbTop);
                    offsetX = 0;
                } else if (x >= thumbPositions[4] + thumbWidth / 2) {
                    matrix.setTranslate(thumbPositions[4], thumbTop);
                    offsetX = thumbPositions[4];
                } else {
                    matrix.setTranslate(x - thumbWidth / 2, thumbTop);
                    offsetX = x - thumbWidth / 2;
                }
                Log.i("test", "offX = " + offsetX);
                // Example: width 322 and a 48-px thumb give maxScrollX 274, so the last stop
                // reports 1.0 and x 161 reports 137/274 = 0.5.
                listener.onOffsetChanged(offsetX / maxScrollX);
                invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.d("test", "ACTION_UP ~~~~~~~");
                // Restores the normal thumb look.
                thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.thumbviewthumb_a);
                invalidate();
                for (int i = 0; i < THUMB_COUNT; i++) {
                    // Snaps to one of five equal bands. Integer division with viewWidth 322 gives
                    // 64-px bands; the first and last bands are open-ended, so every x matches
                    // one.
                    if ((i == 0 || x > viewWidth / 5 * i) && (i == 4 || x <= viewWidth / 5 * (i + 1))) {
                        Log.d("test", "mPosition = " + position);
                        matrix.setTranslate(thumbPositions[i], thumbTop);
                        selectedRect.set(thumbPositions[i], thumbTop, thumbPositions[i] + thumbWidth, thumbTop
                                + thumbHeight);
                        // Same order as on press: position changes after the callback.
                        listener.onPositionSelected(i);
                        invalidate();
                        position = i;
                        break;
                    }

                }
                // Sent after the snap, so the selected stop has already been reported.
                listener.onThumbReleased();
                break;

        }

        // Consuming every event keeps move and up events coming to this view.
        return true;

    }

    public void setOnCheckedPositionListener(OnCheckedPositionListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the thumb without notifying the listener; position must be 0 to 4.
     */
    public void setmPosition(int position) {
        Log.i("test", "setmPosition~~~~~~");
        this.position = position;
        matrix.setTranslate(thumbPositions[this.position], thumbTop);
        selectedRect = new RectF(thumbPositions[this.position], thumbTop, thumbPositions[this.position] + thumbWidth,
                thumbTop + thumbHeight);
        invalidate();
    }

}
