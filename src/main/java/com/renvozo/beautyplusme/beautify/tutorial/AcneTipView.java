/*
 * Animates a tutorial on a transparent overlay surface: a hand icon moves onto two marks in turn,
 * a fading click ring hides each mark, and the hand then returns, all over a static face icon and
 * caption drawn in onDraw. initViews loads the drawables, and buildLayout positions every piece
 * from the view size and the face icon's intrinsic size. advanceFrame runs on the base class's
 * draw thread once per frame, moving the hand and flipping the volatile show flags that
 * drawOverlay reads. start, stop and the loop's wrap-around restore the same rest state: both
 * marks visible, no click rings, hand at handBounds.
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

public class AcneTipView extends BeautyTipBaseView {

    private static final String TAG = AcneTipView.class.getSimpleName();

    private Drawable lessAcneDrawable;
    private Drawable handDrawable;
    private Drawable acneDrawable;
    /**
     * acneSecondDrawable and clickSecondDrawable are separate Drawable instances loaded from the
     * same resources as acneDrawable and clickDrawable, so each can be given its own bounds.
     */
    private Drawable acneSecondDrawable;
    private Drawable clickDrawable;
    private Drawable clickSecondDrawable;

    /**
     * Rest rectangles computed by buildLayout. handBounds is never written by the animation, which
     * only offsets the hand drawable's own bounds from it.
     */
    private Rect lessAcneBounds = new Rect();
    private Rect handBounds = new Rect();
    private Rect acneBounds = new Rect();
    private Rect acneSecondBounds = new Rect();
    private Rect clickBounds = new Rect();
    private Rect clickSecondBounds = new Rect();

    /**
     * Intrinsic size of the face icon, used as the unit for every ratio below.
     */
    private int acneWidth;
    private int acneHeight;

    private float progress;
    private float easedProgress;

    private Interpolator interpolator;

    /**
     * Hand offsets from handBounds set in buildLayout: handDelta puts the hand on the first mark,
     * pathDelta on the second.
     */
    private int handDeltaX;
    private int handDeltaY;
    private int pathDeltaX;
    private int pathDeltaY;

    /**
     * Written by start and stop on the UI thread and by advanceFrame on the draw thread, and read
     * by drawOverlay; volatile makes each write visible to the other thread.
     */
    private volatile boolean showAcne = true;
    private volatile boolean showAcneSecond = true;
    private volatile boolean showClick = false;
    private volatile boolean showClickSecond = false;

    /**
     * Fractions of the face icon's width and height, measured back from its bottom-right corner,
     * that place the hand and the two marks.
     */
    private static final float HAND_X_RATIO = .32f;
    private static final float HAND_Y_RATIO = .25f;
    private static final float ACNE_X_RATIO = .4f;
    private static final float ACNE_Y_RATIO = .3f;
    private static final float ACNE_SECOND_X_RATIO = .38f;
    private static final float ACNE_SECOND_Y_RATIO = .341f;

    // frame counts of the animation phases
    private static final int INTRO_FRAMES = 37;
    /**
     * Phases end at cumulative frames 37, 58, 79, 100, 121, 142 and 170. The call that reaches 171
     * resets to the rest state, so one cycle is 171 draw-thread frames, at least about 2.7 s at
     * the 16 ms minimum per frame.
     */
    private static final int MOVE_FIRST_FRAMES = 21;
    private static final int CLICK_FIRST_FRAMES = 21;
    private static final int MOVE_SECOND_FRAMES = 21;
    private static final int CLICK_SECOND_FRAMES = 21;
    private static final int RETURN_FRAMES = 21;
    private static final int PAUSE_FRAMES = 28;

    /**
     * Counts advanceFrame calls since the last reset; 0 is the rest state and the first call makes
     * it 1.
     */
    private volatile int frame = 0;

    public AcneTipView(Context context) {
        super(context);
    }

    public AcneTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcneTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same reset as stop and the loop wrap, but super.start leaves the view active.
     */
    @Override
    public void start() {
        super.start();

        frame = 0;

        handDrawable.setBounds(handBounds);

        showAcne = true;
        showAcneSecond = true;
        showClick = false;
        showClickSecond = false;
    }

    /**
     * Runs from the base onSizeChanged with a non-zero size. super.buildLayout builds the caption
     * layout first, because centerY needs its height. stop then halts and resets the hand to the
     * old handBounds, the rectangles are recomputed, and start puts the hand on the new
     * handBounds.
     */
    @Override
    protected void buildLayout(int width, int height) {
        super.buildLayout(width, height);
        stop();

        lessAcneBounds.setEmpty();
        // Centers the face icon at x = w/2 and at the y from centerY, which leaves room below for
        // the caption; height 800 with text height 60 and padding 60 px gives center y 340.
        lessAcneBounds.top = centerY(height, acneHeight) - lessAcneDrawable.getIntrinsicHeight() / 2;
        lessAcneBounds.bottom = lessAcneBounds.top + lessAcneDrawable.getIntrinsicHeight();
        lessAcneBounds.left = centerX(width) - lessAcneDrawable.getIntrinsicWidth() / 2;
        lessAcneBounds.right = lessAcneBounds.left + lessAcneDrawable.getIntrinsicWidth();
        lessAcneDrawable.setBounds(lessAcneBounds);

        handBounds.setEmpty();
        // The hand's top-left sits 32% of the icon width left of the icon's bottom-right corner
        // and 25% of its height above it; icon right 600 and width 300 give left 600 - 96 = 504.
        handBounds.left = (int) (lessAcneBounds.right - acneWidth * HAND_X_RATIO);
        handBounds.right = handBounds.left + handDrawable.getIntrinsicWidth();
        handBounds.top = (int) (lessAcneBounds.bottom - acneHeight * HAND_Y_RATIO);
        handBounds.bottom = handBounds.top + handDrawable.getIntrinsicHeight();
        handDrawable.setBounds(handBounds);

        acneBounds.setEmpty();
        acneBounds.top = (int) (lessAcneBounds.bottom - acneHeight * ACNE_Y_RATIO);
        acneBounds.bottom = acneBounds.top + acneDrawable.getIntrinsicHeight();
        acneBounds.left = (int) (lessAcneBounds.right - acneWidth * ACNE_X_RATIO);
        acneBounds.right = acneBounds.left + acneDrawable.getIntrinsicWidth();
        acneDrawable.setBounds(acneBounds);

        acneSecondBounds.setEmpty();
        acneSecondBounds.top = (int) (lessAcneBounds.bottom - acneHeight * ACNE_SECOND_Y_RATIO);
        acneSecondBounds.bottom = acneSecondBounds.top + acneSecondDrawable.getIntrinsicHeight();
        acneSecondBounds.left = (int) (lessAcneBounds.right - acneWidth * ACNE_SECOND_X_RATIO);
        acneSecondBounds.right = acneSecondBounds.left + acneSecondDrawable.getIntrinsicWidth();
        acneSecondDrawable.setBounds(acneSecondBounds);

        clickBounds.setEmpty();
        // Centers the ring on the first mark: acne top 100, bottom 140 and ring height 60 give top
        // (240 - 60) / 2 = 90 and bottom 150, both centered at 120.
        clickBounds.top = (acneBounds.top + acneBounds.bottom - clickDrawable.getIntrinsicHeight()) / 2;
        clickBounds.bottom = clickBounds.top + clickDrawable.getIntrinsicHeight();
        clickBounds.left = (acneBounds.left + acneBounds.right - clickDrawable.getIntrinsicWidth()) / 2;
        clickBounds.right = clickBounds.left + clickDrawable.getIntrinsicWidth();
        clickDrawable.setBounds(clickBounds);

        clickSecondBounds.setEmpty();
        clickSecondBounds.top = (acneSecondBounds.top + acneSecondBounds.bottom - clickSecondDrawable.getIntrinsicHeight()) / 2;
        clickSecondBounds.bottom = clickSecondBounds.top + clickSecondDrawable.getIntrinsicHeight();
        clickSecondBounds.left = (acneSecondBounds.left + acneSecondBounds.right - clickSecondDrawable.getIntrinsicWidth()) / 2;
        clickSecondBounds.right = clickSecondBounds.left + clickSecondDrawable.getIntrinsicWidth();
        clickSecondDrawable.setBounds(clickSecondBounds);

        // Brings the hand's top-left to the first mark's top-left, less 3.5% of the icon size, so
        // the hand lands a little up and left of it. The second-mark offset adds the gap between
        // the two marks to this.
        handDeltaX = (int) (acneBounds.left - handBounds.left - acneWidth * .035f);
        handDeltaY = (int) (acneBounds.top - handBounds.top - acneHeight * .035f);
        pathDeltaX = acneSecondBounds.left - acneBounds.left + handDeltaX;
        pathDeltaY = acneSecondBounds.top - acneBounds.top + handDeltaY;

        start();
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        lessAcneDrawable = getResources().getDrawable(R.drawable.beauty_less_acne_ic);
        acneDrawable = getResources().getDrawable(R.drawable.beauty_acne_ic);
        acneSecondDrawable = getResources().getDrawable(R.drawable.beauty_acne_ic);
        clickDrawable = getResources().getDrawable(R.drawable.beauty_acne_click_ic);
        clickSecondDrawable = getResources().getDrawable(R.drawable.beauty_acne_click_ic);
        handDrawable = getResources().getDrawable(R.drawable.beauty_hand_ic);

        acneWidth = lessAcneDrawable.getIntrinsicWidth();
        acneHeight = lessAcneDrawable.getIntrinsicHeight();

        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // The super call clears the whole surface to transparent, so only this frame's pieces
        // show; the hand is drawn last to stay above the marks and rings.
        super.drawOverlay(canvas);

        if(showAcne) acneDrawable.draw(canvas);
        if(showAcneSecond) acneSecondDrawable.draw(canvas);
        if(showClick) clickDrawable.draw(canvas);
        if(showClickSecond) clickSecondDrawable.draw(canvas);

        handDrawable.draw(canvas);
    }

    /**
     * Same reset as start and the loop wrap, leaving the view inactive.
     */
    @Override
    public void stop() {
        super.stop();
        frame = 0;

        handDrawable.setBounds(handBounds);

        showAcne = true;
        showAcneSecond = true;
        showClick = false;
        showClickSecond = false;
    }

    @Override
    protected void advanceFrame() {
        // Runs on the draw thread before each drawOverlay. Each branch maps frame to a 0..1
        // progress within its phase and eases it with AccelerateDecelerate, which is slow at both
        // ends and gives 0.5 at the midpoint.
        frame++;

        // Intro: the hand and marks stay at rest.
        if(frame <= INTRO_FRAMES) {
            progress = Math.min(1F, (float)(frame) * 1F / INTRO_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
        } else if(frame <= INTRO_FRAMES + MOVE_FIRST_FRAMES) {
            // Moves toward the first mark: the hand's bounds shift by handDelta scaled by
            // easedProgress and reach the full handDelta on frame 58.
            progress = Math.min(1F, (float)(frame - INTRO_FRAMES) * 1F / MOVE_FIRST_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
            handDrawable.setBounds(
                (int)(handBounds.left + handDeltaX * easedProgress),
                (int)(handBounds.top + handDeltaY * easedProgress),
                (int)(handBounds.right + handDeltaX * easedProgress),
                (int)(handBounds.bottom + handDeltaY * easedProgress)
            );
        } else if(frame <= INTRO_FRAMES + MOVE_FIRST_FRAMES + CLICK_FIRST_FRAMES) {
            // First click: the ring is shown and its alpha falls from 255 to 0. The mark hides
            // once eased progress passes 0.5, which happens from the 11th of the 21 frames (frame
            // 69), since 11/21 > 0.5.
            progress = Math.min(1F, (float)(frame - INTRO_FRAMES - MOVE_FIRST_FRAMES) * 1F / CLICK_FIRST_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
            showClick = true;
            if(easedProgress > .5f) showAcne = false;
            clickDrawable.setAlpha((int)(255 * (1 - easedProgress)));
        } else if(frame <= INTRO_FRAMES + MOVE_FIRST_FRAMES + CLICK_FIRST_FRAMES + MOVE_SECOND_FRAMES) {
            // Moves between marks: the offset goes from handDelta to pathDelta, and the first mark
            // and ring are kept hidden on every frame.
            progress = Math.min(1F, (float)(frame - INTRO_FRAMES - MOVE_FIRST_FRAMES - CLICK_FIRST_FRAMES) * 1F / MOVE_SECOND_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
            showClick = false;
            showAcne = false;
            handDrawable.setBounds(
                (int)(handBounds.left + handDeltaX + (pathDeltaX - handDeltaX) * easedProgress),
                (int)(handBounds.top + handDeltaY + (pathDeltaY - handDeltaY) * easedProgress),
                (int)(handBounds.right + handDeltaX + (pathDeltaX - handDeltaX) * easedProgress),
                (int)(handBounds.bottom + handDeltaY + (pathDeltaY - handDeltaY) * easedProgress)
            );
        } else if(frame <= INTRO_FRAMES + MOVE_FIRST_FRAMES + CLICK_FIRST_FRAMES + MOVE_SECOND_FRAMES + CLICK_SECOND_FRAMES) {
            // Second click, like the first but for the second mark and ring.
            progress = Math.min(1F, (float)(frame - INTRO_FRAMES - MOVE_FIRST_FRAMES - CLICK_FIRST_FRAMES - MOVE_SECOND_FRAMES) * 1F / CLICK_SECOND_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
            showClickSecond = true;
            if(easedProgress > .5f) showAcneSecond = false;
            clickSecondDrawable.setAlpha((int)(255 * (1 - easedProgress)));
        } else if(frame <= INTRO_FRAMES + MOVE_FIRST_FRAMES + CLICK_FIRST_FRAMES + MOVE_SECOND_FRAMES + CLICK_SECOND_FRAMES + RETURN_FRAMES) {
            // Return: the offset shrinks from pathDelta to zero and ends exactly on handBounds.
            progress = Math.min(1F, (float)(frame - INTRO_FRAMES - MOVE_FIRST_FRAMES - CLICK_FIRST_FRAMES - MOVE_SECOND_FRAMES - CLICK_SECOND_FRAMES) * 1F / RETURN_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
            showAcneSecond = false;
            showClickSecond = false;
            handDrawable.setBounds(
                (int)(handBounds.left + pathDeltaX * (1 - easedProgress)),
                (int)(handBounds.top + pathDeltaY * (1 - easedProgress)),
                (int)(handBounds.right + pathDeltaX * (1 - easedProgress)),
                (int)(handBounds.bottom + pathDeltaY * (1 - easedProgress))
            );
        } else if(frame <= INTRO_FRAMES + MOVE_FIRST_FRAMES + CLICK_FIRST_FRAMES + MOVE_SECOND_FRAMES + CLICK_SECOND_FRAMES + RETURN_FRAMES + PAUSE_FRAMES) {
            // Pause: nothing moves, and the hand rests with both marks hidden.
            progress = Math.min(1F, (float)(frame - INTRO_FRAMES - MOVE_FIRST_FRAMES - CLICK_FIRST_FRAMES - MOVE_SECOND_FRAMES - CLICK_SECOND_FRAMES - RETURN_FRAMES) * 1F / PAUSE_FRAMES);
            easedProgress = interpolator.getInterpolation(progress);
        } else {
            // Frame 171 restores the rest state; the next call starts the intro again at frame 1.
            frame = 0;
            handDrawable.setBounds(handBounds);
            showAcne = true;
            showAcneSecond = true;
            showClick = false;
            showClickSecond = false;
        }
    }

    /**
     * 20 dp gap between the face icon's bottom and the caption, which centerY also reserves.
     */
    @Override
    protected int getTextAdjustPadding() {
        return DisplayUtils.dpToPx(20.0F);
    }

    /**
     * Draws the static face icon and caption on the view itself, beneath the overlay surface that
     * setZOrderOnTop places above the window; save/restore undo drawText's translate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        lessAcneDrawable.draw(canvas);

        canvas.save();
        drawText(canvas, lessAcneBounds.bottom + getTextAdjustPadding());
        canvas.restore();
    }
}
