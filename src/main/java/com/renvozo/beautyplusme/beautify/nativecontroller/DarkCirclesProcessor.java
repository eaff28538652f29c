/*
 * Runs dark-circle removal on a private copy of the session image, in the same way as the acne
 * processor. process(Float) removes dark circles automatically using the session's face data,
 * interpolation points and a strength ratio. processAsUpdate(Bitmap) works through a mask bitmap
 * instead. Both paths return the native call's own result, so a false result stops
 * StackedProcessor from committing.
 */
package com.renvozo.beautyplusme.beautify.nativecontroller;

import android.graphics.Bitmap;

import com.renvozo.core.processor.RemoveBlackEyeProcessor;

public class DarkCirclesProcessor extends StackedProcessor<Float, Bitmap> {
    private static final String TAG = ".DarkCircles";
    private static final int PROCESS_TYPE = 5;

    public DarkCirclesProcessor(){
        super(TAG, PROCESS_TYPE);
    }

    protected boolean removeDarkCirclesFromBitmap(Bitmap... params){
        Bitmap maskBitmap = params[0];
        return RemoveBlackEyeProcessor.removeBlackEye(realBitmap, maskBitmap);
    }

    protected boolean autoRemoveDarkCircles(Float ... params){
        float ratio = params[0];
        return RemoveBlackEyeProcessor.autoRemoveBlackEye(realBitmap,
                session.getFaceData(),
                session.getInterPoint(),
                ratio);
    }

    @Override
    protected boolean doProcess(Float[] params) {
        return autoRemoveDarkCircles(params);
    }

    @Override
    protected boolean doProcessUpdate(Bitmap[] params) {
        return removeDarkCirclesFromBitmap(params);
    }
}
