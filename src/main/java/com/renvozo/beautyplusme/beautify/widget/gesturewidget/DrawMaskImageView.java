package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.beautyplusme.AppResources;

/**
 * A view that provides functionality for creating black-white bitmap
 */
public class DrawMaskImageView extends AbsDrawPathImageView {

    private static final int DEFAULT_PATH_COLOR = Color.WHITE;
    private static final float DEFAULT_PATH_ALPHA = 1f;
    private static final float DEFAULT_PAINT_RADIUS = 10f;
    private static final float DEFAULT_PAINT_STROKE_WIDTH = 2f;
    private static final boolean DEFAULT_SHOW_PAINT = true;
    private static final boolean DEFAULT_SHOW_PATH = true;
    private static final int DEFAULT_MASK_COLOR = Color.WHITE;
    private static final float DEFAULT_MASK_ALPHA = 1f;
    private static final boolean DEFAULT_SHOW_MASK = false;
    private static final boolean DEFAULT_DRAW_ENABLED = true;
    private static final int DEFAULT_PAINT_COLOR = Color.WHITE;

    private boolean showPath;
    private boolean showMask;
    private int pathColor;
    /**
     * Both alpha fields hold 0..255, not the 0..1 fractions the setters take.
     */
    private int pathAlpha;
    private int maskAlpha;
    private int maskColor;
    // Offset of this path by math.
    @NonNull
    private Path offsetPath;
    private boolean drawEnabled;
    private MaskCanvas maskCanvas = new MaskCanvas();

    private CustomPaintAppearanceDrawer customPaintAppearanceDrawer;

    // Store whether single touch event is drawing path.
    private boolean isDrawingPath;
    /**
     * One paint is shared by the preview, the magnifier window and the mask canvas. drawPathStroke
     * resets every property it relies on before each use.
     */
    @NonNull
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull
    private PointF lastTouchPoint = new PointF();

    private boolean maskSizeFollowsImage;

    public DrawMaskImageView(Context context) {
        super(context);
        offsetPath = new Path();
        initFromAttributes(context, null);
    }

