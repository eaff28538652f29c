/*
 * Turns touches on the GL surface into either painting callbacks on the image or pan and zoom of
 * the view. Each gesture starts in LOCK on the first finger. A second finger while isClick() still
 * holds switches to QUICK_ZOOM, and a move after isClick() turns false switches to OPERATE, which
 * feeds handleOperate. On release the transform is reported, then onOperateEnd for painting
 * gestures or checkBounds for the rest, and the mode goes back to NONE.
 */
package com.renvozo.beautyplusme.beautify.opengl;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 在GLSurfaceView中接受Touch事件
 * 在{@link TouchCallback}中接收点击涂抹事件
 */
public class GestureListener extends MTGLBaseListener {
    /**
     * 设置{@link TouchCallback}可以接收手指触摸事件
     */
    protected TouchCallback callback = null;

    /**
     * View pixel position of touch down or of the last drag callback; handleOperate moves it only
     * after more than 10 px of travel, so it is the throttle origin, not the previous event.
     */
    private float lastX;
    private float lastY;
    //判断是否已经开始美容操作
    private boolean operated = false;
    //初始设置为true，第一次拖动时改为false
    private boolean firstMove = true;

    public GestureListener(Context context, MTGLSurfaceView surfaceView) {
        super(context, surfaceView);
    }

    /**
     * 当前操作的横坐标换算到GL的坐标
     */
    private float toNormX(float viewX) {
        // View x to -1..1, minus translation, divided by zoom. E.g. width 1000, x 750, translate 0,
        // scale 2: 0.5 / 2 = 0.25.
        return (viewX / getViewWidth() * 2f - 1f - getTranslateX()) / getScale();
    }

    /**
     * 当前操作的纵坐标换算到GL的坐标
     */
    private float toNormY(float viewY) {
        // Same mapping with y flipped, because view y grows downward; e.g. height 1000, y 250,
        // translate 0, scale 1 gives 1 - 0.5 = 0.5.
        return (1 - viewY / getViewHeight() * 2f - getTranslateY()) / getScale();
    }

    private boolean isInsideImage(MotionEvent event) {
        float glX = toGlX(event.getX());
        float glY = toGlY(event.getY());
        // Bounds are inclusive; the image half-extent in GL units is scale times getInvScaleX or
        // getInvScaleY, centred on the translation.
        return  !(glX > getScale() * getInvScaleX() + getTranslateX()) &&
                !(glX < -getScale() * getInvScaleX() + getTranslateX()) &&
                !(glY > getScale() * getInvScaleY() + getTranslateY()) &&
                !(glY < -getScale() * getInvScaleY() + getTranslateY());
    }

    private void handleOperate(MotionEvent event) {
        if (callback == null)
            return;
        TouchInfo touchInfo = new TouchInfo(event.getX(), event.getY(), toGlX(event.getX()), toGlY(event.getY()), toNormX(event.getX()), toNormY(event.getY()));
        // Once the finger has been inside the image, operated stays true until the next touch
        // down, so later moves outside the image still paint; before that, moves only produce
        // onSingleMove.
        if (operated || isInsideImage(event)) {
            operated = true;
        } else {
            callback.onSingleMove(touchInfo);
            return;
        }
        // Drag events fire only after more than 10 px on either axis since the last recorded
        // point, while onOperate below fires on every move.
        if (Math.abs(lastX - event.getX()) > 10f || Math.abs(lastY - event.getY()) > 10f) {
            if (firstMove) {
                firstMove = false;
                callback.onDragStart(touchInfo);
            } else {
                callback.onDragMove(touchInfo);
            }
            lastX = event.getX();
            lastY = event.getY();
        }
        callback.onOperate(touchInfo);
    }

    @Override
    protected void endZoom() {
        if (touchMode == TouchMode.ZOOM || touchMode == TouchMode.QUICK_ZOOM)
            touchMode = TouchMode.NONE;
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        lastGlX = toGlX(event.getX());
        lastGlY = toGlY(event.getY());
        touchDownTime = System.currentTimeMillis();
        touchMode = TouchMode.LOCK;
        lastX = event.getX();
        lastY = event.getY();
        operated = false;
        firstMove = true;
        if (callback != null) {
            TouchInfo info = new TouchInfo(lastX, lastY, toGlX(lastX), toGlY(lastY), toNormX(lastX), toNormY(lastY));
            callback.onTouchDown(info);
        }
    }

    public void setTouchCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
        // A second finger starts a zoom only while the touch still counts as a click; after that
        // it leaves the mode unchanged.
        if (isClick()) {
            touchMode = TouchMode.QUICK_ZOOM;
            startZoom(event);
        }
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        // LOCK holds moves back until isClick() turns false, so a tap never reaches handleOperate.
        if (touchMode == TouchMode.LOCK) {
            if (!isClick()) {
                touchMode = TouchMode.OPERATE;
            } else
                return;
        }
        if (touchMode == TouchMode.OPERATE) {
            handleOperate(event);
        } else if (touchMode == TouchMode.DRAG) {
            onDrag(event);
        } else if (touchMode == TouchMode.ZOOM || touchMode == TouchMode.QUICK_ZOOM) {
            onZoom(event);
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        onTransformChanged();
        if (callback != null) {
            callback.onTouchUp();
        }
        if (touchMode == TouchMode.OPERATE) {
            if (callback != null) {
                callback.onOperateEnd();
            }
        } else {
            checkBounds();
        }
        touchMode = TouchMode.NONE;
    }

    @Override
    protected void onTransformChanged() {
        super.onTransformChanged();
        // While zoomed out below 1, no onScaleEnd is sent.
        if (callback != null && getScale() >= 1) {
            callback.onScaleEnd(getScale());
        }
    }

    /**
     * 接收MTSurfaceView的触摸事件
     */
    public interface TouchCallback {
        void onOperateEnd();

        void onScaleEnd(float scale);

        void onSingleMove(TouchInfo info);

        void onTouchDown(TouchInfo info);

        void onTouchUp();

        void onOperate(TouchInfo info);

        void onDragMove(TouchInfo info);

        void onDragStart(TouchInfo info);

    }
}
