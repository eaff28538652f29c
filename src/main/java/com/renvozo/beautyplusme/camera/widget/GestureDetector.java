/*
 * Turns touch events into tap, double tap, long press, scroll, fling, swipe and pinch callbacks on
 * one GestureListener. onTouchEvent records the pointer count, the focus point and the velocity,
 * sends the event to the down, move, up, pointer-down/up or cancel handler, then passes the same
 * event to a ScaleGestureDetector. Scale callbacks are forwarded only while exactly two pointers
 * are down. Show press, long press and single tap confirmation run as delayed messages on
 * GestureHandler, which shares the stillDown, tapPossible, confirmPending and inLongPress flags
 * with the touch handlers. Copies of the current and previous down and up events let a double tap
 * be matched across two gestures.
 */
package com.renvozo.beautyplusme.camera.widget;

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
 * 功能强大的手势识别工具类
 * <p>
 * 目前已经支持的操作包括：
 * <p>
 * {@link GestureListener#onSingleTapUp(MotionEvent, MotionEvent) 单击} {@link GestureListener#onMultiTap(MotionEvent, MotionEvent, MotionEvent) 双击}
 * {@link GestureListener#onLongPress(MotionEvent) 长按}  {@link GestureListener#onDown(MotionEvent) down} {@link GestureListener#onUp(MotionEvent) up} {@link GestureListener#onFling(MotionEvent, MotionEvent, float, float) fling} {@link GestureListener#onScroll(MotionEvent,
 * MotionEvent, float, float) scroll}
 * <p>
 */
public class GestureDetector implements ScaleGestureDetector.OnScaleGestureListener
{

    /**
     * Each value is a half-width in degrees around a direction's center in computeAngle's frame
     * (up 0, right 90, left -90, down ±180). At 45 each, the four sectors together cover the full
     * circle.
     */
    private static final float defaultRightSwipeAngle = 45f; // 向右侧滑的水平角度
    private static final float defaultLeftSwipeAngle = 45f; // 向左侧滑的水平角度
    private static final float defaultDownSwipeAngle = 45f; // 向下侧滑的水平角度
    private static final float defaultUpSwipeAngle = 45f; // 向上侧滑的水平角度
    /**
     * Squared so it can be compared with dx²+dy² without a square root; 2500 is a 50 pixel radius.
     */
    private static final float defaultMoveSlopSquared = 2500f; // 滑动最少移动半径，小于该半径的移动视觉不作识别，从而过滤掉无用的噪音

    private int pointerCount;
    private PointF currentFocus;
    private final Handler handler;
    private GestureListener listener;

    /**
     * lastFocus is the base for incremental scroll distances and moves with each dispatched
     * scroll. downFocus stays at the gesture start, or at the last pointer change, and is the base
     * for slop and fling distance checks.
     */
    private float lastFocusX;
    private float lastFocusY;
    private float downFocusX;
    private float downFocusY;

    /**
     * stillDown is true between down and up. tapPossible lasts until the focus leaves the touch
     * slop, a long press fires or a second pointer lands. confirmPending is set when the
     * tap-confirm timer fires while the finger is still down. inLongPress is set once the
     * long-press message has fired. doubleTapCandidate lasts until the move exceeds the double-tap
     * slop.
     */
    private boolean stillDown;
    private boolean inLongPress;
    private boolean confirmPending;
    private boolean tapPossible;
    private boolean doubleTapCandidate;

    /**
     * Set true on each down, and set to ignoreMultitouch when a second pointer lands, so by
     * default a gesture that used two fingers never flings.
     */
    private boolean allowFling; // 是否允许识别 滑动、甩动等动作
    private boolean longPressEnabled; // 是否识别 长按 手势
    private boolean ignoreMultitouch;
    private float minMoveDistanceSquared; // 滑动最少移动半径，小于该半径的移动视觉不作识别，从而过滤掉无用的噪音

