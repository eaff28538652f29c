package com.renvozo.beautyplusme.camera.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.renvozo.beautyplusme.R;

/**
 * ImageView that handles single tap, double tap, long press, scroll and pinch gestures and transforms
 * its image by animating the image matrix. The scale type is always set to matrix.
 */
public class GestureImageView extends ImageView
        implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener,
        GestureDetector.GestureListener {

    private static final String TAG = GestureImageView.class.getName();
    private static final int DEFAULT_ANIMATION_DURATION = 250;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float DEFAULT_MIN_SCALE = 0.5f;
    private static final float DEFAULT_ZOOM_IN_STEP_SIZE = 1.1f;
    private static final float DEFAULT_ZOOM_OUT_STEP_SIZE = 0.9f;
    private static final int DEFAULT_DAMPING_LEVEL = 3;
    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 400;

    private float minScaleX;
    private float minScaleY;
    private float maxScaleX;
    private float maxScaleY;
    private float zoomInStepSizeX;
    private float zoomInStepSizeY;
    private float zoomOutStepSizeX;
    private float zoomOutStepSizeY;
    private int animationDuration;
    private int dampingLevel;
    private int imageWidth;
    private int imageHeight;
    private float initialScale;
    private SingleTapAction singleTapAction = SingleTapAction.NONE;
    private DoubleTapAction doubleTapAction = DoubleTapAction.NONE;
    private LongPressAction longPressAction = LongPressAction.NONE;
    private ScrollAction scrollAction = ScrollAction.NONE;
    private PinchAction pinchAction = PinchAction.NONE;
    private boolean pendingBoundsCheck;                         // flag, when set to true, informs that bounds should be
    // checked
    private boolean animating;                                  // flags, that animating is in progress, used to block
    // event queue
    private boolean touchInsideImage;                           // flag, that indicates if touch is inside image or not
    private boolean matrixDirty;                                // flag, indicates that image size changed and
    // image should be fitted to view
    private boolean initialized;                                // set once init is done, fitting is skipped before that

    private float currentScaleX;                                // current image X multiplier
    private float currentScaleY;                                // current image Y multiplier
    private float translateDeltaX;                             // current translation animation X offset
    private float translateDeltaY;                             // current translation animation Y offset
    private float scaleDeltaX;                                 // current scaling animation X delta
    private float scaleDeltaY;                                 // current scaling animation Y delta
    private float pivotX;                                       // scaling animation pivot x position
    private float pivotY;                                       // scaling animation pivot y position

    private DoubleClickListener doubleClickListener;           // on double click
    private LongClickListener longClickListener;               // on long click
    private SingleClickListener singleClickListener;           // on single click
    private DirectionFlingListener directionFlingListener;     // on detect direction fling

    @NonNull
    private ValueAnimator animator;                             // animating drawing matrix

    @NonNull
    private RectF viewBounds;                                   // view bounds rectangle

    @NonNull
    private Matrix drawMatrix;                                  // image draw matrix used in animation
    @NonNull
    private Matrix invertMatrix;                                // invert draw matrix used to map between ui and origin

    @NonNull
    private Matrix startMatrix;                                 // image matrix used as starting point for animation

    @NonNull
    private RectF initialImageBounds;                           // initial image bounds after 'fitToScreen' operation

    @NonNull
    private RectF currentImageBounds;                           // modifiable, real image bounds in current matrix

    @NonNull
    private PointF majorPoint;                                  // major point coordinate (ui coordinate space)

    @NonNull
    private GestureDetector gestureDetector;                   // custom gesture detector

    /**
     * Default constructor
     *
     * @param context is a current context
     */
    public GestureImageView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Default constructor providing AttributeSet object
     *
     * @param context is a current context
     * @param attrs   are the attributes framework should apply to this View
     */
    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Default constructor providing AttributeSet object and defaultStyle
     *
     * @param context      is a current context
     * @param attrs        are the attributes framework should apply to this View
     * @param defaultStyle is a default style attribute
     */
    public GestureImageView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Initialize all members of ImageView control, reads attributes and sets up the animator
     *
     * @param context is a current context
     * @param attrs   the attributes framework should apply to this View
     */
    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The detector is created first because setLongPressTimeout and setLongPressEnabled below
        // forward to it.
        gestureDetector = new GestureDetector(context, this);
        viewBounds = new RectF();
        majorPoint = new PointF();
        drawMatrix = new Matrix();
        invertMatrix = new Matrix();
        startMatrix = new Matrix();
        initialImageBounds = new RectF();
        currentImageBounds = new RectF();
        // The animator runs from 0 to 1 and is used only for its fraction. The scale type set next
        // must be MATRIX for setImageMatrix to take effect.
        animator = ValueAnimator.ofFloat(0f, 1f);
        //--- set up default parameters for starters
        setScaleType(ScaleType.MATRIX);
        animationDuration = DEFAULT_ANIMATION_DURATION;
        setDampingLevel(DEFAULT_DAMPING_LEVEL);
        setMaxScale(DEFAULT_MAX_SCALE);
        setMinScale(DEFAULT_MIN_SCALE);
        setZoomInStepSize(DEFAULT_ZOOM_IN_STEP_SIZE);
        setZoomOutStepSize(DEFAULT_ZOOM_OUT_STEP_SIZE);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.GestureImageView);
            singleTapAction
                    = SingleTapAction.valueOf(
                    attributes.getInt(R.styleable.GestureImageView_giv16_singleTapAction, SingleTapAction.NONE.value()));
            doubleTapAction
                    = DoubleTapAction.valueOf(
                    attributes.getInt(R.styleable.GestureImageView_giv17_doubleTapAction, DoubleTapAction.NONE.value()));
            longPressAction
                    = LongPressAction.valueOf(
                    attributes.getInt(R.styleable.GestureImageView_giv18_longPressAction, LongPressAction.NONE.value()));
            scrollAction
                    = ScrollAction.valueOf(
                    attributes.getInt(R.styleable.GestureImageView_giv19_scrollAction, ScrollAction.NONE.value()));
            pinchAction
                    = PinchAction.valueOf(
                    attributes.getInt(R.styleable.GestureImageView_giv20_pinchAction, PinchAction.NONE.value()));
            animationDuration
                    = attributes.getInt(R.styleable.GestureImageView_giv12_animationDuration,
                    DEFAULT_ANIMATION_DURATION);
            setDampingLevel(
                    attributes.getInt(R.styleable.GestureImageView_giv14_dampingLevel, DEFAULT_DAMPING_LEVEL));
            setMaxScale(attributes.getFraction(R.styleable.GestureImageView_giv00_maxScale, 1, 1, DEFAULT_MAX_SCALE));
            setMinScale(attributes.getFraction(R.styleable.GestureImageView_giv03_minScale, 1, 1, DEFAULT_MIN_SCALE));
            setZoomInStepSize(attributes.getFraction(R.styleable.GestureImageView_giv06_zoomInStep, 1, 1,
                    DEFAULT_ZOOM_IN_STEP_SIZE));
            setZoomOutStepSize(attributes.getFraction(R.styleable.GestureImageView_giv09_zoomOutStep, 1, 1,
                    DEFAULT_ZOOM_OUT_STEP_SIZE));
            // Axis-specific attributes default to the uniform values set just above, so they
            // override only when present. They must be read after the uniform ones.
            setMaxScaleX(attributes.getFraction(R.styleable.GestureImageView_giv01_maxScaleX, 1, 1,
                    maxScaleX));
            setMaxScaleY(attributes.getFraction(R.styleable.GestureImageView_giv02_maxScaleY, 1, 1,
                    maxScaleY));
            setMinScaleX(attributes.getFraction(R.styleable.GestureImageView_giv04_minScaleX, 1, 1,
                    minScaleX));
            setMinScaleY(attributes.getFraction(R.styleable.GestureImageView_giv05_minScaleY, 1, 1,
                    minScaleY));
            setZoomInStepSizeX(
                    attributes.getFraction(R.styleable.GestureImageView_giv07_zoomInStepX, 1, 1,
                            zoomInStepSizeX));
            setZoomInStepSizeY(
                    attributes.getFraction(R.styleable.GestureImageView_giv08_zoomInStepY, 1, 1,
                            zoomInStepSizeY));
            setZoomOutStepSizeX(
                    attributes.getFraction(R.styleable.GestureImageView_giv10_zoomOutStepX, 1, 1,
                            zoomOutStepSizeX));
            setZoomOutStepSizeY(
                    attributes.getFraction(R.styleable.GestureImageView_giv11_zoomOutStepY, 1, 1,
                            zoomOutStepSizeY));
            int resId = attributes.getResourceId(R.styleable.GestureImageView_giv13_animationInterpolator,
                    android.R.anim.decelerate_interpolator);
            if (resId > 0) {
                setAnimationInterpolatorRes(context, resId);
            }
            setLongPressTimeout(
                    attributes.getInt(R.styleable.GestureImageView_giv15_longPressTimeout, DEFAULT_LONG_PRESS_TIMEOUT));
            attributes.recycle();
        }
        // Here long press is enabled only for a non-NONE action. setOnLongClickListener also
        // enables it when a listener is attached.
        gestureDetector.setLongPressEnabled(longPressAction != LongPressAction.NONE);

        //--- set up animator
        animator.setDuration(animationDuration);
        // This view listens to its own animator: start backs up the matrix, updates draw frames
        // and end adds the scale.
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setRepeatMode(ValueAnimator.RESTART);
        initialized = true;
    }

    /**
     * Sets image to fit view
     *
     * @param force  make it to re-calculate matrix regardless if bounds has changed or not
     * @param vWidth is a view width
     * @param vHeight is a view height
     */
    private void fitImageToView(boolean force, int vWidth, int vHeight) {
        // The initialized check matters because the ImageView super constructor can call
        // setImageDrawable before init has created the matrices. Such early calls only record the
        // size and leave matrixDirty set, so the first real fit happens in onSizeChanged.
        if (initialized && (matrixDirty || force)) {
            matrixDirty = false;
            int intrinsicWidth = imageWidth;
            int intrinsicHeight = imageHeight;
            // calculate scale to fit view, then scale drawable and apply translate
            initialScale = calculateFitScale(vWidth, vHeight, intrinsicWidth, intrinsicHeight);
            float scaledTranslationX = (vWidth - (intrinsicWidth * initialScale)) / 2f;
            float scaledTranslationY = (vHeight - (intrinsicHeight * initialScale)) / 2f;
            drawMatrix.setScale(initialScale, initialScale);
            drawMatrix.postTranslate(scaledTranslationX, scaledTranslationY);
            this.setImageMatrix(drawMatrix);
            // save bounds as initial bounds
            initialImageBounds.set(0, 0, intrinsicWidth, intrinsicHeight);
            currentImageBounds.set(0, 0, intrinsicWidth, intrinsicHeight);
            drawMatrix.mapRect(initialImageBounds);
            drawMatrix.mapRect(currentImageBounds);
            // scaling factors are relative to the fitted image, so they start at 1
            currentScaleX = 1;
            currentScaleY = 1;
        }
    }

    /**
     * Calculates valid scale to fill given view bounds with given image size
     *
     * @param vWidth  is a view width
     * @param vHeight is a view height
     * @param iWidth  is an image width
     * @param iHeight is an image height
     * @return a scale value
     */
    private float calculateFitScale(int vWidth, int vHeight, int iWidth, int iHeight) {
        // Chooses the limiting axis so that the whole image fits inside the view. With a view
        // ratio of 0.5625 and an image ratio of 2, width is the limit. With equal ratios, both
        // branches give the same value.
        float viewRatio = (float) vWidth / (float) vHeight;
        float imageRatio = (float) iWidth / (float) iHeight;
        float scale;
        if (viewRatio < imageRatio) {
            scale = (float) vWidth / iWidth;
        } else {
            scale = (float) vHeight / iHeight;
        }
        return scale;
    }

    /**
     * Updates intrinsic sized of image and sets matrix dirty
     *
     * @param newWidth  is a new image width
     * @param newHeight is a new image height
     */
    private void updateImageSize(int newWidth, int newHeight) {
        // Drawables without an intrinsic size report non-positive dimensions. Those are ignored,
        // so the previous size and matrix stay.
        if (newWidth > 0 && newHeight > 0) {
            // update dimensions if only greater than zero
            if (newWidth != imageWidth || newHeight != imageHeight) {
                // update dimensions and matrix only if values changed
                imageWidth = newWidth;
                imageHeight = newHeight;
                // This only marks the matrix dirty. The refit happens when fitImageToView is
                // called next with a laid-out view.
                matrixDirty = true;
            }
        }
    }

    /**
     * Converts dp units to pixels
     *
     * @param context is a current context
     * @param dps     is a dps value
     * @return pixels value
     */
    protected int dpToPx(Context context, float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest integer for non-negative input. For
        // example, 10 dp at density 2.625 is 26.25, and 26.75 truncates to 26.
        return (int) (dps * scale + 0.5f);
    }

    /**
     * Sets animation interpolator
     *
     * @param context is a current context
     * @param resId   is interpolator resource id
     */
    public void setAnimationInterpolatorRes(Context context, int resId) {
        setAnimationInterpolator(AnimationUtils.loadInterpolator(context, resId));
    }

    //========================================================
    // Listeners
    //========================================================

    protected void onBoundsChanged(float oldX, float oldY, float currentX, float currentY) {
        //nothing
    }

    protected void onMatrixChanged(@NonNull Matrix matrix) {
        //nothing
    }

    protected void onScaleChanged(float scaleX, float scaleY, boolean insideAnimation) {
        //nothing
    }

    protected void onTranslateChanged(float dX, float dY, boolean insideAnimation) {
        //nothing
    }

    //========================================================
    // On gesturelistener
    //========================================================

    @Override
    public void onShowPress(MotionEvent event) {
        //nothing
    }

    /**
     * Records the clamped major point and whether the touch began on the image, which subclasses
     * read through isTouchInsideImage.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        //--- update major point
        updateMajorPoint(e.getX(), e.getY());
        //--- update touch inside
        touchInsideImage = isPointInImage(e.getX(), e.getY());
        return true;
    }

    /**
     * Drag and pinch only set pendingBoundsCheck. Snapping back into valid bounds is deferred
     * until the finger lifts, and is skipped when an animation is already running.
     */
    @Override
    public boolean onUp(MotionEvent event) {
        //check if bounds dirty
        if (pendingBoundsCheck && !animator.isRunning()) {
            pendingBoundsCheck = false;
            //normalize bounds to current dimensions
            animateToValidBounds();
        }
        updateMajorPoint(event.getX(), event.getY());
        return true;
    }

    /**
     * The same deferred check as in onUp, so a tap after an out-of-bounds drag also snaps back.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event, MotionEvent upEvent) {
        //check if bounds dirty
        if (pendingBoundsCheck && !animator.isRunning()) {
            pendingBoundsCheck = false;
            //normalize bounds to current dimensions
            animateToValidBounds();
        }
        return true;
    }

    @Override
    public boolean onPointerUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onPointerDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onMultiFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        updateMajorPoint(e2.getX(), e2.getY()); //update major point
        return true;
    }

    /**
     * Dragging is filtered by pointer count. SINGLE_POINTER_DRAG ignores multi-finger moves and
     * MULTIPLE_POINTERS_DRAG ignores one-finger moves.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (scrollAction) {
            case SINGLE_POINTER_DRAG:
                if (e2.getPointerCount() == 1) {
                    translateImage(-distanceX, -distanceY);
                }
                break;
            case MULTIPLE_POINTERS_DRAG:
                if (e2.getPointerCount() > 1) {
                    translateImage(-distanceX, -distanceY);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onSwipeLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (directionFlingListener != null) {
            directionFlingListener.onScrollStart(this);
        }
        return true;
    }

    @Override
    public boolean onSwipeRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (directionFlingListener != null) {
            directionFlingListener.onScrollEnd(this);
        }
        return true;
    }

    @Override
    public boolean onSwipeDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (directionFlingListener != null) {
            directionFlingListener.onFlingStart(this);
        }
        return true;
    }

    @Override
    public boolean onSwipeUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (directionFlingListener != null) {
            directionFlingListener.onFlingEnd(this);
        }
        return true;
    }

    /**
     * The listener is told before the configured action runs. Each animate method does nothing
     * while an animation is running.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (longClickListener != null) {
            longClickListener.onLongClick(this);
        }
        switch (longPressAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                animateZoomInToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                animateZoomOutToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                animateZoomInStep();
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                animateZoomOutStep();
                break;
            case RESTORE:
                animateRestore();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        if (longClickListener != null) {
            longClickListener.onLongClickRelease(this);
        }
        return true;
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent event1, MotionEvent event2) {
        if (singleClickListener != null) {
            singleClickListener.onSingleClick(this);
        }
        //--- handle actions
        switch (singleTapAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                animateZoomInToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                animateZoomOutToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                animateZoomInStep();
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                animateZoomOutStep();
                break;
            case RESTORE:
                animateRestore();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMultiTap(MotionEvent event1, MotionEvent event2, MotionEvent event3) {
        if (doubleClickListener != null) {
            doubleClickListener.onDoubleClick(this);
        }
        //--- handle actions
        switch (doubleTapAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                animateZoomInToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                animateZoomOutToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                animateZoomInStep();
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                animateZoomOutStep();
                break;
            case RESTORE:
                animateRestore();
                break;
            default:
                break;
        }
        return true;
    }

    //========================================================
    // On scale gesture listener
    //========================================================

    @Override
    public boolean onScale(GestureDetector detector) {
        //--- handle actions
        switch (pinchAction) {
            // Scaling is uniform: the same factor is used on both axes.
            case SCALE: {
                scaleImage(detector.getScaleFactor(), detector.getScaleFactor());
                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(GestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(GestureDetector detector) {
        // uninteresting
    }

    //========================================================
    // Animation listener
    //========================================================

    @Override
    public void onAnimationCancel(Animator animation) {
        // do nothing
    }

    /**
     * The finished animation applied 1 + scaleDelta on each axis, and folding that into
     * currentScale keeps the multipliers in step with drawMatrix. The deltas are then reset so
     * that the next animation, which may set only some of them, starts from zero.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        //--- accumulate scaling
        accumulateScale(scaleDeltaX + 1.0f, scaleDeltaY + 1.0f);
        //--- reset on end
        translateDeltaX = 0;
        translateDeltaY = 0;
        scaleDeltaX = 0;
        scaleDeltaY = 0;
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // unused
    }

    /**
     * startMatrix is the base that every update frame rebuilds from. Backing it up here also
     * replaces the scratch value correctBounds left in it.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        //--- backup matrix
        startMatrix.set(drawMatrix);
        animating = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animating) {
            //--- get offset for this iteration
            float animationOffset = animation.getAnimatedFraction();
            // Frame values interpolate linearly in the animated fraction. For example, a
            // scaleDelta of 1.0 at fraction 0.5 gives a scale of 1.5 and half of the translation.
            float currentAnimatedScaleX = 1.0f + scaleDeltaX * animationOffset;
            float currentAnimatedScaleY = 1.0f + scaleDeltaY * animationOffset;
            float currentAnimatedOffsetX = translateDeltaX * animationOffset;
            float currentAnimatedOffsetY = translateDeltaY * animationOffset;

            //--- pre/post scale matrix
            drawMatrix.set(startMatrix);
            drawMatrix.postTranslate(currentAnimatedOffsetX, currentAnimatedOffsetY);
            drawMatrix.postScale(currentAnimatedScaleX, currentAnimatedScaleY, pivotX + currentAnimatedOffsetX,
                    pivotY + currentAnimatedOffsetY);
            updateImageBounds();
            setImageMatrix(drawMatrix);

            // Both callbacks report amounts accumulated since the animation started, with
            // insideAnimation set to true.
            if (currentAnimatedOffsetX != 0 || currentAnimatedOffsetY != 0) {
                onTranslateChanged(currentAnimatedOffsetX, currentAnimatedOffsetY, true);
            }

            if (currentAnimatedScaleX != 1 || currentAnimatedScaleY != 1) {
                onScaleChanged(currentAnimatedScaleX, currentAnimatedScaleY, true);
            }
        }
    }

    //========================================================
    // Custom methods
    //========================================================

    /**
     * Releases resources
     */
    @Override
    protected void onDetachedFromWindow() {
        // Drops the bitmap reference on detach. Because setImageBitmap skips null, imageWidth and
        // imageHeight keep their last values.
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    /**
     * Updates view bounds and refits the image when layout size changed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewBounds is reset to the full view on every size change, replacing any value from
        // setViewBounds. The refit is forced so the image refits even when its own size is
        // unchanged.
        super.onSizeChanged(w, h, oldw, oldh);
        viewBounds.set(0, 0, w, h);
        //now since view was resized
        fitImageToView(true, w, h);
    }

    /**
     * Handles all touches on image control
     *
     * @return true if handled touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //--- handle touch on gesture detector
        gestureDetector.onTouchEvent(event);
        // Always returns true so that this view keeps receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Updates major point making sure that it fits in current image bounds. Notifies on bounds change for
     * user purposes
     *
     * @param eventX is an event X coordinate
     * @param eventY is an event Y coordinate
     */
    private void updateMajorPoint(float eventX, float eventY) {
        // The major point is clamped into the current image bounds: with bounds from 100 to 500, a
        // touch at x 50 gives x 100. Subclasses receive the old and new point through
        // onBoundsChanged.
        float minX = Math.max(getCurrentImageBounds().left, getCurrentImageBounds().left);
        float maxX = Math.min(getCurrentImageBounds().right, getCurrentImageBounds().right);
        float minY = Math.max(getCurrentImageBounds().top, getCurrentImageBounds().top);
        float maxY = Math.min(getCurrentImageBounds().bottom, getCurrentImageBounds().bottom);
        if (eventX < minX) {
            eventX = minX;
        } else if (eventX > maxX) {
            eventX = maxX;
        }

        if (eventY < minY) {
            eventY = minY;
        } else if (eventY > maxY) {
            eventY = maxY;
        }
        //--- notify about major point change
        float oldX = majorPoint.x;
        float oldY = majorPoint.y;
        majorPoint.x = eventX;
        majorPoint.y = eventY;
        onBoundsChanged(oldX, oldY, eventX, eventY);
    }

    /**
     * Checks if point resides in scope of image bounds
     *
     * @param eventX is an event X coordinate
     * @param eventY is an event Y coordinate
     * @return true if is in image bounds, false otherwise
     */
    private boolean isPointInImage(float eventX, float eventY) {
        // Points exactly on an edge count as inside.
        float minX = Math.max(getCurrentImageBounds().left, getCurrentImageBounds().left);
        float maxX = Math.min(getCurrentImageBounds().right, getCurrentImageBounds().right);
        float minY = Math.max(getCurrentImageBounds().top, getCurrentImageBounds().top);
        float maxY = Math.min(getCurrentImageBounds().bottom, getCurrentImageBounds().bottom);
        if (eventX < minX) {
            return false;
        }
        if (eventX > maxX) {
            return false;
        }
        if (eventY < minY) {
            return false;
        }
        if (eventY > maxY) {
            return false;
        }
        return true;
    }

    /**
     * Returns the given multipliers, clamped so that the resulting scale stays within min and max scale.
     * Current scale values are not changed.
     *
     * @param multiplierX is a scale factor for X axis
     * @param multiplierY is a scale factor for Y axis
     * @return clamped multipliers
     */
    @NonNull
    private PointF computeClampedPoint(float multiplierX, float multiplierY) {
        // Returns a multiplier, not the resulting scale. Example: currentScaleX 2.8, step 1.1 and
        // max 3 give 2.8 * 1.1 = 3.08, which is over the max, so x becomes 3 / 2.8 ≈ 1.071 and the
        // zoom lands exactly on the max.
        PointF output = new PointF(multiplierX, multiplierY);
        multiplierX *= currentScaleX;
        multiplierY *= currentScaleY;
        //--- recall that we scale multiplier, not current target, that's why we don't save it here
        if (multiplierX < minScaleX) {
            output.x = minScaleX / currentScaleX;
        } else if (multiplierX > maxScaleX) {
            output.x = maxScaleX / currentScaleX;
        }
        //--- y axis
        if (multiplierY < minScaleY) {
            output.y = minScaleY / currentScaleY;
        } else if (multiplierY > maxScaleY) {
            output.y = maxScaleY / currentScaleY;
        }
        return output;
    }

    /**
     * Translates image by given distances, damped when the image is out of view bounds
     *
     * @param distanceX is a translation distance for X axis
     * @param distanceY is a translation distance for Y axis
     */
    private void translateImage(float distanceX, float distanceY) {
        // Skipped while an animation runs, because the next frame would rebuild drawMatrix from
        // startMatrix and drop this translation.
        if (!animator.isRunning()) {
            //--- check if currently out of bounds
            boolean moveX = currentImageBounds.width() < viewBounds.width()
                    || currentImageBounds.left > viewBounds.left
                    || currentImageBounds.right < viewBounds.right;
            boolean moveY = currentImageBounds.height() < viewBounds.height()
                    || currentImageBounds.top > viewBounds.top
                    || currentImageBounds.bottom < viewBounds.bottom;
            //--- slowdown by damping factor if over bounds
            if (moveX) {
                // An axis counts as over bounds when the image is narrower than the view or one of
                // its edges has moved inside it. The drag is then damped: with a damping level of
                // 3, a 30 px drag moves the image 10 px.
                distanceX /= (float) dampingLevel;
            }
            if (moveY) {
                distanceY /= (float) dampingLevel;
            }
            // Applied directly with no animation so the image follows the finger. The snap back
            // waits until pendingBoundsCheck is handled when the finger lifts.
            drawMatrix.postTranslate(distanceX, distanceY);
            updateImageBounds();
            setImageMatrix(drawMatrix);
            //--- scroll check occurs all the time while holding, so animate is inappropriate
            pendingBoundsCheck = true;
            onTranslateChanged(distanceX, distanceY, false);
        }
    }

    /**
     * Checks if scrolled image does not go out of bounds
     */
    private void animateToValidBounds() {
        // Multipliers of 1 request no zoom, only the position and limit corrections. The animation
        // starts only when correctBounds reports something to move. The pivot stays as the last
        // gesture left it.
        if (correctBounds(1.0F, 1.0F)) {
            animator.start();
        }
    }

    /**
     * Scales up image to max scale
     */
    private void animateZoomInToMaxScale() {
        if (!animator.isRunning()) {
            // The multiplier is relative to the current scale: a current scale of 1.5 with a max
            // of 3 gives 2.0. correctBounds' result is not checked, so the animation runs even
            // when nothing changes.
            float scaleX = maxScaleX / currentScaleX;
            float scaleY = maxScaleY / currentScaleY;
            // The zoom pivots on the focus point of the triggering gesture. The pivot must be set
            // before correctBounds, which simulates the scale around it.
            pivotX = gestureDetector.getFocusX();
            pivotY = gestureDetector.getFocusY();
            correctBounds(scaleX, scaleY);
            animator.start();
        }
    }

    /**
     * Scales down image to min scale
     */
    private void animateZoomOutToMinScale() {
        if (!animator.isRunning()) {
            float scaleX = minScaleX / currentScaleX;
            float scaleY = minScaleY / currentScaleY;
            pivotX = gestureDetector.getFocusX();
            pivotY = gestureDetector.getFocusY();
            correctBounds(scaleX, scaleY);
            animator.start();
        }
    }

    /**
     * Scales image using picked factors
     */
    private void animateZoomInStep() {
        if (!animator.isRunning()) {
            // The step is clamped so that zooming cannot pass the max.
            PointF out = computeClampedPoint(zoomInStepSizeX, zoomInStepSizeY);
            pivotX = gestureDetector.getFocusX();
            pivotY = gestureDetector.getFocusY();
            correctBounds(out.x, out.y);
            animator.start();
        }
    }

    /**
     * Scales down image using picked factors
     */
    private void animateZoomOutStep() {
        if (!animator.isRunning()) {
            // The step is clamped so that zooming cannot pass the min.
            PointF out = computeClampedPoint(zoomOutStepSizeX, zoomOutStepSizeY);
            pivotX = gestureDetector.getFocusX();
            pivotY = gestureDetector.getFocusY();
            correctBounds(out.x, out.y);
            animator.start();
        }
    }

    /**
     * Scales image by given factors
     *
     * @param scaleX image scale X
     * @param scaleY image scale Y
     */
    private void scaleImage(float scaleX, float scaleY) {
        // Ignored during an animation for the same reason as dragging.
        if (!animator.isRunning()) {
            //--- check flags
            boolean overPinchingX = currentScaleX < minScaleX || currentScaleX > maxScaleX;
            boolean overPinchingY = currentScaleY < minScaleY || currentScaleY > maxScaleY;
            pivotX = gestureDetector.getFocusX();
            pivotY = gestureDetector.getFocusY();

            // Past a limit, extra pinch is damped rather than blocked. A factor of 1.3 with
            // damping 3 becomes 1 + 0.3 / 3 = 1.1. The limits themselves are enforced only by
            // correctBounds after release.
            if (overPinchingX) {
                scaleX = 1.0f + (scaleX - 1.0f) / (float) dampingLevel;
            }
            if (overPinchingY) {
                scaleY = 1.0f + (scaleY - 1.0f) / (float) dampingLevel;
            }
            drawMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
            updateImageBounds();
            // Pinching updates currentScale at once. Animated zooms add their scale in
            // onAnimationEnd instead.
            accumulateScale(scaleX, scaleY);
            setImageMatrix(drawMatrix);
            //--- pinching check occurs all the time while pinching, so animate is inappropriate
            pendingBoundsCheck = true;
            onScaleChanged(scaleX, scaleY, false);
        }
    }

    /**
     * Checks if scale values are between boundaries and if not, applies them to match the correct ones,
     * then computes the animation deltas
     *
     * @param scaleX scale offset for X multiplier
     * @param scaleY scale offset for Y multiplier
     * @return true if the animation should be executed
     */
    private boolean correctBounds(float scaleX, float scaleY) {
        //--- by default we do not update anim
        boolean result = false;
        // Without a known image size, nothing is computed and false is returned.
        if (isImageSizeValid()) {
            //--- check if we are less than minimum scale
            if (currentScaleX < minScaleX) {
                // When the current scale is already outside the limits, the requested multiplier
                // is replaced by one that lands on the limit. For example, a current scale of 0.4
                // with a min of 0.5 gives 1.25.
                scaleX = minScaleX / currentScaleX;
                scaleDeltaX = scaleX - 1.0f;
                result = true;
            } else if (currentScaleX > maxScaleX) {
                scaleX = maxScaleX / currentScaleX;
                scaleDeltaX = scaleX - 1.0f;
                result = true;
            }

            if (currentScaleY < minScaleY) {
                scaleY = minScaleY / currentScaleY;
                scaleDeltaY = scaleY - 1.0f;
                result = true;
            } else if (currentScaleY > maxScaleY) {
                scaleY = maxScaleY / currentScaleY;
                scaleDeltaY = scaleY - 1.0f;
                result = true;
            }

            //--- set scale after cascade
            scaleDeltaX = scaleX - 1.0f;
            scaleDeltaY = scaleY - 1.0f;
            //--- simulate scale
            RectF imgRect = new RectF();
            imgRect.set(0, 0, imageWidth, imageHeight);
            startMatrix.set(drawMatrix);
            startMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
            startMatrix.mapRect(imgRect);
            //--- check if over bounds...
            if (imgRect.width() <= viewBounds.width() && imgRect.height() <= viewBounds.height()) {
                //--- center image if smaller than view bounds
                if (imgRect.centerX() != viewBounds.centerX() || imgRect.centerY() != viewBounds.centerY()) {
                    // Translation is computed from the rectangle after scaling, yet
                    // onAnimationUpdate applies it before scaling, with the pivot shifted by the
                    // same offset. The two give the same result: scaling about (p + t) after
                    // moving by t equals scaling about p and then moving by t.
                    translateDeltaX = viewBounds.centerX() - imgRect.centerX();
                    translateDeltaY = viewBounds.centerY() - imgRect.centerY();
                    result = true;
                }
            } else if (imgRect.width() <= viewBounds.width() && imgRect.height() > viewBounds.height()) {
                //--- image fits horizontally, so center it horizontally
                if (imgRect.centerX() != viewBounds.centerX()) {
                    // The image is narrower than the view but taller. It is centered horizontally,
                    // and vertically a gap at the top or bottom is closed by aligning that edge
                    // with the view.
                    translateDeltaX = viewBounds.centerX() - imgRect.centerX();
                    result = true;
                }
                //--- check top and bottom bounds
                if (imgRect.top > viewBounds.top) {
                    translateDeltaY = viewBounds.top - imgRect.top;
                    result = true;
                } else if (imgRect.bottom < viewBounds.bottom) {
                    translateDeltaY = viewBounds.bottom - imgRect.bottom;
                    result = true;
                }
            } else if (imgRect.width() > viewBounds.width() && imgRect.height() <= viewBounds.height()) {
                //--- image fits vertically, so center it vertically
                if (imgRect.centerY() != viewBounds.centerY()) {
                    // The mirror case: wider but shorter, so it is centered vertically and
                    // edge-aligned horizontally.
                    translateDeltaY = viewBounds.centerY() - imgRect.centerY();
                    result = true;
                }
                //--- check left and right bounds
                if (imgRect.left > viewBounds.left) {
                    translateDeltaX = viewBounds.left - imgRect.left;
                    result = true;
                } else if (imgRect.right < viewBounds.right) {
                    translateDeltaX = viewBounds.right - imgRect.right;
                    result = true;
                }
            } else if (imgRect.width() > viewBounds.width() && imgRect.height() > viewBounds.height()) {
                //--- check all bounds
                if (imgRect.left > viewBounds.left) {
                    // Larger on both axes, so each axis is edge-aligned on its own. The amounts
                    // are added to the deltas, which onAnimationEnd has reset to zero.
                    translateDeltaX += viewBounds.left - imgRect.left;
                    result = true;
                } else if (imgRect.right < viewBounds.right) {
                    translateDeltaX += viewBounds.right - imgRect.right;
                    result = true;
                }

                if (imgRect.top > viewBounds.top) {
                    translateDeltaY += viewBounds.top - imgRect.top;
                    result = true;
                } else if (imgRect.bottom < viewBounds.bottom) {
                    translateDeltaY += viewBounds.bottom - imgRect.bottom;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Recalculates current image bounds and notifies about the matrix change
     */
    private void updateImageBounds() {
        // Skipped until an image size is known. The bounds are kept in view coordinates.
        if (isImageSizeValid()) {
            currentImageBounds.set(0, 0, imageWidth, imageHeight);
            drawMatrix.mapRect(currentImageBounds);
            onMatrixChanged(drawMatrix);
        }
    }

    /**
     * Accumulates current scale values to keep the amount of scaling
     *
     * @param newScaleX is a X scaling factor
     * @param newScaleY is a Y scaling factor
     */
    private void accumulateScale(float newScaleX, float newScaleY) {
        //--- update current scale values
        currentScaleX *= newScaleX;
        // Multiplicative: a scale of 1.2 followed by 1.5 gives 1.8.
        currentScaleY *= newScaleY;
    }

    /**
     * Animates image back to its initial scale
     */
    public void animateRestore() {
        if (!animator.isRunning()) {
            // The inverse multiplier returns the image to its fitted scale, for example 0.5 when
            // the current scale is 2.
            float scaleX = 1.0f / currentScaleX;
            float scaleY = 1.0f / currentScaleY;
            pivotX = gestureDetector.getFocusX();
            pivotY = gestureDetector.getFocusY();
            correctBounds(scaleX, scaleY);
            animator.start();
        }
    }

    /**
     * Sets view bounds used for bounds checking and animates image into them
     */
    protected void setViewBounds(float left, float top, float right, float bottom) {
        // Lets subclasses confine the bounds checks to a sub-rectangle. onSizeChanged later resets
        // it to the full view.
        viewBounds.set(left, top, right, bottom);
        animateToValidBounds();
    }

    //===============================
    // Getters and Setters
    //===============================

    protected boolean isTouchInsideImage() {
        return touchInsideImage;
    }

    protected int getPointerCount() {
        return gestureDetector.getPointerCount();
    }

    /**
     * Gets a drawable bitmap if is of instance bitmap drawable.
     *
     * @return a bitmap object held by bitmap drawable or null
     */
    @Nullable
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        return drawable != null && (drawable instanceof BitmapDrawable)
                ? ((BitmapDrawable) drawable).getBitmap()
                : null;
    }

    @NonNull
    protected RectF getCurrentImageBounds() {
        return currentImageBounds;
    }

    @NonNull
    protected RectF getInitialImageBounds() {
        return initialImageBounds;
    }

    @NonNull
    protected PointF getMajorPoint() {
        return majorPoint;
    }

    /**
     * Gets a major point mapped using invert matrix, thus being able to retrieve origin positions on image
     *
     * @return a major point array, altered by image matrix
     */
    @NonNull
    protected PointF getMapMajorPoint() {
        // Maps the major point from view coordinates to image pixel coordinates.
        Matrix invertMatrix = getImageInvertMatrix();
        float[] majorPointArray = new float[]{majorPoint.x, majorPoint.y};
        invertMatrix.mapPoints(majorPointArray);
        return new PointF(majorPointArray[0], majorPointArray[1]);
    }

    public SingleTapAction getSingleTapAction() {
        return singleTapAction;
    }

    public void setSingleTapAction(SingleTapAction singleTapAction) {
        this.singleTapAction = singleTapAction;
    }

    /**
     * True only after an image with positive dimensions has been set.
     */
    protected boolean isImageSizeValid() {
        return imageHeight > 0 && imageWidth > 0;
    }

    /**
     * Gets image invert matrix
     *
     * @return invert matrix object altered by image matrix
     */
    public Matrix getImageInvertMatrix() {
        // Returns a shared instance that is recomputed on every call, so a later call overwrites
        // what an earlier caller holds.
        drawMatrix.invert(invertMatrix);
        return invertMatrix;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public float getInitialScale() {
        return initialScale;
    }

    public float getCurrentScaleX() {
        return currentScaleX;
    }

    public float getCurrentScaleY() {
        return currentScaleY;
    }

    public DoubleTapAction getDoubleTapAction() {
        return doubleTapAction;
    }

    public void setDoubleTapAction(DoubleTapAction dobuleTapAction) {
        this.doubleTapAction = dobuleTapAction;
    }

    public LongPressAction getLongPressAction() {
        return longPressAction;
    }

    public void setLongPressAction(LongPressAction longPressAction) {
        this.longPressAction = longPressAction;
    }

    public ScrollAction getScrollAction() {
        return scrollAction;
    }

    public void setScrollAction(ScrollAction scrollAction) {
        this.scrollAction = scrollAction;
    }

    public PinchAction getPinchAction() {
        return pinchAction;
    }

    public void setPinchAction(PinchAction pinchAction) {
        this.pinchAction = pinchAction;
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public void setOnLongClickListener(LongClickListener listener) {
        //enable long press if a listener is attached or the long press action is not none
        gestureDetector.setLongPressEnabled(listener != null || longPressAction != LongPressAction.NONE);
        this.longClickListener = listener;
    }

    public void setOnSingleClickListener(SingleClickListener singleClickListener) {
        this.singleClickListener = singleClickListener;
    }

    public void setOnDirectionFlingListener(DirectionFlingListener listener) {
        this.directionFlingListener = listener;
    }

    public void setMinScale(float minScale) {
        setMinScaleX(minScale);
        setMinScaleY(minScale);
    }

    public void setMinScaleX(float minScaleX) {
        // Values outside (0, 1] fall back to 1, so the fitted size is then the lowest scale.
        this.minScaleX = minScaleX > 1.0f || minScaleX <= 0.0f
                ? 1.0f
                : minScaleX;
    }

    public void setMinScaleY(float minScaleY) {
        this.minScaleY = minScaleY > 1.0f || minScaleY <= 0.0f
                ? 1.0f
                : minScaleY;
    }

    public void setMaxScale(float maxScale) {
        setMaxScaleX(maxScale);
        setMaxScaleY(maxScale);
    }

    public void setMaxScaleX(float maxScaleX) {
        // A max below 1 becomes 1, so the fitted scale always lies between min and max.
        this.maxScaleX = maxScaleX < 1.0f
                ? 1.0f
                : maxScaleX;
    }

    public void setMaxScaleY(float maxScaleY) {
        this.maxScaleY = maxScaleY < 1.0f
                ? 1.0f
                : maxScaleY;
    }

    public void setZoomInStepSize(float zoomInStepSize) {
        setZoomInStepSizeX(zoomInStepSize);
        setZoomInStepSizeY(zoomInStepSize);
    }

    public void setZoomInStepSizeX(float zoomInStepSizeX) {
        // A zoom-in step below 1 becomes 1, which makes the step a no-op.
        this.zoomInStepSizeX = zoomInStepSizeX < 1.0f
                ? 1.0f
                : zoomInStepSizeX;
    }

    public void setZoomInStepSizeY(float zoomInStepSizeY) {
        this.zoomInStepSizeY = zoomInStepSizeY < 1.0f
                ? 1.0f
                : zoomInStepSizeY;
    }

    public void setZoomOutStepSize(float zoomOutStepSize) {
        setZoomOutStepSizeX(zoomOutStepSize);
        setZoomOutStepSizeY(zoomOutStepSize);
    }

    public void setZoomOutStepSizeX(float zoomOutStepSizeX) {
        // A zoom-out step outside (0, 1] becomes 1, which makes the step a no-op.
        this.zoomOutStepSizeX = zoomOutStepSizeX > 1.0f || zoomOutStepSizeX <= 0.0f
                ? 1.0f
                : zoomOutStepSizeX;
    }

    public void setZoomOutStepSizeY(float zoomOutStepSizeY) {
        this.zoomOutStepSizeY = zoomOutStepSizeY > 1.0f || zoomOutStepSizeY <= 0.0f
                ? 1.0f
                : zoomOutStepSizeY;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setAnimationDuration(int duration) {
        // Negative durations become 0.
        duration = duration < 0 ? 0 : duration;
        animator.setDuration(duration);
    }

    public void setDampingLevel(int dampingLevel) {
        // Clamped to 1..5 and used as a divisor, so 1 means no damping.
        this.dampingLevel = dampingLevel < 1
                ? 1
                : dampingLevel > 5
                ? 5
                : dampingLevel;
    }

    public void setFlingSlop(float power) {
        gestureDetector.setMinMoveDistance(power);
    }

    public void setLongPressTimeout(int timeoutMs) {
        gestureDetector.setLongPressDelay(timeoutMs);
    }

    @Override
    public void setImageDrawable(Drawable dr) {
        // The refit is not forced: it happens only when the new intrinsic size differs, so an
        // image of the same size keeps the current zoom and pan. Before layout the width and
        // height are 0, and onSizeChanged redoes the fit.
        super.setImageDrawable(dr);
        //--- apply fitting matrix
        if (dr != null) {
            //--- use intrinsic dimensions
            updateImageSize(dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            fitImageToView(false, getWidth(), getHeight());
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Same behavior as setImageDrawable, but using the bitmap's pixel size. A null bitmap
        // leaves the size and matrix unchanged.
        super.setImageBitmap(bm);
        //--- apply fitting matrix
        if (bm != null) {
            //--- use bitmap dimensions
            updateImageSize(bm.getWidth(), bm.getHeight());
            fitImageToView(false, getWidth(), getHeight());
        }
    }

    public interface DoubleClickListener {
        void onDoubleClick(GestureImageView view);
    }

    public interface LongClickListener {
        void onLongClick(GestureImageView view);

        void onLongClickRelease(GestureImageView view);
    }

    public interface SingleClickListener {
        void onSingleClick(GestureImageView view);
    }

    public interface DirectionFlingListener {
        void onScrollStart(GestureImageView imageView);

        void onScrollEnd(GestureImageView imageView);

        void onFlingStart(GestureImageView imageView);

        void onFlingEnd(GestureImageView imageView);
    }

    //===============================
    // Enums
    //===============================

    /**
     * Handy enums to distinct actions due to gestures
     */
    public enum SingleTapAction {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5);

        private int mAction;

        SingleTapAction(int action) {
            mAction = action;
        }

        /**
         * Any other value, including an out-of-range attribute integer, maps to NONE.
         */
        public static SingleTapAction valueOf(int action) {
            switch (action) {
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
            }
            return NONE;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Handy enums to distinct actions due to gestures
     */
    public enum DoubleTapAction {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5);

        private int mAction;

        DoubleTapAction(int action) {
            mAction = action;
        }

        /**
         * Any other value maps to NONE.
         */
        public static DoubleTapAction valueOf(int action) {
            switch (action) {
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
            }
            return NONE;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Handy enums to distinct actions due to gestures
     */
    public enum LongPressAction {
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5);

        private int mAction;

        LongPressAction(int action) {
            mAction = action;
        }

        /**
         * Any other value maps to NONE.
         */
        public static LongPressAction valueOf(int action) {
            switch (action) {
                case 1:
                    return ZOOM_IN_TO_MAX_SCALE;
                case 2:
                    return ZOOM_OUT_TO_MIN_SCALE;
                case 3:
                    return ZOOM_IN_STEP_BY_STEP;
                case 4:
                    return ZOOM_OUT_STEP_BY_STEP;
                case 5:
                    return RESTORE;
            }
            return NONE;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Handy enums to distinct actions due to gestures
     */
    public enum ScrollAction {
        NONE(0),
        SINGLE_POINTER_DRAG(1),
        MULTIPLE_POINTERS_DRAG(2);

        private int mAction;

        ScrollAction(int action) {
            mAction = action;
        }

        /**
         * Any other value maps to NONE.
         */
        public static ScrollAction valueOf(int action) {
            switch (action) {
                case 1:
                    return SINGLE_POINTER_DRAG;
                case 2:
                    return MULTIPLE_POINTERS_DRAG;
            }
            return NONE;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Handy enums to distinct actions due to gestures
     */
    public enum PinchAction {
        NONE(0),
        SCALE(1);

        private int mAction;

        PinchAction(int action) {
            mAction = action;
        }

        /**
         * Any other value maps to NONE.
         */
        public static PinchAction valueOf(int action) {
            switch (action) {
                case 1:
                    return SCALE;
            }
            return NONE;
        }

        public int value() {
            return mAction;
        }
    }
}
