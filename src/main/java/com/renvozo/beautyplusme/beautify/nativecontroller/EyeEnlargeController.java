/*
 * Connects eye-enlargement native routines to the StackedProcessor hooks. doProcess runs the
 * automatic zoom over the session's face data at a given level. doProcessUpdate runs a manual zoom
 * at one point with a level and a range. Both write into realBitmap and return the native call's
 * boolean result.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.graphics.PointF;

import com.renvozo.core.processor.EyeZoomProcessor;

public class EyeEnlargeController extends StackedProcessor<Float, EyeEnlargeController.EyeParams> {
    private static final String TAG = ".EyesEnlarge";
    /**
     * This is the same ID value that SlimController passes; only the tag differs.
     */
    private static final int ID = 5;

    public EyeEnlargeController() {
        super(TAG, ID);
    }

    /**
     * Only params[0] is read, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    protected boolean renderEye(EyeParams... params) {
        EyeParams param = params[0];

        PointF pos = param.getPosition();
        float level = param.getIntensity();
        int range = param.getRange();

        return EyeZoomProcessor.renderProc(realBitmap, pos, level, range);
    }

    /**
     * Face data comes from the session; params[0] is the zoom level.
     */
    protected boolean autoZoom(Float... params) {
        return EyeZoomProcessor.autoZoomEye(realBitmap, session.getFaceData(), params[0]);
    }

    @Override
    protected boolean doProcess(Float[] params) {
        return autoZoom(params);
    }

    @Override
    protected boolean doProcessUpdate(EyeParams[] params) {
        return renderEye(params);
    }

    /**
     * Holds one manual zoom: a position, a level and a range, each passed unchanged to
     * EyeZoomProcessor.renderProc.
     */
    public static class EyeParams {
        private PointF position;
        private float intensity;
        private int range;

        public EyeParams(PointF position, float intensity, int range) {
            this.position = position;
            this.intensity = intensity;
            this.range = range;
        }

        public PointF getPosition() {
            return position;
        }

        public float getIntensity() {
            return intensity;
        }

        public int getRange() {
            return range;
        }
    }
}
