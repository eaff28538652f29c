/*
 * Animates a teeth-whitening tutorial. After a pause, a gesture icon slides right while a white
 * arrow line grows above the tooth and two sparkle icons fade and scale in one after the other.
 * The gesture and line then fade out, the scene holds, and the loop restarts. buildLayout derives
 * the rest rectangles and line coordinates from the view size and the tooth's intrinsic size, then
 * calls stop and start. Each advanceFrame call increments the frame counter and picks a phase; it
 * rebuilds the line and arrowhead paths, updates bounds and alpha, and sets visibility flags.
 * drawOverlay draws only what those flags turn on.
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

public class TeethWhitenTipView extends BeautyTipBaseView {
    /**
     * 手势图标的左偏移比例
     */
    private static final float LEFT_OFFSET_RATIO = 0.14f;
    /**
     * 手势图标顶部相对牙齿底部的偏移比例（相对牙齿高度）
     */
    private static final float BOTTOM_OFFSET_RATIO = 0.49f;
    /**
     * stars0 底部距离牙齿顶部的比例
     */
    private static final float STARS0_TOP_RATIO = 0.27f;
    /**
     * stars0 距离牙齿左侧的比例
     */
    private static final float STARS0_RIGHT_RATIO = 0.39f;
    /**
     * stars1 距离牙齿顶部的比例
     */
    private static final float STARS1_BOTTOM_RATIO = 0.47f;
    /**
     * stars1 距离牙齿左侧的比例
     */
    private static final float STARS1_RIGHT_RATIO = 1f;
    /**
     * 直线距离顶部的比例
     */
    private static final float LINE_Y_RATIO = 0.12f;
    /**
     * 直线长度占牙齿宽度的比例
     */
    private static final float LINE_LENGTH_RATIO = 0.22f;
    /**
     * 箭头大小占牙齿高度的比例
     */
    private static final float TICK_RATIO = 0.03f;
    /**
     * 起始停顿的帧数
     */
    private static final int PHASE_ONE_FRAMES = 37;
    /**
     * 手势移动与画线动画的帧数
     */
    private static final int PHASE_TWO_FRAMES = 50;
    /**
     * stars0 淡入的帧数
     */
    private static final int STARS0_FADE_FRAMES = 21;
    /**
     * stars0 缩放的帧数
     */
    private static final int STARS0_SCALE_FRAMES = 15;
    /**
     * stars1 淡入的帧数
     */
    private static final int STARS1_FADE_FRAMES = 21;
    /**
     * stars1 缩放的帧数
     */
    private static final int STARS1_SCALE_FRAMES = 15;
    /**
     * 淡出的帧数
     */
    private static final int FADE_OUT_FRAMES = 21;
    /**
     * 下次动画之前停顿的帧数
     */
    private static final int HOLD_FRAMES = 37;
    /**
     * 绘制直线的线宽
     */
    private static final float LINE_STROKE_WIDTH = DisplayUtils.dip2px(3);
    /**
     * 圆角的半径
     */
    private static final float CORNER_RADIUS = DisplayUtils.dip2px(2);
    /**
     * 牙齿
     */
    private Drawable toothIcon;
    /**
     * 手势
     */
    private Drawable gestureIcon;
    /**
     * 星星
     */
    private Drawable starsIcon0;
    /**
     * The second sparkle, shown after the first and anchored near the tooth's right edge.
     */
    private Drawable starsIcon1;

    /**
     * 当前帧序号，每帧+1
     */
    private volatile int frame = 0;
    /**
     * 牙齿的外边界
     */
    private Rect toothBounds = new Rect();
    /**
     * 手势的边界
     */
    private Rect gestureBounds = new Rect();
    /**
     * Rest bounds of the two sparkles; the scale-in animation shrinks each icon around its rest
     * center and grows it back to these rectangles.
     */
    private Rect starsBounds0 = new Rect();
    private Rect starsBounds1 = new Rect();
    /**
     * 星星绘制标志位
     */
    private volatile boolean showStars0 = false, showStars1 = false;
    /**
     * 绘制直线的标志位
     */
    private volatile boolean showLine = false;
    /**
     * 线开始的x
     */
    private int lineStartX;
    /**
     * 线结束的x
     */
    private int lineEndX;
    /**
     * 当前时间进度比率
     */
    private float progress;
    /**
     * Linear 0..1 position inside the current phase or sub-phase, before the interpolator is
     * applied.
     */
    private float fraction;
    /**
     * 手势移动的距离
     */
    private int travelDistance;
    /**
     * 线的长度
     */
    private int lineLength;
    /**
     * 线的y坐标
     */
    private int lineY;

    /**
     * A single paint draws both line and arrowhead; its alpha is faded in the fade-out phase and
     * restored each phase-two frame.
     */
    private Paint paint;
    private Path linePath;
    private Path tickPath;
    /**
     * 牙齿图标的宽
     */
    private int toothWidth;
    /**
     * 牙齿图标的高
     */
    private int toothHeight;

    /**
     * 用于时间插值器
     */
    private Interpolator interpolator;

    public TeethWhitenTipView(Context context) {
        super(context);
    }

    public TeethWhitenTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeethWhitenTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        toothIcon = getResources().getDrawable(R.drawable.beauty_teeth_whiten_ic);
        // mutate() keeps the alpha fade on this drawable from changing other drawables loaded from
        // the same gesture resource.
        gestureIcon = getResources().getDrawable(R.drawable.beauty_enlarge_eyes_gesture_ic).mutate();
        starsIcon0 = getResources().getDrawable(R.drawable.beauty_tip_teeth_whiten_stars0_ic);
        starsIcon1 = getResources().getDrawable(R.drawable.beauty_tip_teeth_whiten_stars1_ic);
        toothWidth = toothIcon.getIntrinsicWidth();
        toothHeight = toothIcon.getIntrinsicHeight();
        interpolator = new AccelerateDecelerateInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // FILL_AND_STROKE fills the closed arrowhead triangle. SRC mode makes drawn pixels replace
        // the destination instead of blending over it. The corner effect rounds the arrowhead's
        // points.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(LINE_STROKE_WIDTH);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setPathEffect(new CornerPathEffect(CORNER_RADIUS));
        linePath = new Path();
        tickPath = new Path();
    }

    @Override
    protected void buildLayout(int w, int h) {
        super.buildLayout(w, h);
        /**
         * 停止动画并重置
         */
        stop();
        //构建各个边界区域
        toothBounds.setEmpty();
        // The tooth is centered from the centerY/centerX results; the other rectangles below are
        // placed relative to it.
        toothBounds.top = centerY(h, toothHeight) - toothIcon.getIntrinsicHeight() / 2;
        toothBounds.bottom = toothBounds.top + toothIcon.getIntrinsicHeight();
        toothBounds.left = centerX(w) - toothIcon.getIntrinsicWidth() / 2;
        toothBounds.right = toothBounds.left + toothIcon.getIntrinsicWidth();
        toothIcon.setBounds(toothBounds);

        gestureBounds.setEmpty();
        // The gesture's top is 49% of the tooth height above the tooth's bottom, so the gesture
        // overlaps the lower half of the tooth.
        gestureBounds.top = (int) (toothBounds.bottom - toothHeight * BOTTOM_OFFSET_RATIO);
        gestureBounds.bottom = gestureBounds.top + gestureIcon.getIntrinsicHeight();
        gestureBounds.left = (int) (toothBounds.left + toothWidth * LEFT_OFFSET_RATIO);
        gestureBounds.right = gestureBounds.left + gestureIcon.getIntrinsicWidth();
        gestureIcon.setBounds(gestureBounds);

        starsBounds0.setEmpty();
        // Each sparkle is anchored by its bottom-right corner at fractions of the tooth size, then
        // extended up and left by its intrinsic size.
        starsBounds0.bottom = (int) (toothBounds.top + toothHeight * STARS0_TOP_RATIO);
        starsBounds0.top = starsBounds0.bottom - starsIcon0.getIntrinsicHeight();
        starsBounds0.right = (int) (toothBounds.left + toothWidth * STARS0_RIGHT_RATIO);
        starsBounds0.left = starsBounds0.right - starsIcon0.getIntrinsicWidth();
        starsIcon0.setBounds(starsBounds0);

        starsBounds1.setEmpty();
        starsBounds1.bottom = (int) (toothBounds.top + toothHeight * STARS1_BOTTOM_RATIO);
        starsBounds1.top = starsBounds1.bottom - starsIcon1.getIntrinsicHeight();
        // A ratio of 1 puts the second sparkle's right edge flush with the tooth's right edge.
        starsBounds1.right = (int) (toothBounds.left + toothWidth * STARS1_RIGHT_RATIO);
        starsBounds1.left = starsBounds1.right - starsIcon1.getIntrinsicWidth();
        starsIcon1.setBounds(starsBounds1);

        // With a 200px tooth at left 0, the gesture left is 28 and travel is 200 - 80 - 28 = 92px.
        travelDistance = (int) (toothBounds.right - toothWidth * 0.4f - gestureBounds.left);

        // The line is centered on the view width w, not on toothBounds. For w = 1080 and a 200px
        // tooth, its length is 44, so it starts at 518 and ends at 562.
        lineStartX = (int) ((w - toothWidth * LINE_LENGTH_RATIO) / 2);
        lineEndX = (int) (lineStartX + toothWidth * LINE_LENGTH_RATIO);
        lineLength = lineEndX - lineStartX;
        lineY = (int) (toothBounds.top + toothHeight * LINE_Y_RATIO);
        start();
    }


    @Override
    public void start() {
        super.start();
        // Sparkle alpha and bounds are not reset here. The false flags hide the sparkles, and the
        // frame that shows each one again rewrites its alpha first.
        frame = 0;
        gestureIcon.setBounds(gestureBounds);
        gestureIcon.setAlpha(255);
        showStars0 = false;
        showStars1 = false;
        showLine = false;
    }

    @Override
    public void stop() {
        super.stop();
        frame = 0;
        gestureIcon.setBounds(gestureBounds);
        gestureIcon.setAlpha(255);
        showStars0 = false;
        showStars1 = false;
        showLine = false;
    }


    @Override
    protected void advanceFrame() {
        // Phase lengths are 37 pause, 50 motion, 21 fade and 37 hold, 145 frames in all. The call
        // that reaches 146 wraps the counter to 0.
        frame++;
        //起始停顿
        if (frame <= PHASE_ONE_FRAMES) {
            fraction = Math.min(1.0f, frame * 1f / PHASE_ONE_FRAMES);
            progress = interpolator.getInterpolation(fraction);
        }
        //手势右移并画出箭头线
        else if (frame <= PHASE_ONE_FRAMES + PHASE_TWO_FRAMES) {
            fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES) * 1f / PHASE_TWO_FRAMES);
            progress = interpolator.getInterpolation(fraction);
            // The gesture and line read progress before the sparkle sub-phases overwrite it below,
            // so this order must be kept.
            gestureIcon.setBounds((int) (gestureBounds.left + travelDistance * progress), gestureBounds.top,
                    (int) (gestureBounds.right + travelDistance * progress), gestureBounds.bottom);
            showLine = true;
            // Restores full opacity each frame, because the previous loop's fade phase left the
            // shared paint transparent.
            paint.setAlpha(255);
            linePath.reset();
            linePath.moveTo(lineStartX, lineY);
            // The line grows from lineStartX toward lineEndX in step with the gesture's progress.
            linePath.lineTo(lineStartX + lineLength * progress, lineY);

            tickPath.reset();
            // Builds a closed triangle at the line's current tip. With t = 3% of tooth height, its
            // vertical base runs from lineY - t to lineY + t and its point lies 1.4·t to the
            // right.
            tickPath.moveTo(lineStartX + lineLength * progress, lineY);
            tickPath.lineTo(lineStartX + lineLength * progress, lineY - toothHeight * TICK_RATIO);
            tickPath.lineTo(lineStartX + lineLength * progress + toothHeight * TICK_RATIO * 1.4f, lineY);
            tickPath.lineTo(lineStartX + lineLength * progress, lineY + toothHeight * TICK_RATIO);
            tickPath.lineTo(lineStartX + lineLength * progress, lineY);
            // Sparkle sub-phases: frames 38–58 fade in stars0 and frames 59–79 fade in stars1. On
            // frames 80–87 neither branch runs, so both keep their final alpha and bounds.
            if (frame <= PHASE_ONE_FRAMES + STARS0_FADE_FRAMES) {
                //stars0 出现
                showStars0 = true;
                fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES) * 1f / STARS0_FADE_FRAMES);
                progress = interpolator.getInterpolation(fraction);
                starsIcon0.setAlpha((int) (progress * 255));
                if (frame <= PHASE_ONE_FRAMES + STARS0_SCALE_FRAMES) {
                    // At the scale midpoint, fraction 0.5 gives progress 0.5 and scale 0.9. A 40px
                    // icon becomes 36px, with its left at the rest left plus 2, so it stays
                    // centered.
                    fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES) * 1f / STARS0_SCALE_FRAMES);
                    progress = interpolator.getInterpolation(fraction);
                    float scale = 0.8f + 0.2f * progress;
                    int scaledWidth = (int) (starsIcon0.getIntrinsicWidth() * scale);
                    int scaledHeight = (int) (starsIcon0.getIntrinsicHeight() * scale);
                    int scaledLeft = (starsBounds0.left + starsBounds0.right - scaledWidth) / 2;
                    int scaledTop = (starsBounds0.top + starsBounds0.bottom - scaledHeight) / 2;
                    starsIcon0.setBounds(scaledLeft, scaledTop, scaledLeft + scaledWidth, scaledTop + scaledHeight);
                }
            } else if (frame <= PHASE_ONE_FRAMES + STARS0_FADE_FRAMES + STARS1_FADE_FRAMES) {
                //stars1 出现
                showStars1 = true;
                // The same fade and scale as stars0, counted from frame 59. The shown flag for
                // stars0 stays true, so both sparkles stay visible together.
                fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES - STARS0_FADE_FRAMES) * 1f / STARS1_FADE_FRAMES);
                progress = interpolator.getInterpolation(fraction);
                starsIcon1.setAlpha((int) (progress * 255));
                if (frame <= PHASE_ONE_FRAMES + STARS0_FADE_FRAMES + STARS1_SCALE_FRAMES) {
                    fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES - STARS0_FADE_FRAMES) * 1f / STARS1_SCALE_FRAMES);
                    progress = interpolator.getInterpolation(fraction);
                    float scale = 0.8f + 0.2f * progress;
                    int scaledWidth = (int) (starsIcon1.getIntrinsicWidth() * scale);
                    int scaledHeight = (int) (starsIcon1.getIntrinsicHeight() * scale);
                    int scaledLeft = (starsBounds1.left + starsBounds1.right - scaledWidth) / 2;
                    int scaledTop = (starsBounds1.top + starsBounds1.bottom - scaledHeight) / 2;
                    starsIcon1.setBounds(scaledLeft, scaledTop, scaledLeft + scaledWidth, scaledTop + scaledHeight);
                }
            }
        }
        //手势和箭头线淡出
        else if (frame <= PHASE_ONE_FRAMES + PHASE_TWO_FRAMES + FADE_OUT_FRAMES) {
            fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES - PHASE_TWO_FRAMES) * 1f / FADE_OUT_FRAMES);
            progress = interpolator.getInterpolation(fraction);
            // The same alpha fades the line paint and the gesture. The sparkles are untouched and
            // stay fully visible.
            int alpha = (int) (255 * (1 - progress));
            paint.setAlpha(alpha);
            gestureIcon.setAlpha(alpha);
        }
        //暂停动画
        else if (frame <= PHASE_ONE_FRAMES + PHASE_TWO_FRAMES + FADE_OUT_FRAMES + HOLD_FRAMES) {
            fraction = Math.min(1.0f, (frame - PHASE_TWO_FRAMES - FADE_OUT_FRAMES) * 1f / HOLD_FRAMES);
            progress = interpolator.getInterpolation(fraction);
            // The line is hidden during the hold, while the sparkles stay shown until the wrap
            // clears their flags.
            showLine = false;
        }
        //重置所有的动画到初始状态
        else {
            // Restores the gesture to its rest position and opacity and hides the line and both
            // sparkles, so the next loop starts from the initial frame.
            frame = 0;
            gestureIcon.setBounds(gestureBounds);
            gestureIcon.setAlpha(255);
            showStars0 = false;
            showStars1 = false;
            showLine = false;
        }
    }

    @Override
    protected int getTextAdjustPadding() {
        // The negative value moves the text baseline up by 20dp relative to the tooth's bottom in
        // onDraw.
        return 0 - DisplayUtils.dip2px(20f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tooth is drawn here with static bounds; only the overlay content changes from frame
        // to frame.
        toothIcon.draw(canvas);
        canvas.save();
        drawText(canvas, toothBounds.bottom + getTextAdjustPadding());
        canvas.restore();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        // The paths are drawn only while the flag is set, so stale path contents from a previous
        // loop never appear during the pause or hold.
        if (showLine) {
            canvas.drawPath(linePath, paint);
            canvas.drawPath(tickPath, paint);
        }
        if (showStars0) {
            starsIcon0.draw(canvas);
        }
        if (showStars1) {
            starsIcon1.draw(canvas);
        }
        // The gesture is drawn last, so it sits above the line and sparkles.
        gestureIcon.draw(canvas);
    }
}
