/*
 * Teeth whitening controller built on the stacked brush flow, with a channel-mix group. The
 * automatic path uses the session's points and the progress, without face data, and the brush path
 * whitens a whole bitmap. A fixed pen size of 8 goes to the strength group, the indicator and any
 * magnifier. resetMode is not overridden, so the base severe mode applies.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.ChannelMixGroup;
import com.renvozo.beautyplusme.beautify.widget.MagnifierFrameView;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.core.processor.TeethBeautyProcessor;
import com.renvozo.core.types.NativeBitmap;

/**
 * 美牙控制器
 */
public class TeethBeautyController extends StackEffectController {

    private static final int TEETH_PEN_SIZE = 8;

    public TeethBeautyController(Context context, MTGLSurfaceView glView, UpShowView upShowView) {
        super(context, new ChannelMixGroup(context), glView, upShowView);
        resetMode();
        // The size is set directly on the strength group and the indicator, since no magnifier
        // exists until setMagnifier is called.
        autoGroup.setBrushSize(TEETH_PEN_SIZE);
        upShowView.setPenSize(TEETH_PEN_SIZE);
    }

    @Override
    protected void applyNativeEffect(NativeBitmap nativeBitmap, float progress) {
        TeethBeautyProcessor.autoTeethBeauty(nativeBitmap, EditSession.getInstance().getInterPoint(),
                progress);
    }

    @Override
    public void processBitmap(NativeBitmap bitmap) {
        // The brush layer is whitened with no progress argument, so its strength does not depend
        // on the slider.
        TeethBeautyProcessor.whiteProc(bitmap);
    }

    @Override
    public void setMagnifier(MagnifierFrameView frameView) {
        super.setMagnifier(frameView);
        if (frameView != null) {
            frameView.setPenSize(TEETH_PEN_SIZE);
        }
    }
}
