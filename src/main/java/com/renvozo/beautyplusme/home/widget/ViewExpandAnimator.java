package com.renvozo.beautyplusme.home.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Animator to expand the view like Lanacher, press and show the expanded view
 */
public class ViewExpandAnimator {
    private View popupView;
    private View animatedView;
    private View shadowView;
    private View contentView;
    private AnimationSet moveAnimation;
    private AnimationSet scaleAnimation;
    private AnimationEndListener listener;

    /**
     * listen to evnet after the animation finished
     */
    public interface AnimationEndListener {
        void onFinished();
    }

    /**
     * constructor
     *
     * @param context
     * @param popupView   // popup view, moved to the content view's position
     * @param animatedView //  Animated big view, scaled and moved to the window center
     * @param shadowView  // shadow view, scaled in place
     * @param contentView // the content view(small), hidden while the animation runs
     * @param size        // content view size
     */
    public ViewExpandAnimator(final Context context, View popupView, View animatedView, View shadowView, final View contentView, final int size) {
        this.popupView = popupView;
        this.animatedView = animatedView;
        this.shadowView = shadowView;
        this.contentView = contentView;
        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                prepareAnimations(context, contentView, size);
            }
        });

        prepareAnimations(context, contentView, size);

    }

    /**
     * prepare animations
     *
     * @param context
     * @param contentView
     * @param size
     */
    private void prepareAnimations(Context context, View contentView, int size) {

        int[] iconPos = new int[2];

        contentView.getLocationInWindow(iconPos);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
        param.leftMargin = iconPos[0];
        param.topMargin = iconPos[1];

        popupView.setLayoutParams(param);

        int rootWidth = popupView.getRootView().getWidth();
        int rootHeight = popupView.getRootView().getHeight();


        float centerCircleR = size / 2;
        // farest distance between the center of view to the window side
        // we assume that  1. the view is not moved to deadside,
        //                 2. the window is symetrical by height.
        double radio = 0;
        if (iconPos[0] + centerCircleR <= rootWidth / 2) {
            radio = Math.sqrt(Math.pow(rootWidth - iconPos[0] - centerCircleR, 2)
                    + Math.pow(iconPos[1] + centerCircleR, 2));
        } else {
            radio = Math.sqrt(Math.pow(iconPos[0] + centerCircleR, 2)
                    + Math.pow(iconPos[1] + centerCircleR, 2));
        }
        // divided by 0.8 to make up for the 0.8 shrink played before the expansion
        radio = (radio / centerCircleR) / 0.8f;

        Animation startAnimation = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startAnimation.setDuration(150);

        Animation expandAnimation = new ScaleAnimation(1, (float) radio, 1, (float) radio, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setStartOffset(150);
        expandAnimation.setDuration(200);


        scaleAnimation = new AnimationSet(false);
        scaleAnimation.addAnimation(startAnimation);
        scaleAnimation.addAnimation(expandAnimation);
        scaleAnimation.setFillAfter(true);

        Animation startScaleAnimation1 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        startScaleAnimation1.setDuration(150);
        Animation expandScaleAnimation1 = new ScaleAnimation(1, 2f, 1, 2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandScaleAnimation1.setStartOffset(150);
        expandScaleAnimation1.setDuration(200);


        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, rootWidth / 2 - iconPos[0] - centerCircleR, Animation.RELATIVE_TO_SELF, 0
                , Animation.ABSOLUTE, rootHeight / 2 - iconPos[1] - centerCircleR);
        translateAnimation.setStartOffset(150);
        translateAnimation.setDuration(200);

        moveAnimation = new AnimationSet(false);

        moveAnimation.addAnimation(startScaleAnimation1);
        moveAnimation.addAnimation(expandScaleAnimation1);
        moveAnimation.addAnimation(translateAnimation);
        moveAnimation.setFillAfter(true);
    }

    public void show() {
        popupView.setVisibility(View.VISIBLE);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.VISIBLE);
                moveAnimation.setAnimationListener(null);
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animatedView.startAnimation(moveAnimation);
        shadowView.startAnimation(scaleAnimation);
    }

    public void setListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    public void hide() {
        if (popupView.getVisibility() != View.GONE) {
            animatedView.clearAnimation();
            shadowView.clearAnimation();
            popupView.setVisibility(View.GONE);
        }
    }

}
