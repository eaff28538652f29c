/*
 * Colour grading in two queued passes. applyLookupLayer renders the input through LookupFilter
 * into LOOKUP_LAYER. applyProgressLayer then has ProgressMixChannelFilter write layer 0 from the
 * input, that layer and lookupTexture as the alpha channel, at the current progress. Both passes
 * are Runnables, so they run in queue order at the next drain.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.beautyplusme.beautify.utils.TextureUtils;

// 特别注意: 该滤镜组在layer上的参数是需要对齐的,要清楚理解值是怎么定义的
// texture layer 整组滤镜的第一层需要是原始的图像
// 0. 原始图层
// 1. Lookup layer
// 2. Progress layer
public class LookupGroup extends TextureTuneGroup {

    public static final int LOOKUP_LAYER = 1;
    private static final int PROGRESS_LAYER = 2;

    /**
     * -1 means no bitmap is loaded; ProgressMixChannelFilter then skips binding unit 2.
     */
    private int lookupTexture = -1;
    private LookupFilter lookupFilter;
    private ProgressMixChannelFilter progressChannelFilter;

    public LookupGroup(Context context) {
        super(context, PROGRESS_LAYER); // 2
        lookupFilter = new LookupFilter(context);
        progressChannelFilter = new ProgressMixChannelFilter(context);
        addChild(lookupFilter);
        addChild(progressChannelFilter);
    }

    private void applyProgressLayer() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                bindLayer(0);
                progressChannelFilter.setTextures(inputTexture, textures[LOOKUP_LAYER], lookupTexture, defaultVertices, defaultTexCoords);
            }
        });
    }

    /**
     * The progress is stored at once and the mix is queued. Progress is read at bind time, so if
     * several mixes are queued before one drain, all of them use the latest value.
     */
    public void setProgress(float progress) {
        progressChannelFilter.setProgress(progress);
        applyProgressLayer();
    }

    /**
     * loadLookup is queued before the layer pass, so the new table is loaded before the pass that
     * reads it.
     */
    public void setLookup(Context context, int lookupResId) {
        lookupFilter.loadLookup(context, lookupResId);
        applyLookupLayer();
    }

    public void setLookupBitmap(Bitmap bitmap, boolean recycle) {
        // Null or recycled bitmaps are ignored, and nothing is queued for them.
        if (null == bitmap || bitmap.isRecycled()) {
            return;
        }
        // This only replaces the alpha-channel texture. No mix pass is queued here, so the change
        // shows at the next setProgress.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                lookupTexture = TextureUtils.deleteTexture(lookupTexture);
                lookupTexture = TextureUtils.loadTexture(bitmap, recycle);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextureUtils.deleteTexture(lookupTexture);
    }

    protected void applyLookupLayer() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                bindLayer(LOOKUP_LAYER);
                lookupFilter.setInputs(inputTexture, defaultVertices, defaultTexCoords);
            }
        });
    }
}
