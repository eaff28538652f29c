/*
 * Shows an image in a matrix-driven ImageView and lets touch gestures pan and zoom it, with
 * configurable reactions to taps, long presses, scrolls and pinches. Touch events go from
 * onTouchEvent to a GestureDetectorPro, which calls back into the listener methods here. Those
 * methods either change the matrix directly (scaleImage, translateImage) or start a short
 * animation for zoom actions and edge correction. Direct changes may push the image past its
 * limits, so they set a flag, and the next finger-up or extra finger-down runs correctBounds; it
 * computes scale and translation deltas that onAnimationUpdate interpolates from a snapshot
 * matrix. Scale is tracked as a factor relative to the fitted layout built by layoutImage, and
 * onAnimationEnd folds the animated scale into it.
 */
package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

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

import com.renvozo.beautyplusme.AppResources;

/**
 * The view registers itself as the detector's gesture listener and as both listener types of its
 * own animator, so every callback below runs on this one instance and shares its fields.
 */
public class GestureImageView extends ImageView implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, GestureDetectorPro.GestureListener {
    private static final String TAG = GestureImageView.class.getName();
    private static final float DEFAULT_MIN_SCALE = 0.5f;
    private static final float DEFAULT_MAX_SCALE = 3f;
    private static final float DEFAULT_ZOOM_IN_STEP = 1.1f;
    private static final float DEFAULT_ZOOM_OUT_STEP = 0.9f;
    private static final int DEFAULT_ANIMATION_DURATION = 250;
    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 400;
    /**
     * Divisor applied to drags and pinches while the image is outside its limits; setDampingLevel
     * keeps it within 1 to 5.
     */
    private static final int DEFAULT_DAMPING_LEVEL = 3;
    private SingleTapAction singleTapAction = SingleTapAction.NONE;
    private DoubleTapAction doubleTapAction = DoubleTapAction.NONE;
    private LongPressAction longPressAction = LongPressAction.NONE;
    private ScrollAction scrollAction = ScrollAction.NONE;
    private PinchAction pinchAction = PinchAction.NONE;
    private GestureDetectorPro gestureDetector;
    private OnSingleClickListener singleClickListener;
    private OnDoubleClickListener doubleClickListener;
    private OnDirectionFlingListener directionFlingListener;
    private OnLongClickListener longClickListener;
    /**
     * Pivot of the pending scale animation in view coordinates, taken from the gesture centroid;
     * onAnimationUpdate shifts it by the animated translation on each frame.
     */
    private float pivotX;
    private float pivotY;
    /**
     * Set in onAnimationStart and cleared in onAnimationEnd, so onAnimationUpdate ignores any
     * frame delivered outside that window.
     */
    private boolean animating;
    /**
     * Factor that fits the image into the view, set by layoutImage; the currentScale fields are
     * relative to it, so a value of 1 means fitted.
     */
    private float initialScale;
    /**
     * Limits in the same relative units as currentScaleX/Y. The setters keep minimums in (0, 1]
     * and maximums at 1 or above, so the fitted state always lies within range.
     */
    private float minScaleX;
    private float minScaleY;
    private float maxScaleX;
    private float maxScaleY;
    /**
     * Multiplicative steps per axis; the setters keep zoom-in steps at 1 or above and zoom-out
     * steps in (0, 1].
     */
    private float zoomInStepX;
    private float zoomInStepY;
    private float zoomOutStepX;
    private float zoomOutStepY;
    private float currentScaleX;
    private float currentScaleY;
    /**
     * Total translation the running animation applies, written by correctBounds and reset to zero
     * when the animation ends.
     */
    private float animDeltaX;
    private float animDeltaY;
    /**
     * Target scale factor minus 1 for the running animation; for example, a factor of 0.75 is
     * stored as -0.25.
     */
    private float animScaleDeltaX;
    private float animScaleDeltaY;
    /**
     * Stays false until initFromAttributes finishes, so layoutImage ignores any call made before
     * that, such as setImageDrawable invoked during superclass construction.
     */
    private boolean initialized;
    /**
     * Set when the intrinsic image size changes, so the next layoutImage refits even though the
     * view size did not change.
     */
    private boolean needsMeasure;
    /**
     * Set by direct drags and pinches; onUp and onPointerDown use it to start one correcting
     * animation afterwards.
     */
    private boolean pendingBoundsCheck;
    /**
     * Intrinsic pixel size of the image; both stay 0 until a positive size is seen, and
     * hasValidImage depends on that.
     */
    private int imageWidth;
    private int imageHeight;
    private int animationDuration;
    private int dampingLevel;
    /**
     * Whether the last down event landed inside the current image rectangle, edges included.
     */
    private boolean touchInside;
    @NonNull
    private ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
    @NonNull
    private RectF viewBounds = new RectF();
    @NonNull
    private Matrix imageMatrix = new Matrix();
    @NonNull
    private Matrix invertMatrix = new Matrix();
    @NonNull
    private Matrix startMatrix = new Matrix();
    @NonNull
    private RectF initialImageBounds = new RectF();
    @NonNull
    private RectF currentImageBounds = new RectF();
    @NonNull
    private PointF majorPoint = new PointF();

