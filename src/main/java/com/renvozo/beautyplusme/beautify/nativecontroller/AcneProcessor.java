/*
 * Runs acne removal on a private copy of the session image. process(Float) does automatic spot
 * removal using the session's face data, interpolation points and a brightness percentage.
 * processAsUpdate(Bitmap) hands a caller-supplied bitmap to removeSpots2 together with the working
 * copy. StackedProcessor then rescales the result and records it in this processor's own history.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.graphics.Bitmap;

import com.renvozo.core.processor.RemoveSpotsProcessor;

public class AcneProcessor extends StackedProcessor<Float, Bitmap> {
    /**
     * Used as the cacheName, so it names this processor's history and the cache folder that
     * release deletes.
     */
    private static final String TAG = ".Acne";
    private static final int PROCESS_TYPE = 5;

    RemoveSpotsProcessor spotsProcessor;

    public AcneProcessor(){
        super(TAG, PROCESS_TYPE);
        spotsProcessor = new RemoveSpotsProcessor();
    }

    protected boolean removeSpotsFromBitmap(Bitmap... params){
        Bitmap bitmap = params[0];
        RemoveSpotsProcessor.removeSpots2(realBitmap, bitmap);
        return true;
    }

    protected boolean autoRemoveSpots(Float ... params){
        float brightPercent = params[0];
        return spotsProcessor.autoRemoveSpotsFast(realBitmap,
                session.getFaceData(),
                session.getInterPoint(),
                brightPercent,
                true);
    }

    @Override
    protected boolean doProcess(Float[] params) {
        return autoRemoveSpots(params);
    }

    @Override
    protected boolean doProcessUpdate(Bitmap[] params) {
        return removeSpotsFromBitmap(params);
    }
}