    public DrawMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        offsetPath = new Path();
        initFromAttributes(context, attrs);
    }

    public DrawMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        offsetPath = new Path();
        initFromAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawMaskImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        offsetPath = new Path();
        initFromAttributes(context, attrs);
    }

    /**
     * Attribute indexes are positions in the DrawMaskImageView styleable array, so they must move
     * with it. With null attrs no setter runs: drawEnabled, showPath and showPaint keep false and
     * both alphas keep 0 until set in code.
     */
    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    AppResources.AdvertStyleable.DrawMaskImageView);

            setPaintRadius(typedArray.getDimension(
                    3,
                    dpToPx(context, DEFAULT_PAINT_RADIUS)));

            setPaintStrokeWidth(typedArray.getDimension(
                    8,
                    dpToPx(context, DEFAULT_PAINT_STROKE_WIDTH)
            ));

            setPaintColor(typedArray.getColor(
                    2,
                    DEFAULT_PAINT_COLOR));

            setShowPaint(typedArray.getBoolean(
                    10,
                    DEFAULT_SHOW_PAINT
            ));

            setPathColor(typedArray.getColor(
                    5,
                    DEFAULT_PATH_COLOR));

            // getFraction with base and pbase of 1 reads "50%" as 0.5. setPathAlpha clamps that to
            // 0..1 and scales it to 0..255.
            setPathAlpha(typedArray.getFraction(
                    4, 1, 1, DEFAULT_PATH_ALPHA));

            setShowPath(typedArray.getBoolean(
                    9,
                    DEFAULT_SHOW_PATH));

            setMaskColor(typedArray.getColor(
                    1,
                    DEFAULT_MASK_COLOR));

            setMaskAlpha(typedArray.getFraction(
                    0, 1, 1, DEFAULT_MASK_ALPHA));

            setShowMask(typedArray.getBoolean(
                    6,
                    DEFAULT_SHOW_MASK));

            setDrawEnabled(typedArray.getBoolean(7,
                    DEFAULT_DRAW_ENABLED));
            typedArray.recycle();
        }

        // The mask is sized to the image here. It is resized again whenever setImageBitmap or
        // setImageDrawable runs, because maskSizeFollowsImage is set true below and never cleared
        // in this class.
        maskSizeFollowsImage = true;
        maskCanvas.resize(getImageWidth(),getImageHeight());
    }

    @Override
    protected void onMajorPointChanged(float oldX, float oldY, float newX, float newY) {
        super.onMajorPointChanged(oldX, oldY, newX, newY);

        // lastTouchPoint is set to the previous major point whenever the major point changes.
        lastTouchPoint.set(oldX, oldY);
    }

    @Override
    protected void onTranslationChanged(float x, float y, boolean animated) {
        super.onTranslationChanged(x, y, animated);

        // Moving the image ends the current stroke, so a pan is never recorded as mask.
        isDrawingPath = false;
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);

        if (isDrawingPath && showPath) {
            canvas.save();
            // The preview stroke is in view coordinates and clipped to the displayed image. Its
            // half-width is the focus radius.
            canvas.clipRect(getCurrentImageBounds());
            drawPathStroke(canvas, strokePaint, getViewPath(), pathColor,pathAlpha, getFocusRadius());
            canvas.restore();
        }

        final Bitmap maskBitmap = maskCanvas.getBitmap();
        // The mask is painted on every overlay draw while showMask is set.
        if (showMask && maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, getImageMatrix(), null);
        }
    }

    @Override
    protected void drawWindowContent(@NonNull Canvas canvas, @NonNull Bitmap image, @NonNull Paint imagePaint, @NonNull Rect originImageBounds, @NonNull RectF displayImageBounds) {
        super.drawWindowContent(canvas, image, imagePaint, originImageBounds, displayImageBounds);

        if (isDrawingPath) {
            // The window shows content around the window focus. The path is shifted by the gap
            // between that focus and the major point so the stroke lines up with the window.
            // offsetPath is reused to avoid a new Path each frame.
            float offsetWindowX = getWindowFocusX() - getMajorPoint().x;
            float offsetWindowY = getWindowFocusY() - getMajorPoint().y;

            offsetPath.set(getViewPath());
            offsetPath.offset(offsetWindowX, offsetWindowY);

            drawPathStroke(canvas, strokePaint, offsetPath, pathColor,pathAlpha, getFocusRadius());
        }
    }

    @Override
    protected void drawFocus(@NonNull Canvas canvas, @NonNull Paint focusPaint, int focusColor, float focusRadius, float focusStrokeWidth, float focusX, float focusY) {
        // If no drawer is set, or the drawer returns false, the default focus circle is drawn.
        boolean drawnCustomPaint = customPaintAppearanceDrawer != null && customPaintAppearanceDrawer
                .drawCustomPaint(canvas, focusPaint, focusColor, focusRadius, focusStrokeWidth, focusX, focusY);
        if (!drawnCustomPaint) {
            super.drawFocus(canvas, focusPaint, focusColor, focusRadius, focusStrokeWidth, focusX, focusY);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);

        isDrawingPath = false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean eventConsumed = super.onDown(e);


        // A new stroke starts on touch-down only when drawing is enabled. The mask canvas is
        // cleared first, so it only ever holds the latest stroke.
        if(drawEnabled) {
            isDrawingPath = true;

            maskCanvas.clear();

            if (drawMaskListener != null) {
                drawMaskListener.onDrawStart();
            }
        }

        return eventConsumed;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        boolean eventConsumed = super.onUp(e);
        if (isDrawingPath) {
            // The stroke is redrawn in bitmap coordinates. The radius goes from view pixels to
            // bitmap pixels by dividing by both scales: focus radius 30, initial scale 0.5,
            // current scale 2 gives 30 / 0.5 / 2 = 30, so the line is 60 wide.
            maskCanvas.clear();
            drawPathStroke(maskCanvas.getCanvas(), strokePaint, getBitmapPath(),
                    maskColor,maskAlpha,(getFocusRadius() / getInitialScale()) / getCurrentScale());

            final Bitmap bitmap = maskCanvas.getBitmap();

            if (drawMaskListener != null) {
                // onMaskChanged fires before onDrawEnd, as OnDrawMaskListener documents. The
                // bitmap passed may be null.
                drawMaskListener.onMaskChanged(bitmap);
                drawMaskListener.onDrawEnd();
            }
        }

        // Cleared on every up, including taps that never started a stroke.
        isDrawingPath = false;
        return eventConsumed;
    }

    @Override
    public boolean onPointerDown(MotionEvent event) {
        boolean eventConsumed = super.onPointerDown(event);
        // A second finger turns the touch into a gesture, so the stroke is dropped and no mask is
        // produced on up.
        isDrawingPath = false;
        return eventConsumed;
    }

    @Override
    public boolean onPointerUp(MotionEvent event) {
        boolean eventConsumed = super.onPointerUp(event);
        isDrawingPath = false;

        return eventConsumed;
    }

    /**
     * get the value of 'showPath'
     *
     * @return the value of 'showPath'
     */
    public boolean isShowPath() {
        return showPath;
    }

    public boolean isShowMask() {
        return showMask;
    }

    public boolean isShowPaint() {
        return isShowFocus();
    }

    /**
     * Get mask bitmap
     * <P>Returned object is mutable, but make sure invoke this method when mask bitmap state is stable</P>
     *
     * @return can be null, black-white mask
     */
    @Nullable
    public Bitmap getMaskBitmap() {
        // This is the same object maskCanvas holds. onDown and onUp both call clear() on
        // maskCanvas, so read it only between strokes.
        return maskCanvas.getBitmap();
    }

    /**
     * set the value of 'customPaintAppearanceDrawer'
     *
     * @param customPaintAppearanceDrawer value for property
     */
    public void setCustomPaintAppearanceDrawer(CustomPaintAppearanceDrawer customPaintAppearanceDrawer) {
        this.customPaintAppearanceDrawer = customPaintAppearanceDrawer;
    }

    /**
     * Set whether enable touch intercepting for drawing path
     *
     * @param drawEnabled whether enable touch
     */
    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;

        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);

        if(maskSizeFollowsImage) {
            maskCanvas.resize(getImageWidth(), getImageHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if(maskSizeFollowsImage) {
            maskCanvas.resize(getImageWidth(), getImageHeight());
        }
    }

    /**
     * set the value of 'maskAlpha'
     *
     * @param maskAlpha value for property
     */
    public void setMaskAlpha(float maskAlpha) {
        // Example: 0.5 becomes (int) 127.5 = 127. Values above 1 or below 0 are pinned first.
        if (maskAlpha > 1) {
            maskAlpha = 1;
        } else if (maskAlpha < 0) {
            maskAlpha = 0;
        }
        this.maskAlpha = (int) (255 * maskAlpha);

        invalidate();
    }

    /**
     * replace current mask with given bitmap.
     *
     * <p>This method doesn't invoke {@link OnDrawMaskListener#onMaskChanged(Bitmap)}</p>
     * @param maskBitmap a bitmap which is used for making up internal mask canvas
     */
    /**
     * Clears the painted mask.
     */
    public void clearMask() {
        maskCanvas.clear();
        invalidate();
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        // drawOverlay paints this bitmap on the next redraw while showMask is set.
        maskCanvas.setBitmap(maskBitmap);

        invalidate();
    }

    /**
     * set the value of 'maskColor'
     *
     * @param maskColor value for property
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;

        invalidate();
    }

    private OnDrawMaskListener drawMaskListener;

    /**
     * set the value of 'drawMaskListener'
     *
     * @param drawMaskListener value for property
     */
    public void setOnDrawMaskListener(OnDrawMaskListener drawMaskListener) {
        this.drawMaskListener = drawMaskListener;
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    /**
     * setPaintColor
     *
     * @param color value for paintColor
     */
    public void setPaintColor(int color) {
        setFocusColor(color);
        invalidate();
    }

    /**
     * setPaintRadius
     *
     * @param radius value for paintRadius
     */
    public void setPaintRadius(float radius) {
        setFocusRadius(radius);
        invalidate();
    }

    /**
     * setPaintStrokeWidth
     *
     * @param strokeWidth value for paintStrokeWidth
     */
    public void setPaintStrokeWidth(float strokeWidth) {
        // No invalidate here; a new width shows on the next redraw.
        setFocusStrokeWidth(strokeWidth);
    }

    /**
     * setPathAlpha
     *
     * @param pathAlpha value for pathAlpha
     */
    public void setPathAlpha(float pathAlpha) {
        if (pathAlpha > 1) {
            pathAlpha = 1;
        } else if (pathAlpha < 0) {
            pathAlpha = 0;
        }
        this.pathAlpha = (int) (255 * pathAlpha);
        invalidate();
    }

    /**
     * setPathColor
     *
     * @param pathColor value for pathColor
     */
    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
        invalidate();
    }

    /**
     * 是否显示笔刷区域 showMask or not
     *
     * @param showMask value for property
     */
    public void setShowMask(boolean showMask) {
        this.showMask = showMask;

        invalidate();
    }

    /**
     * setShowPaint
     *
     * @param showPaint value for showPaint
     */
    public void setShowPaint(boolean showPaint) {
        setShowFocus(showPaint);
        invalidate();
    }

    /**
     * setShowPaintChangeAnim
     *
     * @param showPaintChangeAnim value for showPaintChangeAnim
     */
    public void setShowPaintChangeAnim(boolean showPaintChangeAnim) {
        setShowFocusChangeAnim(showPaintChangeAnim);
    }

    /**
     * 是否显示笔刷颜色 showPath or not
     *
     * @param showPath value for property
     */
    public void setShowPath(boolean showPath) {
        this.showPath = showPath;

        invalidate();
    }

    /**
     * Draw different color circles to make a different appearance.
     */
    public interface CustomPaintAppearanceDrawer {

        /**
         * @param canvas Canvas on which drawing these circles.
         * @param paint Paint used for drawing.
         * @param focusColor See method named setPaintColor in {@link DrawMaskImageView}.
         * @param focusRadius See method named setPaintRadius in {@link DrawMaskImageView}.
         * @param strokeWidth See method named setPaintStrokeWidth in {@link DrawMaskImageView}.
         * @param centerX The x coordinate in view which this circle will place on.
         * @param centerY The y coordinate in view which this circle will place on.
         * @return Whether this action is successful.(Whether the customer has done the drawing.)
         */
        boolean drawCustomPaint(@NonNull Canvas canvas, @NonNull Paint paint, int focusColor, float focusRadius, float strokeWidth, float centerX, float centerY);
    }


    /**
     * Provide callback for starting mask's drawing
     */
    public interface OnDrawMaskListener {

        /**
         * Invoked when mask drawing is about start
         */
        void onDrawStart();

        /**
         * Invoked when the drawing of a new mask is end
         * <p>This method will invoke after mask bitmap is returned by {@link #onMaskChanged(Bitmap)}</p>
         */
        void onDrawEnd();

        /**
         * Invoked when mask changed
         *
         * @param returnMaskBitmap current mask bitmap. Can be null
         */
        void onMaskChanged(@Nullable Bitmap returnMaskBitmap);
    }


    /**
     * setShowFocusChangeAnim
     *
     * @param radius              value for paintRadius
     * @param showFocusChangeAnim value for showPaintChangeAnim
     */
    public void setPaintRadiusAnimated(float radius, boolean showFocusChangeAnim) {
        setFocusRadiusAnimated(radius, showFocusChangeAnim);
        invalidate();
    }



    /**
     * A null canvas is skipped. The xfermode is set to null so a mode left on the shared paint
     * does not affect the stroke. The width is twice the given radius so the line is as thick as
     * the brush circle, and the round cap makes the ends match it.
     */
    private static void drawPathStroke(@Nullable Canvas canvas, @NonNull Paint strokePaint, @NonNull Path path, int pathColor,int alpha,
                        float strokeWidth) {
        if(canvas != null) {
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setXfermode(null);
            strokePaint.setColor(pathColor);
            strokePaint.setAlpha(alpha);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(strokeWidth * 2);
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * The two axis scales are averaged: 2 and 1 give 1.5.
     */
    private float getCurrentScale() {
        return (getCurrentScaleX() + getCurrentScaleY()) / 2;
    }
}