    private float rightSwipeAngle; // 向右侧滑的水平角度
    private float leftSwipeAngle; // 向左侧滑的水平角度
    private float downSwipeAngle; // 向下侧滑的水平角度
    private float upSwipeAngle; // 向上侧滑的水平角度

    /**
     * Squared in the constructor from ViewConfiguration, so the distance tests compare squared
     * sums directly.
     */
    private int touchSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private int longPressDelay;
    /**
     * Set by handleLongPress and consumed by the next handleUp, which then calls onLongPressUp
     * once.
     */
    private boolean longPressUpPending;
    private int doubleTapTouchSlopSquare;
    private int doubleTapSlopSquare;

    /**
     * Copies owned by this detector. handleDown shifts currentDownEvent into previousDownEvent,
     * and handleUp stores the latest up; isDoubleTapSequence and the tap callbacks read them.
     */
    private MotionEvent currentDownEvent;
    private MotionEvent currentUpEvent;
    private MotionEvent previousUpEvent;
    private MotionEvent previousDownEvent;

    private ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;

    private static final int stateIdle = 0; // 初始状态，未发生识别任何手势识别
    private static final int messageShowPress = 1; // 发出按下信息
    private static final int messageLongPress = 2; // 发出长按信息
    private static final int messageTapConfirm = 3; // 发出单击确认信息
    /**
     * Platform defaults read once. Only the long-press delay can be changed per instance, through
     * setLongPressDelay.
     */
    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Both arguments are required, and a null one throws. Angles, minimum move distance and
     * long-press delay start from the defaults above. The platform slops are squared so later
     * checks need no square root; for example, a touch slop of 8 pixels becomes 64.
     */
    public GestureDetector(Context context, GestureListener listener) {
        if (context == null) {
            throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener) with null Context.");
        }

        if (listener == null) {
            throw new RuntimeException("Invoke GestureDetectorPro(Context, OnGestureListener) with null OnGestureListener.");
        }

        this.currentFocus = new PointF();
        this.handler = new GestureHandler(this);
        this.scaleDetector = new ScaleGestureDetector(context, this);


        this.rightSwipeAngle = defaultRightSwipeAngle;
        this.leftSwipeAngle = defaultLeftSwipeAngle;
        this.downSwipeAngle = defaultDownSwipeAngle;
        this.upSwipeAngle = defaultUpSwipeAngle;
        this.minMoveDistanceSquared = defaultMoveSlopSquared;

        this.longPressDelay = longPressTimeout;
        this.longPressUpPending = false;

        this.allowFling = false;
        this.ignoreMultitouch = false;

        this.listener = listener;
        this.longPressEnabled = true;


        ViewConfiguration configuration = ViewConfiguration.get(context);

        int touchSlop = configuration.getScaledTouchSlop();
        // Reads the same scaled touch slop as touchSlop, so the tap-slop and double-tap-candidate
        // thresholds in handleMove are equal.
        int doubleTapTouchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();

        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapTouchSlopSquare = doubleTapTouchSlop * doubleTapTouchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * 计算两点之间的夹角度数
     * <p>
     * 统一以 （x0, y0）点为中心，正上方为 0°，正右方为 90°，正左方为 -90°，正下方为 ±180°
     */
    private float computeAngle(float x0, float y0, float x1, float y1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        // asin(dx/length) gives -90..90 measured from the vertical, and the branches below unfold
        // the lower half using the screen y axis, which grows downward. Example: dx=10, dy=10
        // (down-right) gives asin(0.707)=45, and the last branch returns 180-45=135. dx=0, dy=-10
        // (straight up) gives 0. dx=-10, dy=10 gives -180-(-45)=-135.
        float angle = (float) (Math.asin(dx / Math.sqrt(dx * dx + dy * dy)) * 180 / Math.PI);

        // With zero displacement, 0/0 is NaN, so the method falls through and returns 0, which
        // lies in the up sector.
        if (!Float.isNaN(angle)) {
            // 第一象限
            // if x > 0 and y < 0
            if ((dx >= 0 && dy <= 0)
                    // 第二象限
                    // if x < 0 and y < 0
                    || (dx <= 0 && dy <= 0)) {
                return angle;
            }
            // 第三象限
            // if x < 0 and y > 0
            else if (dx <= 0 && dy >= 0) {
                return -180 - angle;
            }
            // 第四象限
            // if x > 0 and y > 0
            else if (dx >= 0 && dy >= 0) {
                return 180 - angle;
            }
        }
        return 0;
    }

