package com.renvozo.beautyplusme.beautify.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user rotate and flip an image, drawn with a rule-of-thirds grid
 */
public class EditRotateView extends View {

    // The amount (in dp) that the image can be inset from the border
    private static final int PADDING_DP = 10;

    // Stroke widths of the visual elements (in dp)
    private static final int BORDER_STROKE_DP = 2;
    private static final int THIN_STROKE_DP = 1;

    // Alpha (0-255) to use for the grid lines
    private static final int GRID_ALPHA = 75;

    // dimensions of view (in px, with padding)
    private int viewWidth, viewHeight;

    // rectangles used to draw cropping rectangle
    private RectF viewRect = new RectF();
    private RectF drawnRect = new RectF();
    private RectF lastRect = new RectF();
    private RectF cropRect = new RectF();

    // acts as a stroke for the main rectangle
    private Paint borderPaint;

    // draws the fill and clipping
    private Paint shadowPaint;

    // draws the rule-of-thirds grid
    private Paint gridPaint;

    private Paint bitmapPaint;

    // inset of the image from the view border (in px)
    private int paddingPx;

    // marks if view and cropping rectangle has been set up
    private boolean laidOut = false;

    // center of the drawn rectangle
    private Point center = new Point();

    // measured width and height of the drawn rectangle
    private float imageWidth;

    private float imageHeight;

    private RectF imageBounds;

    // Matrices for animation/user transformation
    private Matrix transform = new Matrix();

    private Matrix exifMatrix = new Matrix();

    // Total degrees rotated by touch interaction
    private float freeAngle = 0;

    // Clip out everything but the cropRect so we can have a dimmed overlay effect
    private Path shadowPath = new Path();

    // disables all touch events
    private boolean disabled;

    private boolean allowRotate;

    // Last and current touch points of the rotation gesture
    private Point lastTouch = new Point();

    private Point currentTouch = new Point();

    // bitmap to be drawn on the canvas
    private Bitmap bitmap;

    // rotation counter
    private float rotationDegrees = 0;

    // whether the image is flipped
    private boolean flipped = false;

    public EditRotateView(Context context) {
        this(context, null, 0);
    }

    public EditRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditRotateView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allowRotate = true;

