/*
 * Pager-like ViewGroup that lays its children side by side and moves between them by scrolling its
 * own content. onLayout places the children left to right and scrolls to the middle child. Touch
 * handling drags the content and, on release, snaps to a child index chosen by drag distance or
 * fling speed, with a Scroller animating the snap through computeScroll. The target scroll
 * position is always mCurrentIndex times mChildWidth. While an animated snap runs with a listener
 * set, mBlocked swallows all touches, and a delayed Runnable on the main thread reports the new
 * index and lifts the block.
 */
package com.renvozo.hwbusinesskit.core.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class HorizontalView extends ViewGroup {
    private static final String TAG = HorizontalView.class.getSimpleName();

    /**
     * 回调接口
     */
    public interface OnViewChangeListener {
        void onDisplay(int current);
    }

    /**
     * mChildWidth holds the width of the last visible child from the latest onLayout, and every
     * snap position assumes all children share that width.
     */
    private int mCurrentIndex = 0;
    private int mChildWidth = 0;
    private Scroller mScroller;
    // 上一次触摸事件的横坐标
    private int mLastX;
    // 上一次拦截事件的坐标
    private int mLastInterceptX = 0;
    /**
     * Both intercept coordinates are updated on every intercept call, so the MOVE deltas cover one
     * event each, not the distance since DOWN.
     */
    private int mLastInterceptY = 0;
    // 滑动速度追踪
    private VelocityTracker mTracker;

    private OnViewChangeListener mListener;

    // 滚动动画进行中时屏蔽触摸事件
    private boolean mBlocked;

    public HorizontalView(Context context) {
        super(context);
        init();
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * onLayout()执行时，需要手动将视图滚动至中間位置
     */
    private void scrollToMiddle() {
        int count = getChildCount();
        if(count > 1) {
            // Picks the middle child and rounds to the left for even counts: 3 children give
            // ceil(1.5) - 1 = 1, 4 give ceil(2) - 1 = 1, and 2 give 0. onLayout calls this on
            // every layout pass, so any relayout also resets the current index to the middle.
            mCurrentIndex = (int)Math.ceil(count * 1.0 / 2) - 1;
            // 使mCurrentIndex个VIew滚动到屏幕中間，将mScroller.startScroll()中的时间msec置为0，表示无动画效果
            smoothScrollTo(mCurrentIndex * mChildWidth, 0, 0, true);
        }
    }

    private void smoothScrollTo(int destX, int destY) {
        // A default snap lasts 1000 ms, which is also the delay before the listener hears the new
        // index.
        smoothScrollTo(destX, destY, 1000, false);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs after the snap duration has elapsed, not when the Scroller finishes; it reports the
     * index and lifts the touch block.
     */
    private Runnable mOnChangedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "smoothScrollTo: current = " + mCurrentIndex);
            if (mListener != null) {
                mListener.onDisplay(mCurrentIndex);
            }
            mBlocked = false;
        }
    };

    private void smoothScrollTo(int destX, int destY, int msec, boolean isInitTo) {
        // Scroller works with deltas from the current scroll position. invalidate triggers a draw,
        // and the draw calls computeScroll to step the animation.
        mScroller.startScroll(getScrollX(), getScrollY(), destX - getScrollX(), destY - getScrollY(), msec);
        // 开始滚动后，刷新视图
        invalidate();

        // The initial jump to the middle neither notifies nor blocks, and without a listener the
        // animated snaps do not block touches either.
        if (!isInitTo && (mListener != null)) {
            mHandler.postDelayed(mOnChangedRunnable, msec);
            mBlocked = true;
        }
    }

    /**
     * 当使用scroller来平滑滚动时，在View的draw()过程中不会被调用。
     * 所以需要重写computeScroll函数。在View的draw()过程中，调用computeScroll函数
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while the animation has frames left. Each frame applies
        // the position and requests another draw, so the loop ends when the Scroller finishes.
        if(mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    public void init() {
        mScroller = new Scroller(getContext());
        // onDetachedFromWindow recycles the tracker and onAttachedToWindow obtains a new one, so a
        // view that is detached and reattached gets a fresh tracker.
        mTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending listener callback and unblocks, so a reattached view is not left
        // ignoring touches.
        mHandler.removeCallbacks(mOnChangedRunnable);
        mBlocked = false;
        if (mTracker != null) {
            mTracker.recycle();
            mTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    // 是否拦截此事件
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = false;
        // While a snap is animating, every event is intercepted and then swallowed by
        // onTouchEvent, so the children receive nothing.
        if(mBlocked) {
            return true;
        }

        int x = (int)event.getX();
        int y = (int)event.getY();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during an animation stops it where it is, while the index stays at the
                // snap target.
                if(!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastInterceptX;
                int deltaY = y - mLastInterceptY;
                // Intercepts only when horizontal motion since the previous event exceeds vertical
                // motion; ties and vertical drags go to the children.
                if(Math.abs(deltaX) - Math.abs(deltaY) > 0) {
                    intercepted = true;
                } else {
                    intercepted = false;
                }
                Log.i(TAG, "onInterceptTouchEvent: intercept = " + intercepted);
                break;
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
        }
        // mLastX is set here too, so once interception starts, the first MOVE in onTouchEvent
        // measures from this point and not from a stale position.
        mLastX = x;
        mLastInterceptX = x;
        mLastInterceptY = y;
        return intercepted;
    }

    /**
     * 给当前View显示的子View安排位置
     *
     * @param changed 当前View的位置和尺寸是否改变
     * @param l       当前View的左上角横坐标
     * @param t       当前View的左上角纵坐标
     * @param r       当前View的右下角横坐标
     * @param b       当前View的右下角纵坐标
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0, top = 0;
        int cnt = getChildCount();
        for(int i = 0; i < cnt; i++) {
            View child = getChildAt(i);
            // GONE children take no space. Every child is placed at y 0 with its measured size, so
            // each left edge is the sum of the widths before it.
            if(child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                mChildWidth = width;
                // 为子视图放置一个（长*宽）的矩形空间
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }

        scrollToMiddle();
    }

    /**
     * 设置当前View的尺寸。由于是继承自ViewGroup，则需要通过量取各子View的尺寸来确定显示尺寸
     * 子类测量完成后，父类再对子类进行布局，只有布局后的子类位置和大小才是准确可信的
     *
     * @param widthMeasureSpec  新的测量尺寸（宽）；
     * @param heightMeasureSpec 新的测量尺寸（高）
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a default size first. The branches below replace it, and when there are children
        // but neither mode is AT_MOST, this default is what remains.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = 0;
        int height = 0;
        // 获取父容器为我们设置的测量模式和大小
        int widthModeSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSizeSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightModeSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSizeSpec = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured with the parent's specs unchanged, so each child may claim the
        // full available width.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        // 如果子视图数为0，则使用0作为当前View的宽高
        if(getChildCount() == 0) {
            setMeasuredDimension(0, 0);
        } else if(widthModeSpec == MeasureSpec.AT_MOST && heightModeSpec == MeasureSpec.AT_MOST) {
            // 宽高都不确定时，将当前视图的宽高设置为子视图的宽*个数，高 * 1
            View childView = getChildAt(0);
            // Size comes from the first child alone, with the width multiplied by the child count;
            // three children 300 px wide give 900 px.
            width = childView.getMeasuredWidth() * getChildCount();
            height = childView.getMeasuredHeight();
            setMeasuredDimension(width, height);
        } else if(widthModeSpec == MeasureSpec.AT_MOST) {
            // 当前View的宽度不确定时，将当前视图的宽设置为子视图的宽 * 个数
            View childView = getChildAt(0);
            width = childView.getMeasuredWidth() * getChildCount();
            height = heightSizeSpec;
            setMeasuredDimension(width, height);
        } else if(heightModeSpec == MeasureSpec.AT_MOST) {
            View childView = getChildAt(0);
            width = widthSizeSpec;
            height = childView.getMeasuredHeight();
            setMeasuredDimension(width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mBlocked) {
            return true;
        }
        // The tracker sees every event including DOWN, so the velocity computed on UP covers the
        // whole gesture; it is cleared after each UP.
        mTracker.addMovement(event);
        int x = (int)event.getX();
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                // The content follows the finger: moving right by 20 px scrolls by -20, which
                // reveals children to the left.
                scrollBy(-deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                int scrollX = getScrollX();
                // Distance decides first. With mChildWidth 300 at index 1, a scrollX of 480 gives
                // a delta of 180, over half a width, so the index becomes 2. A drag under half a
                // width can still move one child if the fling is faster than 50 px per second; a
                // rightward fling (positive velocity) moves back.
                int deltaDistance = scrollX - mCurrentIndex * mChildWidth;
                if(Math.abs(deltaDistance) > mChildWidth / 2) {
                    if(deltaDistance > 0) {
                        mCurrentIndex++;
                    } else {
                        mCurrentIndex--;
                    }
                } else {
                    mTracker.computeCurrentVelocity(1000);
                    float xVelocity = mTracker.getXVelocity();
                    if(Math.abs(xVelocity) > 50) {
                        if(xVelocity > 0) {
                            mCurrentIndex--;
                        } else {
                            mCurrentIndex++;
                        }
                    }
                }

                // Clamps the index to the first and last child, so a fling at either end snaps
                // back instead of scrolling past it.
                mCurrentIndex = mCurrentIndex < 0 ? 0 : (mCurrentIndex > getChildCount() - 1 ? getChildCount() - 1 : mCurrentIndex);
                smoothScrollTo(mCurrentIndex * mChildWidth, 0);
                mTracker.clear();
                break;
            default:
                break;
        }
        // Consumes every event so the rest of the gesture keeps arriving here after DOWN.
        mLastX = x;
        return true;
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.mListener = listener;
    }

    public void smoothScrollToNext() {
        // Advances one child with the 1000 ms animation. At the last child, or with fewer than two
        // children, it does nothing; there is no wrap-around.
        if(getChildCount() > 1) {
            if(mCurrentIndex < getChildCount() - 1) {
                mCurrentIndex++;
                smoothScrollTo(mCurrentIndex * mChildWidth, 0);
            }
        }
    }
}
