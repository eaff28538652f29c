/*
 * Plays a looping tutorial. A hand pushes inward on the before image, which cross-fades to the
 * after image drawn in the same bounds, then the hand returns, with a caption below. buildLayout
 * places both images and the hand and computes the hand's travel. Each advanceFrame call steps a
 * 157-frame cycle that moves the hand bounds, lowers the before image's alpha and toggles the two
 * flags that choose which images drawOverlay draws.
 */
package com.renvozo.beautyplusme.beautify.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

/**
 * 瘦脸
 */
public class SlimTipAnimationView extends BeautyTipBaseView {
    /**
     * The hand starts with its top 0.25 of the image height above the image bottom, and its left
     * edge 0.32 of the image width left of the image's right edge.
     */
    private static final float bottomRatio = 0.25f;
    private static final float rightRatio = 0.32f;

    /**
     * One cycle is 37 + 62 + 21 + 37 = 157 frames. The cross-fade starts 34 frames into the push
     * and lasts 28, so it ends exactly when the push ends.
     */
    private static final int fadeInFrames = 37;
    private static final int pushFrames = 62;
    private static final int alphaFadeStartFrame = 34;
    private static final int alphaFadeFrames = 28;
    private static final int returnFrames = 21;
    private static final int holdFrames = 37;
    private static final String TAG = SlimTipAnimationView.class.getSimpleName();


    private Drawable beforeDrawable;
    private Drawable afterDrawable;
    private Drawable handDrawable;
    private int beforeWidth;
    private int beforeHeight;
    private Rect beforeBounds = new Rect();
    private Rect handStartBounds = new Rect();

    private volatile boolean beforeVisible = true;
    private volatile boolean afterVisible = false;
    private volatile int frame = 0;

    /**
     * The hand's offset from handStartBounds at the end of the push, computed in buildLayout.
     */
    private int handDeltaX;
    private int handDeltaY;

    private Interpolator interpolator;
    private float progress;
    private float easedProgress;

    public SlimTipAnimationView(Context context) {
        super(context);
    }

    public SlimTipAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlimTipAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        super.start();

