/*
 * Shows an image as stacked bitmaps: a base layer, a filter layer drawn over it with an adjustable
 * alpha, and, only while a crossfade runs, a blend layer on top. crossfadeFilter draws the base
 * plus the incoming filter at its target alpha into a new blend bitmap. It then fades that bitmap
 * in over ANIMATION_DURATION ms, and on the last frame adopts the incoming bitmap as the filter.
 * The view recycles bitmaps it replaces and, on detach, every bitmap it holds, so callers hand
 * over ownership. crossfadeFilter draws baseBitmap, so a base must be set before calling it.
 */
package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;

public class RealtimeFilterImageView extends GestureImageView {
    private Bitmap filterBitmap;
    private Paint filterPaint;
    private static final int ANIMATION_DURATION = 150;
    private Bitmap baseBitmap;
    private Paint basePaint;
    private Bitmap blendBitmap;
    private Paint blendPaint;
    private ValueAnimator alphaAnimator;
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
    public RealtimeFilterImageView(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /*ARGB = 255 -----> alpha = 1*/
    private int toAlpha(float alpha) {
        if (alpha > 1) {
            alpha = 1;
        } else if (alpha < 0) {
            alpha = 0;
        }
        return (int) (255 * alpha);
    }

    private void initPaints() {
        filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        filterPaint.setAlpha(255);
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        basePaint.setAlpha(255);

        blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        blendPaint.setAlpha(0);
    }

    public void crossfadeFilter(final Bitmap blendBitmap, final float alpha) {
        if (blendBitmap != null) {
            // end() jumps the animator to its final value, which runs the old update listener with
            // fraction 1. That finishes the previous crossfade (its filter is adopted and its
            // blend bitmap recycled) before a new one starts.
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                alphaAnimator.end();
            }
            // The isRecycled check skips a blend bitmap the ended animation has already recycled.
            if (this.blendBitmap != null && !this.blendBitmap.isRecycled()) {
                this.blendBitmap.recycle();
            }
             this.blendBitmap = Bitmap.createBitmap(blendBitmap.getWidth(), blendBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(this.blendBitmap);
            // Base first at full opacity, then the incoming filter at the target alpha, so the
            // blend bitmap matches what the base and filter layers will show once the fade is
            // done.
            canvas.drawBitmap(baseBitmap, 0, 0, basePaint);

            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            p.setAlpha(toAlpha(alpha));

            canvas.drawBitmap(blendBitmap, 0, 0, p);
            // blendPaint goes from 125 to 255 so the new look covers the old filter layer.
            alphaAnimator = ValueAnimator.ofInt(125, 255);
            alphaAnimator.setDuration(ANIMATION_DURATION);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int blendAlpha = (int) animation.getAnimatedValue();
                    blendPaint.setAlpha(blendAlpha);
                    // On the last frame the filter alpha is applied and the blend bitmap is freed.
                    // The incoming bitmap then becomes the filter, which recycles the previous
                    // filter.
                    if (animation.getAnimatedFraction() == 1) {
                        filterPaint.setAlpha(toAlpha(alpha));
                        RealtimeFilterImageView.this.blendBitmap.recycle();
                        setFilterBitmap(blendBitmap);
                    }
                    invalidate();
                }
            });
            alphaAnimator.start();
        }
    }

    /**
     * The old base is recycled only when recycle is set and it is a different bitmap that isn't
     * already recycled, so passing the current base again keeps it usable.
     */
    public void setBaseBitmap(Bitmap base, boolean recycle) {
        Bitmap oldBitmap = this.baseBitmap;
        this.baseBitmap = base;
        if (recycle && oldBitmap != null) {
            if (!oldBitmap.isRecycled() && oldBitmap != baseBitmap) {
                oldBitmap.recycle();
            }
        }
    }

    /**
     * Always recycles the replaced base.
     */
    public void setBlurDarkBitmap(Bitmap blurBitmap) {
        setBaseBitmap(blurBitmap, true);
    }

    public void setFilterAlpha(float alpha) {
        filterPaint.setAlpha(toAlpha(alpha));
        invalidate();
    }

    public void setFilterBitmap(Bitmap bitmap) {
        setFilterBitmapInternal(bitmap, true);
    }

    /**
     * Same replace-and-recycle rule as setBaseBitmap, followed by a redraw.
     */
    public void setFilterBitmapInternal(Bitmap bitmap, boolean recycle) {
        Bitmap oldBitmap = this.filterBitmap;
        this.filterBitmap = bitmap;
        if (recycle && oldBitmap != null) {
            if (!oldBitmap.isRecycled() && oldBitmap != filterBitmap) {
                oldBitmap.recycle();
            }
        }
        invalidate();
    }

    /**
     * Invoked when the view is detached from the window
     */
    @Override
    protected void onDetachedFromWindow() {
        // Recycle the held bitmaps
        if(baseBitmap != null && !baseBitmap.isRecycled()) {
            // After detach these bitmaps are unusable, so the view needs new ones if it is
            // attached again.
            baseBitmap.recycle();
        }
        if(filterBitmap != null && !filterBitmap.isRecycled()) {
            filterBitmap.recycle();
        }
        if(blendBitmap != null && !blendBitmap.isRecycled()) {
            blendBitmap.recycle();
        }


        super.onDetachedFromWindow();
    }

    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // When set, the layered drawing is skipped and the parent draws as usual.
        if (showOriginal) {
            super.onDraw(canvas);
        } else {
            if(baseBitmap != null && !baseBitmap.isRecycled()) {
                canvas.drawBitmap(baseBitmap, getImageMatrix(), basePaint);
            }

            if(filterBitmap != null && !filterBitmap.isRecycled()) {
                canvas.drawBitmap(filterBitmap, getImageMatrix(), filterPaint);
            }
            // The blend layer is drawn only while the fade animator is running.
            if (alphaAnimator != null && alphaAnimator.isRunning()) {
                if(blendBitmap != null && !blendBitmap.isRecycled()) {
                    canvas.drawBitmap(blendBitmap, getImageMatrix(), blendPaint);
                }
            }
        }
    }

    private boolean showOriginal = false;

    public void setShowOriginalBitmap(boolean isShowOriginal) {
        this.showOriginal = isShowOriginal;
        invalidate();
    }
}
