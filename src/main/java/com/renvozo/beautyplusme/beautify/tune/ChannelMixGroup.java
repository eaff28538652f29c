/*
 * Composites a brushed effect. drawLayer binds layer 0 and draws into it the channel mix of the
 * input texture, the effect layer and one channel layer, which serves as the mask. setScrawlMode
 * picks the opacity that blurRenderer uses for each brush mode. clearLayer wipes the mix layer to
 * opaque black.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import com.renvozo.beautyplusme.beautify.opengl.ImageRenderer;

/**
 * 0. 原始图层
 * 1. 有效图层 (1+1) ~ (n-1+1)
 * 2. 通道 [1, 2] ~
 */
public class ChannelMixGroup extends StrengthTuneGroup {
    private static final int MIX_LAYER = 2;
    private ChannelMixFilter channelMixFilter;

    public ChannelMixGroup(Context context) {
        super(context, MIX_LAYER, 6, MIX_LAYER);
        channelMixFilter = new ChannelMixFilter(context);
        addChild(channelMixFilter);
    }

    @Override
    protected void drawLayer(int channelLayer) {
        bindLayer(0);
        // The channel layer goes in as the mask slot, so whatever has been painted into it decides
        // where the effect shows.
        channelMixFilter.setTextures(inputTexture, textures[EFFECT_LAYER], textures[channelLayer], defaultVertices, defaultTexCoords);
    }

    @Override
    public void setScrawlMode(AbsBaseScrawlGroup.ScrawlMode scrawlMode) {
        super.setScrawlMode(scrawlMode);
        // The three brush modes each get their own opacity preset; any other mode leaves the
        // opacity unchanged.
        if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.SCRAWL_MILD) {
            blurRenderer.setOpacity(AlphaChannelFilter.MILD_OPACITY);
        } else if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE){
            blurRenderer.setOpacity(AlphaChannelFilter.SEVERE_OPACITY);
        } else if (scrawlMode == AbsBaseScrawlGroup.ScrawlMode.ERASER) {
            blurRenderer.setOpacity(AlphaChannelFilter.ERASER_OPACITY);
        }
    }

    @Override
    protected void clearLayer() {
        bindLayer(MIX_LAYER);
        // The clear colour is global GL state, so it is set back right after this clear. Without
        // that, later clears elsewhere would also come out black.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // 复原后背景颜色
        GLES20.glClearColor(ImageRenderer.CLEAR_COLOR, ImageRenderer.CLEAR_COLOR, ImageRenderer.CLEAR_COLOR, 1.0f);
    }

}