    /**
     * 返回所有有效 pointer MotionEvent 的中心点
     */
    private PointF calculateFocus(int action, MotionEvent event) {
        PointF focus = new PointF();

        // On ACTION_POINTER_UP the lifting pointer is left out, so the focus does not jump when
        // that pointer disappears on the next event. For example, three pointers at x 0, 30 and 60
        // with the third lifting give (0+30)/2 = 15. That action always has at least two pointers,
        // so div is at least 1.
        boolean focusExcluded = (action & 0xff) == MotionEvent.ACTION_POINTER_UP;
        int focusIndexToSkip = focusExcluded ? event.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0;
        float sumY = 0;

        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (focusIndexToSkip == i) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        int div = focusExcluded ? count - 1 : count;
        float x = sumX / div;
        float y = sumY / div;

        focus.set(x, y);

        return focus;
    }

    /**
     * Recycles the earlier copy and returns a fresh copy of newEvent, because the MotionEvent
     * handed to onTouchEvent is reused by the platform once dispatch returns.
     */
    private MotionEvent replaceEvent(MotionEvent oldEvent, MotionEvent newEvent) {
        if (oldEvent != null) {
            oldEvent.recycle();
        }
        return MotionEvent.obtain(newEvent);
    }

    /**
     * Ignores focus and event; ACTION_CANCEL only drops the pending timers, the velocity tracker
     * and the gesture flags through cancelAll.
     */
    private void handleCancel(PointF focus, MotionEvent event) {
        cancelAll();
    }

    /**
     * Each direction is tested on its own and the results are OR'ed, so a boundary angle can fire
     * two callbacks. With the 45° defaults, an angle of exactly 45 matches both right (45..135)
     * and up (-45..45). Narrower settings can leave angles where no swipe fires.
     */
    private boolean dispatchByAngle(@NonNull MotionEvent startEvent, @NonNull MotionEvent endEvent, float velocityX, float velocityY) {
        boolean result = false;

        float angle = computeAngle(startEvent.getX(), startEvent.getY(), endEvent.getX(), endEvent.getY());
        // 向右侧滑
        if (angle >= 90 - rightSwipeAngle && angle <= 90 + rightSwipeAngle) {
            result |= listener.onSwipeRight(startEvent, endEvent, velocityX, velocityY);
        }

        // 向左侧滑
        if (angle <= -90 + leftSwipeAngle && angle >= -90 - leftSwipeAngle) {
            result |= listener.onSwipeLeft(startEvent, endEvent, velocityX, velocityY);
        }

        // 向下侧滑
        if (angle <= -180 + downSwipeAngle || angle >= 180 - downSwipeAngle) {
            result |= listener.onSwipeDown(startEvent, endEvent, velocityX, velocityY);
        }

        // 向上侧滑
        if (angle <= upSwipeAngle && angle >= -upSwipeAngle) {
            result |= listener.onSwipeUp(startEvent, endEvent, velocityX, velocityY);
        }

        return result;
    }

