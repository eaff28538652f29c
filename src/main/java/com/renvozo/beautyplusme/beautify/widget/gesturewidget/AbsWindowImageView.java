/*
 * Shows a magnifier window in a top corner of a gesture image view while a finger that went down
 * on the image stays on it. Gesture callbacks set or clear the `touching` flag and request a
 * redraw. `onDraw` then draws the overlay hook and the focus dot. It then fills the window and
 * copies a square of the bitmap around the touch point into it, enlarged by the content scale.
 * Corner rectangles are rebuilt by `updateWindowRects` on size or ratio changes. Subclasses change
 * the drawing through `drawOverlay`, `drawWindowContent` and `drawFocus`.
 */
package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.beautyplusme.R;

public abstract class AbsWindowImageView extends GestureImageView {

    @SuppressWarnings("unused")
    private static final String TAG = AbsWindowImageView.class.getName();

    //  放大窗口的默认属性
    private static final int DEFAULT_BG_COLOR = Color.WHITE;
    /**
     * The window side is this fraction of the shorter view side, e.g. 0.33 of a 1080 px wide view
     * gives a 356.4 px window.
     */
    private static final float DEFAULT_SIZE_RATIO = 0.33f;
    /**
     * In dp; converted with dpToPx before use, as is the padding below.
     */
    private static final float DEFAULT_BORDER_WIDTH = 1.5f;
    private static final float DEFAULT_BG_ALPHA = 1.0f;
    private static final float DEFAULT_CONTENT_SCALE = 1.0f;
    private static final boolean DEFAULT_SHOW_WINDOW = true;
    private static final float DEFAULT_PADDING = 10.0f;

    private float sizeRatio;
    /**
     * Side length in pixels, set only by updateWindowRects; it stays 0 until the view has a size,
     * because the constructor runs it with a width and height of 0.
     */
    private float windowSize;
    private float windowBorderWidth;
    private int windowBgColor;
    /**
     * Stored as 0–255, converted from the 0–1 fraction by setWindowBgAlpha.
     */
    private int windowBgAlpha;
    /**
     * Magnification factor: the source square's side is the inner window side divided by this
     * value.
     */
    private float windowContentScale;
    private boolean showWindow = true;
    /**
     * Padding and border changes reach the rectangles only on the next updateWindowRects run, from
     * a size change or setWindowSizeRatio.
     */
    private float windowPadding;

    /**
     * True from a down inside the image until up, a second pointer, long press or double tap; it
     * gates both the focus dot and the window.
     */
    private boolean touching = false;

    @NonNull
    private RectF leftCornerRect = new RectF();
    @NonNull
    private RectF rightCornerRect = new RectF();
    /**
     * Always aliases one of the two corner rects and starts on the left; onDraw swaps it together
     * with innerRect so the pair never disagrees.
     */
    @NonNull
    private RectF windowRect = leftCornerRect;
    @NonNull
    private RectF leftInnerRect = new RectF();
    @NonNull
    private RectF rightInnerRect = new RectF();
    @NonNull
    private RectF innerRect = leftInnerRect;
    /**
     * Scratch rect reused each frame: it holds view coordinates first, then bitmap coordinates
     * after the inverse matrix is applied.
     */
    @NonNull
    private RectF focusRect = new RectF();
    @NonNull
    private Rect focusIntRect = new Rect();
    /**
     * Where the touch point appears inside the window: the window centre shifted by any clamp
     * offset.
     */
    private float windowFocusX;
    private float windowFocusY;

    //  中心圆点属性
    private float focusRadius;
    private float focusStrokeWidth;
    private int focusColor;
    private boolean showFocus;
    /**
     * When true, a focus circle is drawn at the view centre, e.g. to preview a radius change; init
     * and size changes reset it.
     */
    private boolean showFocusChangeAnim;

    @NonNull
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //region [ -------------------------- 初始化 -------------------------- ]

