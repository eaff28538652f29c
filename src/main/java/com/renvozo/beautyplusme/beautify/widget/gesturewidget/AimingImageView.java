package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.beautyplusme.R;

/**
 * This class extends AbsWindowImageView by adding the possibility to aim on an
 * ImageView without scrolling it.
 */
public class AimingImageView extends AbsWindowImageView {

    private static final boolean DEFAULT_AIMING_ENABLED = true;
    private static final int DEFAULT_AIM_POINT_COLOR = Color.WHITE;
    private static final float DEFAULT_AIM_POINT_RADIUS = 20;
    private static final float DEFAULT_AIM_POINT_STROKE_WIDTH = 2.0f;
    private static final boolean DEFAULT_SHOW_AIM_POINT = true;
    private static final int DEFAULT_MASK_COLOR = Color.WHITE;
    private static final float DEFAULT_MASK_ALPHA = 1.0f;
    private static final boolean DEFAULT_SHOW_MASK = false;

    @NonNull
    private Paint aimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    private MaskCanvas maskBuffer = new MaskCanvas();

    private int maskColor;
    private int maskAlpha;
    private boolean showMask;
    private boolean maskNeedsUpdate;
    private boolean maskConfigured;

    private boolean aimingActive;
    private boolean aimingEnabled;
    private boolean aimingStarted;

    private AimPointDrawer customDrawer;
    private AimingListener aimingListener;

    //region [ -------------------------- 内部类 -------------------------- ]

    /**
     * This interface defines a draw mechanism allowing custom aiming points
     */
    public interface AimPointDrawer {
        /**
         * This method is called to let you draw the aiming point.
         *
         * @param canvas      The canvas on which you may draw.
         * @param paint       The paint that may be used to draw the aiming point.
         * @param color       The color the aiming point should be drawn in
         * @param radius      The radius the aiming point should have (will be scaled with the image). You
         *                    can ignore this value if you don't need it to draw the aiming point.
         * @param strokeWidth The width the aiming point should have. You can ignore this value if you
         *                    don't need it to draw the aiming point.
         * @param x           The x coordinate the aiming point should be drawn at
         * @param y           The y coordinate the aiming point should be drawn at
         * @return True if the aiming point was drawn or false if the default algorithm should be used instead
         */
        boolean onDrawAimPoint(@NonNull Canvas canvas, @NonNull Paint paint, int color,
                               float radius, float strokeWidth, float x, float y);
    }

    /**
     * An interface for listening to changes in the AimingImageView's aiming state
     */
    public interface AimingListener {
        /**
         * This method is called when the user confirms his aiming. The passed point contains the
         * coordinates that is described in fractions of the current image. E.g. point (0, 0.5) lies
         * in the middle of the left edge. (1,1) lies in the lower right corner.
         *
         * @param mask   The current mask indicating the aiming area or null if there is none so far.
         * @param point  The center of the aiming point that was set on the image
         * @param radius The current radius of the aiming point, scaled to the width of the image, e.g.
         *               an aiming circle with the diameter of the width of the image would give 0.5.
         */
        void onAimingConfirmed(@Nullable Bitmap mask, @NonNull PointF point, float radius);

        /**
         * Is called when the aiming is started meaning that the aiming point is drawn.
         */
        void onAimingStart();

        /**
         * Is called when the aiming is ended meaning that aiming point is not shown anymore
         */
        void onAimingEnd();
    }

    //endregion

    //region [ -------------------------- 初始化 -------------------------- ]

    public AimingImageView(Context context) {
        super(context);
        // AbsWindowImageView's initFromAttributes is private, so each class reads only its own
        // attributes, the base class first.
        initFromAttributes(context, null);
    }

