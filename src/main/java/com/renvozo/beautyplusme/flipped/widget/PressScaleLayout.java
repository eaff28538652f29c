/*
 * A RelativeLayout that shrinks to 0.8 scale while touched and grows back to 1.0 on release. A
 * press runs a 200 ms shrink animator. A release builds a 150 ms grow animator and, if the shrink
 * is still running, parks it in pendingAnimator so that the shrink's end listener starts it from
 * the scale actually reached. Touch events are always passed on to RelativeLayout.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PressScaleLayout extends RelativeLayout {

    private static final float MAX_SCALE = 1.1f;
    private static final float NORMAL_SCALE = 1.0f;
    private static final float SCALE_START = 1.0f;
    private static final float SCALE_EPSILON = 0.100000024f;
    private static final float PRESS_SCALE = 0.8f;
    private static final float RELEASE_SCALE = NORMAL_SCALE;

    private ValueAnimator scaleDownAnimator;
    private ValueAnimator scaleUpAnimator;
    private ValueAnimator pendingAnimator;

    public PressScaleLayout(Context context) {
        super(context);
    }


    private void animateScale(float start, float end, int duration) {
        // pendingAnimator is cleared before the old animators are cancelled because cancel fires
        // onAnimationEnd, which would otherwise start a queued release in the middle of a new
        // press.
        pendingAnimator = null;
        if (scaleUpAnimator != null) {
            scaleUpAnimator.cancel();
        }
        if (scaleDownAnimator != null) {
            scaleDownAnimator.cancel();
        }
        scaleDownAnimator = createScaleAnimator(start, end, duration);
        scaleDownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pendingAnimator != null && !pendingAnimator.isRunning()) {
                    // Restarts from the current scale rather than the start value given to
                    // queueScale, which was read while the shrink was still in progress.
                    pendingAnimator.setFloatValues(getScaleX(), NORMAL_SCALE);
                    pendingAnimator.start();
                    pendingAnimator = null;
                }
            }
        });
        scaleDownAnimator.start();
    }

    private void queueScale(float start, float end, int duration) {
        // With no shrink animator yet, because no ACTION_DOWN has been seen, a release does
        // nothing.
        if(scaleDownAnimator != null){
            scaleUpAnimator = createScaleAnimator(start, end, duration);
            if (scaleDownAnimator.isRunning()) {
                pendingAnimator = scaleUpAnimator;
            } else {
                scaleUpAnimator.start();
            }
        }

    }

    private ValueAnimator createScaleAnimator(float start, float end, int duration) {
        final ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                setScale(scale);
            }
        });
        animator.setDuration(duration);
        return animator;
    }

    private void setScale(float scale) {

        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the layout is disabled or not clickable, nothing is animated, but the event still
        // goes to super.
        if(isEnabled() && isClickable())
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animateScale(getScaleX(), PRESS_SCALE, 200);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                queueScale(getScaleX(), RELEASE_SCALE, 150);
                break;
        }
        return super.onTouchEvent(event);
    }
}
