/*
 * For each new input, runs the queued work and then draws to screen either the raw input or the
 * group's layer 0, depending on showMode. The constructors default the first layer argument to 1
 * and the second to 0, and pass them to BaseTuneGroup along with the "texture_v" and "texture_f"
 * shader names.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;

import java.nio.FloatBuffer;

/**
 * 真对纹理的一组渲染过程
 */
public class TextureTuneGroup extends BaseTuneGroup {
    protected static final int DEFAULT_LAYER = 1;

    public TextureTuneGroup(Context context) {
        this(context, DEFAULT_LAYER);
    }


    public TextureTuneGroup(Context context, int layer1) {
        this(context, layer1, 0);
    }

    public TextureTuneGroup(Context context, int layer1, int layer2) {
        super(context, "texture_v", "texture_f", layer1, layer2);
    }


    @Override
    public void setInputs(int textureId, FloatBuffer vaData, FloatBuffer caData) {
        super.setInputs(textureId, vaData, caData);
        // Queued passes run before the screen draw, so layer 0 reflects them when it is shown.
        runPendingOnDraw();
        // 只是单纯的绘制,什么都不用设置
        drawDefault();
    }

    protected void drawDefault() {
        // SHOW_ORI shows the untouched input; every other mode shows textures[0].
        if (showMode == ShowMode.SHOW_ORI) {
            renderOriginal();
        } else {
            drawOriginal();
        }
    }

    protected void renderOriginal() {
        bindScreen();
        renderer.setInputs(inputTexture, vertices, texCoords);
    }


    @Override
    protected void drawOriginal() {
        bindScreen();
        // Layer 0 holds the composite that subclasses such as LookupGroup write before this draw.
        renderer.setInputs(textures[0], vertices, texCoords);
    }

}
