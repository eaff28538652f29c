package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This cls is implement slim effect
 */

public class SlimImageView extends AbsWindowImageView{

    /**
     * Both defaults are in dp and are converted to pixels in initFromAttributes.
     */
    private static final float DEFAULT_STROKE_WIDTH = 2f;
    private static final float DEFAULT_SLIM_RADIUS = 20f;

    private boolean slimEnabled;
    private boolean isSlimming = false;

    private OnSlimListener slimListener;

    @NonNull
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);

    @NonNull
    private PointF touchDownPoint = new PointF();
    @NonNull
    private PointF touchCurrentPoint = new PointF();

    @NonNull
    private Paint slimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlimImageView(Context context) {
        super(context);
        slimEnabled = true;
        initFromAttributes(context, null);
    }

    public SlimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slimEnabled = true;
        initFromAttributes(context, attrs);
    }

    public SlimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        slimEnabled = true;
        initFromAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlimImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        slimEnabled = true;
        initFromAttributes(context, attrs);
    }

    /**
     * attrs is not read. The radius and stroke width always start at the dp defaults.
     */
    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        setShowSlimArea(true);

        setSlimAreaStrokeWidth(dpToPx(context, DEFAULT_STROKE_WIDTH));
        setSlimAreaRadius(dpToPx(context, DEFAULT_SLIM_RADIUS));
    }

    /**
     * Turns a radius in view pixels into a fraction of image width. Example: 60 px at current
     * scale 1.5 and initial scale 0.5 is 60 / 0.75 = 80 bitmap px, and on an 800-wide image that
     * is 0.1.
     */
    private float normalizeRadius(float radius) {
        return radius / (getCurrentScale() * getInitialScale()) / getImageWidth();
    }

    private float getCurrentScale() {
        return (getCurrentScaleX() + getCurrentScaleY()) / 2;
    }

    @Override
    protected void onMajorPointChanged(float oldX, float oldY, float newX, float newY) {
        super.onMajorPointChanged(oldX, oldY, newX, newY);

        // GestureImageView passes the old and the new major point here: newX and newY are the
        // finger position clamped into the image, on down, single-finger scroll and up. onUp uses
        // it as the drag end.
        touchCurrentPoint.set(newX, newY);
    }

    /**
     * Draw the slim indicator on the view
     *
     * @param canvas The canvas on the view
     */
    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);
        if (isSlimming && slimEnabled) {
            canvas.save();
            // Only the circle is clipped to the image; the line may run outside it. The invalidate
            // keeps frames coming while a slim is in progress.
            canvas.clipRect(getCurrentImageBounds());
            drawSlimCircle(canvas, slimPaint, touchDownPoint, getSlimAreaRadius(),
                    getSlimAreaStrokeWidth());
            canvas.restore();
            drawSlimLine(canvas, slimPaint, touchDownPoint, touchCurrentPoint);
            invalidate();
        }

    }

    /**
     * Draw focus
     *
     * @param canvas
     * @param focusPaint       focus paint
     * @param focusColor       color of focus
     * @param focusRadius      radius of focus
     * @param focusStrokeWidth width
     * @param focusX           center x of focus
     * @param focusY           center y of focus
     */
    @Override
    protected void drawFocus(@NonNull Canvas canvas, @NonNull Paint focusPaint, int focusColor, float focusRadius, float focusStrokeWidth, float focusX, float focusY) {

        // focusColor is ignored; the look is fixed. The cross ticks run from r/3 to 2r/3 from the
        // center, so r = 30 gives ticks from 10 to 20 px.
        focusPaint.setStyle(Paint.Style.FILL);
        focusPaint.setColor(Color.BLACK);
        focusPaint.setAlpha(50);
        canvas.drawCircle(focusX, focusY, focusRadius, focusPaint);

        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(focusStrokeWidth);
        focusPaint.setAlpha(255);
        focusPaint.setColor(Color.WHITE);
        canvas.drawCircle(focusX, focusY, focusRadius, focusPaint);

        //显示十字架
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setColor(Color.WHITE);
        focusPaint.setStrokeWidth(3);
        focusPaint.setAlpha(150);
        float point = focusRadius / 3;
        canvas.drawLine(focusX, focusY - point, focusX, focusY - 2 * point, focusPaint);
        canvas.drawLine(focusX, focusY + point, focusX, focusY + 2 * point, focusPaint);
        canvas.drawLine(focusX - point, focusY, focusX - 2 * point, focusY, focusPaint);
        canvas.drawLine(focusX + point, focusY, focusX + 2 * point, focusY, focusPaint);
    }

    /**
     * Draw slim circle
     *
     * @param canvas The canvas
     * @param paint  The paint
     * @param point  The center touch point
     * @param radius Circle radius
     * @param width  Stroke width
     */
    private void drawSlimCircle(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull PointF point,
                                float radius, float width) {
        float x = point.x;
        float y = point.y;

        // The paint is shared, so the dash from the last frame is removed before the fill.
        // drawSlimLine runs next without clearing it, so the line is dashed at alpha 150 too.
        paint.setPathEffect(null);

        // Solid background circle
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(50);
        canvas.drawCircle(x, y, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setAlpha(150);
        paint.setColor(0xffa9a9a9);
        paint.setPathEffect(dashEffect);

        postInvalidate();
        canvas.drawCircle(x, y, radius, paint);

        //Draw cross
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setAlpha(150);
        float point2 = radius / 3;
        canvas.drawLine(x, y - point2, x, y - 2 * point2, paint);
        canvas.drawLine(x, y + point2, x, y + 2 * point2, paint);
        canvas.drawLine(x - point2, y, x - 2 * point2, y, paint);
        canvas.drawLine(x + point2, y, x + 2 * point2, y, paint);
    }

    /**
     * Draw slim line, connect two point
     *
     * @param canvas The canvas
     * @param paint  The paint
     * @param start  Start point
     * @param end    End point
     */
    private void drawSlimLine(@NonNull Canvas canvas, @NonNull Paint paint,
                              @NonNull PointF start, @NonNull PointF end) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);

    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);

        if (slimEnabled) {
            invalidate();
            isSlimming = false;
        }

    }

    /**
     * setShowFocusChangeAnim
     *
     * @param radius              value for slimAreaRadius
     * @param showFocusChangeAnim value for showSlimAreaChangeAnim
     */
    public void setSlimAreaRadiusAnimated(float radius, boolean showFocusChangeAnim) {
        setFocusRadiusAnimated(radius, showFocusChangeAnim);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean consumed = super.onDown(e);

        // A slim starts only on a touch inside the image and only when a bitmap is loaded.
        if (slimEnabled && isTouchInside() && getImageBitmap() != null) {
            isSlimming = true;
            final float x = e.getX();
            final float y = e.getY();
            touchDownPoint.x = x;
            touchDownPoint.y = y;

            if (slimListener != null) {
                slimListener.onSlimStart();
            }

            invalidate();
        }

        return consumed;
    }

    /**
     * get the value of 'slimEnabled'
     *
     * @return the value of 'slimEnabled'
     */
    public boolean isSlimEnabled() {
        return slimEnabled;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        boolean consumed = super.onUp(e);
        if (slimEnabled && isTouchInside() && isSlimming) {
            // When there is no valid image or the two points are equal, onSlim does not fire,
            // but onSlimEnd still does.
            if (hasValidImage() && !touchDownPoint.equals(touchCurrentPoint)) {

                Matrix invertMatrix = getImageInvertMatrix();

                // The inverse image matrix maps view points to bitmap pixels. Dividing by image
                // size gives 0..1 inside the image: (400, 300) on an 800x600 image gives (0.5,
                // 0.5).
                PointF start = mapStartPoint(invertMatrix, touchDownPoint);
                PointF end = mapEndPoint(invertMatrix, touchCurrentPoint);
                float rate = normalizeRadius(getSlimAreaRadius());

                if (slimListener != null) {
                    slimListener.onSlim(rate, start, end);
                }
            }
            if (slimListener != null) {
                slimListener.onSlimEnd();
            }

            isSlimming = false;
            invalidate();
        }
        return consumed;
    }

    @Override
    public boolean onPointerDown(MotionEvent event) {
        boolean eventConsumed = super.onPointerDown(event);
        // A second finger cancels the slim.
        if (slimEnabled) {
            if (isSlimming && slimListener != null) {
                slimListener.onSlimEnd();
            }
            isSlimming = false;
            invalidate();
        }
        return eventConsumed;
    }

    @Override
    public boolean onPointerUp(MotionEvent event) {
        boolean eventConsumed = super.onPointerUp(event);
        if (slimEnabled) {
            isSlimming = false;
            invalidate();
        }

        return eventConsumed;
    }

    /**
     * get the value of 'slimAreaRadius'
     *
     * @return the value of 'slimAreaRadius'
     */
    public float getSlimAreaRadius() {
        return getFocusRadius();
    }

    /**
     * get the value of 'slimAreaStrokeWidth'
     *
     * @return the value of 'slimAreaStrokeWidth'
     */
    public float getSlimAreaStrokeWidth() {
        return getFocusStrokeWidth();
    }

    /**
     * drawFocus ignores the focus color, so setting it has no visible effect.
     */
    @Deprecated
    @Override
    public void setFocusColor(int focusColor) {
        super.setFocusColor(focusColor);
    }

    /**
     * set on slim listener
     *
     * @param slimListener value for slim listener property
     */
    public void setOnSlimListener(OnSlimListener slimListener) {
        this.slimListener = slimListener;
    }

    /**
     * setShowSlimAareaChangeAnim
     *
     * @param showSlimAreaChangeAnim value for showSlimAreaChangeAnim
     */
    public void setShowSlimAareaChangeAnim(boolean showSlimAreaChangeAnim) {
        setShowFocusChangeAnim(showSlimAreaChangeAnim);
    }

    /**
     * setShowSlimArea
     *
     * @param showSlimArea value for showSlimArea
     */
    public void setShowSlimArea(boolean showSlimArea) {
        setShowFocus(showSlimArea);
    }

    /**
     * setSlimAreaRadius
     *
     * @param radius value for slimAreaRadius
     */
    public void setSlimAreaRadius(float radius) {
        setFocusRadius(radius);
    }

    /**
     * setSlimAreaStrokeWidth
     *
     * @param slimAreaStrokeWidth value for slimAreaStrokeWidth
     */
    public void setSlimAreaStrokeWidth(float slimAreaStrokeWidth) {
        setFocusStrokeWidth(slimAreaStrokeWidth);
    }

    /**
     * set the value of 'slimEnabled'
     *
     * @param slimEnabled value for property
     */
    public void setSlimEnabled(boolean slimEnabled) {
        this.slimEnabled = slimEnabled;

        invalidate();
    }

    /**
     * Points outside the image map outside 0..1. A zero width or height makes the float division
     * give infinity or NaN.
     */
    private PointF mapStartPoint(@NonNull Matrix matrix, @NonNull PointF point) {
        float[] floats = new float[2];
        floats[0] = point.x;
        floats[1] = point.y;

        matrix.mapPoints(floats);
        int dpWidth = getImageWidth();
        int dpHeight = getImageHeight();
        float originX = floats[0] / dpWidth;
        float originY = floats[1] / dpHeight;
        return new PointF(originX, originY);
    }

    private PointF mapEndPoint(@NonNull Matrix matrix, @NonNull PointF point) {
        float[] floats = new float[2];
        floats[0] = point.x;
        floats[1] = point.y;

        matrix.mapPoints(floats);
        int dpWidth = getImageWidth();
        int dpHeight = getImageHeight();
        float originX = floats[0] / dpWidth;
        float originY = floats[1] / dpHeight;
        return new PointF(originX, originY);
    }


    /**
     * On slim listener
     */
    public interface OnSlimListener {

        /**
         * Invoked when a slim operation start @ touch down point
         */
        void onSlimStart();

        /**
         * Invoked when a slim operation ends
         */
        void onSlimEnd();

        /**
         * Invoked when a slim operation finish
         *
         * @param rate      The radius rate on the bitmap on view.
         * @param startPos  The normalized start position(x, y)
         * @param endPos    The normalized end position(x, y)
         */
        void onSlim(float rate, @NonNull PointF startPos, @NonNull PointF endPos);

    }

}
