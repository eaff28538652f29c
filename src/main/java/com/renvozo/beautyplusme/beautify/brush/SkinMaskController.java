/*
 * Lookup overlay controller backed by a LookupGroup. applyMask loads a lookup resource with a
 * strength, and setMaskStrength changes only the strength. Both set the applied flag from the
 * progress and redraw. refreshMask builds the lookup bitmap from the source image and the face
 * data at the configured maximum resolution. Long-press comparison is switched off at
 * construction.
 */
package com.renvozo.beautyplusme.beautify.brush;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.nativecontroller.EditSession;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.LookupGroup;
import com.renvozo.beautyplusme.beautify.widget.UpShowView;
import com.renvozo.beautyplusme.settings.PictureQualitySettings;
import com.renvozo.core.processor.MteBaseEffectUtil;

/**
 * 美容项目控制器, 调整覆盖滤镜
 */

public class SkinMaskController extends ListenerEffectController {
    private LookupGroup maskGroup;

    public SkinMaskController(Context context, MTGLSurfaceView glView, UpShowView uiUpShowView) {
        super(context, new LookupGroup(context), glView, uiUpShowView);
        maskGroup = (LookupGroup) tuneGroup;
        // With the long press switched off, holding does not flip to the original;
        // enableListener(true) restores it.
        enableListener(false);
    }

    public void applyMask(int resId, float progress) {
        setActive(progress);
        maskGroup.setLookup(context, resId);
        maskGroup.setProgress(progress);
        glView.requestRender();
    }

    public void setMaskStrength(float progress) {
        setActive(progress);
        maskGroup.setProgress(progress);
        glView.requestRender();
    }

    public void refreshMask() {
        // This uses the sourceBitmap read at construction, not a fresh read from the session, and
        // it does not request a redraw.
        maskGroup.setLookupBitmap(MteBaseEffectUtil.createSkinMaskBitmap(sourceBitmap,
                EditSession.getInstance().getFaceData(), PictureQualitySettings.getMaxResolution()), true);
    }
}
