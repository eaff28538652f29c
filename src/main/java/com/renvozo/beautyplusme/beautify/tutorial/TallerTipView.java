/*
 * Animates a height-stretch tutorial: a figure icon stretches vertically while a gesture icon
 * slides right and a white bar fills along a faint track under the figure, then the gesture fades,
 * the scene holds, and the loop restarts. buildLayout computes each rest rectangle from the view
 * size and the icons' intrinsic sizes, and stop/start put the drawables back on those rests. Each
 * advanceFrame call increments the frame counter, picks one of four phases, and changes drawable
 * bounds, gesture alpha and the bar's right edge. onDraw paints the track and text, and
 * drawOverlay paints the figure, bar, end circle and gesture from that changed state.
 */
package com.renvozo.beautyplusme.beautify.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public class TallerTipView extends BeautyTipBaseView {
    private static final String TAG = TallerTipView.class.getSimpleName();
    /**
     * 手势图标相对人物源图左侧的偏移比例（相对人物源图宽度）
     */
    private static final float GESTURE_OFFSET_RATIO = 0.17f;

    /** gesture 底部与人物源图底部重叠的比例*/
    private static final float MARKER_OVERLAP_RATIO = 0.3f;

    /**
     * marker 的宽比例
     */
    private static final float DOT_WIDTH_RATIO = 0.428f;

    /**
     * marker 以上坐标上边的偏移比例
     */
    private static final float DOT_OFFSET_RATIO = 0.26f;

    /**
     * 起始停顿的帧数
     */
    private static final int PHASE_ONE_FRAMES = 37;

    /**
     * 手势右移、人物纵向拉伸的总动画帧数
     */
    private static final int PHASE_TWO_FRAMES = 62;

    /**
     * gesture 淡出动画播放的帧数
     */
    private static final int PHASE_THREE_FRAMES = 31;

    /**
     * 淡出后停顿的帧数
     */
    private static final int PHASE_FOUR_FRAMES = 37;

    /**
     * marker 高度
     */
    private static final float DOT_HEIGHT = DisplayUtils.dip2px(5);

    /**
     * marker 边缘圆角半径
     */
    private static final float CORNER_RADIUS = DisplayUtils.dip2px(4);

    /**
     * marker 末端圆点半径
     */
    private static final float CIRCLE_RADIUS = DisplayUtils.dip2px(9);
    /**
     * marker 已填充部分的矩形位置
     */
    private RectF dotBounds = new RectF();
    /**
     * 人物源图的边界
     */
    private Rect sourceBounds = new Rect();
    /**
     * 手势图标的边界
     */
    private Rect gestureBounds = new Rect();
    /**
     * marker 的背景矩形位置
     **/
    private RectF shadowBounds = new RectF();

    private Drawable gestureIcon;
    private Drawable sourceIcon;

    private Paint paint;
    private int travelDistance;
    private int sourceWidth;
    private int sourceHeight;
    private Interpolator interpolator;
    /**
     * fraction is the linear 0..1 position inside the current phase; progress is fraction after
     * the accelerate-decelerate curve and is what drives movement.
     */
    private float progress;
    private float fraction;
    /**
     * Phases cover frames 1..167 (37 + 62 + 31 + 37); the call that reaches 168 wraps the counter
     * to 0 and restores the rest state.
     */
    private volatile int frame = 0;

    public TallerTipView(Context context) {
        super(context);
    }

    public TallerTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TallerTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        // mutate() gives this drawable its own state, so the alpha fade below does not change
        // other drawables loaded from the same resource.
        gestureIcon = getResources().getDrawable(R.drawable.beauty_enlarge_eyes_gesture_ic).mutate();
        sourceIcon = getResources().getDrawable(R.drawable.beauty_taller_src_ic);

        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.white));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Cached intrinsic size; the layout ratios in buildLayout are fractions of these values.
        sourceWidth = sourceIcon.getIntrinsicWidth();
        sourceHeight = sourceIcon.getIntrinsicHeight();
        interpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    @SuppressWarnings("SuspiciousNameCombination")
    protected void buildLayout(int w, int h) {
        super.buildLayout(w, h);
        // Resets the drawables before the rest rectangles are recomputed; start() at the end
        // applies the new rectangles.
        stop();

        sourceBounds.setEmpty();
        sourceBounds.top = centerY(h, sourceHeight) - sourceIcon.getIntrinsicHeight() / 2;
        sourceBounds.bottom = sourceBounds.top + sourceIcon.getIntrinsicHeight();
        sourceBounds.left = centerX(w) - sourceIcon.getIntrinsicWidth() / 2;
        sourceBounds.right = sourceBounds.left + sourceIcon.getIntrinsicWidth();
        sourceIcon.setBounds(sourceBounds);

        gestureBounds.setEmpty();
        // The gesture sits 17% of the figure width in from its left edge, with its top 30% of the
        // figure height above the figure's bottom, so it overlaps the figure.
        gestureBounds.left = (int) (sourceBounds.left + sourceWidth * GESTURE_OFFSET_RATIO);
        gestureBounds.right = gestureBounds.left + gestureIcon.getIntrinsicWidth();
        gestureBounds.top = (int) (sourceBounds.bottom - sourceIcon.getIntrinsicHeight() * MARKER_OVERLAP_RATIO);
        gestureBounds.bottom = gestureBounds.top + gestureIcon.getIntrinsicHeight();
        gestureIcon.setBounds(gestureBounds);

        shadowBounds.setEmpty();
        // Centers a track 42.8% of the figure width under the figure; its top is 26% of the figure
        // height above the figure's bottom.
        shadowBounds.left = (sourceBounds.left + sourceBounds.right - sourceWidth * DOT_WIDTH_RATIO) / 2;
        shadowBounds.right = shadowBounds.left + sourceWidth * DOT_WIDTH_RATIO;
        shadowBounds.top = sourceBounds.bottom - sourceHeight * DOT_OFFSET_RATIO;
        shadowBounds.bottom = shadowBounds.top + DOT_HEIGHT;
        dotBounds.left = shadowBounds.left;
        dotBounds.top = shadowBounds.top;
        // The fill starts with zero width at the track's left edge and grows only during phase
        // two.
        dotBounds.right = dotBounds.left;
        dotBounds.bottom = shadowBounds.bottom;
        // With a 200px-wide figure at left 0, the gesture left is 34 and travel is 200 - 56 - 34 =
        // 110px.
        travelDistance = (int) (sourceBounds.right - sourceWidth * 0.28f - gestureBounds.left);
        start();
    }

    @Override
    public void start() {
        super.start();
        frame = 0;
        gestureIcon.setBounds(gestureBounds);
        gestureIcon.setAlpha(255);
        dotBounds.right = dotBounds.left;
        sourceIcon.setBounds(sourceBounds);
    }

    @Override
    public void stop() {
        super.stop();
        frame = 0;
        gestureIcon.setBounds(gestureBounds);
        gestureIcon.setAlpha(255);
        dotBounds.right = dotBounds.left;
        sourceIcon.setBounds(sourceBounds);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void advanceFrame() {
        frame++;

        //起始停顿
        if (frame <= PHASE_ONE_FRAMES) {
            fraction = Math.min(1.0f, frame * 1f / PHASE_ONE_FRAMES);
            progress = interpolator.getInterpolation(fraction);
        }
        //手势右移，人物纵向拉伸
        else if (frame <= PHASE_ONE_FRAMES + PHASE_TWO_FRAMES) {
            // At frame 68, fraction is (68 - 37) / 62 = 0.5; the accelerate-decelerate curve maps
            // 0.5 to 0.5, so the gesture has moved half of travelDistance.
            fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES) * 1f / PHASE_TWO_FRAMES);
            progress = interpolator.getInterpolation(fraction);
            gestureIcon.setBounds((int) (gestureBounds.left + travelDistance * progress), gestureBounds.top,
                    (int) (gestureBounds.right + travelDistance * progress), gestureBounds.bottom);

            // Clamped to the track; in the 200px example the 85.6px track fills once progress
            // reaches about 0.78, before the gesture stops.
            dotBounds.right = Math.min(dotBounds.left + travelDistance * progress, shadowBounds.right);
            //人物源图上下拉伸
            final int offset = (int) (progress * 100);
            // The stretch is a fixed pixel amount, up to 100px above and 100px below the rest
            // bounds, regardless of figure size.
            sourceIcon.setBounds(sourceBounds.left, sourceBounds.top - offset, sourceBounds.right, sourceBounds.bottom + offset);
        }
        //手势淡出动画
        else if (frame <= PHASE_ONE_FRAMES + PHASE_TWO_FRAMES + PHASE_THREE_FRAMES) {
            fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES - PHASE_TWO_FRAMES) * 1f / PHASE_THREE_FRAMES);
            progress = interpolator.getInterpolation(fraction);
            // Alpha falls from 255 to 0. Bounds and fill keep their end-of-phase-two values until
            // the wrap.
            gestureIcon.setAlpha((int) (255.0f * (1 - progress)));
        }
        //淡出后停顿
        else if (frame <= PHASE_ONE_FRAMES + PHASE_TWO_FRAMES + PHASE_THREE_FRAMES + PHASE_FOUR_FRAMES) {
            fraction = Math.min(1.0f, (frame - PHASE_ONE_FRAMES - PHASE_TWO_FRAMES - PHASE_THREE_FRAMES) * 1f / PHASE_FOUR_FRAMES);
            progress = interpolator.getInterpolation(fraction);
        }
        //重置所有的动画到初始状态
        else {
            frame = 0;
            gestureIcon.setBounds(gestureBounds);
            gestureIcon.setAlpha(255);
            dotBounds.right = dotBounds.left;
            sourceIcon.setBounds(sourceBounds);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track uses 102/255 (about 40%) of the white paint. The fill drawn later uses the
        // same Paint object.
        paint.setAlpha(102);
        canvas.drawRoundRect(shadowBounds, CORNER_RADIUS, CORNER_RADIUS, paint);

        canvas.save();
        drawText(canvas, sourceBounds.bottom);
        canvas.restore();
        // Restores full opacity so the fill bar and circle in drawOverlay are drawn solid.
        paint.setAlpha(255);
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        sourceIcon.draw(canvas);
        canvas.drawRoundRect(dotBounds, CORNER_RADIUS, CORNER_RADIUS, paint);
        // The circle is centered on the fill's right end, so it moves with the gesture as the bar
        // grows.
        canvas.drawCircle(dotBounds.right, (dotBounds.top + dotBounds.bottom) / 2, CIRCLE_RADIUS, paint);
        gestureIcon.draw(canvas);
    }
}
