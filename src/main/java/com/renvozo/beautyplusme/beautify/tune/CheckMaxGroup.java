/*
 * Brush group in which each stroke is merged into a channel layer and then composited. drawScrawl
 * draws the stroke into BASE_LAYER, merges it into the current step's channel layer through
 * CheckMaxFilter, and has ChannelMixFilter write layer 0 from the input, EFFECT_LAYER and that
 * channel layer before drawByMode. CHECK_LAYER is scratch space for the merge. restoreTexture
 * queues a rewind of BASE_LAYER and the channel layers, based on the current and step values of
 * textureHistory.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;

import com.renvozo.beautyplusme.beautify.opengl.ScrawlHistory;

public class CheckMaxGroup extends StrengthTuneGroup {
    private static final int BASE_LAYER = 2;
    private static final int EXTRA_LAYER = 7;
    private static final int CHECK_LAYER = 3;
    private ChannelMixFilter channelMixFilter;
    private CheckMaxFilter checkMaxFilter;


    public CheckMaxGroup(Context context) {
        super(context, BASE_LAYER, EXTRA_LAYER, CHECK_LAYER);
        channelMixFilter = new ChannelMixFilter(context);
        checkMaxFilter = new CheckMaxFilter(context);
        addChild(channelMixFilter);
        addChild(checkMaxFilter);
    }

    // 每个通道的blend过程
    private void renderChannel(int channelLayer) {
        // The eraser copies BASE_LAYER into the channel layer as it is. Other modes run the max
        // check into CHECK_LAYER, then copy that result into the channel layer and BASE_LAYER.
        if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.ERASER) {
            bindLayer(channelLayer);
            renderer.drawTexture(textures[BASE_LAYER], defaultVertices, defaultTexCoords, true);
        } else {
            // The check reads both BASE_LAYER and channelLayer, so it writes to a separate scratch
            // layer; GL leaves it undefined to render into a texture that is being sampled.
            bindLayer(CHECK_LAYER);
            // 处理不重复区域,绘制到channelLayer
            checkMaxFilter.setTextures(textures[BASE_LAYER], textures[channelLayer], defaultVertices, defaultTexCoords);
            bindLayer(channelLayer);
            renderer.drawTexture(textures[CHECK_LAYER], defaultVertices, defaultTexCoords, true);
            // The merged result also goes back into BASE_LAYER, so the next stroke starts from the
            // same state as the channel layer.
            bindLayer(BASE_LAYER);
            renderer.drawTexture(textures[CHECK_LAYER], defaultVertices, defaultTexCoords, true);
        }
    }

    @Override
    protected void drawLayer(int channelLayer) {
        bindLayer(0);
        channelMixFilter.setTextures(inputTexture, textures[EFFECT_LAYER], textures[channelLayer], defaultVertices, defaultTexCoords);
    }

    @Override
    public void setScrawlMode(AbsBaseScrawlGroup.ScrawlMode scrawlMode) {
        super.setScrawlMode(scrawlMode);
        // The cap and the opacity are chosen together. Mild uses the 0.35 cap with mild opacity,
        // and severe uses the 0.6 cap with medium opacity. The eraser changes only the opacity,
        // since renderChannel never runs the check filter for it.
        if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.SCRAWL_MILD) {
            checkMaxFilter.resetMaxValue();
            blurRenderer.setOpacity(AlphaChannelFilter.MILD_OPACITY);
        } else if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE) {
            checkMaxFilter.setHighMaxValue();
            blurRenderer.setOpacity(AlphaChannelFilter.MEDIUM_OPACITY);
        } else if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.ERASER) {
            // 笔刷擦出状态
            blurRenderer.setOpacity(AlphaChannelFilter.LIGHT_OPACITY);
        }
    }

    @Override
    public void restoreTexture(final boolean isFirstLayer) {
        // Both history values are read now, on the calling thread, and captured. The layer work
        // itself runs at the next queue drain.
        final int curLayer = textureHistory.getCurrentValue();
        final int preLayer = textureHistory.getStepValue();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // A NONE_VALUE step means there is no earlier layer to copy back from, so the base
                // and scratch layers are cleared instead.
                if (ScrawlHistory.NONE_VALUE == preLayer) {
                    // 清空所有卷积
                    clearLayers(new int[]{BASE_LAYER, CHECK_LAYER});
                } else {
                    if (isFirstLayer) {
                        clearLayers(new int[]{BASE_LAYER, curLayer});
                    } else {
                        // 恢复到前一层的两个通道样子
                        bindLayer(BASE_LAYER);
                        // The previous step's layer is copied into both BASE_LAYER and the current
                        // layer, so the two match again.
                        renderer.drawTexture(textures[preLayer], defaultVertices, defaultTexCoords, true);
                        bindLayer(curLayer);
                        renderer.drawTexture(textures[preLayer], defaultVertices, defaultTexCoords, true);
                    }
                }
            }
        });
    }

    @Override
    protected void drawScrawl() {
        // 重新绘制BASE_LAYER, 为了后面合成使用
        bindLayer(BASE_LAYER);
        drawStroke();
        // The step value chooses the channel layer this stroke merges into, and drawLayer then
        // uses that same layer as the mask.
        renderChannel(textureHistory.getStepValue());
        drawLayer(textureHistory.getStepValue());
        drawByMode();
    }
}