    public AbsWindowImageView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public AbsWindowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public AbsWindowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AbsWindowImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs);
    }

    /**
     * Example: 1080x1920 view, ratio 0.33, 30 px padding, 4 px border gives windowSize 356.4, left
     * (30,30,386.4,386.4), right (693.6,30,1050,386.4), each inner rect inset 4 px per side.
     */
    private void updateWindowRects(int width, int height) {
        windowSize = Math.min(width, height) * sizeRatio;

        leftCornerRect.set(windowPadding,
                windowPadding,
                windowSize + windowPadding,
                windowSize + windowPadding);
        rightCornerRect.set(width - windowSize - windowPadding,
                windowPadding,
                width - windowPadding,
                windowSize + windowPadding);

        leftInnerRect.set(leftCornerRect.left + windowBorderWidth,
                leftCornerRect.top + windowBorderWidth,
                leftCornerRect.right - windowBorderWidth,
                leftCornerRect.bottom - windowBorderWidth);
        rightInnerRect.set(rightCornerRect.left + windowBorderWidth,
                rightCornerRect.top + windowBorderWidth,
                rightCornerRect.right - windowBorderWidth,
                rightCornerRect.bottom - windowBorderWidth);
    }

    /**
     * Attribute indexes are positional within the styleable; both branches call the same setters,
     * so omitting attributes gives the same defaults.
     */
    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsWindowImageView);

            // getFraction with base and pbase of 1 returns the plain fraction value, e.g. 33% as
            // 0.33.
            setWindowSizeRatio(a.getFraction(0,
                    1, 1, DEFAULT_SIZE_RATIO));
            setWindowBorderWidth(a.getDimension(3,
                    dpToPx(context, DEFAULT_BORDER_WIDTH)));
            setWindowBgColor(a.getColor(1,
                    DEFAULT_BG_COLOR));
            setWindowBgAlpha(a.getFraction(2,
                    1, 1, DEFAULT_BG_ALPHA));
            setWindowContentScale(a.getFraction(4,
                    1, 1, DEFAULT_CONTENT_SCALE));

            setShowWindow(a.getBoolean(6,
                    DEFAULT_SHOW_WINDOW));
            setWindowPadding(a.getDimension(5,
                    dpToPx(context, DEFAULT_PADDING)));

            // The TypedArray must be recycled once every value has been read.
            a.recycle();
        } else {
            setWindowSizeRatio(DEFAULT_SIZE_RATIO);
            setWindowBorderWidth(dpToPx(context, DEFAULT_BORDER_WIDTH));
            setWindowBgColor(DEFAULT_BG_COLOR);
            setWindowBgAlpha(DEFAULT_BG_ALPHA);
            setWindowContentScale(DEFAULT_CONTENT_SCALE);
            setShowWindow(DEFAULT_SHOW_WINDOW);
            setWindowPadding(dpToPx(context, DEFAULT_PADDING));
        }

        showFocusChangeAnim = false;
    }

    //endregion

    protected void setFocusRadiusAnimated(float newRadius, boolean animate) {
        // The flag is set before the radius so the invalidate inside setFocusRadius already draws
        // the centre preview.
        this.showFocusChangeAnim = animate;
        setFocusRadius(newRadius);
    }

    /**
     * Hook drawn over the base image, before any focus dot or window; it draws nothing here.
     */
    protected void drawOverlay(Canvas canvas) {
    }

    /**
     * Scales the focusIntRect area of the bitmap into innerRect; this version draws with a null
     * paint, and the paint is passed for overriding drawers.
     */
    protected void drawWindowContent(@NonNull Canvas canvas,
                                     @NonNull Bitmap imageBitmap,
                                     @NonNull Paint paint,
                                     @NonNull Rect focusIntRect,
                                     @NonNull RectF innerRect) {
        canvas.drawBitmap(imageBitmap, focusIntRect, innerRect, null);
    }

    /**
     * Draws a half-transparent disc, then an opaque outline of the same radius; it leaves the
     * paint in STROKE style at full alpha.
     */
    protected void drawFocus(@NonNull Canvas canvas,
                             @NonNull Paint paint,
                             int focusColor,
                             float radius,
                             float strokeWidth,
                             float x,
                             float y) {
        paint.setColor(focusColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(125);
        canvas.drawCircle(x, y, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(255);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        // Only a press that began inside the image closes the window here.
        if (isTouchInside()) {
            touching = false;
            invalidate();
        }
    }

    /**
     * Both sides must be strictly larger than the window, or the magnifier is not drawn.
     */
    protected boolean isImageLargerThanWindow() {
        return getCurrentImageBounds().width() > windowRect.width()
                && getCurrentImageBounds().height() > windowRect.height();
    }

    @Override
    public boolean onSingleFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = super.onSingleFingerScroll(e1, e2, distanceX, distanceY);
        // Redraws so the window content and dot follow the moving finger.
        if (isTouchInside()) {
            invalidate();
        }
        return result;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev, MotionEvent ev1, MotionEvent ev2) {
        boolean result = super.onDoubleTap(ev, ev1, ev2);
        // Unlike the other handlers, this clears touching wherever the tap landed.
        touching = false;
        invalidate();
        return result;
    }

    public boolean isShowWindow() {
        return showWindow;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    protected boolean isShowFocus() {
        return showFocus;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean result = super.onDown(e);
        if (isTouchInside()) {
            touching = true;
            invalidate();
        }
        return result;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        boolean result = super.onUp(e);
        if (isTouchInside()) {
            touching = false;
            invalidate();
        }
        return result;
    }

    @Override
    public boolean onPointerDown(MotionEvent e) {
        // A second finger ends magnifying, so pinch gestures never show the window.
        boolean result = super.onPointerDown(e);
        if (isTouchInside()) {
            touching = false;
            invalidate();
        }
        return result;
    }

    @Override
    public boolean onPointerUp(MotionEvent e) {
        boolean result = super.onPointerUp(e);
        if (isTouchInside()) {
            touching = false;
            invalidate();
        }
        return result;
    }

    protected float getFocusRadius() {
        return focusRadius;
    }

    protected float getFocusStrokeWidth() {
        return focusStrokeWidth;
    }

    protected float getWindowFocusX() {
        return windowFocusX;
    }

    protected float getWindowFocusY() {
        return windowFocusY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base image is drawn first; everything after is painted on top of it.
        super.onDraw(canvas);

        drawOverlay(canvas);

        if (showFocusChangeAnim) {
            drawFocus(canvas, paint, focusColor, focusRadius, focusStrokeWidth,
                    getWidth() / 2, getHeight() / 2);
        }

        PointF pt = getMajorPoint();
        // Clipped to the image bounds so the dot never spills outside the picture.
        if (showFocus && touching) {
            canvas.save();
            canvas.clipRect(getCurrentImageBounds());
            drawFocus(canvas, paint, focusColor, focusRadius, focusStrokeWidth, pt.x, pt.y);
            canvas.restore();
        }

        Bitmap imageBitmap = getImageBitmap();

        // A missing bitmap or an image smaller than the window skips the magnifier entirely.
        if (touching && showWindow && imageBitmap != null && isImageLargerThanWindow()) {
            //  在两边的区域滑动则切换显示窗口
            if (pt.x < leftCornerRect.right && pt.y < leftCornerRect.bottom) {
                // A finger under the left window moves it to the right corner and the reverse; a
                // finger anywhere else keeps the last corner.
                windowRect = rightCornerRect;
                innerRect = rightInnerRect;
            } else if (pt.x > rightCornerRect.left && pt.y < rightCornerRect.bottom) {
                windowRect = leftCornerRect;
                innerRect = leftInnerRect;
            }

            //  绘背景
            paint.setStyle(Paint.Style.FILL);
            // The fill covers the whole window, border ring included; clipping to innerRect
            // afterwards leaves that ring as the border.
            paint.setColor(windowBgColor);
            paint.setAlpha(windowBgAlpha);
            canvas.drawRect(windowRect, paint);

            canvas.save();
            // Keeps the magnified content and window dot inside the border; restored at the end of
            // the block.
            canvas.clipRect(innerRect);

            //  绘放大的区域
            float focusR = (windowSize - 2 * windowBorderWidth) / windowContentScale / 2;
            // Half-side of the source square in view pixels, e.g. (356.4 − 2·4) / 2 / 2 = 87.1 at
            // scale 2, so 174.2 view px fill the 348.4 px inner area.
            focusRect.set(
                    pt.x - focusR,
                    pt.y - focusR,
                    pt.x + focusR,
                    pt.y + focusR);

            // The square is pushed back inside the image bounds, and the push is kept so the dot
            // can move off centre.
            float offsetX = 0, offsetY = 0;
            if (focusRect.left < getCurrentImageBounds().left) {
                offsetX = getCurrentImageBounds().left - focusRect.left;
                focusRect.offset(offsetX, 0);
            }
            if (focusRect.right > getCurrentImageBounds().right) {
                offsetX = getCurrentImageBounds().right - focusRect.right;
                focusRect.offset(offsetX, 0);
            }
            if (focusRect.top < getCurrentImageBounds().top) {
                offsetY = getCurrentImageBounds().top - focusRect.top;
                focusRect.offset(0, offsetY);
            }
            if (focusRect.bottom > getCurrentImageBounds().bottom) {
                offsetY = getCurrentImageBounds().bottom - focusRect.bottom;
                focusRect.offset(0, offsetY);
            }

            // Converts the push from view pixels to window pixels. Example: touch 20 px right of
            // the image's left edge with focusR 87.1 gives offsetX 67.1, doubled to 134.2, so the
            // dot is drawn 134.2 px left of the window centre.
            offsetX *= windowContentScale;
            offsetY *= windowContentScale;

            // The inverse image matrix turns view coordinates into bitmap pixels; rounding gives
            // the integer source rect drawBitmap needs.
            getImageInvertMatrix().mapRect(focusRect);
            focusRect.round(focusIntRect);

            windowFocusX = windowRect.centerX() - offsetX;
            windowFocusY = windowRect.centerY() - offsetY;
            drawWindowContent(canvas, imageBitmap, paint, focusIntRect, innerRect);

            //  绘聚焦点
            if (showFocus) {
                drawFocus(canvas, paint, focusColor, focusRadius, focusStrokeWidth, windowFocusX, windowFocusY);
            }

            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateWindowRects(w, h);
        showFocusChangeAnim = false;
    }

    protected void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        invalidate();
    }

    public void setFocusRadius(float focusRadius) {
        // Negative radii are clamped to 0, as are the stroke and border widths below.
        this.focusRadius = focusRadius < 0 ? 0 : focusRadius;
        invalidate();
    }

    protected void setFocusStrokeWidth(float focusStrokeWidth) {
        this.focusStrokeWidth = focusStrokeWidth < 0 ? 0 : focusStrokeWidth;
        invalidate();
    }

    /**
     * Single-finger drag is replaced with NONE so one finger magnifies instead of panning; other
     * actions pass through unchanged.
     */
    @Override
    public void setScrollAction(ScrollAction scrollAction) {
        //  不允许单指拖动图片
        super.setScrollAction(scrollAction == ScrollAction.SINGLE_POINTER_DRAG
                ? ScrollAction.NONE : scrollAction);
    }

    protected void setShowFocus(boolean showFocus) {
        this.showFocus = showFocus;
        invalidate();
    }

    protected void setShowFocusChangeAnim(boolean showFocusChangeAnim) {
        this.showFocusChangeAnim = showFocusChangeAnim;
        invalidate();
    }

    public void setShowWindow(boolean show) {
        this.showWindow = show;
        invalidate();
    }

    public void setWindowBgAlpha(float windowBgAlpha) {
        if (windowBgAlpha > 1.0f) {
            windowBgAlpha = 1.0f;
        } else if (windowBgAlpha < 0.0f) {
            windowBgAlpha = 0.0f;
        }
        // Example: 0.5 gives (int) 127.5 = 127.
        this.windowBgAlpha = (int) (255.0f * windowBgAlpha);
        invalidate();
    }

    public void setWindowBgColor(int windowBgColor) {
        this.windowBgColor = windowBgColor;
        invalidate();
    }

    public void setWindowBorderWidth(float windowBorderWidth) {
        this.windowBorderWidth = windowBorderWidth < 0 ? 0 : windowBorderWidth;
        invalidate();
    }

    public void setWindowContentScale(float windowContentScale) {
        // Values of zero or below fall back to 1, which also keeps the focusR division from
        // dividing by zero.
        this.windowContentScale = windowContentScale <= 0 ? 1.0f : windowContentScale;
        invalidate();
    }

    public void setWindowPadding(float windowPadding) {
        // Neither redraws nor rebuilds the rects; the value applies on the next updateWindowRects.
        this.windowPadding = windowPadding < 0 ? 0 : windowPadding;
    }

    /**
     * Clamped to [0, 0.5], so one window is at most half the shorter view side; during
     * construction getWidth and getHeight are still 0.
     */
    public void setWindowSizeRatio(float sizeRatio) {
        if (sizeRatio > 0.5f) {
            sizeRatio = 0.5f;
        } else if (sizeRatio < 0.0f) {
            sizeRatio = 0.0f;
        }
        this.sizeRatio = sizeRatio;
        updateWindowRects(getWidth(), getHeight());
        invalidate();
    }
}
