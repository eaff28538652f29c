/*
 * Turns touches on a GL surface view into a 4x4 transform matrix, with uniform scale in elements 0
 * and 5 and translation in 12 and 13, and hands it to the renderer on the GL thread through
 * applyMatrix. onTouch sends down, move, up and pointer events to one-finger drag, two-finger
 * pinch zoom, a delayed long-press callback and double-tap snap zoom, and touchMode records which
 * gesture owns the current touch. On finger up, checkBounds may start a background-thread
 * animation that clamps the scale, slides the image back to the view edges or resets to identity.
 * The touch thread and the animation threads share transformMatrix and the isSnapping, isResetting
 * and gestureCount flags, which the clamp and bounce loops poll so they can stop early.
 */
package com.renvozo.beautyplusme.beautify.opengl;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.commsource.utils.ScreenUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class MTGLBaseListener implements View.OnTouchListener {

    /**
     * isClick counts a touch as a click only when it is shorter than this, measured from the last
     * down.
     */
    protected static final int CLICK_TIMEOUT_MS = 100;
    /**
     * Delay before the posted long-press runnable fires.
     */
    protected static final int LONG_PRESS_TIMEOUT_MS = 400;
    /**
     * Compared with the previous down's time, so a second down within 400 ms and within
     * doubleTapSlop of the first counts as a double tap.
     */
    protected static final int DOUBLE_TAP_TIMEOUT_MS = 400;

    /**
     * Converted to pixels in the constructor: 10 dp is the drag slop and 20 dp the double-tap
     * slop.
     */
    protected static final float DEFAULT_PADDING_DP = 10f;

    /**
     * Pinching past this scale is damped, and on finger up the scale is animated back to exactly
     * this value.
     */
    private static final float MAX_SCALE = 8.0f;

    /**
     * Double-tap snap levels: a scale below 2.5 goes to 2.5 and one below 5 goes to 5; at 5 or
     * more handleDoubleTap resets instead.
     */
    private static final float SNAP_SCALE_LOW = 2.5f;
    private static final float SNAP_SCALE_HIGH = 5.0f;

    /**
     * Share of the pinch ratio removed past the limits; pinching in below scale 1 with ratio 0.8
     * gives 0.8 + 0.2 * 0.75 = 0.95.
     */
    private static final float ZOOM_DAMPING = 0.75f;

    /**
     * Slows pan relative to finger motion; drag and zoom also divide by the scale, because
     * translateM works in pre-scale units.
     */
    private static final float PAN_FACTOR = 2/3f;

    /**
     * Every animation takes 50 steps with a 4 ms sleep each, about 200 ms plus queueing time.
     */
    private static final int ANIMATION_STEPS = 50;
    private static final int ANIMATION_FRAME_DELAY_MS = 4;

    protected ImageRenderer renderer;

    protected MTGLSurfaceView surfaceView;
    protected long touchDownTime;
    protected TouchMode touchMode = TouchMode.NONE;

    /**
     * Column-major GL matrix that the GL thread reads in applyMatrix; setMatrix can swap in a
     * caller's array.
     */
    private float[] transformMatrix = new float[16];

    private final int doubleTapSlop;
    private final float dragSlop;

    /**
     * True while animateZoomTo's thread runs; it blocks checkBounds and new double taps and stops
     * the clamp, bounce and reset loops.
     */
    private boolean isSnapping = false;

    /**
     * Set by beginReset and cleared when resetTransform finishes or finds the matrix already at
     * identity.
     */
    private boolean isResetting = false;

    /**
     * Volatile so the animation threads see the increment that onTouch makes on the UI thread.
     */
    private volatile int gestureCount = 0;

    /**
     * Created once and reused, so removeCallbacks can remove the same instance that was posted.
     */
    private Runnable longPressRunnable = null;

    /**
     * Drag motion is applied only while this is true, so a finger resting for a long press does
     * not move the image.
     */
    private boolean longPressCanceled = false;

    private LongPressListener longPressListener = null;

    /**
     * Previous pointer in GL coordinates, the base for each drag delta; a double tap also zooms
     * around it.
     */
    protected float lastGlX = 0;
    protected float lastGlY = 0;
    private float downX = 0;
    private float downY = 0;

    /**
     * Starts at 1 and is set by startZoom on the second finger down before onZoom divides by it.
     */
    private float lastSpacing = 1;
    protected PointF lastCenter = new PointF();

    protected PointF currentCenter = new PointF();
    /**
     * Transformed image corners written by isOutOfBounds; the is*Inside checks read whatever it
     * last stored.
     */
    float[] cornerBottomLeft = new float[4];
    float[] cornerBottomRight = new float[4];
    float[] cornerTopLeft = new float[4];
    float[] cornerTopRight = new float[4];

    /**
     * No renderer is set here, so until setRenderer runs, applyMatrix does nothing and bounds use
     * the default vertices.
     */
    public MTGLBaseListener(Context context, MTGLSurfaceView glSurfaceView) {
        surfaceView = glSurfaceView;

        dragSlop = ScreenUtils.dpToPx(context, DEFAULT_PADDING_DP);
        doubleTapSlop = ScreenUtils.dpToPx(context, DEFAULT_PADDING_DP * 2);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    private boolean isRightInside() {
        return cornerTopRight[0] < 1;
    }

    private boolean isTopInside() {
        return cornerTopRight[1] < 1;
    }

    /**
     * Maps view pixels to GL x: 0 becomes -1 and the width becomes 1, so x 810 in a 1080-wide view
     * gives 0.5.
     */
    protected float toGlX(float wx) {
        return wx / getViewWidth() * 2.0f - 1.0f;
    }

    /**
     * Reads only the first two pointers, so callers need at least two.
     */
    private void setMidpoint(PointF point, MotionEvent event) {
        final float x = (event.getX(0) + event.getX(1)) / 2;
        final float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(toGlX(x), toGlY(y));
    }

    /**
     * Uses the previous down's time and position, since onTouchDown calls this before it
     * overwrites them.
     */
    private boolean isDoubleTap(float cx, float cy) {
        return isWithinDoubleTapTime() && Math.abs(downX - cx) < doubleTapSlop && Math.abs(downY - cy) < doubleTapSlop;
    }

    /**
     * Animates to the next snap scale while keeping the GL point (targetGlX, targetGlY) fixed on
     * screen: new translation = target - (target - t) / s * S, so target 0.5, t 0, s 1 and S 2.5
     * give 0.5 - 0.5 * 2.5 = -0.75.
     */
    private void animateZoomTo(final float targetGlX, final float targetGlY) {

        isSnapping = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                float targetScale = SNAP_SCALE_LOW;

                if (getScale() < SNAP_SCALE_LOW) {
                    targetScale = SNAP_SCALE_LOW;
                } else if (getScale() < SNAP_SCALE_HIGH) {
                    targetScale = SNAP_SCALE_HIGH;
                } else {
                    targetScale = 1f;
                }

                // Scale and translation move by fixed linear steps, and the exact targets are set
                // after the loop to remove float drift.
                float stepScale = (targetScale - getScale()) / ANIMATION_STEPS;

                float candidateTargetTx = 0;
                float candidateTargetTy = 0;
                final float tx = getTranslateX();
                final float ty = getTranslateY();
                final float currentScale = getScale();

                candidateTargetTx = targetGlX - ((targetGlX - tx) / currentScale) * targetScale;
                candidateTargetTy = targetGlY - ((targetGlY - ty) / currentScale) * targetScale;

                float stepTx = (candidateTargetTx - tx) / ANIMATION_STEPS;
                float stepTy = (candidateTargetTy - ty) / ANIMATION_STEPS;

                for (int i = 0; i < ANIMATION_STEPS; i++) {

                    setScale(getScale() + stepScale);
                    setTranslateX(getTranslateX() + stepTx);
                    setTranslateY(getTranslateY() + stepTy);
                    applyMatrix();
                    try {
                        Thread.sleep(ANIMATION_FRAME_DELAY_MS);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                setScale(targetScale);
                setTranslateX(candidateTargetTx);
                setTranslateY(candidateTargetTy);

                onTransformChanged();
                applyMatrix();

                // Cleared only after the final matrix is queued, so checkBounds stays off for the
                // whole animation.
                isSnapping = false;
            }
        }).start();
    }

    /**
     * Flips y: the view top (0) becomes 1 and the bottom becomes -1.
     */
    protected float toGlY(float wy) {
        return 1.0f - wy / getViewHeight() * 2.0f;
    }

    protected boolean isClick() {
        long duration = System.currentTimeMillis() - touchDownTime;
        return duration < CLICK_TIMEOUT_MS;
    }

    /**
     * Transforms the four image corners, taken as x,y pairs from the vertex array, and returns
     * true when any edge has moved inward past the view edge at ±1, meaning the image no longer
     * covers the whole view on that side.
     */
    private boolean isOutOfBounds(float[] matrix) {
        float[] vertices = ImageRenderer.DEFAULT_VERTICES;
        if (renderer != null) {
            vertices = renderer.getVertices();
        }
        float[] bottomLeft = new float[] { vertices[0], vertices[1], 0, 1.f };
        float[] bottomRight = new float[] { vertices[2], vertices[3], 0, 1.f };
        float[] topLeft = new float[] { vertices[4], vertices[5], 0, 1.f};
        float[] topRight = new float[] { vertices[6], vertices[7], 0, 1.f};

        Matrix.multiplyMV(cornerBottomLeft, 0, matrix, 0, bottomLeft, 0);
        Matrix.multiplyMV(cornerBottomRight, 0, matrix, 0, bottomRight, 0);
        Matrix.multiplyMV(cornerTopLeft, 0, matrix, 0, topLeft, 0);
        Matrix.multiplyMV(cornerTopRight, 0, matrix, 0, topRight, 0);

        boolean isLeftBottomOut = cornerBottomLeft[0] > -1 || cornerBottomLeft[1] > -1;
        boolean isRightBottomOut = cornerBottomRight[0] < 1 || cornerBottomRight[1] > -1;
        boolean isLeftTopOut = cornerTopLeft[0] > -1 || cornerTopLeft[1] < 1;
        boolean isRightTopOut = cornerTopRight[0] < 1 || cornerTopRight[1] < 1;

        return isLeftBottomOut || isRightBottomOut || isLeftTopOut || isRightTopOut;
    }

    /**
     * Leaves only the zoom modes, so once a finger lifts, moves do nothing until the next down.
     */
    protected void endZoom() {
        if (touchMode == TouchMode.ZOOM ||
                touchMode == TouchMode.QUICK_ZOOM) {
            touchMode = TouchMode.NONE;
        }
    }

    /**
     * Writes the same value to x and y, replacing any scale built up by scaleM.
     */
    private void setScale(float scale) {
        transformMatrix[0] = scale;
        transformMatrix[5] = scale;
    }

    /**
     * On a double tap outside zoom, the mode is left at NONE and the down position and time are
     * not updated, so the following move and up neither drag nor count as a click.
     */
    protected void onTouchDown(MotionEvent event) {
        if (isDoubleTap(event.getX(), event.getY()) && touchMode != TouchMode.ZOOM) {
            //双击重置
            handleDoubleTap();
            touchMode = TouchMode.NONE;
            return;
        }

        downX = event.getX();
        downY = event.getY();
        lastGlX = toGlX(event.getX());
        lastGlY = toGlY(event.getY());
        touchDownTime = System.currentTimeMillis();
        touchMode = TouchMode.DRAG;
        //长按开始
        startLongPressTimer();
    }

    /**
     * Distance in pixels between the first two pointers.
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Passing dragSlop cancels the pending long press and resets lastGl to the current point, so
     * the drag starts from here instead of jumping by the slop distance.
     */
    protected void onTouchMove(MotionEvent event) {
        if (touchMode == TouchMode.DRAG) {
            //移动超出阈值时取消长按
            if (!longPressCanceled && (Math.abs(downX - event.getX()) > dragSlop || Math.abs(downY - event.getY()) > dragSlop)) {
                cancelLongPress();
                lastGlX = toGlX(event.getX());
                lastGlY = toGlY(event.getY());
            }
            //长按取消后才进行拖动
            if (longPressCanceled) {
                onDrag(event);
            }
        } else if (touchMode == TouchMode.ZOOM ||
                touchMode == TouchMode.QUICK_ZOOM) {
            onZoom(event);
        }
    }

    protected float getScale() {
        return transformMatrix[0];
    }

    /**
     * Does nothing without both the view and a listener. The runnable runs on the UI thread and
     * sets LONG_CLICK, after which moves neither drag nor zoom, a second finger starts no zoom and
     * onTouchUp reports onLongPressEnd.
     */
    private void startLongPressTimer() {
        if (surfaceView != null && longPressListener != null) {
            if (longPressRunnable == null) {
                longPressRunnable = new Runnable() {
                    @Override
                    public void run() {
                        longPressListener.onLongPress();
                        touchMode = TouchMode.LONG_CLICK;
                    }
                };
            }
            surfaceView.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT_MS);
            longPressCanceled = false;
        }

    }

    private void setTranslateX(float tx) {
        transformMatrix[12] = tx;
    }

    private void setTranslateY(float ty) {
        transformMatrix[13] = ty;
    }

    /**
     * onTransformChanged runs before checkBounds, so subclasses see the matrix as the gesture left
     * it; the snap, clamp and reset animations call it again when they finish.
     */
    protected void onTouchUp(MotionEvent event) {
        this.onTransformChanged();
        checkBounds();
        //长按结束
        if (longPressListener != null && touchMode == TouchMode.LONG_CLICK) {
            longPressListener.onLongPressEnd();
        }
        cancelLongPress();

        touchMode = TouchMode.NONE;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    /**
     * Sets the flag even when nothing was posted, because passing the slop through here is what
     * turns dragging on.
     */
    private void cancelLongPress() {
        if (surfaceView != null && longPressRunnable != null) {
            surfaceView.removeCallbacks(longPressRunnable);
        }
        longPressCanceled = true;
    }

    protected float getTranslateX() {
        return transformMatrix[12];
    }

    protected float getTranslateY() {
        return transformMatrix[13];
    }

    /**
     * translateM applies the offset before the scale, so dividing by the scale keeps pan speed
     * steady: a 0.3 GL move at scale 2 adds 0.3 / 2 * 2/3 = 0.1 pre-scale, or 0.2 on screen.
     */
    protected void onDrag(MotionEvent event) {
        final float gx = toGlX(event.getX());
        final float gy = toGlY(event.getY());
        Matrix.translateM(transformMatrix, 0, (gx - lastGlX) / getScale() * PAN_FACTOR, (gy - lastGlY) / getScale() * PAN_FACTOR, 0);
        lastGlX = gx;
        lastGlY = gy;


        applyMatrix();
    }

    private boolean isWithinDoubleTapTime() {
        return System.currentTimeMillis() - touchDownTime < DOUBLE_TAP_TIMEOUT_MS;
    }

    /**
     * Scales by the ratio of finger distances since the last event, damped below 1 or above
     * MAX_SCALE, pans by the midpoint's movement, then resets translation so the midpoint stays
     * fixed; going from scale 1 to 2 around midpoint 0.5 with t 0 gives 0.5 - 0.5 * 2 = -0.5.
     */
    protected void onZoom(MotionEvent event) {
        final float originScale = getScale();
        float space = getSpacing(event);
        float scale = space / lastSpacing;
        //超出缩放范围时加阻尼
        if (getScale() < 1 && space < lastSpacing) {
            scale = scale + (1 - scale) * ZOOM_DAMPING;
        } else if (getScale() > MAX_SCALE && space > lastSpacing) {
            scale = scale - (scale - 1) * ZOOM_DAMPING;
        }

        lastSpacing = space;
        Matrix.scaleM(transformMatrix, 0, scale, scale, 0);
        setMidpoint(currentCenter, event);

        final float ddx = currentCenter.x - lastCenter.x;
        final float ddy = currentCenter.y - lastCenter.y;
        lastCenter.x = currentCenter.x;
        lastCenter.y = currentCenter.y;

        Matrix.translateM(transformMatrix, 0, ddx / getScale() * PAN_FACTOR, ddy / getScale() * PAN_FACTOR, 0);

        // t' = c - (c - t) / originScale * newScale keeps the GL point under the midpoint in
        // place.
        setTranslateX(currentCenter.x - (currentCenter.x - getTranslateX()) / originScale * getScale());
        setTranslateY(currentCenter.y - (currentCenter.y - getTranslateY()) / originScale * getScale());

        applyMatrix();
    }

    /**
     * The queued runnable reads transformMatrix when the GL thread runs it rather than when it is
     * queued, so it uploads the latest values.
     */
    private void applyMatrix() {
        if (surfaceView == null || renderer == null)
            return;
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.applyTextureMatrix(transformMatrix);
                surfaceView.requestRender();
            }
        });

    }

    protected void requestRender() {
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /**
     * Must run on the second finger down before any onZoom, because the ratio and midpoint delta
     * are relative to these values.
     */
    protected void startZoom(MotionEvent event) {
        setMidpoint(lastCenter, event);
        lastSpacing = getSpacing(event);
    }

    /**
     * Animates the scale down to MAX_SCALE around the last pinch midpoint, using the same
     * fixed-point formula as animateZoomTo.
     */
    private void animateClampScale() {
        final int gesture = gestureCount;

        new Thread(new Runnable() {
            @Override
            public void run() {

                final float stepScale = (MAX_SCALE - getScale()) / ANIMATION_STEPS;

                float candidateTargetTx = 0;
                float candidateTargetTy = 0;
                final float originTx = getTranslateX();
                final float originTy = getTranslateY();
                final float originScale = getScale();
                float targetTx = 0;
                float targetTy = 0;

                candidateTargetTx = currentCenter.x - ((currentCenter.x - originTx) / originScale) * MAX_SCALE;
                candidateTargetTy = currentCenter.y - ((currentCenter.y - originTy) / originScale) * MAX_SCALE;

                float stepTx = (candidateTargetTx - originTx) / ANIMATION_STEPS;
                float stepTy = (candidateTargetTy - originTy) / ANIMATION_STEPS;

                for (int i = 0; i < ANIMATION_STEPS; i++) {
                    // A double-tap snap, a reset or a new touch takes over and stops this animation.
                    if (isSnapping || isResetting || gesture != gestureCount) {
                        return;
                    }
                    setScale(getScale() + stepScale);
                    setTranslateX(getTranslateX() + stepTx);
                    setTranslateY(getTranslateY() + stepTy);
                    applyMatrix();
                    try {
                        Thread.sleep(ANIMATION_FRAME_DELAY_MS);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                // The final values come from the origin values, so the end state does not depend
                // on the summed steps.
                if (gesture != gestureCount)
                    return;
                setScale(MAX_SCALE);
                targetTx = currentCenter.x - ((currentCenter.x - originTx) / originScale) * MAX_SCALE;
                targetTy = currentCenter.y - ((currentCenter.y - originTy) / originScale) * MAX_SCALE;
                setTranslateX(targetTx);
                setTranslateY(targetTy);

                onTransformChanged();
                applyMatrix();
            }
        }).start();

    }

    // 双击：缩放较小时逐级放大，否则还原
    private void handleDoubleTap() {
        // Ignored while a snap or reset runs; the focus is the first tap's GL point, because
        // onTouchDown returns before overwriting lastGlX and lastGlY.
        if (!isSnapping && !isResetting) {
            if (getScale() >= SNAP_SCALE_HIGH) {
                beginReset();
            } else {
                animateZoomTo(lastGlX, lastGlY);
            }
        }
    }

    /**
     * The flag goes up before the reset starts, so checkBounds and the clamp and bounce loops
     * stand down until resetTransform clears it.
     */
    private void beginReset() {
        isResetting = true;
        resetToIdentity();
    }

    /**
     * Hook for subclasses, called on the UI thread from onTouchUp and on animation threads after
     * snap, clamp and reset.
     */
    protected void onTransformChanged() {
    }

    /**
     * Picks one correction: above MAX_SCALE it clamps; otherwise, if the image no longer covers
     * the view, a scale at or below 1 resets and a larger scale bounces. isOutOfBounds also fills
     * the corners the bounce reads.
     */
    protected void checkBounds() {
        if (isSnapping || isResetting)
            return;
        if (getScale() > MAX_SCALE) {
            animateClampScale();
        } else if (isOutOfBounds(transformMatrix)) {
            if (getScale() <= 1) {
                resetToIdentity();
            } else {
                animateEdgeBounce();
            }
        }
    }

    private void resetToIdentity() {
        resetTransform(null);
    }

    /**
     * On each axis it centres the image when both edges are inside; otherwise it moves the inside
     * edge to the view edge, so scale 2, invScaleX 1 and the right edge inside give boundTx = 1 -
     * 2 = -1.
     */
    private void animateEdgeBounce() {
        final int gesture = gestureCount;

        new Thread(new Runnable() {
            @Override
            public void run() {

                float boundTx = 0;
                float boundTy = 0;

                float stepTx = 0;
                float stepTy = 0;

                if (isLeftInside() && isRightInside()) {
                    //横向完全可视
                    boundTx = 0;
                    stepTx = (0 - getTranslateX()) / ANIMATION_STEPS;
                } else if (isRightInside()) {
                    //左出界，右侧可视
                    boundTx = getScale() * getInvScaleX() > 1 ? 1 - getScale() * getInvScaleX() : 0;
                    stepTx = (boundTx - getTranslateX()) / ANIMATION_STEPS;
                } else if (isLeftInside()) {
                    //右侧出界，左侧可视
                    boundTx = getScale() * getInvScaleX() > 1 ? getScale() * getInvScaleX() - 1 : 0;
                    stepTx = (boundTx - getTranslateX()) / ANIMATION_STEPS;
                } else {
                    boundTx = 0;
                }
                //上下边调整
                if (isBottomInside() && isTopInside()) {
                    //上下完全可视调整为居中
                    boundTy = 0;
                    stepTy = (0 - getTranslateY()) / ANIMATION_STEPS;
                } else if (isBottomInside()) {
                    //下侧可视，上侧出界
                    boundTy = getScale() * getInvScaleY() > 1 ? getScale() * getInvScaleY() - 1 : 0;
                    stepTy = (boundTy - getTranslateY()) / ANIMATION_STEPS;
                } else if (isTopInside()) {
                    //上侧可视，下侧出界
                    boundTy = getScale() * getInvScaleY() > 1 ? 1 - getScale() * getInvScaleY() : 0;
                    stepTy = (boundTy - getTranslateY()) / ANIMATION_STEPS;
                } else {
                    boundTy = 0;
                }

                for (int i = 0; i < ANIMATION_STEPS; i++) {
                    if (isSnapping || isResetting || gesture != gestureCount)
                        return;
                    if (stepTx != 0)
                        setTranslateX(getTranslateX() + stepTx);
                    if (stepTy != 0)
                        setTranslateY(getTranslateY() + stepTy);

                    applyMatrix();
                    try {
                        Thread.sleep(ANIMATION_FRAME_DELAY_MS);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                if (gesture != gestureCount)
                    return;
                // A zero bound is skipped, so centring relies on the summed steps rather than an
                // exact final value.
                if (boundTx != 0)
                    setTranslateX(boundTx);
                if (boundTy != 0)
                    setTranslateY(boundTy);


                applyMatrix();

            }
        }).start();

    }

    /**
     * Reciprocal of the renderer's height ratio, or 1 without a renderer.
     */
    protected float getInvScaleX() {
        if (renderer != null) {
            return 1 / renderer.getRatioHeight();
        }
        return 1;
    }

    protected float getInvScaleY() {
        if (renderer != null) {
            return 1 / renderer.getRatioWidth();
        }
        return 1;
    }

    private boolean isLeftInside() {
        return cornerBottomLeft[0] > -1;
    }

    private boolean isBottomInside() {
        return cornerBottomLeft[1] > -1;
    }

    /**
     * Masking drops the pointer index so second-finger events match; every event is consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Counted here, so that subclasses overriding onTouchDown stop the animations too.
                gestureCount++;
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                endZoom();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Exact float comparison, which holds after resetTransform because it finishes with
     * setIdentityM.
     */
    public boolean isIdentity() {
        return getScale() == 1 && getTranslateX() == 0 && getTranslateY() == 0;
    }

    /**
     * A second finger during a long press starts no zoom.
     */
    protected void onPointerDown(MotionEvent event) {
        if (touchMode != TouchMode.LONG_CLICK) {
            touchMode = TouchMode.ZOOM;
            startZoom(event);
            //双指时，取消长按
            cancelLongPress();
        }
    }

    /**
     * At identity it calls cb at once on the caller's thread; otherwise it animates on a new
     * thread and calls cb there. A snap that starts mid-reset ends the loop without the final
     * identity or the callback.
     */
    public void resetTransform(final MTGLSurfaceView.AnimationEndListener cb) {

        if (isIdentity()) {
            if (cb != null)
                cb.onAnimationEnd();
            isResetting = false;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                float stepScale = (1 - getScale()) / ANIMATION_STEPS;
                float stepTx = (0 - getTranslateX()) / ANIMATION_STEPS;
                float stepTy = (0 - getTranslateY()) / ANIMATION_STEPS;

                for (int i = 0; i < ANIMATION_STEPS; i++) {
                    setScale(getScale() + stepScale);
                    setTranslateX(getTranslateX() + stepTx);
                    setTranslateY(getTranslateY() + stepTy);

                    applyMatrix();
                    try {
                        Thread.sleep(ANIMATION_FRAME_DELAY_MS);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (isSnapping) {
                        return;
                    }
                }

                // Exact identity replaces the stepped values, so isIdentity holds afterwards.
                Matrix.setIdentityM(transformMatrix, 0);
                onTransformChanged();
                applyMatrix();
                if (cb != null)
                    cb.onAnimationEnd();
                isResetting = false;
            }
        }).start();

    }

    protected int getViewWidth() {
        if (this.surfaceView != null)
            return this.surfaceView.getWidth();
        return 0;
    }

    protected int getViewHeight() {
        if (this.surfaceView != null)
            return this.surfaceView.getHeight();
        return 0;
    }

    protected int getViewLeft() {
        if (this.surfaceView != null)
            return this.surfaceView.getLeft();
        return 0;
    }

    protected int getViewTop() {
        if (this.surfaceView != null)
            return this.surfaceView.getTop();
        return 0;
    }

    public void setRenderer(ImageRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Keeps the caller's array itself, so later gestures write into it; null is ignored.
     */
    public void setMatrix(float[] mtx) {
        if (mtx != null) {
            this.transformMatrix = mtx;
        }
    }


    /**
     * Gesture that owns the current touch, set on down, on second-finger down and on long press,
     * and cleared on up.
     */
    protected enum TouchMode {
        NONE, LOCK, DRAG, ZOOM, QUICK_ZOOM, OPERATE, LONG_CLICK
    }

    /**
     * onLongPress runs on the UI thread 400 ms after a down that has not moved past the slop;
     * onLongPressEnd runs on the following up.
     */
    public interface LongPressListener {
        void onLongPress();

        void onLongPressEnd();
    }
}