        // Restores the initial state: only the before image is shown, fully opaque, with the hand
        // at its start.
        frame = 0;
        afterVisible = false;
        beforeVisible = true;
        handDrawable.setBounds(handStartBounds);
        beforeDrawable.setAlpha(255);
    }

    @Override
    protected void buildLayout(int right, int bottom) {
        super.buildLayout(right, bottom);
        // Halts the cycle during relayout; start() at the end restarts it.
        stop();

        // layout circle icon, BEFORE and AFTER use same bounds.
        beforeBounds.setEmpty();
        beforeBounds.top = centerY(bottom, beforeHeight) - beforeDrawable.getIntrinsicHeight() / 2;
        beforeBounds.bottom = beforeBounds.top + beforeDrawable.getIntrinsicHeight();
        beforeBounds.left = centerX(right) - beforeDrawable.getIntrinsicWidth() / 2;
        beforeBounds.right = beforeBounds.left + beforeDrawable.getIntrinsicWidth();
        beforeDrawable.setBounds(beforeBounds);
        afterDrawable.setBounds(beforeBounds);

        // layout hand cursor
        handStartBounds.setEmpty();
        // Example: a 200×200 image whose bounds start at (0, 0) gives a hand top of 200 − 50 = 150
        // and a hand left of 200 − 64 = 136.
        handStartBounds.top = (int) ((float) beforeBounds.bottom - beforeHeight * bottomRatio);
        handStartBounds.bottom = handStartBounds.top + handDrawable.getIntrinsicHeight();
        handStartBounds.left = (int) ((float) beforeBounds.right - beforeWidth * rightRatio);
        handStartBounds.right = handStartBounds.left + handDrawable.getIntrinsicWidth();
        handDrawable.setBounds(handStartBounds);

        // The target top-left is (200 − 80, 200 − 64) = (120, 136), so the delta is (−16, −14).
        handDeltaX = (int) (beforeBounds.right - beforeWidth * 0.4f - handStartBounds.left);
        handDeltaY = (int) (beforeBounds.bottom - beforeHeight * 0.32f - handStartBounds.top);

        start();
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        beforeDrawable = getResources().getDrawable(R.drawable.beauty_tip_slim_before_ic);
        afterDrawable = getResources().getDrawable(R.drawable.beauty_tip_slim_after_ic);
        handDrawable = getResources().getDrawable(R.drawable.beauty_hand_ic);

        beforeWidth = beforeDrawable.getIntrinsicWidth();
        beforeHeight = beforeDrawable.getIntrinsicHeight();

        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        // The after image is drawn over the before image, and the hand is drawn last.
        if (beforeVisible) {
            beforeDrawable.draw(canvas);
        }

        if (afterVisible) {
            afterDrawable.draw(canvas);
        }

        handDrawable.draw(canvas);
    }

    @Override
    public void stop() {
        super.stop();

        frame = 0;
        afterVisible = false;
        beforeVisible = true;
        handDrawable.setBounds(handStartBounds);
        beforeDrawable.setAlpha(255);
    }

    @Override
    protected void advanceFrame() {
        frame++;
        // Phase 1, frames 1–37: the before image holds; only progress advances.
        if (frame <= fadeInFrames) {
            progress = Math.min(1.0f, frame * 1.0f / fadeInFrames);
            easedProgress = interpolator.getInterpolation(progress);
        } else if (frame <= fadeInFrames + pushFrames) {
            // Phase 2, frames 38–99: the hand eases by e·delta toward its push target.
            progress = Math.min(1.0f, (frame - fadeInFrames) * 1.0f / pushFrames);
            easedProgress = interpolator.getInterpolation(progress);

            handDrawable.setBounds((int) (handStartBounds.left + handDeltaX * easedProgress),
                    (int) (handStartBounds.top + handDeltaY * easedProgress),
                    (int) (handStartBounds.right + handDeltaX * easedProgress),
                    (int) (handStartBounds.bottom + handDeltaY * easedProgress));

            // cross-fade to the slimmed face while the hand is still moving
            if (frame > fadeInFrames + alphaFadeStartFrame) {
                // Frames 72–99 overwrite progress only after the hand bounds are set, so the hand
                // keeps its push timing. Example: frame 85 gives 14/28 = 0.5, which eases to 0.5
                // and gives an alpha of 127.
                progress = Math.min(1.0f, (frame - fadeInFrames - alphaFadeStartFrame) * 1.0f / alphaFadeFrames);
                easedProgress = interpolator.getInterpolation(progress);
                afterVisible = true;
                beforeDrawable.setAlpha((int) (255 * (1 - easedProgress)));
            }
        } else if (frame <= fadeInFrames + pushFrames + returnFrames) {
            // Phase 3, frames 100–120: the before image is hidden, and the hand travels back by (1
            // − e)·delta to its start.
            progress = Math.min(1.0f, (frame - fadeInFrames - pushFrames) * 1.0f / returnFrames);
            easedProgress = interpolator.getInterpolation(progress);
            beforeVisible = false;

            handDrawable.setBounds((int) (handStartBounds.left + handDeltaX * (1 - easedProgress)),
                    (int) (handStartBounds.top + handDeltaY * (1 - easedProgress)),
                    (int) (handStartBounds.right + handDeltaX * (1 - easedProgress)),
                    (int) (handStartBounds.bottom + handDeltaY * (1 - easedProgress)));
        } else if (frame <= fadeInFrames + pushFrames + returnFrames + holdFrames) {
            // Phase 4, frames 121–157: the after image holds with the hand at its start.
            progress = Math.min(1.0f, (frame - fadeInFrames - pushFrames - returnFrames) * 1.0f / holdFrames);
            easedProgress = interpolator.getInterpolation(progress);
        } else {
            // Frame 158 restores the initial state and restarts the cycle.
            frame = 0;
            afterVisible = false;
            beforeVisible = true;
            handDrawable.setBounds(handStartBounds);
            beforeDrawable.setAlpha(255);
        }
    }

    @Override
    protected int getTextAdjustPadding() {
        // Places the caption 20dp below the image bottom.
        return DisplayUtils.dpToPx(20.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw text
        drawText(canvas, beforeBounds.bottom + getTextAdjustPadding());
    }
}
