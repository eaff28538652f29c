package com.renvozo.beautyplusme.beautify.widget.gesturewidget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

/**
 * GestureDetectorPro usage
 * <pre>
 *      DemoGestureListener demoGestureListener -> implements GestureDetectorPro.GestureListener
 *      gestureDetector = new GestureDetectorPro(DemoActivity.this, demoGestureListener);
 *
 *      then override onTouchEvent(MotionEvent event) and return gestureDetector.onTouchEvent(event);
 *
 *  </pre>
 *
 */
public class GestureDetectorPro implements ScaleGestureDetector.OnScaleGestureListener {

    private static final int MSG_NONE = 0;

    /**
     * TAP_TIMEOUT 后ShowPress
     */
    private static final int MSG_SHOW_PRESS = 1;

    /**
     * longPressTimeout 后LongPress
     */
    private static final int MSG_LONG_PRESS = 2;

    /**
     * DOUBLE_TAP_TIMEOUT 后确认单击：isDown为false时直接触发，否则置为TapConfirmPending
     */
    private static final int MSG_TAP_CONFIRM = 3;

    /**
     * Default range of right angle under which right fling will occur in degrees
     */
    private static final float DEFAULT_RIGHT_ANGLE_RANGE = 45;

    /**
     * Default range of left angle under which left fling will occur in degrees
     */
    private static final float DEFAULT_LEFT_ANGLE_RANGE = 45;

    /**
     * Default range of up angle under which up fling will occur in degrees
     */
    private static final float DEFAULT_UP_ANGLE_RANGE = 45;

    /**
     * Default range of up angle under which down fling will occur in degrees
     */
    private static final float DEFAULT_DOWN_ANGLE_RANGE = 45;

    /**
     * Default min fling distance<br/>
     * 50^2
     */
    private static final float DEFAULT_MIN_FLING_DISTANCE_SQ = 50f * 50f;

    /**
     * 长按时间
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * 长按时间，可变
     */
    private int longPressTimeout = LONG_PRESS_TIMEOUT;

    private float rightAngleRange = DEFAULT_RIGHT_ANGLE_RANGE;

    private float leftAngleRange = DEFAULT_LEFT_ANGLE_RANGE;

    private float upAngleRange = DEFAULT_UP_ANGLE_RANGE;

    private float downAngleRange = DEFAULT_DOWN_ANGLE_RANGE;

    /**
     * 长按后在接下来的up 中 做onLongPressEnd
     */
    private boolean isLongPressEndPending = false;

    /**
     * up时是否允许检测fling
     */
    private boolean isFlingAllowed = false;

    /**
     * 执行多触控之后下一个fling事件是否允许触发
     */
    private boolean flingAllowedAfterMultiTouch = false;

    /**
     * previousX/Y hold the centroid at the last dispatched scroll; downX/Y hold it at the last
     * down or pointer change.
     */
    private float previousX;

    private float previousY;

    private float downX;

    private float downY;

    /**
     * 上一个down event
     */
    private MotionEvent previousDownEvent;

    /**
     * 上一个up event
     */
    private MotionEvent previousUpEvent;

    /**
     * 当前的down event
     */
    private MotionEvent currentDownEvent;

    /**
     * 当前的up event
     */
    private MotionEvent currentUpEvent;

    /**
     * This is set at the start of every onTouchEvent, so it reflects the event being handled in
     * any callback.
     */
    private int pointerCount;

    /**
     * 是否DOWN状态
     */
    private boolean isDown;

    /**
     * 是否等待单击确认状态
     */
    private boolean isTapConfirmPending;

    /**
     * 是否处于lonepressed状态
     */
    private boolean isLongPressed;

    /**
     * 手势是否在相对tapslop以内
     */
    private boolean isWithinTapSlop;

    /**
     * 手势是否在相对doubleTap以内
     */
    private boolean isWithinDoubleTapSlop;

    /**
     * This is compared against a squared pixel distance; the default 2500 is a 50 px minimum.
     */
    private float minFlingDistanceSquared = DEFAULT_MIN_FLING_DISTANCE_SQ;

    /**
     * 长按功能开关
     */
    private boolean longPressEnabled;

