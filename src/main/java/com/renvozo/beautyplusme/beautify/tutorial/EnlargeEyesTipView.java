/*
 * Plays a looping tutorial. A hand moves onto a background image, the acne drawable fades out
 * there, and the image grows from 70% to full size while two white diagonal strokes with corner
 * ticks extend outward from it. The hand and strokes then fade away, with a caption just above the
 * image bottom. buildLayout computes the full, shrunk, hand and acne bounds and the hand's travel.
 * Each advanceFrame call steps a 201-frame, six-phase cycle that mutates drawable bounds and
 * alphas, the four paths and the two visibility flags, which drawOverlay draws. start, stop and
 * the wrap branch restore the same initial state.
 */
package com.renvozo.beautyplusme.beautify.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

/**
 * 大眼 Tip 动画
 */
public class EnlargeEyesTipView extends BeautyTipBaseView {
    /**
     * Placement ratios are taken from the full background's bottom and right edges.
     */
    private static final float bottomOffsetRatio = 0.36f;
    private static final float handLeftRatio = 0.36f;
    private static final float acneTopRatio = 0.45f;
    private static final float acneLeftRatio = 0.44f;
    /**
     * Scale range of the background: it starts at 0.7 of its intrinsic size and grows to 1.0, a
     * span of 0.3.
     */
    private static final float scaleMin = 0.7f;
    private static final float scaleMax = 1.0f;
    private static final float unitScale = scaleMax - scaleMin;

    /**
     * Each stroke starts 0.292 of the width and 0.35 of the height in from a corner. Its far end
     * moves to 0.2 and 0.245 as easedProgress goes from 0 to 1, so both deltas are negative
     * (−0.092 and −0.105).
     */
    private static final float lineStartRatio = 0.292f;
    private static final float lineEndRatio = 0.2f;
    private static final float lineStartRatioDelta = lineEndRatio - lineStartRatio;
    private static final float lineDepthRatio = 0.35f;
    private static final float lineOffsetRatio = 0.245f;
    private static final float lineDepthRatioDelta = lineOffsetRatio - lineDepthRatio;
    /**
     * Each tick arm is 7% of the current scaled width long.
     */
    private static final float flourishRatio = 0.07f;

    /**
     * The phases add up to 37 + 28 + 21 + 50 + 28 + 37 = 201 frames per cycle.
     */
    private static final int zoomInFrames = 37;
    private static final int handMoveFrames = 28;
    private static final int acneFadeFrames = 21;
    private static final int scaleFrames = 50;
    private static final int handFadeFrames = 28;
    private static final int linesDelFrames = 37;

    private static final float strokeWidthPx = DisplayUtils.dpToPx(4.0F);

    private Drawable handDrawable;
    private Drawable bgDrawable;
    private Drawable acneDrawable;
    private int bgWidth;
    private int bgHeight;
    /**
     * scaledBounds is the 0.7-size starting rectangle, and bgBounds is the full-size rectangle
     * that the growth phase expands into.
     */
    private Rect scaledBounds = new Rect();
    private Rect bgBounds = new Rect();
    private Rect acneBounds = new Rect();
    private Rect handStartBounds = new Rect();

    /**
     * The hand's offset from handStartBounds to its tap position, computed in buildLayout and
     * applied in phase 2.
     */
    private int handDeltaX;
    private int handDeltaY;

    /**
     * Shared with drawOverlay: these flags decide whether the acne drawable and the four paths are
     * drawn.
     */
    private volatile boolean acneVisible = false;
    private volatile boolean linesVisible = false;
    private volatile int frame = 0;

    private Paint linePaint;
    private Path leftLinePath;
    private Path rightLinePath;
    private Path leftTickPath;
    private Path rightTickPath;

    private Interpolator interpolator;
    private float progress;
    private float easedProgress;

    public EnlargeEyesTipView(Context context) {
        super(context);
    }

    public EnlargeEyesTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnlargeEyesTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        super.start();

