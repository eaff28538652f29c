/*
 * Skin smoothing controller built on the stacked brush flow, with a check-max group. Both the
 * automatic and the brush path call the beauty processor with the session's face data and points.
 * They pass 1 when the controller is enabled and 0 when it is disabled. The automatic path
 * forwards its progress, while the brush path always uses 1.0f. A fixed pen size of 15 goes to the
 * strength group, the indicator and any magnifier, and the default mode is mild.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.beautyplusme.beautify.tune.CheckMaxGroup;
import com.renvozo.beautyplusme.beautify.widget.MagnifierFrameView;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.types.NativeBitmap;

/**
 * 美肤控制器
 */
public class SkinBeautyController extends StackEffectController {

    private static final int SKIN_PEN_SIZE = 15;

    public SkinBeautyController(Context context, MTGLSurfaceView glView, UpShowView upShowView) {
        // resetMode is overridden below, so this call sets SCRAWL_MILD instead of the base severe
        // default. It runs after super, so scrawlGroup already exists.
        super(context, new CheckMaxGroup(context), glView, upShowView);
        resetMode();
        autoGroup.setBrushSize(SKIN_PEN_SIZE);
        upShowView.setPenSize(SKIN_PEN_SIZE);
    }

    @Override
    protected void applyNativeEffect(NativeBitmap nativeBitmap, float progress) {
        // The enabled flag only changes the integer argument; progress is passed through
        // unchanged.
        if(enabled) {
            BeautyProcessor.skinBeautyInternational(nativeBitmap, EditSession.getInstance().getFaceData(),
                    EditSession.getInstance().getInterPoint(), 1, progress);
        }else{
            BeautyProcessor.skinBeautyInternational(nativeBitmap, EditSession.getInstance().getFaceData(),
                    EditSession.getInstance().getInterPoint(), 0, progress);
        }
    }

    @Override
    public void processBitmap(NativeBitmap bitmap) {
        // The brush layer is always built at 1.0f, whatever the slider position.
        if(enabled) {
            BeautyProcessor.skinBeautyInternational(bitmap, EditSession.getInstance().getFaceData(),
                    EditSession.getInstance().getInterPoint(), 1, 1.0f);
        }else{
            BeautyProcessor.skinBeautyInternational(bitmap, EditSession.getInstance().getFaceData(),
                    EditSession.getInstance().getInterPoint(), 0, 1.0f);
        }
    }

    @Override
    public void resetMode() {
        setScrawlMode(AbsBaseScrawlGroup.ScrawlMode.SCRAWL_MILD);
    }


    @Override
    public void setMagnifier(MagnifierFrameView frameView) {
        // The base stores the magnifier first, and then the fixed pen size is applied. A null view
        // is still stored by the base, but here it only skips the size.
        super.setMagnifier(frameView);
        if (frameView != null) {
            frameView.setPenSize(SKIN_PEN_SIZE);
        }
    }
}