    /**
     * A second down counts as a double tap only if three things hold. doubleTapCandidate must
     * still be set, the gap from the previous up to this down must be within 0..doubleTapTimeout,
     * and the two down positions, truncated to whole pixels, must be closer than the double-tap
     * slop. For example, downs at (100,100) and (110,105) give 125, which passes whenever the slop
     * exceeds about 11 pixels.
     */
    private boolean isDoubleTapSequence(MotionEvent pre, MotionEvent preUp, MotionEvent cur) {
        boolean result = false;

        if (doubleTapCandidate) {
            long time = cur.getEventTime() - preUp.getEventTime();
            if (time <= doubleTapTimeout && time >= 0) {
                int deltaX = (int) pre.getX() - (int) cur.getX();
                int deltaY = (int) pre.getY() - (int) cur.getY();
                if ((deltaX * deltaX + deltaY * deltaY) < doubleTapSlopSquare) {
                    result = true;
                }
            }
        }

        return result;
    }

    private boolean handlePointerDown(PointF focus, MotionEvent event) {
        // Rebasing both focus points keeps the focus jump caused by the new pointer from counting
        // as a scroll.
        downFocusX = lastFocusX = focus.x;
        downFocusY = lastFocusY = focus.y;

        // 分发多手指按下事件
        boolean result = listener.onPointerDown(event);

        // Cancels tap, double tap and long press for this gesture. allowFling becomes
        // ignoreMultitouch, so a two-finger gesture flings only when multitouch is ignored.
        clearPendingState();
        allowFling = ignoreMultitouch;

        return result;
    }

    private boolean handlePointerUp(PointF focus, MotionEvent event) {
        // Rebased to the focus of the remaining pointers for the same reason as in
        // handlePointerDown.
        downFocusX = lastFocusX = focus.x;
        downFocusY = lastFocusY = focus.y;

        // 算准备识别速度
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

        int index = event.getActionIndex();
        int id = event.getPointerId(index);

        float velocityX = velocityTracker.getXVelocity(id);
        float velocityY = velocityTracker.getYVelocity(id);

        // 判断是否存在 fling 手势
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == index) {
                continue;
            }

            int otherId = event.getPointerId(i);
            float otherX = velocityTracker.getXVelocity(otherId) * velocityX;
            float otherY = velocityTracker.getYVelocity(otherId) * velocityY;

