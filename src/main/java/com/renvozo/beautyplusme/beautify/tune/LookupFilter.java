/*
 * Applies a colour lookup texture to an image in "lookup_f", with the original on unit 0 and the
 * lookup table on unit 1. loadLookup queues the load of a table from the skin_lookup asset folder,
 * so the new table takes effect once the queue drains. setInputs records the source texture and
 * draws at once. onDestroy hands the table to deleteTexture.
 */
package com.renvozo.beautyplusme.beautify.tune;

import android.content.Context;
import android.opengl.GLES20;

import com.renvozo.beautyplusme.beautify.utils.TextureUtils;

import java.nio.FloatBuffer;

/**
 * 颜色渲染的核心算法,其实簇类似于一个渲染器
 */
public class LookupFilter extends BaseGlFilter {
    private int originalTexture;
    /**
     * Holds 0, the int default, until a loadLookup Runnable has run.
     */
    private int lookupTexture;

    private int originalTextureLocation;
    private int lookupTextureLocation;

    public LookupFilter(Context context) {
        super(context, "common_v", "lookup_f");
    }

    @Override
    public void setInputs(int textureId, FloatBuffer vaData, FloatBuffer caData) {
        originalTexture = textureId;
        super.drawFrame(vaData, caData);
    }

    public void loadLookup(final Context context, final int lookupResId) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The old texture goes to deleteTexture before the new load. The path is built
                // from the id, so id 3 reads "skin_lookup/3".
                lookupTexture = TextureUtils.deleteTexture(lookupTexture);
                lookupTexture = TextureUtils.loadAssetTexture(context, "skin_lookup/"+lookupResId);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        TextureUtils.deleteTexture(lookupTexture);
    }

    @Override
    protected void bindUniforms() {
        super.bindUniforms();
        if (originalTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, originalTexture);
            GLES20.glUniform1i(originalTextureLocation, 0);
        }
        // The filter draws with whatever table is bound on unit 1, so a draw before any load has
        // run gets no table of its own.
        if (lookupTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTexture);
            GLES20.glUniform1i(lookupTextureLocation, 1);
        }
    }

    @Override
    protected void onInitProgram() {
        super.onInitProgram();
        originalTextureLocation = GLES20.glGetUniformLocation(programId, "originalTexture");
        lookupTextureLocation = GLES20.glGetUniformLocation(programId, "lookupTexture");
    }

}
