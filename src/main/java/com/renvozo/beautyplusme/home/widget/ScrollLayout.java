/*
 * RelativeLayout that the user can pull downward; it moves its content with scrollTo and negative
 * scroll values. onInterceptTouchEvent takes over a gesture once the finger passes the touch slop,
 * and onTouchEvent then follows the finger. On release, a Scroller either opens the layout by its
 * full height or springs it back, and computeScroll reports the end to a ScrollListener. Separate
 * AnimatorSets play a short bounce and a longer hide-and-return hint, and reset or
 * cancelAnimations stop them.
 */
package com.renvozo.beautyplusme.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.renvozo.library.util.locale.DisplayUtils;

public class ScrollLayout extends RelativeLayout{

    private static final int INVALID_POINTER = -1;
    private static String TAG = ScrollLayout.class.getSimpleName();
    private Scroller scroller;

    /**
     * 滚动状态
     */
    private boolean scrolling = false;

    /**
     * 是否已经展开
     */
    private boolean isOpened = false;

    /**
     * 回弹结束后需要回调折叠
     */
    private boolean pendingCollapse = false;

    /**
     * 和根控件高度相同
     */
    private int layoutHeight = 0;

    /**
     * lastTouchY and scrollStartY anchor the gesture, and a move scrolls to scrollStartY minus the
     * finger's travel since lastTouchY. activePointerId is INVALID_POINTER between gestures.
     */
    private int lastTouchY = 0;
    private int scrollStartY = 0;
    private int activePointerId = INVALID_POINTER;
    private boolean isDragging = false;
    private boolean scrollable = true;
    /**
     * Minimum finger travel in pixels before a move counts as a drag.
     */
    private int touchSlop;

    /**
     * 松手后展开的距离阈值
     */
    private final static int SNAP_THRESHOLD = DisplayUtils.dip2px(88.0F);
    /**
     * 反弹动画的位移
     */
    private final static int PEEK_HEIGHT = DisplayUtils.dip2px(44.0F);

    /**
     * True only while hideAnimator runs; bounce does not set it.
     */
    private boolean animating = false;
    private ScrollListener scrollListener;
    private AnimatorSet bounceAnimator;
    private AnimatorSet hideAnimator;

    public ScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    //重置
    public void reset() {
        // Stops both animators and any running Scroller, snaps back to offset 0, and clears the
        // open and pending-collapse flags without calling onCollapsed.
        cancelAnimations();
        if (scrolling && scroller != null) {
            scroller.forceFinished(true);
        }
        ScrollLayout.this.scrollTo(0, 0);
        isOpened = false;
        pendingCollapse = false;
    }

    //平滑移动
    public void smoothScroll(int startY, int scrollY, int duration) {
        // scrollY is a distance, not a target: the Scroller moves from startY to startY + scrollY,
        // and computeScroll applies each step after invalidate.
        scrolling = true;
        scroller.startScroll(0, startY, 0, scrollY, duration);
        invalidate();
    }

    //是否展开
    public boolean isOpened() {
        return isOpened;
    }

