/*
 * Controller for effects compared by gesture. The constructor attaches one gesture listener to
 * both the overlay view and the GL view and registers itself for long presses. Holding down shows
 * the original image and releasing shows the redrawn one. The applied state is a flag that
 * subclasses set from a progress value with setActive.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.opengl.MTGLBaseListener;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.BaseTuneGroup;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;

/**
 * 手势操作类控制器
 */

public class ListenerEffectController extends BaseEffectController implements MTGLBaseListener.LongPressListener {
    private MTGLBaseListener gestureListener;
    protected boolean active;

    public ListenerEffectController(Context context, BaseTuneGroup tuneGroup,
                                    MTGLSurfaceView glView, UpShowView uiUpShowView) {
        super(context, tuneGroup, glView);
        gestureListener = new MTGLBaseListener(context, glView);
        gestureListener.setLongPressListener(this);
        uiUpShowView.setOnTouchListener(gestureListener);
        glView.setGLViewListener(gestureListener);
    }

    @Override
    public void onLongPress() {
        showOriginal();
    }

    @Override
    public void onLongPressEnd() {
        showRedraw();
    }

    /**
     * Passing false only clears the long-press callback, so holding no longer toggles the
     * original. The gesture listener stays attached to both views.
     */
    public void enableListener(boolean enabled) {
        if (gestureListener != null) {
            if (enabled) {
                gestureListener.setLongPressListener(this);
            } else {
                gestureListener.setLongPressListener(null);
            }
        }
    }


    protected void setActive(float progress) {
        // Any nonzero progress counts as applied, including negative values: 0.0f gives false and
        // 0.01f gives true.
        active = (progress != 0);
    }

    @Override
    public boolean isApplied() {
        return active;
    }
}
