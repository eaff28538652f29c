/*
 * Connects face-slimming native routines to the StackedProcessor hooks. doProcess runs automatic
 * slimming from the session's face data at a given strength. doProcessUpdate applies one manual
 * stroke from a start point to an end point with a strength and a mode. Both write into realBitmap
 * and return the native call's boolean result.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.graphics.PointF;

import com.renvozo.core.processor.FaceSlimProcessor;

public class SlimController extends StackedProcessor<Float, SlimController.SlimParams> {
    private static final String TAG = ".Slim";
    /**
     * This is the same ID value that EyeEnlargeController passes; only the tag differs.
     */
    private static final int ID = 5;

    public SlimController() {
        super(TAG, ID);
    }

    /**
     * Only params[0] is read, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    protected boolean renderSlim(SlimParams... params) {
        SlimParams param = params[0];

        PointF start = param.getStartPoint();
        PointF end = param.getEndPoint();
        float intensity = param.getStrength();
        int mode = param.getMode();

        return FaceSlimProcessor.renderProc(realBitmap, start, end, intensity, mode);
    }

    /**
     * Face data comes from the session, and param[0] is the strength.
     */
    protected boolean autoSlim(Float... param) {
        return FaceSlimProcessor.autoSlimFace(realBitmap, session.getFaceData(), param[0]);
    }

    @Override
    protected boolean doProcess(Float[] params) {
        return autoSlim(params);
    }

    @Override
    protected boolean doProcessUpdate(SlimParams[] params) {
        return renderSlim(params);
    }

    /**
     * Holds one manual stroke: start and end points, a strength, and a mode integer, each handed
     * unchanged to FaceSlimProcessor.renderProc.
     */
    public static class SlimParams {
        private PointF startPoint;
        private PointF endPoint;
        private float strength;
        private int mode;

        public SlimParams(PointF startPoint, PointF endPoint, float strength,int mode) {
            this.startPoint = startPoint;
            this.endPoint = endPoint;
            this.strength = strength;
            this.mode = mode;
        }

        public PointF getStartPoint() {
            return startPoint;
        }

        public PointF getEndPoint() {
            return endPoint;
        }

        public float getStrength() {
            return strength;
        }

        public int getMode() {
            return mode;
        }
    }
}