    /**
     * Speed limit, pixel per sec
     */
    private int minFlingVelocity;
    /**
     * Speed limit, pixel per sec
     */
    private int maxFlingVelocity;

    /**
     * Slops are kept squared so distances can be compared without a square root. tapSlopSquare
     * equals touchSlopSquare, since both come from getScaledTouchSlop.
     */
    private int touchSlopSquare;
    private int tapSlopSquare;
    private int doubleTapSlopSquare;

    @NonNull
    private PointF centroid = new PointF();

    /**
     * 手势处理listener
     */
    private GestureListener listener;

    /**
     * 多手势监听
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * 速度检测器
     */
    private VelocityTracker velocityTracker;

    /**
     * 定时任务
     */
    private final Handler handler;

    /**
     * init GestureDetectorPro
     * 初始化：滑动、双击、多点触控速度判断（最大、最小）范围等
     *
     * @param context  {@link Context}
     * @param listener {@link com.renvozo.beautyplusme.beautify.widget.gesturewidget.GestureDetectorPro.GestureListener}
     *
     */
    public GestureDetectorPro(Context context, GestureListener listener) {
        if (context == null) {
            throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener) with null Context.");
        }
        if (listener == null) {
            throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener) with null OnGestureListener.");
        }
        // Handler() binds to the calling thread's Looper, so the detector must be built on a
        // thread that has one. All timed callbacks run on that thread.
        handler = new GestureHandler(this);

        scaleDetector = new ScaleGestureDetector(context, this);
        //set listener
        this.listener = listener;

        //enable default
        longPressEnabled = true;

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int tapSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        touchSlopSquare = touchSlop * touchSlop;
        tapSlopSquare = tapSlop * tapSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Compute the angle
     *
     * @param x1 first point's x coordinate
     * @param y1 first point's y coordinate
     * @param x2 second point's x coordinate
     * @param y2 second point's y coordinate
     * @return Degrees.Degrees within [-180, 180].It's a signed value, not absolute value
     */
    private float computeAngle(float x1, float y1, float x2, float y2) {
        // Gives the angle of the move from point 1 to point 2, measured from straight up (dy < 0)
        // and growing clockwise: 0 is up, 90 right, -90 left and ±180 down. asin alone only covers
        // [-90, 90], so the lower half is folded out below. For example, dx=10, dy=10 gives 180 -
        // 45 = 135.
        float dx = x2 - x1;
        float dy = y2 - y1;
        double angleRadian = Math.asin(dx / Math.sqrt(dx * dx + dy * dy));
        float angleDegree = (float) (180 * angleRadian / Math.PI);

        // Equal points make asin take 0/0, which is NaN; such a move is reported as 0.
        if (Float.isNaN(angleDegree)) {
            return 0f;
        }

        if ((dx >= 0 && dy <= 0) || (dx <= 0 && dy <= 0)) {
            //4th && 1st quadrant
            return angleDegree;
        }
        //3rd & 2nd quadrant
        if (dx <= 0 && dy >= 0) {
            // Here dx <= 0 and dy >= 0, so angleDegree is in [-90, 0] and the result lands in
            // [-180, -90]. For example, dx=-10, dy=10 gives -180 - (-45) = -135.
            return -180f - angleDegree;
        }
        return 180f - angleDegree;
    }

    /**
     * 多点触控重心
     *
     * @param action {@link MotionEvent#getAction()}
     * @param event  {@link MotionEvent}
     * @return 重心坐标
     */
    private PointF computeCentroid(int action, MotionEvent event) {
        // This is the mean of all pointer positions. On ACTION_POINTER_UP the lifting pointer is
        // still in the event, so it is skipped and the divisor drops by one. For example, pointers
        // at x = 0, 30, 60 with index 2 lifting give 15, not 30.
        float sumX = 0f;
        float sumY = 0f;

        PointF centroid = new PointF();
        boolean isPointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        int actionIndex = isPointerUp ? event.getActionIndex() : -1;
        int count = event.getPointerCount();

        for (int i = 0; i < count; i++) {
            if (actionIndex == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        if (isPointerUp) {
            count--;
        }
        centroid.set(sumX / count, sumY / count);
        return centroid;
    }

    /**
     * <pre>
     *  replace old event with new added one to avoid memory leak
     *  先回收旧的event再用新的add进来
     * @param oldEvent 旧的event
     * @param newEvent 回复的event
     * @return 回收旧的event，并使用回复的event过去
     */
    private MotionEvent replaceEvent(MotionEvent oldEvent, MotionEvent newEvent) {
        // The old copy goes back to the MotionEvent pool. The caller owns the copy from obtain and
        // must not keep the incoming event, which the framework reuses after dispatch.
        if (oldEvent != null) {
            oldEvent.recycle();
        }
        return MotionEvent.obtain(newEvent);
    }

    private void cancel(PointF newCentroid, MotionEvent event) {
        resetAll();
    }

    private boolean dispatchScrollByAngle(MotionEvent e1, MotionEvent e2, float
            velocityX, float velocityY) {
        boolean res = false;
        // With the default 45 degree ranges, right covers [45, 135], left [-135, -45], up |angle|
        // >= 135 and down |angle| <= 45. The bounds are inclusive, so an angle of exactly 45 or
        // 135 fires two callbacks. Every matching callback is called and the results are OR-ed.
        float angleDegree = computeAngle(e1.getX(), e1.getY(), e2.getX(), e2.getY());
        if (angleDegree >= (90f - rightAngleRange) && angleDegree <= (90f + rightAngleRange)) {
            res = listener.onScrollRight(e1, e2, velocityX, velocityY);
        }
        if (angleDegree <= (-90f + leftAngleRange) && angleDegree >= (-90f - leftAngleRange)) {
            res |= listener.onScrollLeft(e1, e2, velocityX, velocityY);
        }
        if (angleDegree <= (-180f + upAngleRange) || angleDegree >= (180f - upAngleRange)) {
            res |= listener.onScrollUp(e1, e2, velocityX, velocityY);
        }
        if (angleDegree <= downAngleRange && angleDegree >= (-downAngleRange)) {
            res |= listener.onScrollDown(e1,e2,velocityX,velocityY);
        }
        return res;
    }

    /**
     * Determines whether the second down event forms a double tap.
     *
     * @param firstDown 初始化手势down event
     * @param lastUp    触发手势的最近的up event
     * @param secondDown    lastUp之后下一个down event
     * @return Whether {@code secondDown}, following {@code lastUp}, is a double tap
     */
    private boolean isDoubleTap(MotionEvent firstDown, MotionEvent lastUp, MotionEvent secondDown) {
        // isWithinDoubleTapSlop still holds the previous gesture's value here, because onDown sets
        // it afterwards. A first tap that moved past the slop never pairs. The gap from the last
        // up to this down must lie in [0, DOUBLE_TAP_TIMEOUT].
        if (isWithinDoubleTapSlop) {
            long upTimeInterval = secondDown.getEventTime() - lastUp.getEventTime();

            if (upTimeInterval <= DOUBLE_TAP_TIMEOUT
                    && upTimeInterval >= 0) {

                int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
                int deltaY = (int) firstDown.getY() - (int) secondDown.getY();

                return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
            }
        }
        return false;
    }

    /**
     * Be thrown when the second finger(or more fingers) has just went down.
     *
     * @param newCentroid 重心
     * @param event       event
     * @return 是否拦截
     */
    private boolean onPointerDown(PointF newCentroid, MotionEvent event) {
        // The down and last-scroll points are re-based on the new centroid, so the jump caused by
        // an added finger is not read as movement.
        downX = newCentroid.x;
        previousX = downX;
        downY = newCentroid.y;
        previousY = downY;

        boolean result = listener.onPointerDown(event);
        //reset tap state
        resetTapState();

        // A gesture that went multi-touch can fling only if flingAllowedAfterMultiTouch is set.
        // Only the next ACTION_DOWN turns fling back on.
        isFlingAllowed = flingAllowedAfterMultiTouch;

        return result;
    }

    /**
     * Be thrown when there's still one or more fingers down, but the second(or one of the more)
     * finger just went up.
     *
     * @param newCentroid 重心
     * @param event       event
     * @return Whether the event is consumed
     */
    private boolean onPointerUp(PointF newCentroid, MotionEvent event) {
        // This re-bases on the centroid of the remaining fingers, which already excludes the
        // lifting one.
        downX = newCentroid.x;
        previousX = downX;
        downY = newCentroid.y;
        previousY = downY;

        //Compute velocity in this point
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        float firstPointerXVelocity = velocityTracker.getXVelocity(pointerId);
        float firstPointerYVelocity = velocityTracker.getYVelocity(pointerId);

        // See whether all fingers are heading in the same direction
        boolean directionIsTheSame = true;
        // A negative dot product between the lifting pointer's velocity and a remaining pointer's
        // velocity means they moved in opposing directions, as in a pinch. For example, (100,
        // 0)·(-80, 10) = -8000. The tracker is then cleared so a following fling does not inherit
        // those velocities.
        for (int i = 0, count = event.getPointerCount(); i < count; i++) {
            if (i == actionIndex) {
                continue;
            }

            int id = event.getPointerId(i);
            float xDotY = firstPointerXVelocity * velocityTracker.getXVelocity(id) +
                    firstPointerYVelocity * velocityTracker.getYVelocity(id);
            if (xDotY < 0) {
                directionIsTheSame = false;
                break;
            }
        }

        if (!directionIsTheSame) {
            velocityTracker.clear();
        }

        return listener.onPointerUp(event);
    }

    private boolean onDown(PointF newCentroid, MotionEvent event) {
        boolean handled = false;
        downX = newCentroid.x;
        previousX = downX;
        downY = newCentroid.y;
        previousY = downY;

        //上一次单击确认还未到期时再次落下，可能为双击
        currentDownEvent = replaceEvent(currentDownEvent, event);
        // A pending MSG_TAP_CONFIRM means the previous down was less than DOUBLE_TAP_TIMEOUT ago.
        // Removing it stops that first tap from being confirmed as a single tap.
        boolean withinDoubleTapTimeout = handler.hasMessages(MSG_TAP_CONFIRM);
        if (withinDoubleTapTimeout) {
            handler.removeMessages(MSG_TAP_CONFIRM);
        }
        //若上次有效的up有效并且is double tap，则 do double tap
        if (previousDownEvent != null && previousUpEvent != null
                && withinDoubleTapTimeout
                && isDoubleTap(previousDownEvent, previousUpEvent, event)) {
            // A double tap fires on the second down, not on its up. Otherwise a fresh confirm is
            // scheduled DOUBLE_TAP_TIMEOUT after this down.
            handled = listener.onDoubleTap(previousDownEvent, previousUpEvent, currentDownEvent);
        } else {
            //发MSG_TAP_CONFIRM
            handler.sendEmptyMessageDelayed(MSG_TAP_CONFIRM, DOUBLE_TAP_TIMEOUT);
        }
        //更新上一个down
        previousDownEvent = replaceEvent(previousDownEvent, currentDownEvent);
        //flag on
        isWithinTapSlop = true;
        // These flags are reset only after the double-tap check, which needs the previous
        // gesture's isWithinDoubleTapSlop.
        isWithinDoubleTapSlop = true;
        isDown = true;
        isLongPressed = false;
        isTapConfirmPending = false;
        //down了，默认应该触发fling
        isFlingAllowed = true;
        // Timers are absolute, based on the event's down time, which uses the same uptime clock as
        // the Handler. Any older long-press message is removed first so only one stays pending.
        if (longPressEnabled) {
            handler.removeMessages(MSG_LONG_PRESS);
            handler.sendEmptyMessageAtTime(MSG_LONG_PRESS,
                    currentDownEvent.getDownTime() + longPressTimeout);
        }
        // Show press is scheduled even when long press is disabled.
        handler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);

        // The non-short-circuit | ensures listener.onDown is called even if onDoubleTap consumed
        // the event.
        return handled | listener.onDown(event);
    }

    private boolean onUp(PointF newCentroid, MotionEvent event) {
        boolean handled = false;
        currentUpEvent = replaceEvent(currentUpEvent, event);
        // Branch order matters. A long press suppresses both tap confirm and fling. A tap the
        // timer already confirmed while the finger was down is delivered here. Fling is checked
        // only otherwise.
        isDown = false;
        //长按后一次单纯的up事件（longPress后任然可以继续滑动，只是最终做了up）
        if (isLongPressed) {
            //当前为long press,不再做点击和fling判断
            handler.removeMessages(MSG_TAP_CONFIRM);
            isLongPressed = false;
        } else if (isWithinTapSlop && isTapConfirmPending) {
            //在相对范围内并允许点击了，则single tap confirm
            listener.onSingleTapConfirmed(currentDownEvent, currentUpEvent);
        } else if (isFlingAllowed) {
            //Check fling, 计算速度！
            int deltaX = (int) (newCentroid.x - downX);
            int deltaY = (int) (newCentroid.y - downY);

            //拿velocityTracker
            VelocityTracker tracker = velocityTracker;
            // On ACTION_UP index 0 is the last pointer. Velocity is in pixels per second, capped
            // at maxFlingVelocity. A fling needs a squared distance over the minimum (default
            // 2500, i.e. 50 px) and a speed over minFlingVelocity on at least one axis.
            int pointerUpId = event.getPointerId(0);
            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float yVelocity = tracker.getYVelocity(pointerUpId);
            float xVelocity = tracker.getXVelocity(pointerUpId);

            //匹配最小距离、最小速度后认为是fling
            if ((deltaX * deltaX + deltaY * deltaY > minFlingDistanceSquared
                    && (Math.abs(yVelocity) > minFlingVelocity || Math.abs(xVelocity) > minFlingVelocity))) {
                handled = listener.onFling(currentDownEvent, event, xVelocity, yVelocity);
                handled |= dispatchScrollByAngle(currentDownEvent, currentUpEvent, xVelocity, yVelocity);
            }
        }

        previousUpEvent = currentUpEvent;
        // The tracker is recycled at the end of every gesture; onTouchEvent obtains a new one on
        // the next event.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }

        //up了，不再is tap confirm
        isTapConfirmPending = false;
        // Pending show-press and long-press timers are dropped. A MSG_TAP_CONFIRM still pending is
        // kept, so the timer can still confirm this tap unless another down comes first.
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_LONG_PRESS);

        //仍在tap slop内则为single tap up
        if (isWithinTapSlop) {
            handled = listener.onSingleTapUp(currentDownEvent, currentUpEvent);
        }

        // This flag is set by handleLongPress and delivered once, on the up that ends the long
        // press.
        if (isLongPressEndPending) {
            handled |= listener.onLongPressEnd(currentUpEvent);
            isLongPressEndPending = false;
        }
        // listener.onUp is called last, on every up.
        return handled | listener.onUp(event);
    }

    private boolean onMove(PointF newCentroid, MotionEvent event) {
        boolean handled = false;
        //当前是长按状态下，触发longpress了，不执行
        if (isLongPressed) {
            // Once a long press has fired, moves are ignored until the up.
            return false;
        }
        //得到边际值偏移量
        float driftX = previousX - newCentroid.x;
        float driftY = previousY - newCentroid.y;

        if (isWithinTapSlop) {
            // No scroll is sent until the centroid leaves touch slop around the down point. The
            // first move past it sends one scroll covering the whole drift since down, and cancels
            // tap confirm, show press and long press.
            int deltaX = (int) (newCentroid.x - downX);
            int deltaY = (int) (newCentroid.y - downY);
            int distanceSquare = deltaX * deltaX + deltaY * deltaY;
            if (distanceSquare > touchSlopSquare) {
                handled = listener.onScroll(currentDownEvent, event, driftX, driftY);
                // onSingleFingerScroll is sent in addition to onScroll only when exactly one
                // pointer is down.
                if (event.getPointerCount() == 1) {
                    handled |= listener.onSingleFingerScroll(currentDownEvent, event, driftX, driftY);
                }
                previousX = newCentroid.x;
                previousY = newCentroid.y;
                isWithinTapSlop = false;
                //如果已经超出slop区域，取消掉这个事件的点击事件
                handler.removeMessages(MSG_TAP_CONFIRM);
                handler.removeMessages(MSG_SHOW_PRESS);
                handler.removeMessages(MSG_LONG_PRESS);
            }

            if (distanceSquare > tapSlopSquare) {
                //Move out of the slop square of second tap
                isWithinDoubleTapSlop = false;
            }
        } else if (Math.abs(driftX) >= 1 || Math.abs(driftY) >= 1) {
            // Outside slop, a scroll is sent only once the centroid has moved at least 1 px on
            // some axis. previousX/Y change only on dispatch, so smaller moves add up.
            handled = listener.onScroll(currentDownEvent, event, driftX, driftY);
            if (event.getPointerCount() == 1) {
                handled |= listener.onSingleFingerScroll(currentDownEvent, event, driftX, driftY);
            }
            previousX = newCentroid.x;
            previousY = newCentroid.y;
        }
        return handled;
    }

    /**
     * This requires velocityTracker to be non-null; onTouchEvent obtains it before dispatching
     * ACTION_CANCEL.
     */
    private void resetAll() {
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_LONG_PRESS);
        handler.removeMessages(MSG_TAP_CONFIRM);
        velocityTracker.recycle();
        velocityTracker = null;
        isDown = false;
        isWithinTapSlop = false;
        isWithinDoubleTapSlop = false;

        isTapConfirmPending = false;
        if (isLongPressed) {
            isLongPressed = false;
        }
    }

    private void handleLongPress() {
        //clear flag
        handler.removeMessages(MSG_TAP_CONFIRM);
        isTapConfirmPending = false;
        // Clearing tap slop makes the coming up skip onSingleTapUp; isLongPressEndPending makes it
        // send onLongPressEnd.
        isWithinTapSlop = false;
        isLongPressed = true;
        isLongPressEndPending = true;

        listener.onLongPress(currentDownEvent);
    }

    private void resetTapState() {
        // Unlike resetAll, this keeps the velocity tracker and isDown, since fingers are still on
        // screen.
        handler.removeMessages(MSG_SHOW_PRESS);
        handler.removeMessages(MSG_LONG_PRESS);
        handler.removeMessages(MSG_TAP_CONFIRM);
        isWithinTapSlop = false;
        isWithinDoubleTapSlop = false;

        isTapConfirmPending = false;
        if (isLongPressed) {
            isLongPressed = false;
        }
    }

    /**
     * async 消息
     */
    private static class GestureHandler extends Handler {

        /**
         * A weak reference keeps queued timer messages from holding the detector and its listener
         * alive.
         */
        private WeakReference<GestureDetectorPro> outerRef;

        GestureHandler(GestureDetectorPro outer) {
            outerRef = new WeakReference<>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            GestureDetectorPro gestureDetectorPro = outerRef.get();
            if (gestureDetectorPro == null) {
                //already recycled
                return;
            }

            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    //显示press
                    gestureDetectorPro.listener.onShowPress(gestureDetectorPro.currentDownEvent);
                    break;
                case MSG_LONG_PRESS:
                    //longPress
                    gestureDetectorPro.handleLongPress();
                    break;
                case MSG_TAP_CONFIRM:
                    if (gestureDetectorPro.listener != null) {
                        // If the finger is already up, the tap is confirmed now. If it is still
                        // down, onUp delivers the confirmation, unless a long press or a move out
                        // of tap slop comes first.
                        if (!gestureDetectorPro.isDown) {
                            gestureDetectorPro.listener.onSingleTapConfirmed(gestureDetectorPro.currentDownEvent,
                                    gestureDetectorPro.currentUpEvent);
                        } else {
                            gestureDetectorPro.isTapConfirmPending = true;
                        }
                    }
                    break;
                default:
                    // Only the three timer messages are ever posted to this private handler.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    //======================================QPI==============================================

    /**
     * Get pointers count.Available in any callback method.
     */
    public int getPointerCount() {
        return pointerCount;
    }

    /**
     * @param range The range of right angle under which right fling will occur in degrees.
     */
    public void setRightAngleRange(float range) {
        rightAngleRange = range;
    }

    /**
     * Set long press timeout duration
     *
     * @param timeout Time, in ms
     */
    public void setLongPressTimeout(int timeout) {
        // Values under 150 ms are raised to 150, e.g. 100 becomes 150. The new value applies from
        // the next down.
        longPressTimeout = timeout < 150 ? 150 : timeout;
    }

    /**
     * Set whether allowing the following fling event's trigger
     *
     * @param isAllowed Truefor allowed
     */
    public void setFlingAllowedAfterMultiTouch(boolean isAllowed) {
        flingAllowedAfterMultiTouch = isAllowed;
    }

    public void setLeftAngleRange(float rangeOfLeftAngle) {
        leftAngleRange = rangeOfLeftAngle;
    }

    /**
     * 设置长按开关
     *
     * @param longPressEnabled open - true
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        // This is read at each down; a long press already scheduled is not cancelled.
        this.longPressEnabled = longPressEnabled;
    }

    public void setUpAngleRange(float rangeOfUpAngle) {
        upAngleRange = rangeOfUpAngle;
    }

    public void setDownAngleRange(float rangeOfDownAngle) {
        downAngleRange = rangeOfDownAngle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        //get行为
        int action = event.getAction();
        //pointer总数
        pointerCount = event.getPointerCount();
        //设置重心
        PointF newCentroidPoint = computeCentroid(action, event);
        // The centroid is updated before dispatch, so getCentroidX/Y return this event's value
        // inside callbacks.
        centroid.set(newCentroidPoint);

        // The tracker is fed before dispatch, so onPointerUp and onUp see velocities that include
        // this event.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        boolean gestureResult = false;

        // getAction() still carries the pointer index bits; they are masked off here and in
        // computeCentroid.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                gestureResult = onDown(newCentroidPoint, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureResult = onPointerDown(newCentroidPoint, event);
                break;
            case MotionEvent.ACTION_MOVE:
                gestureResult = onMove(newCentroidPoint, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gestureResult = onPointerUp(newCentroidPoint, event);
                break;
            case MotionEvent.ACTION_UP:
                gestureResult = onUp(newCentroidPoint, event);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel(newCentroidPoint, event);
                break;
        }

        // The non-short-circuit | ensures the scale detector sees every event, including ones
        // already consumed above.
        return gestureResult | scaleDetector.onTouchEvent(event);
    }

    /**
     * Get centroid X coordinate.Available in any callback method.
     */
    public float getCentroidX() {
        return centroid.x;
    }

    /**
     * Get centroid Y coordinate.Available in any callback method.
     */
    public float getCentroidY() {
        return centroid.y;
    }

    /**
     * Whether scale in progress.Available in any callback method.
     */
    public boolean isScaleInProgress() {
        return scaleDetector.isInProgress();
    }

    /**
     * {@link android.view.ScaleGestureDetector#getCurrentSpan()}
     */
    public float getCurrentSpan() {
        return scaleDetector.getCurrentSpan();
    }

    /**
     * Set min fling distance(Set with squared value)
     */
    public void setMinFlingDistance(float minFlingDistance) {
        // A negative input becomes 0, so any non-zero move passes the distance test; e.g. 20
        // stores 400.
        minFlingDistanceSquared =
                minFlingDistance < 0 ? 0 : minFlingDistance * minFlingDistance;
    }

    /**
     * {@link android.view.ScaleGestureDetector#getCurrentSpanX()}
     */
    public float getCurrentSpanX() {
        return scaleDetector.getCurrentSpanX();
    }

    /**
     * {@link android.view.ScaleGestureDetector#getCurrentSpanY()}
     */
    public float getCurrentSpanY() {
        return scaleDetector.getCurrentSpanY();
    }

    /**
     * {@link android.view.ScaleGestureDetector#getPreviousSpan()}
     */
    public float getPreviousSpan() {
        return scaleDetector.getPreviousSpan();
    }

    /**
     * {@link android.view.ScaleGestureDetector#getPreviousSpanX()}
     */
    public float getPreviousSpanX() {
        return scaleDetector.getPreviousSpanX();
    }

    /**
     * {@link android.view.ScaleGestureDetector#getPreviousSpanY()}
     */
    public float getPreviousSpanY() {
        return scaleDetector.getPreviousSpanY();
    }

    /**
     * {@link android.view.ScaleGestureDetector#getScaleFactor()}
     */
    public float getScaleFactor() {
        return scaleDetector.getScaleFactor();
    }

    //----------------------------------ScaleGestureListener--------------------------------------

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Scale callbacks reach the listener only with exactly two pointers. pointerCount still
        // counts a pointer that is lifting in this event.
        return pointerCount == 2 && listener.onScale(this);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Returning false here stops ScaleGestureDetector from starting a scale session, so
        // onScale and onScaleEnd only follow a begin with two pointers.
        return pointerCount == 2 && listener.onScaleBegin(this);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        if (pointerCount == 2) {
            listener.onScaleEnd(this);
        }
    }

    //===================================QPI END=============================================

    /**
     * The listener interface for GestureDetector
     */
    public interface GestureListener {
        /**
         * 按下
         * @param e Down event
         * @return do touch down
         */
        boolean onDown(MotionEvent e);

        /**
         * 手势触发fling
         * @param e1 down event
         * @param e2 up event
         * @param velocityX velocityX：X轴方向的速度，像素/秒
         * @param velocityY velocityY：Y轴方向的速度，像素/秒
         * @return if consume
         */
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float
                velocityY);

        /**
         * Be thrown when the second finger(or more fingers) just went down.
         * @param e down event
         * @return if consume
         */
        boolean onPointerDown(MotionEvent e);

        /**
         * Be thrown when there's still one or more fingers down,but the second(or one of the more)
         * finger just went up.
         * @param e up event
         * @return if consume
         */
        boolean onPointerUp(MotionEvent e);

        /**
         * 按下后经过tap timeout仍未取消时触发
         * @param e down event
         */
        void onShowPress(MotionEvent e);

        /**
         * 点击抬起
         * @param e Down event
         * @param s Up event
         */
        boolean onSingleTapUp(MotionEvent e, MotionEvent s);

        /**
         * 双击超时内没有第二次down event时确认单击
         * @param e Down event
         * @param s Up event
         */
        void onSingleTapConfirmed(MotionEvent e, MotionEvent s);

        /**
         * 双击，第二次按下时触发
         * @param e 第一次 Down event
         * @param s 第一次 Up event
         * @param e1 第二次 Down event
         */
        boolean onDoubleTap(MotionEvent e, MotionEvent s, MotionEvent e1);

        /**
         * 长按的时候会触发
         * @param e Down event
         */
        void onLongPress(MotionEvent e);
        /**
         * 长按后抬起时触发
         * @param e UpEvent
         * @return if consume
         */
        boolean onLongPressEnd(MotionEvent e);
        /**
         * Be thrown when finger scroll
         * @param e1        Down event
         * @param e2        decide move event
         * @param distanceX the last down、up or move event调用的X轴上的移动距离
         * @param distanceY the last down、up or move event调用的的Y轴上的移动距离
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onSingleFingerScroll(MotionEvent firstEvent, MotionEvent secondEvent,
                                          float distanceX, float distanceY);
        boolean onScrollUp(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onScrollDown(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);


        boolean onScrollLeft(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onScrollRight(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        /**
         * 两指交互时，同时触发多触控
         * @param detector GestureDetectorPro
         * @return if consume
         */
        boolean onScale(GestureDetectorPro detector);

        /**
         * Be thrown when multi-touch just begins.
         * @param detector GestureDetectorPro
         * @return if consume
         */
        boolean onScaleBegin(GestureDetectorPro detector);

        /**
         * Be thrown when multi-touch just end
         * @param detector GestureDetectorPro
         */
        void onScaleEnd(GestureDetectorPro detector);

        /**
         * Be thrown finally
         * @param detector MotionEvent
         * @return if consume
         */
        boolean onUp(MotionEvent e);
    }

    /**
     * Implementation of <code>GestureListener</code> for applications only concerning about some
     * events.
     */
    public static class SimpleGestureListener implements GestureListener {

        /**
         * Every callback here does nothing and returns false; override only those needed.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onPointerDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onPointerUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e, MotionEvent s) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e,MotionEvent s, MotionEvent e1) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onLongPressEnd(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleFingerScroll(MotionEvent firstEvent, MotionEvent secondEvent,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onScrollUp(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onScrollDown(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onScrollLeft(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public boolean onScrollRight(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return false;
        }

        @Override
        public boolean onScale(GestureDetectorPro detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(GestureDetectorPro detector) {
            return false;
        }

        @Override
        public void onScaleEnd(GestureDetectorPro detector) {

        }

        @Override
        public void onSingleTapConfirmed(MotionEvent e,MotionEvent e1) {
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return false;
        }
    }

}