        initPaints();
        initPadding();
    }

    /**
     * Gets the angle between the center point and the touch coordinates
     */
    private float angleBetween(Point first, Point second) {
        // Returns degrees clockwise from straight up in screen coordinates: 0 is up, 90 is right,
        // ±180 is down. asin alone covers only -90..90, so the quadrant checks below extend it.
        float deltaX = first.x - second.x;
        float deltaY = first.y - second.y;

        float angle = (float) (Math.asin(deltaX / Math.sqrt((deltaX * deltaX) + (deltaY * deltaY))) * 180 / Math.PI);

        // undefined angle, assume 0
        if (Float.isNaN(angle)) return 0;

        if ((deltaX >= 0.0f && deltaY <= 0.0f) || (deltaX <= 0.0f && deltaY <= 0.0f)) {
            return angle;
        }

        if (deltaX <= 0.0f && deltaY >= 0.0f) {
            return -180 - angle;
        }

        if (deltaX >= 0.0f && deltaY >= 0.0f) {
            return 180 - angle;
        }

        return 0;
    }

    private void animateScaleRotation(float scale, float rotation) {
        // Animates the View's own properties, so the border and grid turn and scale with the
        // image.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, View.SCALE_X, scale);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, View.SCALE_Y, scale);
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(this, View.ROTATION, rotation);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim, rotationAnim);
        set.setDuration(300); // 300ms
        set.start();
    }

    private void rotateWithTouch(MotionEvent event) {
        if (imageBounds == null) return;
        // Get the angle of the last touch point around the center
        float theta1 = angleBetween(lastTouch, center);
        // Touch points are truncated to whole pixels.
        currentTouch.set((int) event.getX(), (int) event.getY());

        // Get the angle of the current touch point around the center
        float theta2 = angleBetween(new Point(currentTouch), center);

        // Add the new rotation on
        freeAngle += theta2 - theta1;

        // Rotate based on the center
        transform.postRotate((theta2 - theta1), center.x, center.y);
        transform.mapRect(drawnRect, imageBounds);

        float scale;
        // Rescales by how much the rotated bounding box grew along the image's shorter side. The
        // new box size is stored so that the next move compares against it.
        if (imageBounds.width() > imageBounds.height()) {
            scale = drawnRect.height() / imageHeight;
        } else {
            scale = drawnRect.width() / imageWidth;
        }
        transform.postScale(scale, scale, center.x, center.y);
        transform.mapRect(drawnRect, imageBounds);
        imageHeight = drawnRect.height();
        imageWidth = drawnRect.width();
        lastTouch.set(currentTouch.x, currentTouch.y);
        postInvalidate();
    }

    /**
     * Initialize the paints that will draw the various elements of the view
     */
    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(dpToPx(BORDER_STROKE_DP));
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(dpToPx(THIN_STROKE_DP));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAlpha(GRID_ALPHA);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.argb(125, 0, 0, 0));

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private void initPadding() {
        paddingPx = dpToPx(PADDING_DP);
    }

    private void fitImageToView() {
        if (imageBounds == null || imageBounds.isEmpty()) return;
        // Fits the image inside the view inset by paddingPx on every side, keeping its aspect
        // ratio and centring it.
        transform.setRectToRect(imageBounds, new RectF(paddingPx, paddingPx, (viewWidth - paddingPx), (viewHeight - paddingPx)), Matrix.ScaleToFit.CENTER);

        transform.mapRect(drawnRect, imageBounds);
        lastRect.set(drawnRect);
        imageWidth = drawnRect.width();
        imageHeight = drawnRect.height();

        center.set((int) drawnRect.centerX(), (int) drawnRect.centerY());
        cropRect.set(drawnRect);
    }

    private boolean isQuarterTurned() {
        // rotate90 keeps rotationDegrees within ±360, so these four values cover every quarter
        // turn.
        return (rotationDegrees == 90 || rotationDegrees == -90 || rotationDegrees == 270 || rotationDegrees == -270);
    }

    protected int dpToPx(float dp) {
        // Rounds to the nearest pixel: density 2.75 times 10 dp gives 27.5, which becomes 28.
        return (int) ((getContext().getResources().getDisplayMetrics().density) * dp + 0.5f);
    }

    public void reset() {
        transform.reset();
        exifMatrix.reset();
        freeAngle = 0;
        fitImageToView();
        postInvalidate();

        // flipped is cleared along with the flip held in exifMatrix.
        flipped = false;
        rotationDegrees = 0;
        animateScaleRotation(1f, rotationDegrees);
    }

    public void rotate90(boolean clockwise) {
        if (disabled) return;

        if (clockwise) {

            rotationDegrees += 90;
            exifMatrix.postRotate(90);
        } else {
            rotationDegrees -= 90;
            exifMatrix.postRotate(-90);
        }

        // Negating all four linear entries is a 180° turn, so while flipped, each ±90 step lands
        // as ∓90 in exifMatrix.
        if (flipped) {
            float[] exifValues = new float[9];
            exifMatrix.getValues(exifValues);
            exifValues[Matrix.MSCALE_X] = (exifValues[Matrix.MSCALE_X]) * -1;
            exifValues[Matrix.MSKEW_X] = (exifValues[Matrix.MSKEW_X]) * -1;
            exifValues[Matrix.MSCALE_Y] = (exifValues[Matrix.MSCALE_Y]) * -1;
            exifValues[Matrix.MSKEW_Y] = (exifValues[Matrix.MSKEW_Y]) * -1;
            exifMatrix.setValues(exifValues);
        }

        // Folds only above 360, so 450 becomes 90. The view snaps to 0, which looks the same as
        // 360, and then animates 0 to 90 instead of spinning back the long way.
        if (Math.abs(rotationDegrees) > 360) {
            rotationDegrees = rotationDegrees % 360;
            setRotation(0);
        }

        float scale = 1f;
        if (isQuarterTurned()) {
            float dimension = lastRect.height() > lastRect.width() ? lastRect.height() : lastRect.width();
            // Uses viewWidth only. With a 1060x700 lastRect, a padding of 10 and a width of 1080,
            // the scale is 1080/1080 = 1.
            scale = viewWidth / (dimension + (paddingPx * 2));
        }
        animateScaleRotation(scale, rotationDegrees);
    }

    public void flip(boolean horizontal) {
        if (disabled) return;

        // At a quarter turn the whole view is rotated, so a visual horizontal flip is a vertical
        // flip in image space.
        if (!isQuarterTurned()) {
            if (horizontal) {
                exifMatrix.postScale(-1, 1);
                transform.postScale(-1, 1, center.x, center.y);
            } else {
                exifMatrix.postScale(1, -1);
                transform.postScale(1, -1, center.x, center.y);
            }
        } else {
            if (horizontal) {
                exifMatrix.postScale(1, -1);
                transform.postScale(1, -1, center.x, center.y);
            } else {
                exifMatrix.postScale(-1, 1);
                transform.postScale(-1, 1, center.x, center.y);
            }
        }
        // Mirroring reverses the direction of the free rotation.
        freeAngle = -freeAngle;
        flipped = !flipped;
        postInvalidate();
    }

    public boolean hasChanges() {
        Matrix identity = new Matrix();
        boolean exifChanged = !exifMatrix.equals(identity);
        boolean angleChanged = (freeAngle != 0);

        return exifChanged || angleChanged;
    }

    /**
     * Once disabled, the view can longer be touched/changed
     */
    public void disable() {
        disabled = true;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public float[] getExifValues() {
        float[] exifValues = new float[9];
        exifMatrix.getValues(exifValues);
        return exifValues;
    }

    public float getFreeAngle() {
        // Normalize the angle
        while (freeAngle < 0) freeAngle += 360;
        while (freeAngle > 360) freeAngle -= 360;
        return freeAngle;
    }


    /**
     * Renders the view
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, transform, bitmapPaint);

            // draw border
            canvas.drawRect(cropRect, borderPaint);

            // draw grid
            float x = cropRect.width();
            float y = cropRect.height();
            float left = cropRect.left;
            float top = cropRect.top;
            float right = cropRect.right;
            float bottom = cropRect.bottom;
            canvas.drawLine(left, top + (y / 3), right, top + (y / 3), gridPaint);
            canvas.drawLine(left, top + (2 * (y / 3)), right, top + (2 * (y / 3)), gridPaint);
            canvas.drawLine(left + (x / 3), top, left + (x / 3), bottom, gridPaint);
            canvas.drawLine(left + (2 * (x / 3)), top, left + (2 * (x / 3)), bottom, gridPaint);

            // clip out the cropped area
            shadowPath.reset();
            // Opposite winding directions cancel, leaving cropRect unfilled so that only the
            // surround is dimmed.
            shadowPath.addRect(viewRect, Path.Direction.CCW);
            shadowPath.addRect(cropRect, Path.Direction.CW);
            canvas.drawPath(shadowPath, shadowPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;
        viewRect = new RectF(0, 0, viewWidth, viewHeight);

        // setTargetBitmap must come before the first size change. laidOut is set even when
        // fitImageToView returned early with no image, and later size changes update only
        // viewRect.
        if (!laidOut) {
            fitImageToView();
            laidOut = true;
        }
    }

    /**
     * Rotates the image with a single-finger drag; a second finger stops it until the gesture ends
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps MOVE and UP events coming.
        if (disabled) return true;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set((int) event.getX(), (int) event.getY());
                break;

            case MotionEvent.ACTION_UP:
                lastTouch.set(0, 0);
                currentTouch.set(0, 0);
                allowRotate = true;
                break;

            // A second finger stops rotation until the whole gesture ends with ACTION_UP.
            case MotionEvent.ACTION_POINTER_DOWN:
                allowRotate = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (allowRotate) {
                    rotateWithTouch(event);
                }
                break;
        }
        return true;
    }

    public void setTargetBitmap(final Bitmap bitmap) {
        // A null or recycled bitmap is ignored, and the previous image stays in place.
        if (bitmap == null || bitmap.isRecycled()) return;
        this.bitmap = bitmap;
        imageBounds = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
    }
}
