/*
 * Stretches the image vertically. Only processAsUpdate does work: it passes start and end ratios
 * and a scale to the native stretch on the private real bitmap, and StackedProcessor then rescales
 * the result and pushes a manual entry. The automatic path always returns false, so process never
 * commits. refreshBitmaps reloads the session's current images into fresh private copies.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;

import java.io.Serializable;

public class TallerProcessor extends StackedProcessor<Void, TallerProcessor.TallerProcessorData> {
    private static final String TAG = ".Taller";
    private static final int PROCESS_TYPE = 5;

    public TallerProcessor() {
        super(TAG, PROCESS_TYPE);
    }

    protected boolean stretchVertical(TallerProcessorData ... params){
        TallerProcessorData param = params[0];
        ImageEditProcessor.stretchVerticle(realBitmap, param.mStartRatioY, param.mEndRatioY, param.mScale);
        return true;
    }

    protected boolean processPlaceholder(Void... params) {
        return false;
    }

    @Override
    protected boolean doProcess(Void[] params) {
        return processPlaceholder(params);
    }

    @Override
    protected boolean doProcessUpdate(TallerProcessorData[] params) {
        return stretchVertical(params);
    }

    public boolean refreshBitmaps() {
        // The session first adopts the main stack's current images, so the copies taken below
        // reflect the latest committed state.
        session.syncFromStack();
        NativeBitmap tmpReal = session.getRealBitmap();
        NativeBitmap tmpShow = session.getShowBitmap();
        if (tmpReal == null || tmpShow == null) {
            return false;
        }
        if (realBitmap != null) {
            realBitmap.recycle();
        }
        if (showBitmap != null) {
            showBitmap.recycle();
        }
        realBitmap = tmpReal.copy();
        showBitmap = tmpShow.copy();
        return true;
    }

    /**
     * Serializable holder of the arguments for one stretch, passed unchanged to stretchVerticle.
     */
    public static class TallerProcessorData implements Serializable{
        public float mStartRatioY;
        public float mEndRatioY;
        public float mScale;

        public TallerProcessorData(float startRatio, float endRatio, float scale){
            mStartRatioY = startRatio;
            mEndRatioY = endRatio;
            mScale = scale;
        }
    }
}
