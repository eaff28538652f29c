/*
 * Draws a photo as layers over the GestureImageView image matrix: the blurDarkBitmap base, a
 * filter bitmap at an adjustable alpha on top, and during a switch a transition bitmap that fades
 * in. startTransition puts the base and the new filter result into the transition bitmap, animates
 * its alpha over 150 ms, and at the end makes the new bitmap the filter layer.
 * setShowOriginalBitmap skips the layers and lets the parent draw. The view recycles each bitmap
 * it replaces and every remaining one on detach.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

public class RealtimeFilterImageView extends GestureImageView {

    private static final int DURATION = 150; //ms

    private Paint basePaint;
    private Paint filterPaint;
    private Paint transitionPaint;

    private Bitmap blurDarkBitmap;
    private Bitmap filterBitmap;
    private Bitmap transitionBitmap;
    private ValueAnimator transitionAnimator;
    private boolean showOriginal = false;

    public RealtimeFilterImageView(Context context) {
        super(context);
        initPaints();
    }

    public RealtimeFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RealtimeFilterImageView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RealtimeFilterImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Clamps fraction to [0, 1] and scales it to a paint alpha, truncating, e.g. 0.5 gives 127,
     * 1.3 gives 255 and −0.2 gives 0.
     */
    private int toAlpha(float fraction) {
        if (fraction > 1f) {
            fraction = 1f;
        } else if (fraction < 0) {
            fraction = 0;
        }
        return (int) (255 * fraction);
    }

    private void initPaints() {

        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        filterPaint.setAlpha(255);

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        basePaint.setAlpha(255);

        transitionPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The transition paint starts fully transparent; the animator in startTransition sets it
        // from 125 upward.
        transitionPaint.setAlpha(0);
    }

    /*
     * 开始过渡
     */
    public void startTransition(final Bitmap bitmap, final float filterAlpha) {
        // A null bitmap leaves all layers as they are.
        if (bitmap == null) return;

        // Ending a running transition runs its final update first, which makes that transition's
        // bitmap the filter layer before the new composite is built.
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.end();
        }
        // The composite is sized to the new bitmap and holds the base plus the new filter at
        // filterAlpha, the image the view shows once the transition ends; blurDarkBitmap must be
        // set and not recycled before this call.
        transitionBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transitionBitmap);
        canvas.drawBitmap(blurDarkBitmap, 0, 0, basePaint);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(toAlpha(filterAlpha));
        canvas.drawBitmap(bitmap, 0, 0, paint);


        // The overlay's alpha goes from 125 to 255 over 150 ms, covering the old filter layer
        // beneath.
        transitionAnimator = ValueAnimator.ofInt(125, 255);
        transitionAnimator.setDuration(DURATION);
        transitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                transitionPaint.setAlpha(alpha);
                // On the last frame the filter paint takes the new alpha, the composite is
                // recycled and the new bitmap replaces the filter layer, recycling the old one.
                // Later draws skip the overlay because it is recycled and the animator has
                // stopped.
                if (animation.getAnimatedFraction() == 1) {
                    filterPaint.setAlpha(toAlpha(filterAlpha));
                    transitionBitmap.recycle();
                    setFilterBitmap(bitmap);
                }
                invalidate();
            }
        });
        transitionAnimator.start();
    }

    /**
     * Recycles the old base only when asked, when it is still live and differs from the new one,
     * so passing the same bitmap again leaves it intact. Unlike swapFilterBitmap it does not
     * request a redraw.
     */
    public void swapBlurDarkBitmap(Bitmap src, boolean isRecycle) {
        Bitmap old = blurDarkBitmap;
        blurDarkBitmap = src;
        if (isRecycle && old != null && !old.isRecycled() && old != blurDarkBitmap) {
            old.recycle();
        }
    }

    public void swapFilterBitmap(Bitmap src, boolean isRecycle) {
        Bitmap old = filterBitmap;
        filterBitmap = src;
        if (isRecycle && old != null && !old.isRecycled() && old != filterBitmap) {
            old.recycle();
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycles all three bitmaps, so a caller must not use any bitmap it handed to this view
        // after the view leaves the window.
        if (blurDarkBitmap != null && !blurDarkBitmap.isRecycled()) {
            blurDarkBitmap.recycle();
        }
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
        }
        if (transitionBitmap != null && !transitionBitmap.isRecycled()) {
            transitionBitmap.recycle();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order is base, filter at the filterPaint alpha, then the transition overlay only
        // while its animation runs; a layer that is null or recycled is skipped. In showOriginal
        // mode only the parent view draws.
        if (showOriginal) {
            super.onDraw(canvas);
            return;
        }
        if (blurDarkBitmap != null && !blurDarkBitmap.isRecycled()) {
            canvas.drawBitmap(blurDarkBitmap, getImageMatrix(), basePaint);
        }
        if (filterBitmap != null && !filterBitmap.isRecycled()) {
            canvas.drawBitmap(filterBitmap, getImageMatrix(), filterPaint);
        }
        if (null != transitionAnimator && transitionAnimator.isRunning() && transitionBitmap != null && !transitionBitmap.isRecycled()) {
            canvas.drawBitmap(transitionBitmap, getImageMatrix(), transitionPaint);
        }
    }

    public void setBlurDarkBitmap(Bitmap bitmap) {
        swapBlurDarkBitmap(bitmap, true);
    }

    /**
     * Changes only the filter layer's alpha; a running transition sets it again from its own
     * filterAlpha when it finishes.
     */
    public void setFilterAlpha(float filterAlpha) {
        int alpha = toAlpha(filterAlpha);
        filterPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * @param bitmap null 则滤镜图层不显示
     */
    public void setFilterBitmap(Bitmap bitmap) {
        swapFilterBitmap(bitmap, true);
    }

    public void setShowOriginalBitmap(boolean showOriginal) {
        this.showOriginal = showOriginal;
        invalidate();
    }

}