    public AimingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public AimingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AimingImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initFromAttributes(context, attrs);
    }

    /**
     * Compute the radius such that it is scaled to the current image width, e.g. a aiming circle with
     * the diameter of the width of the image would give 0.5.
     *
     * @param radius The radius to be normalized
     * @return The normalized radius
     */
    private float normalizeRadius(float radius) {
        // The combined scale maps image pixels to screen pixels. Example: a 60 px screen radius at
        // combined scale 0.5 is 120 image pixels; on a 1200 px wide image that gives 0.1.
        if (hasValidImage()) {
            float scale = getCurrentScale() * getInitialScale();
            return radius / scale / getImageWidth();
        } else {
            // Without an image the radius is reported as 0.
            return 0;
        }
    }

    /**
     * Transform a point on the screen to a point on the image. The point will be normalized to the
     * size of the image.
     *
     * @param x X coordinate on the screen
     * @param y y coordinate on the screen
     * @return The corrected point (x= (0, 1), y= (0, 1) for points inside the image)
     */
    @NonNull
    private PointF normalizePoint(float x, float y) {
        PointF point = new PointF(0, 0);
        if (hasValidImage()) {
            // The inverse image matrix turns view coordinates into bitmap pixels before dividing
            // by the image size. Points outside the image give values below 0 or above 1, and
            // without an image the result is (0, 0).
            Matrix m = getImageInvertMatrix();
            float[] fPoint = new float[]{x, y};
            m.mapPoints(fPoint);
            point.set(fPoint[0] / getImageWidth(), fPoint[1] / getImageHeight());
        }
        return point;
    }

    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AimingImageView);
            setMaskAlpha(a.getFraction(0, 1, 1, DEFAULT_MASK_ALPHA));
            setMaskColor(a.getColor(1, DEFAULT_MASK_COLOR));
            setAimingEnabled(a.getBoolean(6, DEFAULT_AIMING_ENABLED));
            setShowMask(a.getBoolean(2, DEFAULT_SHOW_MASK));
            setAimPointColor(a.getColor(4, DEFAULT_AIM_POINT_COLOR));
            setAimPointRadius(a.getDimension(3, dpToPx(context, DEFAULT_AIM_POINT_RADIUS)));
            setAimPointStrokeWidth(a.getDimension(5, dpToPx(context, DEFAULT_AIM_POINT_STROKE_WIDTH)));
            setShowAimPoint(a.getBoolean(7, DEFAULT_SHOW_AIM_POINT));
            a.recycle();
        }
        maskNeedsUpdate = false;

        // Field initializers run only after the super constructor returns. An image set during
        // that constructor therefore reaches setImageBitmap or setImageDrawable while maskBuffer
        // is still null. maskConfigured stays false until here, which skips the resize in those
        // methods. The mask is then sized to whatever image was loaded.
        maskConfigured = true;
        maskBuffer.resizeOrClear(getImageWidth(), getImageHeight());
    }

    //endregion

    /**
     * Clear the mask and draw the aiming circle at the current aiming point into it.
     */
    private void updateMask() {
        Canvas canvas = maskBuffer.getCanvas();
        if (canvas != null) {
            // Only the latest aim stays in the mask.
            maskBuffer.clear(); // Clear last change

            // Generate the aiming area
            float scale = getCurrentScale() * getInitialScale();
            // The focus radius is in screen pixels. Dividing by the combined scale gives image
            // pixels, matching the bitmap coordinates the mask uses.
            float radius = getFocusRadius() / scale;

            Matrix m = getImageInvertMatrix();
            float[] fPoint = new float[]{getMajorPoint().x, getMajorPoint().y};
            m.mapPoints(fPoint);

            aimPaint.setColor(maskColor);
            aimPaint.setAlpha(maskAlpha);
            canvas.drawCircle(fPoint[0], fPoint[1], radius, aimPaint);
        }
    }

    /**
     * Compute the scale of the ImageView independently of whether width and height of the ImageView
     * is changed equally. Thus, use an average ratio for computing the scale.
     *
     * @return The scaling factor for x and y
     */
    private float getCurrentScale() {
        // Example: x 1.0 and y 0.8 give 0.9.
        return (getCurrentScaleX() + getCurrentScaleY()) / 2;
    }

    //region [ -------------------------- Public methods -------------------------- ]
    @Override
    protected void drawOverlay(Canvas canvas) {
        super.drawOverlay(canvas);

        Bitmap maskBitmap = maskBuffer.getBitmap();
        // The mask appears only in the first draw after a release. The flag is cleared here, set
        // again only by onUp, and cleared by onDown, so a new touch hides the mask.
        if (showMask && maskBitmap != null && maskNeedsUpdate) {
            canvas.drawBitmap(maskBitmap, getImageMatrix(), null);
            maskNeedsUpdate = false;
        }
    }

    @Override
    protected void drawFocus(@NonNull Canvas canvas,
                             @NonNull Paint paint,
                             int focusColor,
                             float radius,
                             float strokeWidth,
                             float x,
                             float y) {
        boolean result = true;
        if (customDrawer != null) {
            // A drawer returning true has drawn the point itself, so the default circle is
            // skipped.
            result = !customDrawer.onDrawAimPoint(canvas, paint, focusColor, radius, strokeWidth, x, y);
        }

        if (result) {
            super.drawFocus(canvas, paint, focusColor, radius, strokeWidth, x, y);
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        aimingActive = false;
        invalidate();
    }

    @Override
    protected void onTranslationChanged(float xOffset, float yOffset, boolean fromUser) {
        super.onTranslationChanged(xOffset, yOffset, fromUser);
        // Panning or zooming cancels the aim, so the following release does not confirm it.
        aimingActive = false;
    }

    @Override
    protected void onScaleChanged(float scaleX, float scaleY, boolean fromUser) {
        super.onScaleChanged(scaleX, scaleY, fromUser);
        aimingActive = false;
    }

    public void setAimPointRadiusAnimated(float aimPointRadius, boolean animate) {
        setFocusRadiusAnimated(aimPointRadius, animate);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean result = super.onDown(e);
        maskNeedsUpdate = false;
        // Aiming only starts for a touch that lands on the image.
        if (aimingEnabled && isTouchInside()) {
            aimingActive = true;
            aimingStarted = true;
            if (aimingListener != null) {
                aimingListener.onAimingStart();
            }
            invalidate();
        }
        return result;
    }

    public boolean isShowMask() {
        return showMask;
    }

    @Override
    public boolean onUp(MotionEvent e) {
        boolean result = super.onUp(e);

        // Set on every release, so the mask is drawn once in the next frame even when no aim is
        // confirmed.
        maskNeedsUpdate = true;

        // aimingActive is still true only if no long press, second finger, pan or zoom happened
        // since onDown.
        if (aimingEnabled && isTouchInside() && aimingActive) {
            // The mask is redrawn before the listener receives it.
            updateMask();

            if (aimingListener != null) {
                PointF aimingPoint = normalizePoint(getMajorPoint().x, getMajorPoint().y);

                float radius = normalizeRadius(getFocusRadius());
                aimingListener.onAimingConfirmed(maskBuffer.getBitmap(), aimingPoint, radius);
            }

            invalidate();
        }
        // onAimingEnd follows every onAimingStart, whether the aim was confirmed or cancelled.
        if (aimingStarted) {
            aimingStarted = false;
            if (aimingListener != null) {
                aimingListener.onAimingEnd();
            }
        }
        return result;
    }

    public boolean isShowAimPoint() {
        return isShowFocus();
    }

    @Override
    public boolean onPointerDown(MotionEvent e) {
        // Cleared before the base handling, so a second finger always cancels the aim.
        aimingActive = false;
        return super.onPointerDown(e);
    }

    @Override
    public boolean onPointerUp(MotionEvent e) {
        aimingActive = false;
        return super.onPointerUp(e);
    }

    public Bitmap getMaskBitmap() {
        return maskBuffer.getBitmap();
    }

    /**
     * Set the color the aiming point should be drawn in. Use
     * {@link android.support.v4.content.ContextCompat#getColor(Context, int)} or
     * {@link android.content.res.Resources#getColor(int)} to get a color from a resource.
     *
     * @param color The color the aiming point should be drawn in
     */
    public void setAimPointColor(int color) {
        setFocusColor(color);
    }

    public void setAimPointRadius(float aimPointRadius) {
        setFocusRadius(aimPointRadius);
    }

    public void setAimPointStrokeWidth(float aimPointStrokeWidth) {
        setFocusStrokeWidth(aimPointStrokeWidth);
    }

    /**
     * Enable or disable the aiming behavior
     *
     * @param aimingEnabled True if aiming should be possible, false otherwise
     */
    public void setAimingEnabled(boolean aimingEnabled) {
        this.aimingEnabled = aimingEnabled;
        invalidate();
    }

    /**
     * Set a custom drawer for the aiming point
     *
     * @param drawer The drawer
     */
    public void setCustomAimPointAppearanceDrawer(@Nullable AimPointDrawer drawer) {
        this.customDrawer = drawer;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (maskConfigured) {
            // The mask follows the new image size so mask and image pixels line up.
            maskBuffer.resizeOrClear(getImageWidth(), getImageHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (maskConfigured) {
            maskBuffer.resizeOrClear(getImageWidth(), getImageHeight());
        }
    }

    public void setMaskAlpha(float maskAlpha) {
        if (maskAlpha > 1.0f) {
            maskAlpha = 1.0f;
        } else if (maskAlpha < 0.0f) {
            maskAlpha = 0.0f;
        }
        // Example: 0.5 gives 127.
        this.maskAlpha = (int) (255 * maskAlpha);
        invalidate();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    /**
     * Register a AimingListener to be called when the user starts or ends an aiming move. If you want
     * to remove the current listener pass null.
     *
     * @param listener The AimingListener that is notified
     */
    public void setOnAimingListener(AimingListener listener) {
        this.aimingListener = listener;
    }

    public void setShowAimPoint(boolean showAimPoint) {
        setShowFocus(showAimPoint);
    }

    public void setShowAimPointChangeAnim(boolean showAimPointChangeAnim) {
        setShowFocusChangeAnim(showAimPointChangeAnim);
    }

    public void setShowMask(boolean showMask) {
        // No invalidate here. The change shows with the next draw, and the mask itself only after
        // the next release.
        this.showMask = showMask;
    }

    //endregion
}