    /**
     * Each constructor passes to the matching superclass constructor and then runs
     * initFromAttributes, which sets the scale type and builds the detector and animator.
     */
    public GestureImageView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    /**
     * Only callable on API 21 and later, because the four-argument superclass constructor exists
     * only from that level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GestureImageView(Context context, AttributeSet attr, int defStyleAttr, int defStyleRes) {
        super(context, attr, defStyleAttr, defStyleRes);
        initFromAttributes(context, attr);
    }

    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel; at density 1.5, 5
     * dp gives 7.5 + 0.5 = 8.
     */
    protected int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + .5f);
    }

    /**
     * Picks the axis that limits the fit by comparing aspect ratios. For a 1080x1920 container and
     * a 2000x1000 image, 0.5625 < 2, so the factor is 1080 / 2000 = 0.54 and the image becomes
     * 1080x540.
     */
    private float fitScale(int containerWidth, int containerHeight, int contentWidth, int contentHeight) {
        float containerAr = (float) containerWidth / containerHeight;
        float contentAr = (float) contentWidth / contentHeight;
        if (containerAr < contentAr) {
            return (float) containerWidth / contentWidth;
        } else {
            return (float) containerHeight / contentHeight;
        }
    }

    /**
     * Hook for subclasses. For gestures the deltas are the factors of that one step; during
     * animation they are the factors of the current frame relative to the snapshot taken at the
     * start, not per-frame increments.
     */
    protected void onScaleChanged(float deltaX, float deltaY, boolean isAnimating) {
    }

    /**
     * Hook called by clampMajorPoint with the previous and the clamped new position, both in view
     * coordinates.
     */
    protected void onMajorPointChanged(float oldX, float oldY, float newX, float newY) {
    }

    /**
     * Hook called from updateImageBounds, only when the image has a valid size; it receives the
     * live matrix, not a copy.
     */
    protected void onMatrixChanged(@NonNull Matrix matrix) {
    }

    /**
     * Hook with the same convention as onScaleChanged: step deltas for drags, and offsets relative
     * to the animation start while animating.
     */
    protected void onTranslationChanged(float deltaX, float deltaY, boolean isAnimating) {
    }

    public void setAnimationInterpolatorResource(Context context, int resource) {
        setAnimationInterpolator(AnimationUtils.loadInterpolator(context, resource));
    }

    /**
     * Passing 1, 1 requests no scale change, so only out-of-range scale and exposed edges are
     * corrected; the animator starts only if correctBounds found something to fix, and it reuses
     * the pivot left by the last gesture.
     */
    private void startBoundsAnimation() {
        if (correctBounds(1f, 1f)) {
            scaleAnimator.start();
        }
    }

    /**
     * Non-positive sizes are ignored; drawables without an intrinsic size report -1. An unchanged
     * size does not set needsMeasure, so the current zoom survives.
     */
    private void updateImageSize(int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0 && (imageWidth != this.imageWidth || imageHeight != this.imageHeight)) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            needsMeasure = true;
        }
    }

    /**
     * Defaults are applied through the setters first, so their clamping also applies to values
     * that come from attributes.
     */
    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        boolean longPressEnabled = false;
        gestureDetector = new GestureDetectorPro(context, this);
        setScaleType(ImageView.ScaleType.MATRIX);
        animationDuration = DEFAULT_ANIMATION_DURATION;
        setDampingLevel(DEFAULT_DAMPING_LEVEL);
        setMaxScale(DEFAULT_MAX_SCALE);
        setMinScale(DEFAULT_MIN_SCALE);
        setZoomInStepSize(DEFAULT_ZOOM_IN_STEP);
        setZoomOutStepSize(DEFAULT_ZOOM_OUT_STEP);
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, AppResources.AdvertStyleable.GestureImageView);
            singleTapAction = SingleTapAction.valueOf(a.getInt(16, SingleTapAction.NONE.value()));
            doubleTapAction = DoubleTapAction.valueOf(a.getInt(17, DoubleTapAction.NONE.value()));
            longPressAction = LongPressAction.valueOf(a.getInt(18, LongPressAction.NONE.value()));
            scrollAction = ScrollAction.valueOf(a.getInt(19, ScrollAction.NONE.value()));
            pinchAction = PinchAction.valueOf(a.getInt(20, PinchAction.NONE.value()));
            animationDuration = a.getInt(12, DEFAULT_ANIMATION_DURATION);
            setDampingLevel(a.getInt(14, DEFAULT_DAMPING_LEVEL));
            setMaxScale(a.getFraction(0, 1, 1, DEFAULT_MAX_SCALE));
            setMinScale(a.getFraction(3, 1, 1, DEFAULT_MIN_SCALE));
            setZoomInStepSize(a.getFraction(6, 1, 1, DEFAULT_ZOOM_IN_STEP));
            setZoomOutStepSize(a.getFraction(9, 1, 1, DEFAULT_ZOOM_OUT_STEP));
            // Each per-axis read defaults to the value just set from the shared attribute, so a
            // per-axis attribute overrides the shared one only when it is present.
            setMaxScaleX(a.getFraction(1, 1, 1, maxScaleX));
            setMaxScaleY(a.getFraction(2, 1, 1, maxScaleY));
            setMinScaleX(a.getFraction(4, 1, 1, minScaleX));
            setMinScaleY(a.getFraction(5, 1, 1, minScaleY));
            setZoomInStepSizeX(a.getFraction(7, 1, 1, zoomInStepX));
            setZoomInStepSizeY(a.getFraction(8, 1, 1, zoomInStepY));
            setZoomOutStepSizeX(a.getFraction(10, 1, 1, zoomOutStepX));
            setZoomOutStepSizeY(a.getFraction(11, 1, 1, zoomOutStepY));
            // Falls back to the platform decelerate interpolator when the attribute is absent; the
            // id > 0 check skips loading when no resource is given.
            int id = a.getResourceId(13, android.R.anim.decelerate_interpolator);
            if (id > 0) {
                setAnimationInterpolatorResource(context, id);
            }
            setLongPressTimeout(a.getInt(15, DEFAULT_LONG_PRESS_TIMEOUT));
            a.recycle();
        }
        // The local flag is never set above, so long-press detection here depends only on
        // longPressAction; setOnLongClickListener recomputes it later.
        gestureDetector.setLongPressEnabled(longPressAction != LongPressAction.NONE || longPressEnabled);
        scaleAnimator.setDuration(animationDuration);
        // The view listens to its own animator: start takes the snapshot, updates move the matrix,
        // and end commits the scale.
        scaleAnimator.addListener(this);
        scaleAnimator.addUpdateListener(this);
        scaleAnimator.setRepeatMode(ValueAnimator.RESTART);
        initialized = true;
    }

    /**
     * Rebuilds the matrix from scratch, either when the image size changed or when the caller
     * forces it; any zoom and pan are discarded.
     */
    private void layoutImage(boolean edited, int containerWidth, int containerHeight) {
        if (initialized && (needsMeasure || edited)) {
            needsMeasure = false;
            int width = imageWidth;
            int height = imageHeight;
            initialScale = fitScale(containerWidth, containerHeight, width, height);
            float w = width * initialScale;
            float h = height * initialScale;
            imageMatrix.setScale(initialScale, initialScale);
            // Centers the fitted image. Continuing the fitScale example (1080x1920 view, 2000x1000
            // image), it is 1080x540 and moves by (0, (1920 - 540) / 2) = (0, 690).
            imageMatrix.postTranslate((containerWidth - w) / 2f, (containerHeight - h) / 2f);
            setImageMatrix(imageMatrix);

            // init image bounds
            initialImageBounds.set(0, 0, width, height);
            currentImageBounds.set(0, 0, width, height);
            imageMatrix.mapRect(initialImageBounds);
            imageMatrix.mapRect(currentImageBounds);

            // reset current scale
            currentScaleX = 1f;
            currentScaleY = 1f;
        }
    }

    /**
     * Computes an animation that applies the requested scale factors about the pivot and keeps the
     * result within limits and against viewBounds. Results go into the animScaleDelta and
     * animDelta fields, not into the matrix. It returns true when a limit clamp or a translation
     * is needed, but a requested scale that needs neither returns false, which is why the zoom
     * methods start the animator regardless.
     */
    private boolean correctBounds(float scaleX, float scaleY) {
        boolean scaleChanged = false;
        if (hasValidImage()) {
            // The clamp looks at the current scale, not at the requested result: with
            // currentScaleX 4 and maximum 3, the factor becomes 3 / 4 = 0.75 and replaces the one
            // passed in.
            if (currentScaleX < minScaleX) {
                scaleX = minScaleX / currentScaleX;
                animScaleDeltaX = scaleX - 1f;
                scaleChanged = true;
            } else if (currentScaleX > maxScaleX) {
                scaleX = maxScaleX / currentScaleX;
                animScaleDeltaX = scaleX - 1f;
                scaleChanged = true;
            }
            if (currentScaleY < minScaleY) {
                scaleY = minScaleY / currentScaleY;
                animScaleDeltaY = scaleY - 1f;
                scaleChanged = true;
            } else if (currentScaleY > maxScaleY) {
                scaleY = maxScaleY / currentScaleY;
                animScaleDeltaY = scaleY - 1f;
                scaleChanged = true;
            }
            // Recomputed from the final factors, so a requested factor passes through unchanged
            // when the current scale is already in range.
            animScaleDeltaX = scaleX - 1f;
            animScaleDeltaY = scaleY - 1f;

            // The target rectangle is built in bitmap pixels and then mapped through the current
            // matrix plus the scale about the pivot, giving where the image would end up.
            RectF imageBounds = new RectF();
            imageBounds.set(0, 0, imageWidth, imageHeight);

            // compute the target bounds

            startMatrix.set(this.imageMatrix);
            startMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
            startMatrix.mapRect(imageBounds);

            // Four cases by whether the target fits the view in each dimension. If it fits both
            // ways it is centered: a target centered at x 400 in a view centered at x 540 gives
            // animDeltaX 140.
            if (imageBounds.width() <= viewBounds.width() && imageBounds.height() <= viewBounds.height()) {
                // center
                if (imageBounds.centerX() != viewBounds.centerX() || imageBounds.centerY() != viewBounds.centerY()) {
                    animDeltaX = viewBounds.centerX() - imageBounds.centerX();
                    animDeltaY = viewBounds.centerY() - imageBounds.centerY();
                    scaleChanged = true;
                }
            } else if (imageBounds.width() <= viewBounds.width() && imageBounds.height() > viewBounds.height()) {
                // center horizontal
                if (imageBounds.centerX() != viewBounds.centerX()) {
                    animDeltaX = viewBounds.centerX() - imageBounds.centerX();
                    scaleChanged = true;
                }
                // top or bottom border
                if (imageBounds.top > viewBounds.top) {
                    animDeltaY = viewBounds.top - imageBounds.top;
                    scaleChanged = true;
                } else if (imageBounds.bottom < viewBounds.bottom) {
                    animDeltaY = viewBounds.bottom - imageBounds.bottom;
                    scaleChanged = true;
                }
            } else if (imageBounds.width() > viewBounds.width() && imageBounds.height() <= viewBounds.height()) {
                // center vertical
                if (imageBounds.centerY() != viewBounds.centerY()) {
                    animDeltaY = viewBounds.centerY() - imageBounds.centerY();
                    scaleChanged = true;
                }
                // left or right border
                if (imageBounds.left > viewBounds.left) {
                    animDeltaX = viewBounds.left - imageBounds.left;
                    scaleChanged = true;
                } else if (imageBounds.right < viewBounds.right) {
                    animDeltaX = viewBounds.right - imageBounds.right;
                    scaleChanged = true;
                }
            } else if (imageBounds.width() > viewBounds.width() && imageBounds.height() > viewBounds.height()) {
                // left or right border
                if (imageBounds.left > viewBounds.left) {
                    animDeltaX += viewBounds.left - imageBounds.left;
                    scaleChanged = true;
                } else if (imageBounds.right < viewBounds.right) {
                    animDeltaX += viewBounds.right - imageBounds.right;
                    scaleChanged = true;
                }
                // top or bottom border
                if (imageBounds.top > viewBounds.top) {
                    animDeltaY += viewBounds.top - imageBounds.top;
                    scaleChanged = true;
                } else if (imageBounds.bottom < viewBounds.bottom) {
                    animDeltaY += viewBounds.bottom - imageBounds.bottom;
                    scaleChanged = true;
                }
            }
        }
        return scaleChanged;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        if (null != longClickListener) {
            longClickListener.onLongClickStart(this);
        }
        switch (longPressAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInStep();
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutStep();
                break;
            case RESTORE:
                resetScale();
                break;
            default:
                break;
        }
    }

    /**
     * Factor needed to reach the maximum from the current scale; with current 1.5 and maximum 3 it
     * is 2. The zoom pivots at the gesture centroid, and correctBounds adds any translation needed
     * to keep edges covered.
     */
    private void zoomToMaxScale() {
        if (!scaleAnimator.isRunning()) {
            float scaleX = maxScaleX / currentScaleX;
            float scaleY = maxScaleY / currentScaleY;
            pivotX = gestureDetector.getCentroidX();
            pivotY = gestureDetector.getCentroidY();
            correctBounds(scaleX, scaleY);
            scaleAnimator.start();
        }
    }

    /**
     * Same as zoomToMaxScale with the minimum; with current 2 and minimum 0.5 the factor is 0.25.
     */
    private void zoomToMinScale() {
        if (!scaleAnimator.isRunning()) {
            float scaleX = minScaleX / currentScaleX;
            float scaleY = minScaleY / currentScaleY;
            pivotX = gestureDetector.getCentroidX();
            pivotY = gestureDetector.getCentroidY();
            correctBounds(scaleX, scaleY);
            scaleAnimator.start();
        }
    }

    /**
     * The step is clamped first, so a zoom-in stops exactly at the maximum instead of overshooting
     * and bouncing back.
     */
    private void zoomInStep() {
        if (!scaleAnimator.isRunning()) {
            PointF step = computeClampedPoint(zoomInStepX, zoomInStepY);
            pivotX = gestureDetector.getCentroidX();
            pivotY = gestureDetector.getCentroidY();
            correctBounds(step.x, step.y);
            scaleAnimator.start();
        }
    }

    @Override
    public boolean onLongPressEnd(MotionEvent motionEvent) {
        if (null != longClickListener) {
            longClickListener.onLongClickEnd(this);
        }
        return true;
    }

    /**
     * Same as zoomInStep but with the zoom-out step, which is clamped at the minimum.
     */
    private void zoomOutStep() {
        if (!scaleAnimator.isRunning()) {
            PointF step = computeClampedPoint(zoomOutStepX, zoomOutStepY);
            pivotX = gestureDetector.getCentroidX();
            pivotY = gestureDetector.getCentroidY();
            correctBounds(step.x, step.y);
            scaleAnimator.start();
        }
    }

    @Override
    public boolean onSingleFingerScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY) {
        clampMajorPoint(motionEvent1.getX(), motionEvent1.getY());
        return true;
    }

    /**
     * Returns step factors per axis that keep the next scale within limits. With current 2.9, step
     * 1.1 and maximum 3, the next scale would be 3.19, so the step becomes 3 / 2.9 ≈ 1.034.
     */
    private PointF computeClampedPoint(float scaleStepX, float scaleStepY) {
        PointF clampedStep = new PointF(scaleStepX, scaleStepY);
        float nextScaleX = currentScaleX * scaleStepX;
        float nextScaleY = currentScaleY * scaleStepY;
        if (nextScaleX < minScaleX) {
            clampedStep.x = minScaleX / currentScaleX;
        } else if (nextScaleX > maxScaleX) {
            clampedStep.x = maxScaleX / currentScaleX;
        }
        if (nextScaleY < minScaleY) {
            clampedStep.y = minScaleY / currentScaleY;
        } else if (nextScaleY > maxScaleY) {
            clampedStep.y = maxScaleY / currentScaleY;
        }
        return clampedStep;
    }

    /**
     * Moves the image directly by a drag delta. Direction is not considered: horizontal motion is
     * damped whenever the image is narrower than the view or either side edge is exposed, and
     * likewise vertically. With level 3, a 30 px drag moves 10 px.
     */
    private void translateImage(float deltaX, float deltaY) {
        if (!scaleAnimator.isRunning()) {
            // damp the drag while the image does not cover the view
            boolean narrowerThanView = currentImageBounds.width() < viewBounds.width();
            boolean leftEdgeInside = currentImageBounds.left > viewBounds.left;
            boolean dragLeftDamping = narrowerThanView || leftEdgeInside;
            boolean rightEdgeInside = currentImageBounds.right < viewBounds.right;
            boolean dragRightDamping = narrowerThanView || rightEdgeInside;
            boolean shorterThanView = currentImageBounds.height() < viewBounds.height();
            boolean dragTopDamping = shorterThanView || currentImageBounds.top > viewBounds.top;
            boolean dragBottomDamping = shorterThanView || currentImageBounds.bottom < viewBounds.bottom;
            if (dragLeftDamping || dragRightDamping) {
                deltaX /= dampingLevel;
            }
            if (dragTopDamping || dragBottomDamping) {
                deltaY /= dampingLevel;
            }
            imageMatrix.postTranslate(deltaX, deltaY);
            updateImageBounds();
            setImageMatrix(imageMatrix);
            // Marks the drag as needing correction once the finger lifts or another finger lands.
            pendingBoundsCheck = true;
            onTranslationChanged(deltaX, deltaY, false);
        }
    }

    /**
     * Skipped without a valid image, so onMatrixChanged does not fire in that state.
     */
    private void updateImageBounds() {
        if (hasValidImage()) {
            currentImageBounds.set(0, 0, imageWidth, imageHeight);
            imageMatrix.mapRect(currentImageBounds);
            onMatrixChanged(imageMatrix);
        }
    }

    /**
     * Applies one pinch step about the gesture centroid. An axis already outside its limits is
     * damped by shrinking the step's distance from 1: at level 3, a factor of 1.3 becomes 1 + 0.3
     * / 3 = 1.1.
     */
    private void scaleImage(float scaleX, float scaleY) {
        if (!scaleAnimator.isRunning()) {
            // damp the scaling while the scale is out of its allowed range
            boolean dampScaleX = currentScaleX < minScaleX || currentScaleX > maxScaleX;
            boolean dampScaleY = currentScaleY < minScaleY || currentScaleY > maxScaleY;
            pivotX = gestureDetector.getCentroidX();
            pivotY = gestureDetector.getCentroidY();
            if (dampScaleX) {
                scaleX = 1f + (scaleX - 1f) / dampingLevel;
            }
            if (dampScaleY) {
                scaleY = 1f + (scaleY - 1f) / dampingLevel;
            }
            imageMatrix.postScale(scaleX, scaleY, pivotX, pivotY);
            updateImageBounds();
            // The damped factor is recorded, so currentScale stays in step with what the matrix
            // actually applied.
            updateCurrentScale(scaleX, scaleY);
            setImageMatrix(imageMatrix);
            pendingBoundsCheck = true;
            onScaleChanged(scaleX, scaleY, false);
        }
    }

    /**
     * Scale is cumulative: each factor multiplies the stored relative scale.
     */
    private void updateCurrentScale(float deltaX, float deltaY) {
        currentScaleX *= deltaX;
        currentScaleY *= deltaY;
    }

    @Override
    public boolean onScaleBegin(GestureDetectorPro gestureDetector) {
        return true;
    }

    @Override
    public boolean onScale(GestureDetectorPro gestureDetector) {
        switch (pinchAction) {
            case SCALE:
                scaleImage(gestureDetector.getScaleFactor(), gestureDetector.getScaleFactor());
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onScaleEnd(GestureDetectorPro gestureDetector) {

    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        clampMajorPoint(motionEvent.getX(), motionEvent.getY());
        touchInside = isPointInBounds(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    /**
     * Returns true for points on or inside the current image rectangle, edges included.
     */
    private boolean isPointInBounds(float x, float y) {
        float minX = Math.max(getCurrentImageBounds().left, getCurrentImageBounds().left);
        float maxX = Math.min(getCurrentImageBounds().right, getCurrentImageBounds().right);
        float minY = Math.max(getCurrentImageBounds().top, getCurrentImageBounds().top);
        float maxY = Math.min(getCurrentImageBounds().bottom, getCurrentImageBounds().bottom);
        return !(x < minX) && !(x > maxX) && !(y < minY) && !(y > maxY);
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean onUp(MotionEvent motionEvent) {
        if (pendingBoundsCheck && !scaleAnimator.isRunning()) {
            pendingBoundsCheck = false;
            startBoundsAnimation();
        }
        clampMajorPoint(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    @Override
    public boolean onPointerDown(MotionEvent motionEvent) {
        if (pendingBoundsCheck && !scaleAnimator.isRunning()) {
            pendingBoundsCheck = false;
            startBoundsAnimation();
        }
        return true;
    }

    @Override
    public boolean onPointerUp(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent, MotionEvent motionEvent1) {
        return true;
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent motionEvent, MotionEvent motionEvent1) {
        if (null != singleClickListener) {
            singleClickListener.onSingleClick(this);
        }
        switch (singleTapAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInStep();
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutStep();
                break;
            case RESTORE:
                resetScale();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent, MotionEvent motionEvent1, MotionEvent motionEvent2) {
        if (null != doubleClickListener) {
            doubleClickListener.onDoubleClick(this);
        }
        switch (doubleTapAction) {
            case ZOOM_IN_TO_MAX_SCALE:
                zoomToMaxScale();
                break;
            case ZOOM_OUT_TO_MIN_SCALE:
                zoomToMinScale();
                break;
            case ZOOM_IN_STEP_BY_STEP:
                zoomInStep();
                break;
            case ZOOM_OUT_STEP_BY_STEP:
                zoomOutStep();
                break;
            case RESTORE:
                resetScale();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float deltaX, float deltaY) {
        switch (scrollAction) {
            case MULTIPLE_POINTERS_DRAG:
                if (motionEvent1.getPointerCount() > 1) {
                    translateImage(-deltaX, -deltaY);
                }
                break;
            case SINGLE_POINTER_DRAG:
                if (motionEvent1.getPointerCount() == 1) {
                    translateImage(-deltaX, -deltaY);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onScrollRight(MotionEvent firstEvent, MotionEvent lastMoveEvent, float distanceX, float distanceY) {
        if (directionFlingListener != null) {
            directionFlingListener.onFlingUp(this);
        }
        return true;
    }

    @Override
    public boolean onScrollLeft(MotionEvent firstEvent, MotionEvent lastMoveEvent, float distanceX, float distanceY) {
        if (directionFlingListener != null) {
            directionFlingListener.onFlingDown(this);
        }
        return true;
    }

    @Override
    public boolean onScrollUp(MotionEvent firstEvent, MotionEvent lastMoveEvent, float distanceX, float distanceY) {
        if (directionFlingListener != null) {
            directionFlingListener.onFlingLeft(this);
        }
        return true;
    }

    @Override
    public boolean onScrollDown(MotionEvent firstEvent, MotionEvent lastMoveEvent, float distanceX, float distanceY) {
        if (directionFlingListener != null) {
            directionFlingListener.onFlingRight(this);
        }
        return true;
    }

    @NonNull
    protected RectF getCurrentImageBounds() {
        return currentImageBounds;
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

    /**
     * Returns null when there is no drawable or the drawable is not a BitmapDrawable.
     */
    @Nullable
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Recomputed on each call into the shared invertMatrix instance, so callers that keep the
     * result see it change on the next call.
     */
    public Matrix getImageInvertMatrix() {
        imageMatrix.invert(invertMatrix);
        return invertMatrix;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    @NonNull
    protected RectF getInitialImageBounds() {
        return initialImageBounds;
    }

    public float getInitialScale() {
        return initialScale;
    }

    public LongPressAction getLongPressAction() {
        return longPressAction;
    }

    @NonNull
    protected PointF getMajorPoint() {
        return majorPoint;
    }

    /**
     * Clamps the point into the current image rectangle, edges included. onMajorPointChanged
     * receives the old point and then the new one.
     */
    private void clampMajorPoint(float x, float y) {
        float minX = Math.max(getCurrentImageBounds().left, getCurrentImageBounds().left);
        float maxX = Math.min(getCurrentImageBounds().right, getCurrentImageBounds().right);
        float minY = Math.max(getCurrentImageBounds().top, getCurrentImageBounds().top);
        float maxY = Math.min(getCurrentImageBounds().bottom, getCurrentImageBounds().bottom);
        // For example, with image bounds from 0 to 1080 horizontally, x = -20 becomes 0 and x =
        // 1200 becomes 1080.
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }
        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        float oldX = majorPoint.x;
        float oldY = majorPoint.y;
        majorPoint.x = x;
        majorPoint.y = y;
        onMajorPointChanged(oldX, oldY, x, y);
    }

    @NonNull
    protected PointF getMapMajorPoint() {
        Matrix matrix = getImageInvertMatrix();
        float[] pointArr = new float[2];
        pointArr[0] = majorPoint.x;
        pointArr[1] = majorPoint.y;
        matrix.mapPoints(pointArr);
        return new PointF(pointArr[0], pointArr[1]);
    }

    public PinchAction getPinchAction() {
        return pinchAction;
    }

    protected int getPointerCount() {
        return gestureDetector.getPointerCount();
    }

    public ScrollAction getScrollAction() {
        return scrollAction;
    }

    public SingleTapAction getSingleTapAction() {
        return singleTapAction;
    }

    protected boolean isTouchInside() {
        return touchInside;
    }

    /**
     * A factor of 1 / current brings the image back to the fitted scale, for example 0.5 when the
     * current scale is 2; correctBounds then adds the centering shift.
     */
    public void resetScale() {
        if (!scaleAnimator.isRunning()) {
            float scaleX = 1f / currentScaleX;
            float scaleY = 1f / currentScaleY;
            pivotX = gestureDetector.getCentroidX();
            pivotY = gestureDetector.getCentroidY();
            correctBounds(scaleX, scaleY);
            scaleAnimator.start();
        }
    }

    /**
     * Changes the rectangle the image is kept against and animates a correction right away if the
     * image no longer satisfies it.
     */
    protected void setViewBounds(float left, float top, float right, float bottom) {
        viewBounds.set(left, top, right, bottom);
        startBoundsAnimation();
    }

    /**
     * True only after a positive intrinsic width and height were recorded.
     */
    protected boolean hasValidImage() {
        return imageHeight > 0 && imageWidth > 0;
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        updateCurrentScale(1f + animScaleDeltaX, 1f + animScaleDeltaY);
        animDeltaX = 0f;
        animDeltaY = 0f;
        animScaleDeltaX = 0f;
        animScaleDeltaY = 0f;
        animating = false;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void onAnimationStart(Animator animator) {
        startMatrix.set(imageMatrix);
        animating = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (animating) {
            float factor = valueAnimator.getAnimatedFraction();
            float sX = 1f + factor * animScaleDeltaX;
            float sY = 1f + factor * animScaleDeltaY;
            float tX = factor * animDeltaX;
            float tY = factor * animDeltaY;
            imageMatrix.set(startMatrix);
            imageMatrix.postTranslate(tX, tY);
            imageMatrix.postScale(sX, sY, pivotX + tX, pivotY + tY);
            updateImageBounds();
            setImageMatrix(imageMatrix);
            if (tX != 0 || tY != 0) {
                onTranslationChanged(tX, tY, true);
            }
            if (sX != 1 || sY != 1) {
                onScaleChanged(sX, sY, true);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewBounds.set(0, 0, width, height);
        layoutImage(true, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Negative durations become 0; this changes only the animator, not the animationDuration
     * field.
     */
    public void setAnimationDuration(int duration) {
        if (duration < 0) {
            duration = 0;
        }
        scaleAnimator.setDuration(duration);
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        scaleAnimator.setInterpolator(interpolator);
    }

    /**
     * A level of 1 leaves drags and pinches undamped; values outside 1 to 5 are clamped to the
     * nearest end.
     */
    public void setDampingLevel(int dampingLevel) {
        if (dampingLevel < 1) {
            dampingLevel = 1;
        } else if (dampingLevel > 5) {
            dampingLevel = 5;
        }
        this.dampingLevel = dampingLevel;
    }

    public void setDoubleTapAction(DoubleTapAction action) {
        doubleTapAction = action;
    }

    /**
     * Forwards the minimum distance to the detector as its fling threshold.
     */
    public void setFlingSlop(float value) {
        gestureDetector.setMinFlingDistance(value);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            updateImageSize(bitmap.getWidth(), bitmap.getHeight());
            layoutImage(false, getWidth(), getHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null) {
            updateImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            layoutImage(false, getWidth(), getHeight());
        }
    }

    public void setLongPressAction(LongPressAction action) {
        longPressAction = action;
    }

    /**
     * Forwards the delay to the detector; initFromAttributes sets it only when attributes are
     * present.
     */
    public void setLongPressTimeout(int value) {
        gestureDetector.setLongPressTimeout(value);
    }

    public void setMaxScale(float value) {
        setMaxScaleX(value);
        setMaxScaleY(value);
    }

    /**
     * Values below 1 are raised to 1, so the fitted scale is never above the maximum.
     */
    public void setMaxScaleX(float value) {
        if (value < 1) {
            value = 1;
        }
        maxScaleX = value;
    }

    public void setMaxScaleY(float value) {
        if (value < 1) {
            value = 1;
        }
        maxScaleY = value;
    }

    public void setMinScale(float value) {
        setMinScaleX(value);
        setMinScaleY(value);
    }

    /**
     * Values outside (0, 1] become 1; for example 1.5, 0 and -0.2 all become 1, which disables
     * shrinking below the fit on that axis.
     */
    public void setMinScaleX(float value) {
        if (value > 1 || value <= 0) {
            value = 1;
        }
        minScaleX = value;
    }

    public void setMinScaleY(float value) {
        if (value > 1 || value <= 0) {
            value = 1;
        }
        minScaleY = value;
    }

    public void setOnDirectionFlingListener(OnDirectionFlingListener directionFlingListener) {
        this.directionFlingListener = directionFlingListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener clickListener) {
        doubleClickListener = clickListener;
    }

    public void setOnLongClickListener(OnLongClickListener clickListener) {
        // Long-press detection is enabled when either a listener or a long-press action is
        // present. This overload takes this class's listener type, not the View one.
        gestureDetector.setLongPressEnabled(clickListener != null || longPressAction != LongPressAction.NONE);
        longClickListener = clickListener;
    }

    public void setOnSingleClickListener(OnSingleClickListener clickListener) {
        singleClickListener = clickListener;
    }

    public void setPinchAction(PinchAction action) {
        pinchAction = action;
    }

    public void setScrollAction(ScrollAction action) {
        scrollAction = action;
    }

    public void setSingleTapAction(SingleTapAction action) {
        singleTapAction = action;
    }

    public void setZoomInStepSize(float value) {
        setZoomInStepSizeX(value);
        setZoomInStepSizeY(value);
    }

    /**
     * Values below 1 become 1, which makes a zoom-in step a no-op rather than a shrink.
     */
    public void setZoomInStepSizeX(float value) {
        if (value < 1) {
            value = 1;
        }
        zoomInStepX = value;
    }

    public void setZoomInStepSizeY(float value) {
        if (value < 1) {
            value = 1;
        }
        zoomInStepY = value;
    }

    public void setZoomOutStepSize(float value) {
        setZoomOutStepSizeX(value);
        setZoomOutStepSizeY(value);
    }

    /**
     * Values outside (0, 1] become 1, which makes a zoom-out step a no-op.
     */
    public void setZoomOutStepSizeX(float value) {
        if (value > 1 || value <= 0) {
            value = 1;
        }
        zoomOutStepX = value;
    }

    public void setZoomOutStepSizeY(float value) {
        if (value > 1 || value <= 0) {
            value = 1;
        }
        zoomOutStepY = value;
    }

    /**
     * Each constant carries an int code used in layout attributes; value() returns the code, and
     * the int valueOf maps it back, with any unknown code mapping to NONE.
     */
    public enum DoubleTapAction {
        /**
         * 双击不响应
         */
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5);

        private int mAction;

        DoubleTapAction(int i) {
            mAction = i;
        }

        /**
         * The int overload sits beside the enum's generated valueOf(String); codes 1 to 5 map to
         * the actions, and anything else maps to NONE.
         */
        public static DoubleTapAction valueOf(int num) {
            DoubleTapAction doubleTapAction;
            switch (num) {
                case 1:
                    doubleTapAction = ZOOM_IN_TO_MAX_SCALE;
                    break;
                case 2:
                    doubleTapAction = ZOOM_OUT_TO_MIN_SCALE;
                    break;
                case 3:
                    doubleTapAction = ZOOM_IN_STEP_BY_STEP;
                    break;
                case 4:
                    doubleTapAction = ZOOM_OUT_STEP_BY_STEP;
                    break;
                case 5:
                    doubleTapAction = RESTORE;
                    break;
                default:
                    doubleTapAction = NONE;
                    break;
            }
            return doubleTapAction;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Same code scheme and fallback to NONE as DoubleTapAction, selecting the long-press reaction.
     */
    public enum LongPressAction {
        /**
         * 长按不响应
         */
        NONE(0),
        ZOOM_IN_TO_MAX_SCALE(1),
        ZOOM_OUT_TO_MIN_SCALE(2),
        ZOOM_IN_STEP_BY_STEP(3),
        ZOOM_OUT_STEP_BY_STEP(4),
        RESTORE(5);

        private int mAction;

        LongPressAction(int i) {
            mAction = i;
        }

        public static LongPressAction valueOf(int num) {
            LongPressAction longPressAction;
            switch (num) {
                case 1:
                    longPressAction = ZOOM_IN_TO_MAX_SCALE;
                    break;
                case 2:
                    longPressAction = ZOOM_OUT_TO_MIN_SCALE;
                    break;
                case 3:
                    longPressAction = ZOOM_IN_STEP_BY_STEP;
                    break;
                case 4:
                    longPressAction = ZOOM_OUT_STEP_BY_STEP;
                    break;
                case 5:
                    longPressAction = RESTORE;
                    break;
                default:
                    longPressAction = NONE;
                    break;
            }
            return longPressAction;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Codes 0 and 1; only SCALE lets onScale change the matrix.
     */
    public enum PinchAction {
        /**
         * 缩放不响应
         */
        NONE(0),
        SCALE(1);

        private int mAction;

        PinchAction(int i) {
            mAction = i;
        }

        public static PinchAction valueOf(int num) {
            PinchAction pinchAction;
            switch (num) {
                case 1:
                    pinchAction = SCALE;
                    break;
                default:
                    pinchAction = NONE;
                    break;
            }
            return pinchAction;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Chooses how many pointers a scroll needs before onScroll moves the image; unknown codes map
     * to NONE.
     */
    public enum ScrollAction {
        /**
         * 移动不响应
         */
        NONE(0),
        /**
         * 单指移动
         */
        SINGLE_POINTER_DRAG(1),
        /**
         * 双指移动
         */
        MULTIPLE_POINTERS_DRAG(2);

        private int mAction;

        ScrollAction(int i) {
            mAction = i;
        }

        public static ScrollAction valueOf(int num) {
            ScrollAction scrollAction;
            switch (num) {
                case 1:
                    scrollAction = SINGLE_POINTER_DRAG;
                    break;
                case 2:
                    scrollAction = MULTIPLE_POINTERS_DRAG;
                    break;
                default:
                    scrollAction = NONE;
                    break;
            }
            return scrollAction;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Same code scheme and fallback to NONE as DoubleTapAction, selecting the confirmed single-tap
     * reaction.
     */
    public enum SingleTapAction {
        /**
         * 单击不响应
         */
        NONE(0),

        ZOOM_IN_TO_MAX_SCALE(1),

        ZOOM_OUT_TO_MIN_SCALE(2),

        ZOOM_IN_STEP_BY_STEP(3),

        ZOOM_OUT_STEP_BY_STEP(4),

        RESTORE(5);

        private int mAction;

        SingleTapAction(int i) {
            mAction = i;
        }

        public static SingleTapAction valueOf(int num) {
            SingleTapAction singleTapAction;
            switch (num) {
                case 1:
                    singleTapAction = ZOOM_IN_TO_MAX_SCALE;
                    break;
                case 2:
                    singleTapAction = ZOOM_OUT_TO_MIN_SCALE;
                    break;
                case 3:
                    singleTapAction = ZOOM_IN_STEP_BY_STEP;
                    break;
                case 4:
                    singleTapAction = ZOOM_OUT_STEP_BY_STEP;
                    break;
                case 5:
                    singleTapAction = RESTORE;
                    break;
                default:
                    singleTapAction = NONE;
                    break;
            }
            return singleTapAction;
        }

        public int value() {
            return mAction;
        }
    }

    /**
     * Receives the directional scroll callbacks from the detector, one method per direction
     * callback, each given this view.
     */
    public interface OnDirectionFlingListener {
        /**
         * 向上
         *
         * @param imageView imageView
         */
        void onFlingUp(GestureImageView imageView);

        /**
         * 向下
         *
         * @param imageView imageView
         */
        void onFlingDown(GestureImageView imageView);

        /**
         * 向左
         *
         * @param imageView imageView
         */
        void onFlingLeft(GestureImageView imageView);

        /**
         * 向右
         *
         * @param imageView imageView
         */
        void onFlingRight(GestureImageView imageView);
    }

    public interface OnDoubleClickListener {
        /**
         * 双击
         *
         * @param imageView imageView
         */
        void onDoubleClick(GestureImageView imageView);
    }

    /**
     * onLongClickStart comes from onLongPress and onLongClickEnd from onLongPressEnd; registering
     * one through setOnLongClickListener also turns on long-press detection.
     */
    public interface OnLongClickListener {
        /**
         * 长按开始
         *
         * @param imageView imageView
         */
        void onLongClickStart(GestureImageView imageView);

        /**
         * 长按结束
         *
         * @param imageView imageView
         */
        void onLongClickEnd(GestureImageView imageView);
    }

    /**
     * Called from onSingleTapConfirmed before the configured single-tap action runs.
     */
    public interface OnSingleClickListener {
        /**
         * 单击
         *
         * @param imageView imageView
         */
        void onSingleClick(GestureImageView imageView);
    }
}
