/*
 * Plays a looping tutorial. A dashed white arc under a centered icon shrinks while a hand drawable
 * follows the arc's shrinking end, and a caption sits below the icon. initViews loads the
 * drawables and the paint, and buildLayout positions the icon, the hand and the arc, then restarts
 * the cycle. Each advanceFrame call steps a 136-frame cycle (37 hold, 62 sweep, 37 hold) that sets
 * sweepAngle, handVisible and the hand bounds, which drawOverlay then draws. initViews must run
 * before buildLayout, since layout uses the drawables and the arcMeasure that it creates.
 */
package com.renvozo.beautyplusme.beautify.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

/**
 * 黑眼圈 美颜教程动画
 */
public class DarkCircleTipView extends BeautyTipBaseView {
    /**
     * Hand placement: its top sits 0.4 of the icon height above the icon bottom, and its right
     * edge sits 0.42 of the icon width right of the icon's left edge.
     */
    private static final float hintTopRatio = 0.4f;
    private static final float hintRightRatio = 0.42f;

    /**
     * One cycle is 37 + 62 + 37 = 136 frames, and the 137th advanceFrame call wraps the cycle back
     * to frame 0.
     */
    private static final int fadeInFrames = 37;
    private static final int sweepFrames = 62;
    private static final int fadeOutFrames = 37;

    /**
     * The stroke is 4dp wide with round caps, dashed as 6dp drawn and 8dp gap.
     */
    private static final float strokeWidthPx = DisplayUtils.dpToPx(4.0F);
    private static final float dashOnPx = DisplayUtils.dpToPx(6.0F);
    private static final float dashOffPx = DisplayUtils.dpToPx(8.0F);

    private Drawable circleDrawable;
    private Drawable handDrawable;

    private Rect circleBounds = new Rect();
    private Rect handBounds = new Rect();
    private RectF arcBounds = new RectF();

    private volatile boolean handVisible = false;
    /**
     * Degrees of the drawn arc measured from 15°, shared by advanceFrame and drawOverlay: 150
     * draws the full arc, 0 draws nothing.
     */
    private volatile float sweepAngle = 150f;
    private volatile int frame = 0;

    private int iconWidth;
    private int iconHeight;

    private Paint arcPaint;
    private Path arcPath;
    private PathMeasure arcMeasure;
    /**
     * Scratch buffer that PathMeasure.getPosTan fills with the x, y of a point on the measured
     * arc.
     */
    private float[] pathPosition = new float[2];

    private Interpolator interpolator;
    /**
     * progress runs linearly from 0 to 1 within the current phase, and easedProgress is that value
     * passed through the accelerate-decelerate curve (0.5 maps to 0.5).
     */
    private float progress;
    private float easedProgress;

    public DarkCircleTipView(Context context) {
        super(context);
    }