            // 如果多个手指间的拖动方向不同（其中一个手指的拖动方向跟其他手指不同），则表明不能识别为 fling
            if (otherX + otherY < 0) {
                velocityTracker.clear();
                break;
            }
        }

        return listener.onPointerUp(event);
    }

    private boolean handleDown(PointF focus, MotionEvent event) {
        boolean result = false;

        lastFocusX = focus.x;
        lastFocusY = focus.y;
        downFocusX = lastFocusX;
        downFocusY = lastFocusY;

        // The older down copy is recycled before the shift, so at most two down copies are held.
        if (previousDownEvent != null) {
            previousDownEvent.recycle();
        }
        previousDownEvent = currentDownEvent;
        currentDownEvent = MotionEvent.obtain(event);

        // A pending tap-confirm message means the previous tap is not yet confirmed, which is the
        // precondition for a double tap. Removing the message keeps that tap from later being
        // confirmed as a single tap.
        boolean hadTapMessage = handler.hasMessages(messageTapConfirm);
        if (hadTapMessage) {
            handler.removeMessages(messageTapConfirm);
        }

        // 通知是否识别了多点连击事件
        if (previousDownEvent != null && previousUpEvent != null && hadTapMessage && isDoubleTapSequence(previousDownEvent, previousUpEvent, event)) {
            // No new confirm is scheduled on this branch, so a down that completes a multi tap is
            // never confirmed as a single tap.
            result = listener.onMultiTap(previousDownEvent, previousUpEvent, currentDownEvent);
        } else {
            // 延迟 doubleTapTimeout 后发出单击确认消息
            handler.sendEmptyMessageDelayed(messageTapConfirm, doubleTapTimeout);
        }

        tapPossible = true;
        doubleTapCandidate = true;
        stillDown = true;

        inLongPress = false;
        confirmPending = false;
        allowFling = true;

        // 发出识别长按消息
        if (longPressEnabled) {
            // Long press and show press are scheduled at absolute times from the event's down
            // time. That time is on the same uptime clock the Handler uses, so a late-delivered
            // down does not lengthen the delays.
            handler.removeMessages(messageLongPress);
            handler.sendEmptyMessageAtTime(messageLongPress, currentDownEvent.getDownTime() + longPressDelay);
        }
        // 又发出了识别按下的消息
        handler.sendEmptyMessageAtTime(messageShowPress, currentDownEvent.getDownTime() + tapTimeout);

        // The non-short-circuit OR makes sure onDown runs even when onMultiTap returned true.
        return result | listener.onDown(event);
    }

    private boolean handleUp(PointF focus, MotionEvent event) {
        currentUpEvent = replaceEvent(currentUpEvent, event);
        stillDown = false;

        boolean result = false;

        // 如果之前发送长按被识别，则需要移除点击确认消息
        if (inLongPress) {
            handler.removeMessages(messageTapConfirm);
            inLongPress = false;

            // 如果按下期间已收到单击确认消息，抬起时再分发该事件
        } else if (tapPossible && confirmPending) {
            listener.onSingleTapConfirmed(currentDownEvent, currentUpEvent);

            // 如果没有发送长按事件，此时识别 up 手势立即分发 fling 手势
        } else if (allowFling) {

            int deltaX = (int) (focus.x - downFocusX);
            int deltaY = (int) (focus.y - downFocusY);

            VelocityTracker velocityTracker = this.velocityTracker;
            // On ACTION_UP the only remaining pointer is at index 0, so this reads the lifting
            // finger's velocity.
            final int upIndex = event.getPointerId(0);

            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

            final float velocityY = velocityTracker.getYVelocity(upIndex);
            final float velocityX = velocityTracker.getXVelocity(upIndex);

            // 判断 fling 的前提是，移动距离过大，同时 X 轴或者 Y 轴上有较大速度
            boolean isMoveFling = deltaX * deltaX + deltaY * deltaY > minMoveDistanceSquared
                                  && (Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity);

            if (isMoveFling) {
                // A qualifying fling is also classified by direction, from the down position to
                // the up position.
                result = listener.onFling(currentDownEvent, event, velocityX, velocityY);
                // 由于 up 手势，也可能表示 swipe 手势
                result |= dispatchByAngle(currentDownEvent, currentUpEvent, velocityX, velocityY);
            }
        }

        // 最新保存 previousUpEvent
        previousUpEvent = currentUpEvent;

        if (velocityTracker != null) {
            // 回收速度采集器
            velocityTracker.recycle();
            velocityTracker = null;
        }

        confirmPending = false;

        // 移除 按下 消息、移除 长按消息，已经识别 up 手势
        handler.removeMessages(messageShowPress);
        // Show press and long press must not fire once the finger is up.
        handler.removeMessages(messageLongPress);

        // Still true only if the focus stayed within touch slop and neither a long press nor a
        // second pointer occurred.
        if (tapPossible) {
            result = listener.onSingleTapUp(currentDownEvent, currentUpEvent);
        }

        if (longPressUpPending) {
            result |= listener.onLongPressUp(currentUpEvent);
            longPressUpPending = false;
        }

        return result | listener.onUp(event);
    }

    private boolean handleMove(PointF focus, MotionEvent event) {
        boolean result = false;

        // 如果没有在长按期间
        if (!inLongPress) {
            // Last minus current, so the distances are positive when the focus moves left or up.
            float scrollX = lastFocusX - focus.x;
            float scrollY = lastFocusY - focus.y;

            if (tapPossible) {
                int deltaX = (int) (focus.x - downFocusX);
                int deltaY = (int) (focus.y - downFocusY);

                // 检查移动区域是否超出了允许的范围
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                // No scroll is sent until the slop is exceeded. Crossing it starts scrolling, ends
                // the tap and cancels the confirm, show-press and long-press timers. For example,
                // a slop of 8 gives 64, and a move of (6,6) gives 72, which starts the scroll.
                if (distance > touchSlopSquare) {
                    // 如果移动位置已经超出范围，发送 scroll 通知，同时移除各消息
                    result = listener.onScroll(currentDownEvent, event, scrollX, scrollY);
                    // onMultiFingerScroll is sent only when exactly one pointer is down.
                    if (event.getPointerCount() == 1) {
                        result |= listener.onMultiFingerScroll(currentDownEvent, event, scrollX, scrollY);
                    }
                    lastFocusX = focus.x;
                    lastFocusY = focus.y;
                    tapPossible = false;

                    // 已经识别了 移动 或者 拖动，移除确定单击的消息
                    handler.removeMessages(messageTapConfirm);
                    handler.removeMessages(messageShowPress);
                    handler.removeMessages(messageLongPress);
                }

                // 如果手指移动距离过大，则表示用户不是在进行双击操作
                if (distance > doubleTapTouchSlopSquare) {
                    doubleTapCandidate = false;
                }
            }
            // 已经开始滑动，移动不少于 1 像素时继续分发 scroll 手势
            else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
                result = listener.onScroll(currentDownEvent, event, scrollX, scrollY);
                if (event.getPointerCount() == 1) {
                    result |= listener.onMultiFingerScroll(currentDownEvent, event, scrollX, scrollY);
                }
                lastFocusX = focus.x;
                lastFocusY = focus.y;
            }
        }

        return result;
    }

    /**
     * Unlike clearPendingState, this also releases the velocity tracker and clears stillDown;
     * onTouchEvent obtains a new tracker on the next event. longPressUpPending is left unchanged.
     */
    private void cancelAll() {
        handler.removeMessages(messageShowPress);
        handler.removeMessages(messageLongPress);
        handler.removeMessages(messageTapConfirm);

        velocityTracker.recycle();
        this.velocityTracker = null;

        this.stillDown = false;
        this.tapPossible = false;
        this.doubleTapCandidate = false;
        this.confirmPending = false;
        if (this.inLongPress) {
            this.inLongPress = false;
        }
    }

    /**
     * Runs from GestureHandler when the long-press time arrives; up, moves beyond slop and
     * pointer-down remove that message first. Ending the tap and setting inLongPress makes
     * handleMove ignore moves and handleUp skip tap and fling handling. longPressUpPending makes
     * the next up call onLongPressUp.
     */
    private void handleLongPress() {
        this.handler.removeMessages(messageTapConfirm);
        this.confirmPending = false;

        this.tapPossible = false;
        this.inLongPress = true;
        this.longPressUpPending = true;

        listener.onLongPress(this.currentDownEvent);
    }

    /**
     * Used when a second pointer lands. It keeps stillDown and the velocity tracker so the gesture
     * can continue as a scroll or pinch.
     */
    private void clearPendingState() {
        this.handler.removeMessages(messageShowPress);
        this.handler.removeMessages(messageLongPress);
        this.handler.removeMessages(messageTapConfirm);

        this.tapPossible = false;
        this.doubleTapCandidate = false;
        this.confirmPending = false;
        if (this.inLongPress) {
            this.inLongPress = false;
        }
    }

    /**
     * 获取当前发生手势动作的手指数量
     */
    public int getPointerCount() {
        // Count from the last event passed to onTouchEvent, including a pointer that is lifting in
        // that event.
        return this.pointerCount;
    }

    /**
     * 设置，向右侧滑的水平角度
     */
    public void setRightSwipeAngle(float rightSwipeAngle) {
        this.rightSwipeAngle = rightSwipeAngle;
    }

    /**
     * 设置，向左侧滑的水平角度
     */
    public void setLeftSwipeAngle(float leftSwipeAngle) {
        this.leftSwipeAngle = leftSwipeAngle;
    }

    /**
     * 设置，向下侧滑的水平角度
     */
    public void setDownSwipeAngle(float downSwipeAngle) {
        this.downSwipeAngle = downSwipeAngle;
    }

    /**
     * 设置，向上侧滑的水平角度
     */
    public void setUpSwipeAngle(float upSwipeAngle) {
        this.upSwipeAngle = upSwipeAngle;
    }

    /**
     * 设置滑动时，能够移动的最小距离，小于该值时会认为是恢复到原点，这样会过滤掉 up 导致的滑动响应
     */
    public void setMinMoveDistance(float minMoveDistance) {
        // Negative input is clamped to 0, and the value is stored squared, so 50 gives 2500, the
        // default.
        if (minMoveDistance < 0) {
            minMoveDistance = 0;
        }
        this.minMoveDistanceSquared = minMoveDistance * minMoveDistance;
    }

    /***
     * 设置触发长按的时间
     */
    public void setLongPressDelay(int longPressDelay) {
        // Values below 150 ms are raised to 150. The new delay applies from the next down, since
        // handleDown schedules the message.
        if (longPressDelay < 150) {
            longPressDelay = 150;
        }

        this.longPressDelay = longPressDelay;
    }

    public void setIgnoreMultitouch(boolean ignoreMultitouch) {
        // When true, a gesture that had a second pointer can still fling on up, because
        // handlePointerDown copies this flag into allowFling.
        this.ignoreMultitouch = ignoreMultitouch;
    }

    public void setLongPressEnabled(boolean enabled) {
        // Read only in handleDown, so turning it off mid-gesture does not remove a long press that
        // is already scheduled.
        this.longPressEnabled = enabled;
    }

    public float getFocusX() {
        // Focus of the pointers staying down, refreshed at the start of each onTouchEvent.
        return this.currentFocus.x;
    }

    public float getFocusY() {
        return this.currentFocus.y;
    }

    public boolean isScaleInProgress() {
        // These getters read the ScaleGestureDetector's state for the event being processed. They
        // are meant for use inside the scale callbacks, which receive this detector.
        return this.scaleDetector.isInProgress();
    }

    public float getCurrentSpan() {
        return this.scaleDetector.getCurrentSpan();
    }

    public float getCurrentSpanX() {
        return this.scaleDetector.getCurrentSpanX();
    }

    public float getCurrentSpanY() {
        return this.scaleDetector.getCurrentSpanY();
    }

    public float getPreviousSpan() {
        return this.scaleDetector.getPreviousSpan();
    }

    public float getPreviousSpanX() {
        return this.scaleDetector.getPreviousSpanX();
    }

    public float getPreviousSpanY() {
        return this.scaleDetector.getPreviousSpanY();
    }

    public float getScaleFactor() {
        return this.scaleDetector.getScaleFactor();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // pointerCount is set at the start of onTouchEvent, before the scale detector sees the
        // event, so it reflects the current event. With three or more pointers, scale callbacks
        // are dropped and false is returned.
        if (this.pointerCount == 2) {
            return this.listener.onScale(this);
        }

        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (this.pointerCount == 2) {
            return this.listener.onScaleBegin(this);
        }

        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (this.pointerCount == 2) {
            this.listener.onScaleEnd(this);
        }
    }

    /**
     * 触屏事件传递
     */
    public boolean onTouchEvent(MotionEvent event) {
        // 更新当前参加识别的手指数量
        this.pointerCount = event.getPointerCount();

        // Focus, pointer count and velocity are all updated before the handlers below read them.
        boolean result = false;
        int action = event.getAction();

        // 获取当前各个手指按下点的中点位置
        PointF pointF = calculateFocus(action, event);

        this.currentFocus.set(pointF);

        // Obtained lazily because cancelAll recycles the tracker and sets this field to null.
        if (this.velocityTracker == null) {
            // 速度采集器
            this.velocityTracker = VelocityTracker.obtain();
        }
        // 记录速度
        this.velocityTracker.addMovement(event);

        // Masking with 0xFF strips the pointer index carried by multi-pointer actions.
        switch (action & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                result = handleDown(pointF, event);
                break;

            case MotionEvent.ACTION_MOVE:
                result = handleMove(pointF, event);
                break;

            case MotionEvent.ACTION_UP:
                result = handleUp(pointF, event);
                break;

            case MotionEvent.ACTION_CANCEL:
                handleCancel(pointF, event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                result = handlePointerUp(pointF, event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                result = handlePointerDown(pointF, event);
                break;

            // Other actions get no gesture handling. They still reach the scale detector, which is
            // always called because its result is combined with a non-short-circuit OR.
            default:
                break;
        }

        // 同时交给 ScaleGestureDetector 识别缩放手势
        return result | this.scaleDetector.onTouchEvent(event);
    }

    /**
     * The boolean results are OR'ed into onTouchEvent's return value. The void callbacks (show
     * press, single tap confirmed, long press, scale end) cannot affect it.
     */
    public static interface GestureListener {

        boolean onPointerDown(MotionEvent event);

        boolean onPointerUp(MotionEvent event);

        boolean onDown(MotionEvent e);

        boolean onUp(MotionEvent e);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e1, MotionEvent e2);

        /**
         * Fires only after doubleTapTimeout passes without a second down. It comes from the
         * handler, or from handleUp when the timer fired while the finger was still down.
         */
        void onSingleTapConfirmed(MotionEvent e1, MotionEvent e2);

        boolean onMultiTap(MotionEvent e1, MotionEvent e2, MotionEvent e3);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onMultiFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onSwipeLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onSwipeRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onSwipeDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onSwipeUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onLongPress(MotionEvent e);

        boolean onLongPressUp(MotionEvent e);

        boolean onScaleBegin(GestureDetector gestureDetector);

        boolean onScale(GestureDetector gestureDetector);

        void onScaleEnd(GestureDetector gestureDetector);
    }

    /**
     * Convenience class to extend when you only want to be notified of a subset of all of the gestures. This implements all methods in the
     * {@link GestureListener} but does nothing.
     */
    public static class SimpleGestureListener implements GestureListener {

        @Override
        public boolean onPointerDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onPointerUp(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        @Override
        public void onSingleTapConfirmed(MotionEvent e1, MotionEvent e2) {
        }

        @Override
        public boolean onMultiTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onMultiFingerScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSwipeLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSwipeRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSwipeDown(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSwipeUp(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onLongPressUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScaleBegin(GestureDetector gestureDetector) {
            return false;
        }

        @Override
        public boolean onScale(GestureDetector gestureDetector) {
            return false;
        }

        @Override
        public void onScaleEnd(GestureDetector gestureDetector) {
        }
    }

    /**
     * Holds the detector weakly so queued delayed messages do not keep it alive. Messages that
     * arrive after it is collected are dropped.
     */
    private static class GestureHandler extends Handler {

        private WeakReference<GestureDetector> detectorRef;

        GestureHandler(GestureDetector detector) {
            this.detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            GestureDetector detector = detectorRef.get();
            if (detector == null) {
                return;
            }

            switch (msg.what) {
                case messageShowPress:
                    // Fires tapTimeout after the down unless an up, a move beyond slop or a second
                    // pointer removed the message first.
                    detector.listener.onShowPress(detector.currentDownEvent);
                    break;

                case messageLongPress:
                    detector.handleLongPress();
                    break;

                case messageTapConfirm:
                    if (detector.listener != null) {
                        // If the finger is still down, onSingleTapConfirmed is deferred until handleUp,
                        // which checks confirmPending.
                        if (!detector.stillDown) {
                            detector.listener.onSingleTapConfirmed(detector.currentDownEvent, detector.currentUpEvent);
                        } else {
                            detector.confirmPending = true;
                        }
                    }
                    break;

                default:
                    // The detector sends only the three codes above, so any other code throws.
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
