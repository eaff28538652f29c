/*
 * Brush controller. Touches on the overlay view pass through a GestureListener to GestureHandler,
 * which turns them into strokes on the scrawl group, fires the ScrawlListener callbacks and moves
 * the pen indicator. applyScrawl prepares the brush layer: it loads the cover texture and a
 * processed copy of the session bitmap, then sets scrawled, which subclasses' canDraw can require.
 * The first drawn move switches the group into SHOW_SCRAWL, and the end of an operation switches
 * it back to SHOW_REDRAW. touchEnabled gates every handler callback except onScaleEnd.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.opengl.GestureListener;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.opengl.TouchInfo;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.beautyplusme.beautify.tune.BaseTuneGroup;
import com.renvozo.beautyplusme.beautify.widget.MagnifierFrameView;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.core.types.NativeBitmap;

/**
 * 涂抹类控制器
 */

public abstract class ScrawlController extends BaseEffectController {
    private ScrawlListener listener;

    protected AbsBaseScrawlGroup scrawlGroup;
    protected MagnifierFrameView magnifier;
    protected UpShowView upShowView;
    protected boolean scrawled = false;
    protected AbsBaseScrawlGroup.ScrawlMode scrawlMode = AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE;

    private boolean touchEnabled = true;

    public ScrawlController(Context context, BaseTuneGroup tuneGroup,
                            MTGLSurfaceView glView, UpShowView uiUpShowView) {
        super(context, tuneGroup, glView);
        // The tune group must be an AbsBaseScrawlGroup, otherwise this cast throws
        // ClassCastException during construction.
        this.scrawlGroup = (AbsBaseScrawlGroup) tuneGroup;
        this.upShowView = uiUpShowView;

        GestureListener gestureListener = new GestureListener(context, glView);
        gestureListener.setTouchCallback(new GestureHandler());
        upShowView.setOnTouchListener(gestureListener);
        glView.setGLViewListener(gestureListener);
        glView.requestRender();
    }

    public void setListener(ScrawlListener listener) {
        this.listener = listener;
    }

    protected abstract boolean canDraw();

    public abstract boolean canUndo();

    public abstract void undo();

    protected void beginScrawl(TouchInfo touchInfo) {
        // The mode must be set before drawStroke runs, because drawStroke calls back into
        // beginScrawl until the group reports SHOW_SCRAWL.
        scrawlGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_SCRAWL);
        scrawlGroup.restoreTexture(false);
        drawStroke(touchInfo);
    }

    public void setScrawlMode(AbsBaseScrawlGroup.ScrawlMode mode) {
        scrawlMode = mode;
        scrawlGroup.setScrawlMode(mode);
    }

    public void setShowMode(BaseTuneGroup.ShowMode mode) {
        scrawlGroup.setShowMode(mode);
    }

    public void setMagnifier(MagnifierFrameView frameView) {
        magnifier = frameView;
        scrawlGroup.setMagnifierView(frameView);
    }

    public void applyScrawl() {
        scrawlGroup.loadCoverTexture(context);

        // processBitmap works on the result of copy(), not on the session's bitmap. That copy is
        // recycled once the brush layer has been loaded from its image.
        NativeBitmap previewBitmap = EditSession.getInstance().getRealBitmap().copy();
        processBitmap(previewBitmap);
        scrawlGroup.loadScrawlBitmap(previewBitmap.getImage(), true);
        previewBitmap.recycle();

        glView.requestRender();
        scrawled = true;
    }

    public boolean isScrawled() {
        return scrawled;
    }

    // 准备状态
    public void resetMode() {
        // This keeps the local field and the group in step. Subclasses may override resetMode to
        // choose a different default.
        scrawlMode = AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE;
        scrawlGroup.setScrawlMode(AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE);
    }

    public AbsBaseScrawlGroup.ScrawlMode getScrawlMode() {
        return scrawlMode;
    }

    /**
     * While touch is disabled, every touch callback returns early, but pinch scale changes still
     * reach the group.
     */
    public void disableTouch() {
        touchEnabled = false;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    protected abstract void processBitmap(NativeBitmap bitmap);

    protected void drawStroke(TouchInfo touchInfo) {
        // This routes to beginScrawl whenever the group is out of scrawl display, for example
        // after onOperateEnd set SHOW_REDRAW, so each new drag re-enters scrawl mode.
        if (scrawlGroup.getShowMode() != BaseTuneGroup.ShowMode.SHOW_SCRAWL) {
            beginScrawl(touchInfo);
        } else {
            scrawlGroup.beginStroke(touchInfo, glView);
        }
    }

    protected class GestureHandler implements GestureListener.TouchCallback {

        @Override
        public void onScaleEnd(float scaleFactor) {
            scrawlGroup.setBrushScale(scaleFactor);
        }

        @Override
        public void onTouchDown(TouchInfo  touchInfo) {
            if (!touchEnabled) {
                return;
            }
            // Points from the previous stroke are cleared before a new stroke starts at the down
            // point. onStrokeBegin fires even when canDraw would be false.
            scrawlGroup.clearTouchPoints();
            scrawlGroup.beginStroke(touchInfo, glView);
            if (listener != null) {
                listener.onStrokeBegin();
            }
        }

        @Override
        public void onTouchUp() {
            if (!touchEnabled) {
                return;
            }

            if (listener != null) {
                listener.onStrokeEnd();
            }

            if (upShowView != null) {
                upShowView.hide();
            }
            // Lifting the finger hides both the indicator and the magnifier, whether or not
            // anything was drawn.
            scrawlGroup.hideMagnifier(glView);
        }

        @Override
        public void onDragStart(TouchInfo  touchInfo) {
            if (!touchEnabled) {
                return;
            }

            // canDraw is decided by the subclass; StackEffectController, for example, refuses to
            // draw until applyScrawl has run.
            if (canDraw()) {
                beginScrawl(touchInfo);
                if (upShowView != null) {
                    upShowView.showAt(touchInfo.getX(), touchInfo.getY());
                }
            }
        }

        @Override
        public void onDragMove(TouchInfo  touchInfo) {
            if (!touchEnabled) {
                return;
            }

            if (canDraw()) {
                drawStroke(touchInfo);
            }
        }

        @Override
        public void onOperate(TouchInfo  touchInfo) {
            if (!touchEnabled) {
                return;
            }

            if (canDraw()) {
                // Each point is added to the current stroke and redrawn at once, and the indicator
                // follows the finger.
                scrawlGroup.continueStroke(touchInfo, glView);
                glView.requestRender();
                if (upShowView != null) {
                    upShowView.showAt(touchInfo.getX(), touchInfo.getY());
                }
            }
        }

        @Override
        public void onSingleMove(TouchInfo touchInfo) {
            if (!touchEnabled) {
                return;
            }

            scrawlGroup.beginStroke(touchInfo, glView);
        }

        @Override
        public void onOperateEnd() {
            if (!touchEnabled) {
                return;
            }

            if (canDraw()) {
                // Returning to SHOW_REDRAW ends scrawl display, so the next drag goes through
                // beginScrawl again by way of drawStroke.
                scrawlGroup.setShowMode(BaseTuneGroup.ShowMode.SHOW_REDRAW);
                glView.requestRender();
            }
        }
    }

    /**
     * Notified at touch down and touch up while touch is enabled. It is set with setListener and
     * may stay null.
     */
    public interface ScrawlListener {
        void onStrokeBegin();

        void onStrokeEnd();
    }
}
