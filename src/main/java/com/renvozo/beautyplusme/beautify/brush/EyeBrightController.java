/*
 * Eye brightening controller built on the stacked brush flow, with a channel-mix group on the GL
 * side. The automatic path runs the eye-bright processor with the session's face data, its points
 * and a progress value. The brush path processes a whole bitmap with fixed arguments. A brush size
 * change is pushed to the magnifier, the pen-size indicator and the strength group together.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.ChannelMixGroup;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.core.processor.EyeBrightProcessor;
import com.renvozo.core.types.NativeBitmap;

/**
 * 亮眼控制器
 */
public class EyeBrightController extends StackEffectController {

    public EyeBrightController(Context context, MTGLSurfaceView glView, UpShowView upShowView) {

        super(context, new ChannelMixGroup(context), glView, upShowView);
        // This class does not override resetMode, so this call sets the base default,
        // SCRAWL_SEVERE.
        resetMode();
    }

    @Override
    protected void applyNativeEffect(NativeBitmap nativeBitmap, float progress) {
        EyeBrightProcessor.autoBrightEye(nativeBitmap, EditSession.getInstance().getFaceData(),
                EditSession.getInstance().getInterPoint(), progress);
    }

    @Override
    public void processBitmap(NativeBitmap bitmap) {
        // applyScrawl and the stack's replays call this to build the brush layer; it takes no
        // progress, so it always produces the same strength.
        EyeBrightProcessor.brightProc(bitmap, 16, 30);
    }

    public void hideUpShowView() {
        upShowView.hide();
    }

    /**
     * isShow decides whether the indicator appears right away. The magnifier is skipped until
     * setMagnifier has given one.
     */
    public void setBrushSize(float penSize, boolean isShow) {
        if (magnifier != null) {
            magnifier.setPenSize(penSize);
        }
        if (isShow) {
            upShowView.setPenSizeAndShow(penSize);
        } else {
            upShowView.setPenSize(penSize);
        }

        autoGroup.setBrushSize(penSize);
    }
}
