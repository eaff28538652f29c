/*
 * Holds an identity projection matrix, the image renderer and the touch listener, and wires them
 * together. Setting either the renderer or the listener passes the renderer to the listener, so
 * the two calls can come in either order, and frames are drawn only on request.
 */
package com.renvozo.beautyplusme.beautify.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

public class MTGLSurfaceView extends GLSurfaceView {

    protected ImageRenderer renderer;
    private MTGLBaseListener listener;
    private float[] projectionMatrix;

    public MTGLSurfaceView(Context context) {
        super(context);
        initMatrix();
    }

    public MTGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrix();
    }

    private void initMatrix() {
        projectionMatrix = new float[16];
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    public void resetProjection() {
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    /**
     * Needs a listener set through setGLViewListener first.
     */
    public void resetTransform(AnimationEndListener endCb) {
        listener.resetTransform(endCb);
    }

    public ImageRenderer getMTGLRenderer() {
        return renderer;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * Scale of the projection matrix, which is separate from the listener's gesture matrix.
     */
    public float getScale() {
        return projectionMatrix[0];
    }

    public void setGLViewListener(MTGLBaseListener listener) {
        this.listener = listener;
        setOnTouchListener(this.listener);
        if (this.listener != null)
            this.listener.setRenderer(renderer);
    }

    /**
     * The render mode is set after setRenderer, as GLSurfaceView requires.
     */
    public void setMTGLRenderer(ImageRenderer renderer) {
        this.setRenderer(renderer);
        this.renderer = renderer;
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        if (listener != null)
            listener.setRenderer(renderer);

    }


    public interface AnimationEndListener {
        void onAnimationEnd();
    }

}
