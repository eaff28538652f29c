/*
 * Animates a tutorial on the translucent overlay, over a static face icon and caption drawn in
 * onDraw. The eye icon slides right while a white line with an arrowhead grows across, then stars
 * fade and grow in as the line and eye fade out. initViews loads the drawables and the line paint,
 * and buildLayout places the eye and stars and sets the line's x range and height from the view
 * width and icon size. advanceFrame, on the draw thread, updates bounds, alpha, the two line paths
 * and the volatile flags that drawOverlay reads. start, stop and the loop's wrap-around restore
 * the rest state: eye visible at eyeBounds with full alpha, stars and line hidden.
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

public class BrightenEyeTipView extends BeautyTipBaseView {

    private static final float strokeWidth = DisplayUtils.dpToPx(3.0F);
    private static final float cornerRadius = DisplayUtils.dpToPx(2.0F);

    private Drawable brightenDrawable;
    private Drawable eyeDrawable;
    private Drawable starsDrawable;

    /**
     * Rest rectangles from buildLayout. The animation moves and scales the drawables' own bounds
     * relative to these and never writes them.
     */
    private Rect iconBounds = new Rect();
    private Rect eyeBounds = new Rect();
    private Rect starsBounds = new Rect();
    
    /**
     * Intrinsic size of the face icon, the unit for every ratio below.
     */
    private int drawableWidth;
    private int drawableHeight;

    private float progress;
    private float easedProgress;

    private Interpolator interpolator;

    private Paint linePaint;

    private Path linePath;
    private Path jagPath;

    /**
     * Set in buildLayout: the eye's slide distance, the line's x range and width, and its y.
     */
    private int eyeOffsetX;
    private int lineStartX;
    private int lineEndX;
    private int lineWidth;
    private int lineY;

    /**
     * Written by start and stop on the UI thread and by advanceFrame on the draw thread, and read
     * by drawOverlay; volatile makes each write visible across the two threads.
     */
    private volatile boolean starsVisible = false;
    private volatile boolean eyeVisible = true;
    private volatile boolean lineVisible = false;

    private static final float eyeBottomRatio = .49f;
    private static final float leftEyeRatio = .4f;
    private static final float rightEyeRatio = .4f;
    private static final float starRatio = .42f;
    private static final float lineYRatio = .15f;
    private static final float lineWidthRatio = .24f;
    private static final float jagRatio = .03f;

    /**
     * Phases end at cumulative frames 37, 87, 115 and 152. The call reaching 153 restores the rest
     * state, so a cycle is 153 frames, at least about 2.4 s at 16 ms each.
     */
    private static final int phase1Frames = 37;
    private static final int phase2Frames = 50;
    private static final int phase3Frames = 28;
    private static final int phase4Frames = 37;

    private volatile int frame = 0;

    public BrightenEyeTipView(Context context) {
        super(context);
    }

    public BrightenEyeTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightenEyeTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same reset as stop and the loop wrap, but the view is left active.
     */
    @Override
    public void start() {
        super.start();

        frame = 0;

        starsVisible = false;
        lineVisible = false;
        starsDrawable.setAlpha(0);
        eyeDrawable.setAlpha(255);
        eyeDrawable.setBounds(eyeBounds);
        eyeVisible = true;
    }

    @Override
    protected void buildLayout(int w, int h) {
        super.buildLayout(w, h);
        // stop halts and resets the eye to the old rectangles; start at the end puts the eye on
        // the newly computed eyeBounds.
        stop();

        iconBounds.setEmpty();
        iconBounds.top = centerY(h, drawableHeight) - brightenDrawable.getIntrinsicHeight() / 2;
        iconBounds.bottom = iconBounds.top + brightenDrawable.getIntrinsicHeight();
        iconBounds.left = centerX(w) - brightenDrawable.getIntrinsicWidth() / 2;
        iconBounds.right = iconBounds.left + brightenDrawable.getIntrinsicWidth();
        brightenDrawable.setBounds(iconBounds);

        eyeBounds.setEmpty();
        // The eye's right edge sits 40% of the icon width in from the icon's left, and its top 49%
        // of the icon height up from the icon's bottom.
        eyeBounds.top = (int)(iconBounds.bottom - drawableHeight * eyeBottomRatio);
        eyeBounds.bottom = eyeBounds.top + eyeDrawable.getIntrinsicHeight();
        eyeBounds.right = (int)(iconBounds.left + drawableWidth * leftEyeRatio);
        eyeBounds.left = eyeBounds.right - eyeDrawable.getIntrinsicWidth();
        eyeDrawable.setBounds(eyeBounds);

        starsBounds.setEmpty();
        // The stars' bottom is 40% of the icon height below its top (via rightEyeRatio), and their
        // right edge is 42% of the width in from its left.
        starsBounds.bottom = (int)(iconBounds.top + drawableHeight * rightEyeRatio);
        starsBounds.top = starsBounds.bottom - starsDrawable.getIntrinsicHeight();
        starsBounds.right = (int)(iconBounds.left + drawableWidth * starRatio);
        starsBounds.left = starsBounds.right - starsDrawable.getIntrinsicWidth();
        starsDrawable.setBounds(starsBounds);

        // Moves the eye's left edge to 40% of the icon width in from the icon's right. Icon left
        // 0, width 300 and eye width 60 give eyeBounds 60..120 and an offset of 300 - 120 - 60 =
        // 120, ending at left 180.
        eyeOffsetX = (int)(iconBounds.right - drawableWidth * rightEyeRatio - eyeBounds.left);

        // The line is centered in the view width, not on the icon, and spans 24% of the icon
        // width: view 1080 and icon 300 give 504 to 576.
        lineStartX = (int)((w - drawableWidth * lineWidthRatio) / 2f);
        lineEndX = (int)(lineStartX + drawableWidth * lineWidthRatio);
        lineWidth = lineEndX - lineStartX;
        lineY = (int)(iconBounds.top + drawableHeight * lineYRatio);

        start();
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        brightenDrawable = getResources().getDrawable(R.drawable.beauty_tip_brighten_ic);
        // mutate gives the eye drawable its own state, so its setAlpha changes no other drawable
        // loaded from that resource.
        eyeDrawable = getResources().getDrawable(R.drawable.beauty_enlarge_eyes_gesture_ic).mutate();
        starsDrawable = getResources().getDrawable(R.drawable.beauty_tip_brighten_stars_ic);

        drawableWidth = brightenDrawable.getIntrinsicWidth();
        drawableHeight = brightenDrawable.getIntrinsicHeight();

        interpolator = new AccelerateDecelerateInterpolator();

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(Color.WHITE);
        // SRC mode writes the line's color and alpha over the destination instead of blending. One
        // paint serves the line and the arrowhead, so both fade together.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setPathEffect(new CornerPathEffect(cornerRadius));

        linePath = new Path();
        jagPath = new Path();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);

        // The line is drawn first, then the stars, then the eye, so the eye stays on top.
        if(lineVisible) {
            canvas.drawPath(linePath, linePaint);
            canvas.drawPath(jagPath, linePaint);
        }

        if(starsVisible) {
            starsDrawable.draw(canvas);
        }

        if(eyeVisible) {
            eyeDrawable.draw(canvas);
        }
    }

    @Override
    public void stop() {
        super.stop();

        this.frame = 0;

        starsVisible = false;
        lineVisible = false;
        starsDrawable.setAlpha(0);
        eyeDrawable.setAlpha(255);
        eyeDrawable.setBounds(eyeBounds);
        eyeVisible = true;
    }

    @Override
    protected void advanceFrame() {
        // Each branch maps frame to a 0..1 progress within its phase, eased with
        // AccelerateDecelerate.
        frame++;

        // Phase 1 (frames 1-37) holds the rest state.
        if(frame <= phase1Frames) {
            progress = Math.min(1F, (float)(frame) * 1F / phase1Frames);
            easedProgress = interpolator.getInterpolation(progress);
        } else if(frame <= phase1Frames + phase2Frames) {
            // Phase 2: the eye slides right by up to eyeOffsetX, and the line grows from
            // lineStartX to lineEndX with the arrowhead at its tip. Both paths are rebuilt every
            // frame.
            progress = Math.min(1F, (float)(frame - phase1Frames) * 1F / phase2Frames);
            easedProgress = interpolator.getInterpolation(progress);
            eyeDrawable.setBounds(
                (int)(eyeBounds.left + eyeOffsetX * easedProgress),
                eyeBounds.top,
                (int)(eyeBounds.right + eyeOffsetX * easedProgress),
                eyeBounds.bottom
            );
            lineVisible = true;
            linePaint.setAlpha(255);
            linePath.reset();
            linePath.moveTo(lineStartX, lineY);
            linePath.lineTo(lineStartX +  lineWidth * easedProgress, lineY);
            jagPath.reset();
            // The arrowhead is a triangle at the tip, reaching 3% of the icon height above and
            // below the line and pointing 1.4 times that far right; icon height 300 gives ±9 px
            // and a 12.6 px point.
            jagPath.moveTo(lineStartX + lineWidth * easedProgress, lineY);
            jagPath.lineTo(lineStartX + lineWidth * easedProgress, lineY - drawableHeight * jagRatio);
            jagPath.lineTo(lineStartX + lineWidth * easedProgress + drawableHeight * jagRatio * 1.4f, lineY);
            jagPath.lineTo(lineStartX + lineWidth * easedProgress, lineY + drawableHeight * jagRatio);
            jagPath.lineTo(lineStartX + lineWidth * easedProgress, lineY);
        } else if(frame <= phase1Frames + phase2Frames + phase3Frames) {
            // Phase 3: the stars fade in and grow from 80% to 100% of their intrinsic size about
            // the center of starsBounds, while the line and eye fade out.
            progress = Math.min(1F, (float)(frame - phase1Frames - phase2Frames) * 1F / phase3Frames);
            easedProgress = interpolator.getInterpolation(progress);
            starsVisible = true;
            starsDrawable.setAlpha((int)(255 * easedProgress));

            float scale = 0.8f + 0.2f * easedProgress;
            int scaledW = (int) (starsDrawable.getIntrinsicWidth() * scale);
            int scaledH = (int) (starsDrawable.getIntrinsicHeight() * scale);
            // Keeps the scaled stars centered: starsBounds 100..200 with scale 0.9 on a 100 px
            // width gives scaledW 90 and x = (300 - 90) / 2 = 105.
            int x = (starsBounds.left + starsBounds.right - scaledW) / 2;
            int y = (starsBounds.top + starsBounds.bottom - scaledH) / 2;
            starsDrawable.setBounds(x, y, x + scaledW, y + scaledH);
            int alpha = (int) (255 * (1 - easedProgress));
            linePaint.setAlpha(alpha);
            eyeDrawable.setAlpha(alpha);
        } else if(frame <= phase1Frames + phase2Frames + phase3Frames + phase4Frames) {
            // Phase 4: the line and eye are hidden, and the stars stay at the full alpha and size
            // of phase 3's last frame.
            progress = Math.min(1F, (float)(frame - phase1Frames - phase2Frames - phase3Frames) * 1F / phase4Frames);
            easedProgress = interpolator.getInterpolation(progress);
            lineVisible = false;
            eyeVisible = false;
        } else {
            // Frame 153 restores the rest state. The stars' bounds stay as phase 3 left them, and
            // phase 3 sets them again before they next show.
            frame = 0;
            starsVisible = false;
            lineVisible = false;
            starsDrawable.setAlpha(0);
            eyeDrawable.setAlpha(255);
            eyeDrawable.setBounds(eyeBounds);
            eyeVisible = true;
        }
    }

    /**
     * Negative: the caption starts 20 dp above the icon's bottom, and centerY reserves 20 dp less
     * space below the icon, or none if the text is shorter than 20 dp.
     */
    @Override
    protected int getTextAdjustPadding() {
        return - DisplayUtils.dpToPx(20.0F);
    }

    /**
     * Draws the static icon and caption on the view itself, beneath the overlay surface;
     * save/restore undo drawText's translate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        brightenDrawable.draw(canvas);

        canvas.save();
        drawText(canvas, iconBounds.bottom + getTextAdjustPadding());
        canvas.restore();
    }
}