    public DarkCircleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DarkCircleTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        super.start();
        // Puts the cycle back at its first frame, with the full arc and the hand hidden.
        frame = 0;
        sweepAngle = 150;
        handVisible = false;
    }

    @Override
    protected void buildLayout(int width, int height) {
        super.buildLayout(width, height);
        // Halts the cycle while bounds are rebuilt; the start() call at the end restarts it
        // against the new layout.
        stop();

        // layout circle icon
        circleBounds.setEmpty();
        circleBounds.top = centerY(height, iconHeight) - circleDrawable.getIntrinsicHeight() / 2;
        circleBounds.bottom = circleBounds.top + circleDrawable.getIntrinsicHeight();
        circleBounds.left = centerX(width) - circleDrawable.getIntrinsicWidth() / 2;
        circleBounds.right = circleBounds.left + circleDrawable.getIntrinsicWidth();
        circleDrawable.setBounds(circleBounds);

        // layout hand cursor
        handBounds.setEmpty();
        // Example: a 100×100 icon whose bounds start at (50, 50) gives a hand top of 150 − 40 =
        // 110 and a hand right edge of 50 + 42 = 92.
        handBounds.top = (int) ((float) circleBounds.bottom - iconHeight * hintTopRatio);
        handBounds.bottom = handBounds.top + handDrawable.getIntrinsicHeight();
        handBounds.right = (int) ((float) circleBounds.left + iconWidth * hintRightRatio);
        handBounds.left = handBounds.right - handDrawable.getIntrinsicWidth();
        handDrawable.setBounds(handBounds);

        // layout arc
        arcBounds.left = (circleBounds.left + circleBounds.right) / 2.0f - iconWidth * 0.23f;
        // The oval is 0.46 of the icon width wide, centered on the icon, and spans from half to a
        // quarter of the icon height above the icon bottom, so a 100×100 icon gives a 46×25 oval.
        arcBounds.right = (circleBounds.left + circleBounds.right) / 2.0f + iconWidth * 0.23f;
        arcBounds.top = circleBounds.bottom - iconHeight * 0.5f;
        arcBounds.bottom = circleBounds.bottom - iconHeight * 0.25f;

        Path path = new Path();
        // The measured path runs from 165° back to 15°, the reverse of the drawn arc. The drawn
        // arc covers 15° to 165 − 150·e, so the point at distance e·length lies on the arc's
        // moving end.
        path.addArc(arcBounds, 165, -150f);
        arcMeasure.setPath(path, false);

        start();
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        circleDrawable = getResources().getDrawable(R.drawable.beauty_tip_dark_circle_ic);
        handDrawable = getResources().getDrawable(R.drawable.beauty_enlarge_eyes_gesture_ic);

        iconWidth = circleDrawable.getIntrinsicWidth();
        iconHeight = circleDrawable.getIntrinsicHeight();

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidthPx);
        arcPaint.setColor(Color.WHITE);
        // The final argument is the dash phase, which offsets the pattern's start by 1px.
        arcPaint.setPathEffect(new DashPathEffect(new float[]{dashOnPx, dashOffPx}, 1f));
        arcPath = new Path();
        // Built on an empty path; buildLayout later gives the measure the real arc.
        arcMeasure = new PathMeasure(arcPath, false);

        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        // The arc is added, drawn and reset on every draw, so arcs never pile up across frames.
        arcPath.addArc(arcBounds, 15, sweepAngle);
        canvas.drawPath(arcPath, arcPaint);
        arcPath.reset();

        if (handVisible) {
            handDrawable.draw(canvas);
        }
    }

    @Override
    public void stop() {
        super.stop();
        frame = 0;
        sweepAngle = 150;
        handVisible = false;
    }

    @Override
    protected void advanceFrame() {
        frame++;
        // Phase 1, frames 1–37: full arc, hand hidden. Resetting the hand bounds removes the
        // offset left over from the previous sweep.
        if (frame <= fadeInFrames) {
            progress = Math.min(1.0f, frame * 1.0f / fadeInFrames);
            easedProgress = interpolator.getInterpolation(progress);

            sweepAngle = 150;
            handDrawable.setBounds(handBounds);
            handVisible = false;
        } else if (frame <= fadeInFrames + sweepFrames) {
            // Phase 2, frames 38–99: the arc shrinks from its 165° end and the hand is shown.
            progress = Math.min(1.0f, (frame - fadeInFrames) * 1.0f / sweepFrames);
            easedProgress = interpolator.getInterpolation(progress);

            handVisible = true;
            // Example: an eased value of 0.5 gives a sweep of 75, so the arc ends at 90°.
            sweepAngle = (1 - easedProgress) * 150;
            float length = arcMeasure.getLength();
            arcMeasure.getPosTan(easedProgress * length, pathPosition, null);

            // move the hand along the arc
            int offsetX = (int) (0.9f * (pathPosition[0] - arcBounds.left));
            int offsetY = (int) (1.0f * (pathPosition[1] - arcBounds.top - iconHeight * 0.125f));

            handDrawable.setBounds(handBounds.left + offsetX,
                    handBounds.top + offsetY,
                    offsetX + handBounds.right,
                    offsetY + handBounds.bottom);
        } else if (frame <= fadeInFrames + sweepFrames + fadeOutFrames) {
            // Phase 3, frames 100–136: nothing changes, so the nearly empty arc and the hand at
            // its end stay on screen.
            progress = Math.min(1.0f, (frame - fadeInFrames - sweepFrames) * 1.0f / fadeOutFrames);
            easedProgress = interpolator.getInterpolation(progress);
        } else {
            // Frame 137 resets the state, so the next call begins phase 1 again.
            frame = 0;
            sweepAngle = 150;
            handVisible = false;
        }
    }

    @Override
    protected int getTextAdjustPadding() {
        // Places the caption 15dp below the icon bottom.
        return DisplayUtils.dpToPx(15.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw icon
        circleDrawable.draw(canvas);

        // draw text
        canvas.save();
        // The save/restore pair keeps any canvas changes made while drawing the text from leaking
        // into later drawing.
        drawText(canvas, circleBounds.bottom + getTextAdjustPadding());
        canvas.restore();
    }
}