        // Restores the initial state: shrunk background, hand at its start and fully opaque, lines
        // cleared.
        frame = 0;
        acneVisible = false;
        linesVisible = false;
        bgDrawable.setBounds(scaledBounds);
        handDrawable.setBounds(handStartBounds);
        linePaint.setAlpha(255);
        handDrawable.setAlpha(255);
        leftLinePath.reset();
        leftTickPath.reset();
        rightLinePath.reset();
        rightTickPath.reset();
    }

    @Override
    protected void buildLayout(int width, int height) {
        super.buildLayout(width, height);
        // Halts the cycle during relayout; start() at the end restarts it with the new bounds.
        stop();

        // layout background
        bgBounds.setEmpty();
        bgBounds.top = centerY(height, bgDrawable.getIntrinsicHeight()) - bgDrawable.getIntrinsicHeight() / 2;
        bgBounds.bottom = bgBounds.top + bgDrawable.getIntrinsicHeight();
        bgBounds.left = centerX(width) - bgDrawable.getIntrinsicWidth() / 2;
        bgBounds.right = bgBounds.left + bgDrawable.getIntrinsicWidth();

        int centerX = (bgBounds.left + bgBounds.right) / 2;
        int centerY = (bgBounds.top + bgBounds.bottom) / 2;

        // layout scaled background
        scaledBounds.setEmpty();
        // Example: a 200×200 background whose bounds start at (0, 0) has center (100, 100), giving
        // shrunk bounds of (30, 30)–(170, 170).
        scaledBounds.left = (int) (centerX - scaleMin * bgDrawable.getIntrinsicWidth() / 2);
        scaledBounds.right = (int) (centerX + scaleMin * bgDrawable.getIntrinsicWidth() / 2);
        scaledBounds.top = (int) (centerY - scaleMin * bgDrawable.getIntrinsicHeight() / 2);
        scaledBounds.bottom = (int) (centerY + scaleMin * bgDrawable.getIntrinsicHeight() / 2);
        bgDrawable.setBounds(scaledBounds);

        // layout hand cursor
        handStartBounds.setEmpty();
        // In the same example, the hand starts at (200 − 72, 200 − 72) = (128, 128).
        handStartBounds.top = (int) (bgBounds.bottom - bgHeight * bottomOffsetRatio);
        handStartBounds.bottom = handStartBounds.top + handDrawable.getIntrinsicHeight();
        handStartBounds.left = (int) (bgBounds.right - bgWidth * handLeftRatio);
        handStartBounds.right = handStartBounds.left + handDrawable.getIntrinsicWidth();
        handDrawable.setBounds(handStartBounds);

        // layout acne click
        acneBounds.setEmpty();
        // The acne drawable is centered at (right − 0.44w, bottom − 0.45h), which is (112, 110) in
        // the example.
        acneBounds.top = (int) (bgBounds.bottom - bgHeight * acneTopRatio - acneDrawable.getIntrinsicHeight() / 2.0f);
        acneBounds.bottom = acneBounds.top + acneDrawable.getIntrinsicHeight();
        acneBounds.left = (int) (bgBounds.right - bgWidth * acneLeftRatio - acneDrawable.getIntrinsicWidth() / 2.0f);
        acneBounds.right = acneBounds.left + acneDrawable.getIntrinsicWidth();
        acneDrawable.setBounds(acneBounds);

        // calculate hand move delta
        handDeltaX = (int) (bgBounds.right - bgWidth * 0.48f - handStartBounds.left);
        handDeltaY = (int) (bgBounds.bottom - bgHeight * 0.49f - handStartBounds.top);

        start();
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        bgDrawable = getResources().getDrawable(R.drawable.beauty_enlarge_eyes_bg_ic);
        handDrawable = getResources().getDrawable(R.drawable.beauty_hand_ic);
        acneDrawable = getResources().getDrawable(R.drawable.beauty_acne_click_ic);

        bgWidth = bgDrawable.getIntrinsicWidth();
        bgHeight = bgDrawable.getIntrinsicHeight();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(strokeWidthPx);
        linePaint.setColor(Color.WHITE);
        // With SRC, the stroke's color and alpha replace the pixels beneath it instead of blending
        // over them.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the joint where each tick's two arms meet, with a 5px radius.
        linePaint.setPathEffect(new CornerPathEffect(5));

        leftLinePath = new Path();
        rightLinePath = new Path();
        leftTickPath = new Path();
        rightTickPath = new Path();

        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);

        // Draw order: the background first, then the lines, then the acne drawable, with the hand
        // always on top.
        bgDrawable.draw(canvas);
        if (linesVisible) {
            canvas.drawPath(leftLinePath, linePaint);
            canvas.drawPath(leftTickPath, linePaint);
            canvas.drawPath(rightLinePath, linePaint);
            canvas.drawPath(rightTickPath, linePaint);
        }

        if (acneVisible) {
            acneDrawable.draw(canvas);
        }

        handDrawable.draw(canvas);
    }

    @Override
    public void stop() {
        super.stop();

        // Same reset as start(), so a stopped view shows the initial pose.
        frame = 0;
        acneVisible = false;
        linesVisible = false;
        bgDrawable.setBounds(scaledBounds);
        handDrawable.setBounds(handStartBounds);
        linePaint.setAlpha(255);
        handDrawable.setAlpha(255);
        leftLinePath.reset();
        leftTickPath.reset();
        rightLinePath.reset();
        rightTickPath.reset();
    }

    @Override
    protected void advanceFrame() {
        frame++;
        // Phase 1, frames 1–37: the shrunk background holds still; only progress advances.
        if (frame <= zoomInFrames) {
            progress = Math.min(1.0f, frame * 1.0f / zoomInFrames);
            easedProgress = interpolator.getInterpolation(progress);
        } else if (frame <= zoomInFrames + handMoveFrames) {
            // Phase 2, frames 38–65: the hand eases from its start bounds to the tap position by
            // e·delta.
            progress = Math.min(1.0f, (frame - zoomInFrames) * 1.0f / handMoveFrames);
            easedProgress = interpolator.getInterpolation(progress);

            handDrawable.setBounds((int) (handStartBounds.left + handDeltaX * easedProgress),
                    (int) (handStartBounds.top + handDeltaY * easedProgress),
                    (int) (handStartBounds.right + handDeltaX * easedProgress),
                    (int) (handStartBounds.bottom + handDeltaY * easedProgress));

        } else if (frame <= zoomInFrames + handMoveFrames + acneFadeFrames) {
            // Phase 3, frames 66–86: the acne drawable is shown at the tap point and its alpha
            // falls from 255 to 0.
            progress = Math.min(1.0f, (frame - zoomInFrames - handMoveFrames) * 1.0f / acneFadeFrames);
            easedProgress = interpolator.getInterpolation(progress);
            acneVisible = true;
            acneDrawable.setAlpha((int) (255 * (1 - easedProgress)));
        } else if (frame <= zoomInFrames + handMoveFrames + acneFadeFrames + scaleFrames) {
            // Phase 4, frames 87–136: the background grows and the strokes extend from its corners
            // while fading in.
            progress = Math.min(1.0f, (frame - zoomInFrames - handMoveFrames - acneFadeFrames) * 1.0f / scaleFrames);
            easedProgress = interpolator.getInterpolation(progress);
            acneVisible = false;

            // Example at an eased value of 0.5: the scale is 0.85, so a 200-wide background
            // becomes 170, centered at left = (0 + 200 − 170) / 2 = 15.
            float scale = scaleMin + unitScale * easedProgress;
            int scaledWidth = (int) (bgWidth * scale);
            int scaledHeight = (int) (scale * bgHeight);

            int left = (bgBounds.left + bgBounds.right - scaledWidth) / 2;
            int right = left + scaledWidth;
            int top = (bgBounds.top + bgBounds.bottom - scaledHeight) / 2;
            int bottom = top + scaledHeight;

            // scale background
            bgDrawable.setBounds(left, top, right, bottom);

            linesVisible = true;
            linePaint.setStrokeWidth(strokeWidthPx * 0.7f);
            linePaint.setAlpha((int) (255 * easedProgress));
            // At an eased value of 0.5, startRatio is 0.246 and depthRatio is 0.2975.
            float startRatio = lineStartRatio + easedProgress * lineStartRatioDelta;
            float depthRatio = lineDepthRatio + easedProgress * lineDepthRatioDelta;
            float flourishWidth = scaledWidth * flourishRatio;

            // draw left line
            leftLinePath.reset();
            // The left stroke is anchored to the current scaled bottom-left corner. Its far end
            // moves left and down as e grows, so the stroke lengthens toward the lower-left.
            leftLinePath.moveTo(left + scaledWidth * lineStartRatio, bottom - scaledHeight * lineDepthRatio);
            leftLinePath.lineTo(left + scaledWidth * startRatio, bottom - scaledHeight * depthRatio);

            leftTickPath.reset();
            // The tick is an L at the stroke's far end, with one arm running right and one running
            // up.
            leftTickPath.moveTo(left + scaledWidth * startRatio + flourishWidth, bottom - scaledHeight * depthRatio);
            leftTickPath.lineTo(left + scaledWidth * startRatio, bottom - scaledHeight * depthRatio);
            leftTickPath.lineTo(left + scaledWidth * startRatio, bottom - scaledHeight * depthRatio - flourishWidth);

            // draw right line
            rightLinePath.reset();
            // The mirror of the left stroke, from the scaled top-right corner: it grows toward the
            // upper-right, and its tick arms run left and down.
            rightLinePath.moveTo(right - scaledWidth * lineStartRatio, top + scaledHeight * lineDepthRatio);
            rightLinePath.lineTo(right - scaledWidth * startRatio, top + scaledHeight * depthRatio);

            rightTickPath.reset();
            rightTickPath.moveTo(right - scaledWidth * startRatio - flourishWidth, top + scaledHeight * depthRatio);
            rightTickPath.lineTo(right - scaledWidth * startRatio, top + scaledHeight * depthRatio);
            rightTickPath.lineTo(right - scaledWidth * startRatio, top + scaledHeight * depthRatio + flourishWidth);

        } else if (frame <= zoomInFrames + handMoveFrames + acneFadeFrames + scaleFrames + handFadeFrames) {
            // Phase 5, frames 137–164: the hand and the strokes fade together from 255 to 0.
            progress = Math.min(1.0f, (frame - zoomInFrames - handMoveFrames - acneFadeFrames - scaleFrames) * 1.0f / handFadeFrames);
            easedProgress = interpolator.getInterpolation(progress);
            handDrawable.setAlpha((int) (255 * (1 - easedProgress)));
            linePaint.setAlpha((int) (255 * (1 - easedProgress)));
        } else if (frame <= zoomInFrames + handMoveFrames + acneFadeFrames + scaleFrames + handFadeFrames + linesDelFrames) {
            // Phase 6, frames 165–201: the strokes are hidden and the full-size background holds.
            progress = Math.min(1.0f, (frame - zoomInFrames - handMoveFrames - acneFadeFrames - scaleFrames - handFadeFrames) * 1.0f / linesDelFrames);
            easedProgress = interpolator.getInterpolation(progress);
            linesVisible = false;
        } else {
            // Frame 202 restores the initial state and restarts the cycle.
            frame = 0;
            acneVisible = false;
            linesVisible = false;
            bgDrawable.setBounds(scaledBounds);
            handDrawable.setBounds(handStartBounds);
            linePaint.setAlpha(255);
            handDrawable.setAlpha(255);
            leftLinePath.reset();
            leftTickPath.reset();
            rightLinePath.reset();
            rightTickPath.reset();
        }
    }

    @Override
    protected int getTextAdjustPadding() {
        // The negative padding places the caption 5dp above the background bottom.
        return 0 - DisplayUtils.dpToPx(5.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw text
        drawText(canvas, bgBounds.bottom + getTextAdjustPadding());
    }

}