    //垂直方向反弹效果
    public void bounce() {
        // A bounce is skipped while the hide animation plays, so it does not interrupt that hint.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            return;
        }
        // Built once and reused. The content drops by PEEK_HEIGHT (44 dp) over 200 ms, then
        // returns to 0 over 300 ms; a negative scroll value moves content down.
        if (bounceAnimator == null) {
            ValueAnimator top = ValueAnimator.ofInt(0, -PEEK_HEIGHT);
            top.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topMargin = (int) animation.getAnimatedValue();
                    scrollTo(0, topMargin);
                }
            });
            top.setDuration(200);
            top.setInterpolator(new AccelerateDecelerateInterpolator());
            ValueAnimator bottom = ValueAnimator.ofInt(-PEEK_HEIGHT, 0);
            bottom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topMargin = (int) animation.getAnimatedValue();
                    scrollTo(0, topMargin);
                }
            });
            bottom.setDuration(300);
            bottom.setInterpolator(new AccelerateDecelerateInterpolator());
            bounceAnimator = new AnimatorSet();
            bounceAnimator.play(top);
            bounceAnimator.play(bottom).after(top);
        }
        // Calling bounce again while it runs does nothing rather than restarting it.
        if (!bounceAnimator.isRunning()) {
            bounceAnimator.start();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each pass scrolls to its current position and schedules
        // another. Once the Scroller has finished, the end state is reported.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            scrolling = true;
        } else {
            scrolling = false;
            // isOpened is not cleared here, so onExpanded is reported again on each later
            // computeScroll pass while the layout stays open. onCollapsed is reported once because
            // pendingCollapse is reset.
            if (isOpened) {
                if (scrollListener != null) {
                    scrollListener.onExpanded();
                }
            } else if (pendingCollapse) {
                if (scrollListener != null) {
                    scrollListener.onCollapsed();
                }
                pendingCollapse = false;
            }
        }
        super.computeScroll();
    }

    public void cancelBounce() {
        if (bounceAnimator != null && bounceAnimator.isRunning()) {
            // Unlike cancelHide, this keeps the bounce set, and the next bounce call reuses it.
            bounceAnimator.removeAllListeners();
            bounceAnimator.cancel();
        }
    }

    public void cancelAnimations() {
        cancelHide();
        cancelBounce();
    }

    public void hide() {
        if (hideAnimator == null) {
            // The hint travels 1.5 times PEEK_HEIGHT in pixels, truncated to an int.
            int hideHeight = (int) (0 - PEEK_HEIGHT * 1.5f);
            ValueAnimator show = ValueAnimator.ofInt(0, hideHeight);
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topMargin = (int) animation.getAnimatedValue();
                    scrollTo(0, topMargin);
                }
            });
            show.setDuration(800);
            show.setInterpolator(new AccelerateDecelerateInterpolator());
                /*停顿片刻后再滑回 动画的平滑处理*/
            ValueAnimator stay = ValueAnimator.ofInt(0, 100);
            stay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                }
            });
            stay.setDuration(500);
            stay.setInterpolator(new AccelerateDecelerateInterpolator());

            ValueAnimator hide = ValueAnimator.ofInt(hideHeight, 0);
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int topMargin = (int) animation.getAnimatedValue();
                    scrollTo(0, topMargin);
                }
            });
            hide.setDuration(800);
            hide.setInterpolator(new AccelerateDecelerateInterpolator());

            // Sequence: out over 800 ms, pause 500 ms, back over 800 ms, about 2.1 s in total.
            hideAnimator = new AnimatorSet();
            hideAnimator.play(show);
            hideAnimator.play(stay).after(show);
            hideAnimator.play(hide).after(stay);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // On normal end the set is discarded so the next hide builds a fresh one, and
                    // animating returns to false.
                    hideAnimator.removeAllListeners();
                    hideAnimator = null;
                    ScrollLayout.this.animating = false;
                }
            });
        }
        animating = true;
        hideAnimator.start();
    }

    public void cancelHide() {
        if (hideAnimator != null) {
            // Listeners are removed first so cancel does not run the end listener; the same state
            // is reset here instead.
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
            hideAnimator = null;
            animating = false;
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ret starts true, so a move during an active drag is intercepted without further checks.
        boolean ret = true;
        if (this.scrollable == false) {
            ret = super.onInterceptTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isDragging) {
            // 拖动中继续拦截
        } else {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    if (activePointerId != INVALID_POINTER) {
                        final int pointerIndex = ev.findPointerIndex(activePointerId);
                        if (pointerIndex != -1) {
                            int y = (int) ev.getY(pointerIndex);
                            final int dy = y - lastTouchY;
                            // With a touch slop of 8 px, a finger going from 100 to 110 gives dy
                            // 10 and starts a drag. lastTouchY and scrollStartY are re-anchored
                            // here, so the slop distance itself does not move the content.
                            if (Math.abs(dy) > touchSlop) {
                                isDragging = true;
                                lastTouchY = y;
                                scrollStartY = getScrollY();
                                ViewParent parent = getParent();
                                if (parent != null) {
                                    // Stops ancestors from intercepting the rest of the gesture.
                                    parent.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = (int) ev.getY();
                    scrollStartY = getScrollY();
                    activePointerId = ev.getPointerId(0);
                    // A touch that lands while the Scroller is still moving is claimed at once
                    // rather than passed to children.
                    isDragging = !scroller.isFinished();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDragging = false;
                    activePointerId = INVALID_POINTER;

                    break;
            }
            ret = isDragging;
        }
        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This height is the distance the layout opens to and the totalHeight passed to
        // onScrolled.
        layoutHeight = getHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // -t turns the negative scroll offset into a positive pull distance, so scrollY -50 is
            // reported as 50.
            scrollListener.onScrolled(-t, layoutHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ret stays true, so while the Scroller runs or the layout is open every event is consumed
        // and ignored until reset clears isOpened.
        boolean ret = true;
        if (this.scrollable == false) {
            ret = super.onTouchEvent(event);
        } else if (scrolling == true || isOpened == true) {
            // 滚动中或已展开时只消费事件
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex != -1) {
                        int y = (int) event.getY(pointerIndex);
                        int dy = y - lastTouchY;
                        // With scrollStartY 0 and the finger 50 px below lastTouchY, newScrollY is
                        // -50 and the content moves down 50 px. Upward travel is clamped at 0, so
                        // a drag cannot lift the content above its rest position.
                        final int newScrollY = Math.min(scrollStartY - dy, 0);
                        if (newScrollY != getScrollY()) {
                            // A manual drag stops any bounce or hide hint before moving the
                            // content.
                            cancelAnimations();
                            scrollTo(0, newScrollY);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    lastTouchY = (int) event.getY();
                    scrollStartY = getScrollY();
                    activePointerId = event.getPointerId(0);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // SNAP_THRESHOLD is 88 dp. Pulled beyond it, the layout opens, scrolling on to
                    // -layoutHeight in 800 ms. Otherwise it returns to 0 in 300 ms, and
                    // pendingCollapse makes computeScroll report onCollapsed. At scrollY -120 px
                    // on a 1x screen it opens; at -40 it springs back.
                    if (0 - getScrollY() > SNAP_THRESHOLD) {
                        /*下拉距离超过阈值时展开，否则回弹*/
                        isOpened = true;
                        smoothScroll(getScrollY(), -layoutHeight - getScrollY(), 800);
                    } else {
                        smoothScroll(getScrollY(), -getScrollY(), 300);
                        pendingCollapse = true;
                    }

                    break;
            }
        }
        return ret;
    }

    //设置滚动监听
    public void setOnScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setScrollable(boolean scrollable) {
        // When false, both touch handlers defer to RelativeLayout and no pull is possible.
        this.scrollable = scrollable;
    }

    //滚动监听
    public interface ScrollListener {
        /**
         * dy is the positive pull distance, and totalHeight is the layout height from the last
         * layout pass.
         */
        void onScrolled(int dy, int totalHeight);

        /**
         * onExpanded may arrive repeatedly while open. onCollapsed follows only a springback after
         * release, not reset.
         */
        void onExpanded();

        void onCollapsed();
    }

}
