/*
 * Shows a bitmap scaled to fit inside the view, dims everything outside a crop rectangle, draws a
 * rule-of-thirds grid, and prints the crop's pixel size in the middle. Eight child handle views
 * (four corners, then the top, right, bottom and left edge midpoints) feed drags through onTouch
 * into resizeCrop. Touches on the view itself go to onTouchEvent, which moves the rectangle with
 * one finger or scales it about its centre with two. Each touch edit, switchCropRate and
 * initCropRect pass their result through clampCropRect, which keeps it inside imageRect, lays out
 * the handles and stores it in cropRect. A bitmap must be set before switchCropRate, and the first
 * crop is built on the first onSizeChanged.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.beautyplusme.AppResources;
import com.renvozo.plusme.R;

public final class EditCropView extends ViewGroup implements View.OnTouchListener {

    private static final String TAG = "EditCropView";

    /**
     * Bitmaps whose width and height are both at most this many pixels are treated as too small to
     * crop in initCropRect.
     */
    private static final int MIN_CROP_SIZE = 8;
    /**
     * Handle order is fixed: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, then 4 top, 5
     * right, 6 bottom, 7 left midpoints. HANDLE_COUNT >> 1 (4) is the first midpoint, and 4 +
     * (HANDLE_COUNT >> 2) (6) is the bottom one.
     */
    private static final int HANDLE_COUNT = 8;
    private static final int TOUCH_HANDLE_SIZE = 8;
    private static final int MIN_VALUE = 0;
    private static final int NO_INSET = 0;
    private static final int TEXT_SIZE_DP = 15;

    private static final int DEFAULT_SCALE = 1;
    /**
     * Handles grow to this scale while pressed and return to DEFAULT_SCALE on release.
     */
    private static final float SCALE_UP = 1.2f;
    private static final int ANIMATION_DURATION = 150;

    /**
     * Zero until the first onSizeChanged; switchCropRate uses zero to skip building a crop before
     * layout.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Smallest crop size in view pixels for the current ratio, recomputed by updateMinSize
     * whenever the ratio or bitmap changes.
     */
    private float minCropWidth;
    private float minCropHeight;

    /**
     * Set once the first size is known; setTargetBitmapWithRatio only builds the crop immediately
     * when this is true.
     */
    private boolean hasLaidOut = false;
    private boolean cropTooSmall = false;

    private ImageView[] cornerViews = new ImageView[HANDLE_COUNT];
    private Bitmap bitmap;
    /**
     * Full bitmap bounds in bitmap pixels; null until a bitmap is set, and
     * ratioPointForMode(MODE_ORIGINAL) reads it.
     */
    private Rect bitmapRect;

    /**
     * Screen bounds of the drawn bitmap, in view coordinates. cropRect, scaleStartRect and the
     * handle positions are in the same space.
     */
    private RectF imageRect = new RectF();
    private RectF cropRect = new RectF();
    /**
     * Copy of cropRect taken when a two-finger scale starts; every scale step is computed from it
     * rather than from the previous step.
     */
    private RectF scaleStartRect = new RectF();
    private RectF cropRatioRect = new RectF();
    /**
     * Crop size in output pixels shown by onDraw; refreshed by updateCropPixelRect after each
     * change.
     */
    private Rect cropPixelRect = new Rect();
    private String sizeText = "";
    private Rect textBounds = new Rect();
    /**
     * Maps bitmap pixels to view coordinates; inverseMatrix is rebuilt from it on each
     * getCropSelectedRectF call.
     */
    private Matrix imageMatrix = new Matrix();
    Matrix inverseMatrix = new Matrix();

    /**
     * Required width:height of the crop; a zero component means free cropping (see isFreeCut).
     */
    private Point cropRatioTarget = new Point(MIN_VALUE, MIN_VALUE);
    /**
     * Multiplier applied to the bitmap size when computing the pixel-size label, so the label can
     * describe an image of another resolution.
     */
    private float displayRatio = DEFAULT_SCALE;
    private Paint bitmapPaint;
    private Paint maskPaint;
    private Paint borderPaint;
    private Paint textPaint;
    private Path maskPath = new Path();

    /**
     * MODE_LOCK makes both onTouch and onTouchEvent ignore input until unlockCrop resets it.
     */
    private TouchMode touchMode = TouchMode.MODE_NONE;
    /**
     * Finger position from the previous move event, so drags apply only the step since then.
     */
    private PointF lastTouchPoint = new PointF();
    private PointF firstPointer = new PointF();
    private PointF secondPointer = new PointF();
    /**
     * Per handle: where the finger first went down, in the handle's own coordinates, and whether
     * it has passed the touch slop.
     */
    private PointF[] cornerTouchPoints = new PointF[HANDLE_COUNT];
    private boolean[] cornerDragging = new boolean[HANDLE_COUNT];
    /**
     * Finger spacing at the start of a two-finger scale; scaleCrop measures growth or shrink
     * against it.
     */
    private float startSpan = 0;
    private Drawable cornerDrawable, horizontalHandleDrawable, verticalHandleDrawable;
    /**
     * Half the larger side of the corner drawable; the image is inset by this much so handles at
     * the image edge stay inside the view.
     */
    private int handleRadius;

    private EditCropErrorListener errorListener;


    public EditCropView(Context context) {
        this(context, null, 0);
    }

    public EditCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the three handle drawables from styled attributes (index 0 corner, 1 vertical, 2
     * horizontal) or falls back to the defaults. It sizes them, inflates the child handle layout,
     * assigns each handle its drawable and this view as touch listener, and then creates the
     * paints.
     */
    public EditCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A ViewGroup skips onDraw by default; without this the bitmap, mask and grid would not be
        // drawn.
        setWillNotDraw(false);

        TypedArray ta;
        if (attrs != null) {
            ta = context.obtainStyledAttributes(attrs, AppResources.AdvertStyleable.EditCropView);
            cornerDrawable = getResources().getDrawable(ta.getResourceId(0, R.drawable.crop_button));
            horizontalHandleDrawable = getResources().getDrawable(ta.getResourceId(2, R.drawable.crop_button_h));
            verticalHandleDrawable = getResources().getDrawable(ta.getResourceId(1, R.drawable.crop_button_v));
            ta.recycle();
        } else {
            cornerDrawable = getResources().getDrawable(R.drawable.crop_button);
            horizontalHandleDrawable = getResources().getDrawable(R.drawable.crop_button_h);
            verticalHandleDrawable = getResources().getDrawable(R.drawable.crop_button_v);
        }

        // Sets each drawable's bounds to its intrinsic size so it draws at its natural size.
        cornerDrawable.setBounds(NO_INSET, NO_INSET, cornerDrawable.getIntrinsicWidth(), cornerDrawable.getIntrinsicHeight());
        horizontalHandleDrawable.setBounds(NO_INSET, NO_INSET, horizontalHandleDrawable.getIntrinsicWidth(), horizontalHandleDrawable.getIntrinsicHeight());
        verticalHandleDrawable.setBounds(NO_INSET, NO_INSET, verticalHandleDrawable.getIntrinsicWidth(), verticalHandleDrawable.getIntrinsicHeight());

        // For example, a 40x36 corner drawable gives 40 >> 1 = 20.
        handleRadius = (cornerDrawable.getIntrinsicWidth() >= cornerDrawable.getIntrinsicHeight())
                ? (cornerDrawable.getIntrinsicWidth() >> 1) : (cornerDrawable.getIntrinsicHeight() >> 1);

        // Attaches the handle children to this view; the findViewById calls below depend on the
        // ids it contains.
        LayoutInflater.from(context).inflate(R.layout.beauty_edit_crop_view, this, true);

        cornerViews[0] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_1);
        cornerViews[1] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_2);
        cornerViews[2] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_3);
        cornerViews[3] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_4);

        cornerViews[4] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_5);
        cornerViews[5] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_6);
        cornerViews[6] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_7);
        cornerViews[7] = (ImageView) findViewById(R.id.img_edit_cut_view_corner_8);

        // Indices 0 to 3 get the corner drawable. Indices 4 and 6 (top and bottom midpoints) get
        // the horizontal handle, and 5 and 7 get the vertical handle.
        for (int i = 0; i < cornerViews.length; i++) {
            if (i < (HANDLE_COUNT >> 1)) {
                cornerViews[i].setImageDrawable(cornerDrawable);
            } else if (i == (HANDLE_COUNT >> 1) || i == (HANDLE_COUNT >> 1) + (HANDLE_COUNT >> 2)) {
                cornerViews[i].setImageDrawable(horizontalHandleDrawable);
            } else {
                cornerViews[i].setImageDrawable(verticalHandleDrawable);
            }
            cornerViews[i].setOnTouchListener(this);
        }

        initPaints();
    }

    /**
     * DRAG moves the crop with one finger, SCALE resizes it with two, NONE ignores moves, and LOCK
     * blocks all touch handling.
     */
    private enum TouchMode {
        MODE_NONE, MODE_DRAG, MODE_SCALE, MODE_LOCK
    }

    private float distance(PointF first, PointF second) {
        return (float) Math.sqrt((first.x - second.x) * (first.x - second.x)
                + (first.y - second.y) * (first.y - second.y));
    }

    /**
     * Returns -1 for any view that is not one of the eight handles.
     */
    private int cornerIndex(View v) {
        if (v == cornerViews[0]) return 0;
        if (v == cornerViews[1]) return 1;
        if (v == cornerViews[2]) return 2;
        if (v == cornerViews[3]) return 3;
        if (v == cornerViews[4]) return 4;
        if (v == cornerViews[5]) return 5;
        if (v == cornerViews[6]) return 6;
        if (v == cornerViews[7]) return 7;

        return -1;
    }

    /**
     * Returns the largest rectangle of ratioWidth:ratioHeight centred in rect, with rounded edges.
     * For example, a 400x300 rect with a 1:1 ratio has 400/300 > 1, so the width becomes 300 and
     * the result is (50,0,350,300). If rect is relatively taller than the ratio, the height
     * shrinks instead.
     */
    private Rect fitRectToRatio(final Rect rect, final int ratioWidth, final int ratioHeight) {
        float ratio = (ratioWidth * 1.0f) / ratioHeight;

        int width = rect.width();
        int height = rect.height();

        if ((width * 1.0f) / height < ratio) {
            height = (int) (width / ratio + 0.5f);
        } else {
            width = (int) (height * ratio + 0.5f);
        }

        // Rounding with +0.5 can exceed the source by one pixel; this caps each side at the source
        // size.
        if (width > rect.width()) {
            width = rect.width();
        }

        if (height > rect.height()) {
            height = rect.height();
        }

        RectF fittedRect = new RectF();
        fittedRect.left = (float) rect.centerX();
        fittedRect.top = (float) rect.centerY();
        fittedRect.right = fittedRect.left;
        fittedRect.bottom = fittedRect.top;
        fittedRect.inset(-(width / 2.0f), -(height / 2.0f));

        Rect r = new Rect();
        fittedRect.round(r);

        return r;
    }

    /**
     * Same as fitRectToRatio, with the ratio taken from the mode.
     */
    private Rect fitRectToMode(final Rect rect, final CutMode mode) {
        Point ratio = ratioPointForMode(mode);
        return fitRectToRatio(rect, ratio.x, ratio.y);
    }

    /**
     * Each side's base minimum is an edge handle's length plus half a corner drawable, capped at
     * the image's on-screen size. The smaller capped side wins, and the other side follows the
     * ratio. For example, if both bases are 50 and the ratio is 3:4, minCropWidth = 50 and
     * minCropHeight = 4/3 * 50 ≈ 66.7.
     */
    private void updateMinSize(float ratioWidth, float ratioHeight) {
        final float minW = horizontalHandleDrawable.getIntrinsicWidth() + cornerDrawable.getIntrinsicWidth() / 2f;
        final float minH = verticalHandleDrawable.getIntrinsicHeight() + cornerDrawable.getIntrinsicHeight() / 2f;

        final float cropW = minW > imageRect.width() ? imageRect.width() : minW;
        final float cropH = minH > imageRect.height() ? imageRect.height() : minH;

        if (cropW <= cropH) {
            minCropWidth = cropW;
            minCropHeight = (ratioHeight / ratioWidth) * minCropWidth;
        } else {
            minCropHeight = cropH;
            minCropWidth = minCropHeight * (ratioWidth / ratioHeight);
        }
    }

    /**
     * Clips each edge of rect to imageRect without restoring any ratio, then lays out every handle
     * centred on its anchor point and finally copies rect into cropRect. Every touch edit commits
     * through here.
     */
    private void clampCropRect(RectF rect) {
        if (rect.left < imageRect.left)
            rect.left = imageRect.left;

        if (rect.top < imageRect.top)
            rect.top = imageRect.top;

        if (rect.right > imageRect.right)
            rect.right = imageRect.right;

        if (rect.bottom > imageRect.bottom)
            rect.bottom = imageRect.bottom;

        // Anchor points in handle order: four corners, then the top, right, bottom and left
        // midpoints, as x,y pairs.
        final float[] points = new float[]{
                rect.left,          rect.top,           //(0,1)
                rect.right,         rect.top,           //(2,3)
                rect.right,         rect.bottom,        //(4,5)
                rect.left,          rect.bottom,        //(6,7)

                rect.centerX(),     rect.top,           //(8,9)
                rect.right,         rect.centerY(),     //(10,11)
                rect.centerX(),     rect.bottom,        //(12,13)
                rect.left,          rect.centerY()      //(14,15)
        };

        Rect r = new Rect();
        for (int i = 0, j = 0; i < cornerViews.length; i++, j += 2) {
            r.left = (int) points[j];
            r.top = (int) points[j + 1];
            r.right = r.left;
            r.bottom = r.top;
            // Growing the zero-size rect by half the drawable size on each side centres the handle
            // on its anchor at the drawable's natural size.
            r.inset(-(cornerViews[i].getDrawable().getIntrinsicWidth() >> 1), -(cornerViews[i].getDrawable().getIntrinsicHeight() >> 1));
            // All handles are re-shown first so that returning to free cropping brings the
            // midpoint handles back.
            cornerViews[i].setVisibility(ImageView.VISIBLE);
            cornerViews[i].setEnabled(true);
            cornerViews[i].layout(r.left, r.top, r.right, r.bottom);
            r.setEmpty();
        }

        // With a ratio set, only the corners stay usable, because moving a single edge would break
        // the ratio.
        if (cropRatioTarget.x != 0 || cropRatioTarget.y != 0) {
            for (int i = (HANDLE_COUNT >> 1); i < cornerViews.length; i++) {
                cornerViews[i].setEnabled(false);
                cornerViews[i].setVisibility(ImageView.GONE);
            }
        }

        cropRect.set(rect);
    }

    /**
     * Shifts cropRect by the integer-truncated finger step and pushes it back inside the image
     * without changing its size. For example, with imageRect.left at 20 and a 100-wide crop at
     * left 30, a step of -15 gives left 15, which becomes 20 to 120.
     */
    private void moveCrop(MotionEvent ev) {
        int diffX = (int) (ev.getX() - lastTouchPoint.x);
        int diffY = (int) (ev.getY() - lastTouchPoint.y);

        cropRect.offset(diffX, diffY);

        float left = cropRect.left;
        float top = cropRect.top;
        float right = cropRect.right;
        float bottom = cropRect.bottom;

        if (cropRect.left < imageRect.left) {
            left = imageRect.left;
            right = left + cropRect.width();
        } else if (cropRect.right > imageRect.right) {
            right = imageRect.right;
            left = right - cropRect.width();
        }

        if (cropRect.top < imageRect.top) {
            top = imageRect.top;
            bottom = top + cropRect.height();
        } else if (cropRect.bottom > imageRect.bottom) {
            bottom = imageRect.bottom;
            top = bottom - cropRect.height();
        }

        cropRect.set(left, top, right, bottom);
        clampCropRect(cropRect);

        // Updating after the move keeps the next step relative to this event.
        lastTouchPoint.set(ev.getX(), ev.getY());
    }

    /**
     * Works on a copy of cropRect. It clamps the step so the dragged corner or edge stays in the
     * image, fits it to the ratio in fixed mode, applies it with the minimum size, and commits
     * through clampCropRect. The step is the finger's offset from its down point in the handle's
     * own coordinates. Because clampCropRect moves the handle with the edge, this offset roughly
     * measures only the movement not yet applied.
     */
    private void resizeCrop(View v, final float dx, final float dy) {
        // Rounding toward positive infinity turns a small negative step into zero (for example
        // -0.4 becomes 0), but a small positive step into 1.
        float diffX = (float) Math.ceil(dx);
        float diffY = (float) Math.ceil(dy);

        final boolean isFreeCut = isFreeCut();

        RectF tmpRect = new RectF(cropRect);

        if (v == cornerViews[0]) {  //JUST top-left point
            // In fixed mode, a corner can only keep the ratio when its x and y steps grow or
            // shrink the rectangle together. Here that is equal signs; for the top-right and
            // bottom-left corners it is opposite signs. Mixed motion is dropped.
            if (diffX * diffY < 0 && !isFreeCut) {
                diffX = diffY = 0;
            }

            if (tmpRect.left + diffX < imageRect.left) { //TL TO left
                diffX = imageRect.left - cropRect.left;
            }

            if (tmpRect.top + diffY < imageRect.top) { //TL TO top
                diffY = imageRect.top - cropRect.top;
            }
        } else if (v == cornerViews[1]) { //JUST top-right point
            if (diffX * diffY > 0 && !isFreeCut) {
                diffX = diffY = 0;
            }

            if (tmpRect.right + diffX > imageRect.right) { //TR TO right
                diffX = imageRect.right - cropRect.right;
            }

            if (tmpRect.top + diffY < imageRect.top) { //TR TO top
                diffY = imageRect.top - cropRect.top;
            }
        } else if (v == cornerViews[2]) { //JUST bottom-right point
            if (diffX * diffY < 0 && !isFreeCut) {
                diffX = diffY = 0;
            }

            if (tmpRect.right + diffX > imageRect.right) { //BR TO right
                diffX = imageRect.right - cropRect.right;
            }

            if (tmpRect.bottom + diffY > imageRect.bottom) { //BR TO bottom
                diffY = imageRect.bottom - cropRect.bottom;
            }
        } else if (v == cornerViews[3]) { //JUST bottom-left point
            if (diffX * diffY > 0 && !isFreeCut) {
                diffX = diffY = 0;
            }

            if (tmpRect.left + diffX < imageRect.left) { //BL TO left
                diffX = imageRect.left - cropRect.left;
            }

            if (tmpRect.bottom + diffY > imageRect.bottom) { //BL TO bottom
                diffY = imageRect.bottom - cropRect.bottom;
            }
        } else if (v == cornerViews[4]) { //JUST top-center point
            if (tmpRect.top + diffY < imageRect.top) { //T TO top
                diffY = imageRect.top - cropRect.top;
            }
        } else if (v == cornerViews[5]) { //JUST right-center point
            if (tmpRect.right + diffX > imageRect.right) { //R TO right
                diffX = imageRect.right - cropRect.right;
            }
        } else if (v == cornerViews[6]) { //JUST bottom-center point
            if (tmpRect.bottom + diffY > imageRect.bottom) { //B TO bottom
                diffY = imageRect.bottom - cropRect.bottom;
            }
        } else {
            if (v == cornerViews[7]) { //JUST left-center point
                if (tmpRect.left + diffX < imageRect.left) { //L TO left
                    diffX = imageRect.left - cropRect.left;
                }
            }
        }

        // In free mode, the top and bottom midpoints move only vertically, and the left and right
        // midpoints only horizontally.
        if (isFreeCut) {
            if (v == cornerViews[(HANDLE_COUNT >> 1)]
                    || v == cornerViews[(HANDLE_COUNT >> 1) + (HANDLE_COUNT >> 2)]) {
                diffX = 0;
            }

            if (v == cornerViews[(HANDLE_COUNT >> 1) + 1]
                    || v == cornerViews[(HANDLE_COUNT >> 1) + (HANDLE_COUNT >> 2) + 1]) {
                diffY = 0;
            }
        } else {
            // Shrinks whichever component is too large for the ratio. For example, with 4:3, dx =
            // 10 and dy = 3 gives |10/3| > 4/3, so dx = 4/3 * 3 = 4.
            float ratioTargetW = cropRatioTarget.x;
            float ratioTargetH = cropRatioTarget.y;

            if (Math.abs(diffX / diffY) > ratioTargetW / ratioTargetH) {
                diffX = (diffX > 0 ? 1 : -1) * ((ratioTargetW / ratioTargetH) * Math.abs(diffY));
            } else {
                diffY = (diffY > 0 ? 1 : -1) * ((ratioTargetH / ratioTargetW) * Math.abs(diffX));
            }
        }

        if (v == cornerViews[0]) { // Adjust top-left corner point.
            tmpRect.left += diffX; //TL+X
            tmpRect.top += diffY;  //TL+Y

            if (isFreeCut) {
                if (tmpRect.width() < minCropWidth) {
                    tmpRect.left = tmpRect.right - minCropWidth;
                }

                if (tmpRect.height() < minCropHeight) {
                    tmpRect.top = tmpRect.bottom - minCropHeight;
                }
            } else if (tmpRect.width() < minCropWidth || tmpRect.height() < minCropHeight) {
                tmpRect.left = tmpRect.right - minCropWidth;
                tmpRect.top = tmpRect.bottom - minCropHeight;
            }
        } else if (v == cornerViews[1]) { // Adjust top-right corner point.
            tmpRect.right += diffX; //TR+X
            tmpRect.top += diffY; //TR+Y

            if (isFreeCut) {
                if (tmpRect.width() < minCropWidth) {
                    tmpRect.right = tmpRect.left + minCropWidth;
                }

                if (tmpRect.height() < minCropHeight) {
                    tmpRect.top = tmpRect.bottom - minCropHeight;
                }
            } else if (tmpRect.width() < minCropWidth || tmpRect.height() < minCropHeight) {
                tmpRect.right = tmpRect.left + minCropWidth;
                tmpRect.top = tmpRect.bottom - minCropHeight;
            }
        } else if (v == cornerViews[2]) { // Adjust bottom-right corner point.
            tmpRect.right += diffX; //BR+X
            tmpRect.bottom += diffY;    //BR+Y

            if (isFreeCut) {
                if (tmpRect.width() < minCropWidth) {
                    tmpRect.right = tmpRect.left + minCropWidth;
                }

                if (tmpRect.height() < minCropHeight) {
                    tmpRect.bottom = tmpRect.top + minCropHeight;
                }
            } else if (tmpRect.width() < minCropWidth || tmpRect.height() < minCropHeight) {
                tmpRect.right = tmpRect.left + minCropWidth;
                tmpRect.bottom = tmpRect.top + minCropHeight;
            }
        } else if (v == cornerViews[3]) { // Adjust bottom-left corner point.
            tmpRect.left += diffX; //BL+X
            tmpRect.bottom += diffY;    //BL+Y

            if (isFreeCut) {
                if (tmpRect.width() < minCropWidth) {
                    tmpRect.left = tmpRect.right - minCropWidth;
                }

                if (tmpRect.height() < minCropHeight) {
                    tmpRect.bottom = tmpRect.top + minCropHeight;
                }
            } else if (tmpRect.width() < minCropWidth || tmpRect.height() < minCropHeight) {
                tmpRect.left = tmpRect.right - minCropWidth;
                tmpRect.bottom = tmpRect.top + minCropHeight;
            }
        } else if (v == cornerViews[4]) { // Adjust top-center point.
            tmpRect.top += diffY; //T+Y

            if (tmpRect.height() < minCropHeight) {
                tmpRect.top = tmpRect.bottom - minCropHeight;
            }
        } else {
            if (v == cornerViews[5]) { // Adjust right-center point.
                tmpRect.right += diffX;  //R+X

                if (tmpRect.width() < minCropWidth) {
                    tmpRect.right = tmpRect.left + minCropWidth;
                }
            } else if (v == cornerViews[6]) { // Adjust bottom-center point.
                tmpRect.bottom += diffY; //B+Y

                if (tmpRect.height() < minCropHeight) {
                    tmpRect.bottom = tmpRect.top + minCropHeight;
                }
            } else if (v == cornerViews[7]) { // Adjust left-center point.
                tmpRect.left += diffX; //L+X

                if (tmpRect.width() < minCropWidth) {
                    tmpRect.left = tmpRect.right - minCropWidth;
                }
            }
        }

        // Commits tmpRect as the new cropRect and repositions the handles.
        clampCropRect(tmpRect);
    }

    /**
     * Free cutting yields (0,0). MODE_ORIGINAL reads bitmapRect, so it needs a bitmap to have been
     * set.
     */
    private Point ratioPointForMode(final CutMode mode) {
        Point p = new Point(0, 0);
        switch (mode) {
            case MOED_FREE_CUT:
                p.set(0, 0);
                break;
            case MOED_1_1:
                p.set(1, 1);
                break;
            case MOED_3_4:
                p.set(3, 4);
                break;
            case MOED_2_3:
                p.set(2, 3);
                break;
            case MOED_4_3:
                p.set(4, 3);
                break;
            case MOED_3_2:
                p.set(3, 2);
                break;
            case MOED_9_16:
                p.set(9, 16);
                break;
            case MOED_16_9:
                p.set(16, 9);
                break;
            case MODE_ORIGINAL:
                p.set(bitmapRect.width(), bitmapRect.height());
                break;
        }

        return p;
    }

    public enum CutMode {
        MODE_ORIGINAL, MOED_FREE_CUT, MOED_1_1, MOED_2_3, MOED_3_2, MOED_3_4, MOED_4_3, MOED_9_16, MOED_16_9
    }

    /**
     * Notified from initCropRect when the bitmap is too small to crop; the view is locked at that
     * point.
     */
    public interface EditCropErrorListener {
        void onCropTooSmall();
    }

    /**
     * Returns the stored down point for a handle, creating it on first use, or null for a view
     * that is not a handle.
     */
    private PointF cornerTouchPoint(View v) {
        int index = cornerIndex(v);

        if (index != -1) {
            if (cornerTouchPoints[index] == null) {
                cornerTouchPoints[index] = new PointF();
            }

            return cornerTouchPoints[index];
        }

        return null;
    }

    /**
     * The scale is absolute for the gesture: 1 + (current span − startSpan) * 0.002, so spreading
     * the fingers 100 px further gives 1.2. Growth is capped so the rectangle, centred on its
     * start centre, stays inside the image. Shrinking stops at the minimum size. The result is
     * rebuilt around scaleStartRect's centre and committed through clampCropRect.
     */
    private void scaleCrop(MotionEvent ev) {
        RectF tmpRect = new RectF();

        firstPointer.set(ev.getX(0), ev.getY(0));
        secondPointer.set(ev.getX(1), ev.getY(1));

        float scale = DEFAULT_SCALE;

        scale += (distance(firstPointer, secondPointer) - startSpan) * 0.002f;

        if (scale > DEFAULT_SCALE) {
            final float cX = scaleStartRect.centerX();
            final float cY = scaleStartRect.centerY();

            // Distance from the centre to the nearest image edge on each axis. For example, a
            // centre x of 200 in an image from 0 to 500 with a 100-wide rect gives dX = 200 and kX
            // = 4.
            final float dX = Math.min(cX - imageRect.left, imageRect.right - cX);
            final float dY = Math.min(cY - imageRect.top, imageRect.bottom - cY);

            final float kX = dX * 2 / scaleStartRect.width();
            final float kY = dY * 2 / scaleStartRect.height();

            // Limit enlargement so the rect stays inside the image around its center
            final float maxScale = Math.min(kX, kY);
            if (scale > maxScale) {
                scale = maxScale;
            }
        } else {
            float expectedWidth = scaleStartRect.width() * scale;
            float expectedHeight = scaleStartRect.height() * scale;

            if (expectedWidth < minCropWidth || expectedHeight < minCropHeight) {
                final float sW = scaleStartRect.width();
                final float sH = scaleStartRect.height();

                // The side that would first fall below its minimum decides the scale, which sets
                // that side exactly to its minimum.
                if (sW / sH < minCropWidth / minCropHeight) {
                    scale = (minCropWidth / sW);
                } else {
                    scale = (minCropHeight / sH);
                }
            }
        }

        float offsetX = (float) Math.floor(scaleStartRect.width() * scale / 2);
        float offsetY = (float) Math.floor(scaleStartRect.height() * scale / 2);

        tmpRect.set(scaleStartRect.centerX(), scaleStartRect.centerY(), scaleStartRect.centerX(), scaleStartRect.centerY());
        tmpRect.inset(-offsetX, -offsetY);

        // Flooring the half sizes can leave the rect just under the minimum; any shortfall is
        // added back equally on both sides.
        float diffX = minCropWidth - tmpRect.width();
        float diffY = minCropHeight - tmpRect.height();

        if (diffX > 0) {
            tmpRect.left -= diffX / 2;
            tmpRect.right += diffX / 2;
        }

        if (diffY > 0) {
            tmpRect.top -= diffY / 2;
            tmpRect.bottom += diffY / 2;
        }

        clampCropRect(tmpRect);
    }

    /**
     * The mask is black at alpha 125 of 255. The border and grid are white at alpha 77 with a 1 dp
     * stroke. The size label is 15 dp white text with a grey shadow.
     */
    private void initPaints() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0xFF000000);
        maskPaint.setAlpha(125);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setAlpha(77);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1.0f));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(dpToPx(TEXT_SIZE_DP));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setShadowLayer(2.0f, 1.0f, 1.0f, 0xFF888888);
    }

    /**
     * Free when either ratio component is zero.
     */
    private boolean isFreeCut() {
        return (cropRatioTarget.x == 0 || cropRatioTarget.y == 0);
    }

    /**
     * Does nothing until a bitmap is set. It fits the bitmap, centred and aspect-preserving, into
     * the view inset by handleRadius. For example, 1000x500 in a 600x400 view with radius 20
     * scales by min(560/1000, 360/500) = 0.56, giving imageRect (20,60,580,340). It then builds
     * the crop in bitmap pixels, maps it to the screen, handles tiny bitmaps, and commits.
     */
    private void initCropRect() {
        if (bitmapRect != null && !bitmapRect.isEmpty()) {
            RectF bitmapRectF = new RectF(bitmapRect);

            imageMatrix.setRectToRect(
                    bitmapRectF, new RectF(handleRadius, handleRadius, viewWidth - handleRadius, viewHeight - handleRadius),
                    Matrix.ScaleToFit.CENTER
            );

            imageMatrix.mapRect(imageRect, bitmapRectF);

            // A non-empty cropRect that fits the bitmap bounds is kept and treated as bitmap-pixel
            // coordinates, since it is mapped through imageMatrix below. Otherwise free mode
            // starts from the largest centred square, and fixed mode from the largest centred rect
            // of the ratio.
            if (cropRect.isEmpty() || !bitmapRectF.contains(cropRect)) {
                Rect rect;

                if (cropRatioTarget.x == 0 && cropRatioTarget.y == 0) {
                    updateMinSize(1, 1);

                    rect = fitRectToMode(bitmapRect, CutMode.MOED_1_1);
                } else {
                    updateMinSize(cropRatioTarget.x, cropRatioTarget.y);
                    rect = fitRectToRatio(bitmapRect, cropRatioTarget.x, cropRatioTarget.y);
                }

                cropRect.set(rect);
            }
            imageMatrix.mapRect(cropRect);

            // A bitmap no larger than MIN_CROP_SIZE on both sides is cropped to the whole image,
            // and further editing is locked before the listener is told.
            if (bitmapRectF.width() <= MIN_CROP_SIZE && bitmapRectF.height() <= MIN_CROP_SIZE) {
                cropTooSmall = true;
                cropRect.set(imageRect);
                lockCrop();

                if (errorListener != null) {
                    errorListener.onCropTooSmall();
                }
            }

            updateCropPixelRect();
            clampCropRect(cropRect);
        }
    }

    /**
     * Converts the crop's fractional position into output pixels, rounded. For example, fractions
     * 0.25 to 0.75 across a 1000-pixel-wide bitmap with displayRatio 1 give left 250 and right
     * 750, so the label shows a width of 500.
     */
    private void updateCropPixelRect() {
        RectF rectF = getCropSelectedRectFRatio();

        cropPixelRect.setEmpty();

        cropPixelRect.left = (int) (rectF.left * bitmapRect.width() * displayRatio + 0.5f);
        cropPixelRect.top = (int) (rectF.top * bitmapRect.height() * displayRatio + 0.5f);
        cropPixelRect.right = (int) (rectF.right * bitmapRect.width() * displayRatio + 0.5f);
        cropPixelRect.bottom = (int) (rectF.bottom * bitmapRect.height() * displayRatio + 0.5f);
    }

    /**
     * Converts density-independent pixels to whole pixels, rounded to nearest.
     */
    protected int dpToPx(final float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Throws if no bitmap is set (switchCropRateByMode catches this) and does nothing while
     * locked. The ratio and minimum size are stored even before layout; if the view has no size
     * yet, initCropRect builds the crop later. A fixed ratio replaces the crop with the largest
     * centred rectangle of that ratio. Free mode keeps the current crop, but clamping re-shows the
     * midpoint handles.
     */
    public void switchCropRate(final int targetWidth, final int targetHeight) {
        if (bitmapRect == null || bitmapRect.isEmpty()) {
            throw new RuntimeException("Please call method setTargetBitmap before switchCropRate!");
        }

        if (touchMode == TouchMode.MODE_LOCK) {
            return;
        }

        cropRatioTarget.x = targetWidth;
        cropRatioTarget.y = targetHeight;

        if (!isFreeCut()) {
            updateMinSize(targetWidth, targetHeight);
        } else {
            updateMinSize(1, 1);
        }

        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (targetWidth != 0 && targetHeight != 0) {
            Rect r = fitRectToRatio(bitmapRect, targetWidth, targetHeight);

            cropRect.set(r);

            imageMatrix.mapRect(cropRect);
        }

        updateCropPixelRect();
        clampCropRect(cropRect);
    }

    /**
     * Uses free cropping.
     */
    public void setTargetBitmap(Bitmap targetBitmap) {
        setTargetBitmapWithMode(targetBitmap, CutMode.MOED_FREE_CUT);
    }

    /**
     * 裁剪框比例限制
     *
     * @param targetBitmap 要裁剪的图
     * @param targetWidth  比例宽
     * @param targetHeight 比例高
     */
    public void setTargetBitmapWithRatio(Bitmap targetBitmap, final int targetWidth, final int targetHeight) {
        // A null or recycled bitmap is ignored. Otherwise this stores the bitmap and ratio;
        // the crop is built in initCropRect, right away once the view has been laid out.
        if (targetBitmap == null || targetBitmap.isRecycled()) {
            return;
        }

        bitmap = targetBitmap;
        bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        cropRatioTarget.set(targetWidth, targetHeight);

        if (hasLaidOut) {
            // Emptying cropRect forces initCropRect to build a new crop for this bitmap instead of
            // keeping the old one.
            cropRect.setEmpty();
            initCropRect();
            invalidate();
        }
    }

    /**
     * 裁剪框比例限制
     *
     * @param targetBitmap 要裁剪的图
     * @param mode         模式
     */
    public void setTargetBitmapWithMode(final Bitmap targetBitmap, final CutMode mode) {
        // MODE_ORIGINAL takes its ratio from the incoming bitmap, because bitmapRect may still be
        // null or belong to the previous bitmap.
        Point p = (mode == CutMode.MODE_ORIGINAL && targetBitmap != null)
                ? new Point(targetBitmap.getWidth(), targetBitmap.getHeight()) : ratioPointForMode(mode);
        this.setTargetBitmapWithRatio(targetBitmap, p.x, p.y);
    }

    /**
     * 裁剪模式切换
     *
     * @param mode 目标裁剪模式
     */
    public void switchCropRateByMode(final CutMode mode) {
        Point target = ratioPointForMode(mode);

        try {
            switchCropRate(target.x, target.y);
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 判断裁切是否被调整过
     */
    public boolean isCropChanged() {
        // False while the crop still covers the whole image; true once any side has moved inward.
        return !cropRect.contains(imageRect);
    }

    /**
     * 判断裁切框是否太小无法进行裁切
     */
    public boolean isCropTooSmall() {
        return cropTooSmall;
    }

    /**
     * 判断裁切框是否已锁定
     */
    public boolean isLocked() {
        return touchMode == TouchMode.MODE_LOCK;
    }

    /**
     * 锁定裁切框
     */
    public void lockCrop() {
        touchMode = TouchMode.MODE_LOCK;
    }

    /**
     * 解锁裁切框
     */
    public void unlockCrop() {
        touchMode = TouchMode.MODE_NONE;
    }

    /**
     * 获取裁剪框的RectF  将屏幕绝对的位置转换为裁剪框对应的位置
     */
    public RectF getCropSelectedRectF() {
        // Maps the on-screen crop back into bitmap pixels with the inverse of imageMatrix. With
        // the 0.56 example above, a crop of (20,60,300,340) maps to (0,0,500,500).
        RectF rect = new RectF();
        inverseMatrix.reset();
        imageMatrix.invert(inverseMatrix);
        inverseMatrix.mapRect(rect, cropRect);
        return rect;
    }

    /**
     * 将裁剪框相对于裁剪图 分割成百分比
     */
    public RectF getCropSelectedRectFRatio() {
        // Each side becomes a fraction of imageRect, from 0 to 1. The same cropRatioRect instance
        // is returned on every call, so a caller's copy is overwritten on the next call.
        cropRatioRect.setEmpty();
        cropRatioRect.left = (cropRect.left - imageRect.left) / imageRect.width();
        cropRatioRect.top = (cropRect.top - imageRect.top) / imageRect.height();
        cropRatioRect.right = (cropRect.right - imageRect.left) / imageRect.width();
        cropRatioRect.bottom = (cropRect.bottom - imageRect.top) / imageRect.height();

        return cropRatioRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        canvas.save();
        canvas.drawBitmap(bitmap, bitmapRect, imageRect, bitmapPaint);

        // The image bounds and crop are added with opposite windings, so under the path's default
        // winding fill the crop area cancels out. Only the surrounding image is dimmed.
        maskPath.reset();
        maskPath.addRect(imageRect, Path.Direction.CCW);
        maskPath.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);

        canvas.drawRect(cropRect, borderPaint);

        final float cropWidth = cropRect.width();
        final float cropHeight = cropRect.height();

        final float left = cropRect.left;
        final float top = cropRect.top;
        final float right = cropRect.right;
        final float bottom = cropRect.bottom;

        // The two horizontal and two vertical lines split the crop into thirds.
        canvas.drawLine(left, top + cropHeight / 3, right, top + cropHeight / 3, borderPaint);
        canvas.drawLine(left, top + cropHeight / 3 * 2, right, top + cropHeight / 3 * 2, borderPaint);
        canvas.drawLine(left + cropWidth / 3, top, left + cropWidth / 3, bottom, borderPaint);
        canvas.drawLine(left + cropWidth / 3 * 2, top, left + cropWidth / 3 * 2, bottom, borderPaint);

        // The label is centred in the crop. For example, the x offset is (crop width − text width)
        // / 2, and the baseline is at (crop height + text height) / 2 below the top.
        sizeText = "" + cropPixelRect.width() + "x" + cropPixelRect.height();
        textBounds.setEmpty();
        textPaint.getTextBounds(sizeText, 0, sizeText.length(), textBounds);
        float sizeTextWidth = (cropRect.width() - textBounds.width()) / 2.0f;
        float sizeTextHeight = (cropRect.height() + textBounds.height()) / 2.0f;
        canvas.drawText(sizeText, cropRect.left + sizeTextWidth, cropRect.top + sizeTextHeight, textPaint);
        canvas.restore();

        super.onDraw(canvas);
    }

    /**
     * Handles are placed directly by clampCropRect through layout(), so layout passes leave them
     * where they are.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Only the first size change builds the crop. Later changes update viewWidth and viewHeight
     * but do not remap imageRect or cropRect.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        viewWidth = width;
        viewHeight = height;

        if (!hasLaidOut) {
            initCropRect();
            hasLaidOut = true;
        }
    }

    /**
     * Handles touches on the eight handle views. Returning true consumes each event, so the handle
     * keeps the whole gesture. A handle resizes the crop only after the finger moves beyond the
     * system touch slop, which keeps a simple tap from shifting the edge.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (touchMode == TouchMode.MODE_LOCK) {
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(SCALE_UP).scaleY(SCALE_UP).setDuration(ANIMATION_DURATION).setListener(null);
                PointF p = cornerTouchPoint(v);

                if (p != null) {
                    p.set(ev.getX(0), ev.getY(0));
                }

                break;
            case MotionEvent.ACTION_UP:
                v.animate().scaleX(DEFAULT_SCALE).scaleY(DEFAULT_SCALE).setDuration(ANIMATION_DURATION).setListener(null);

                int index = cornerIndex(v);
                if (index != -1) {
                    // Clears the down point and dragging flag so the next press starts a fresh
                    // slop check.
                    cornerTouchPoints[index].set(0, 0);
                    cornerDragging[index] = false;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                index = cornerIndex(v);
                if (index != -1) {
                    final float diffX = ev.getX(0) - cornerTouchPoints[index].x;
                    final float diffY = ev.getY(0) - cornerTouchPoints[index].y;

                    if (cornerDragging[index]) {
                        resizeCrop(v, diffX, diffY);

                        updateCropPixelRect();
                    } else {
                        final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                        // Compares squared distances to avoid a square root. For example, a slop
                        // of 8 needs a move of more than 64 in dx² + dy².
                        if (diffX * diffX + diffY * diffY > slop * slop) {
                            cornerDragging[index] = true;
                        }
                    }

                    invalidate();
                }

                break;
        }

        return true;
    }

    /**
     * Handles touches that land outside the handles. One finger pressed inside the crop starts a
     * drag. A second finger starts a scale only if both fingers are inside the crop. Any finger
     * lifting ends the gesture, so lifting one of two fingers stops scaling and does not resume a
     * drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchMode == TouchMode.MODE_LOCK) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(ev.getX(), ev.getY());

                if (cropRect.contains(lastTouchPoint.x, lastTouchPoint.y)) {
                    touchMode = TouchMode.MODE_DRAG;
                } else {
                    lastTouchPoint.set(0, 0);
                    touchMode = TouchMode.MODE_NONE;
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                lastTouchPoint.set(0, 0);
                startSpan = 0;
                touchMode = TouchMode.MODE_NONE;

                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TouchMode.MODE_DRAG) {
                    moveCrop(ev);
                } else if (touchMode == TouchMode.MODE_SCALE) {
                    scaleCrop(ev);
                    updateCropPixelRect();
                }

                invalidate();

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    firstPointer.set(ev.getX(0), ev.getY(0));
                    secondPointer.set(ev.getX(1), ev.getY(1));

                    if (cropRect.contains(firstPointer.x, firstPointer.y) && cropRect.contains(secondPointer.x, secondPointer.y)) {
                        // Snapshots the crop and finger span, because scaleCrop measures every
                        // move against this starting state.
                        scaleStartRect.set(cropRect);
                        startSpan = distance(firstPointer, secondPointer);
                        touchMode = TouchMode.MODE_SCALE;
                    } else {
                        touchMode = TouchMode.MODE_NONE;
                    }
                } else {
                    startSpan = 0;
                    touchMode = TouchMode.MODE_NONE;
                    lastTouchPoint.set(0, 0);
                }
                break;
        }

        return true;
    }

    /**
     * Replaces the on-screen crop directly, with no clamping, handle layout, pixel-size update or
     * redraw; null is ignored.
     */
    public void setCropSelectedRectF(RectF rect) {
        if (rect != null) {
            cropRect.set(rect);
        }
    }

    /**
     * Non-positive values are ignored. The new ratio shows in the label after the next
     * updateCropPixelRect.
     */
    public void setDisplayRatio(float ratio) {
        if (ratio > 0) displayRatio = ratio;
    }

    public void setOnEditCropViewErrorListener(EditCropErrorListener listener) {
        this.errorListener = listener;
    }
}
