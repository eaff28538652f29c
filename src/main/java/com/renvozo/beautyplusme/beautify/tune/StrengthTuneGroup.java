package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;

/**
 * A brush group whose effect can also be laid over the whole image at a strength: layer 0 is the
 * input mixed with the effect, by the strength or by the current brush layer.
 */
public abstract class StrengthTuneGroup extends AbsBaseScrawlGroup {
    private final ProgressMixFilter progressMixFilter;

    public StrengthTuneGroup(Context context, int mixLayer, int layer, int lastFixedLayer) {
        super(context, Math.max(mixLayer, layer), lastFixedLayer);
        progressMixFilter = new ProgressMixFilter(context);
        addChild(progressMixFilter);
    }

    /**
     * Composites the input and the effect through channelLayer into layer 0.
     */
    protected abstract void drawLayer(int channelLayer);

    /**
     * Called when the pending strokes are dropped.
     */
    protected void clearLayer() {
    }

    /**
     * Layer 0 becomes the input mixed with the full effect at strength (0..1).
     */
    public void setBlurStrength(final float strength) {
        showMode = ShowMode.SHOW_REDRAW;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                bindLayer(0);
                progressMixFilter.setProgress(strength);
                progressMixFilter.setTextures(inputTexture, textures[EFFECT_LAYER], defaultVertices, defaultTexCoords);
            }
        });
    }

    /**
     * Drops the strokes in progress: layer 0 shows the input again.
     */
    public void resetPending() {
        showMode = ShowMode.SHOW_REDRAW;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                clearLayer();
                bindLayer(0);
                renderer.drawTexture(inputTexture, defaultVertices, defaultTexCoords, true);
            }
        });
    }

    /**
     * Redraws the result from the current brush layer, after the history stepped back.
     */
    public void undo() {
        showMode = ShowMode.SHOW_REDRAW;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                drawLayer(textureHistory.getCurrentValue());
            }
        });
    }

    public void showOriginal() {
        resetPending();
    }

    @Override
    protected void drawScrawl() {
        bindLayer(textureHistory.getCurrentValue());
        drawStroke();
        drawLayer(textureHistory.getCurrentValue());
        drawByMode();
    }
}
