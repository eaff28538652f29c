/*
 * Blends the input with one mask loaded through NativeLibrary.loadMaterial at the view size.
 * createProgram looks up mt_mask_0 and alpha and queues loadMaskTexture, and onDrawStart binds the
 * mask on unit 1 and uploads alpha. alpha starts at 0 and only updateParameter changes it, keeping
 * the last non-negative value. onDestroy deletes the texture and resets slot 0 for a reload.
 */
package com.renvozo.realtimefilter.effect;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;

import com.renvozo.realtimefilter.core.NativeLibrary;
import com.renvozo.realtimefilter.filter.AssetShaderFilter;
import com.renvozo.realtimefilter.param.FilterParameter;
import com.renvozo.realtimefilter.util.GlUtils;

import static android.opengl.GLES20.*;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SingleMaskBlendFilter extends AssetShaderFilter {
    private Context context;
    private static final String shaderPath = "assets/real_filter/shader/Shader_PSBlendStyle1R.mtsl2";
    private String maskPath = null;
    private int alphaLocation;
    private float alpha;
    private int mode = 0;
    private int[] maskLocations = new int[4];
    /**
     * Slot 0 alone holds the mask; -1 means it has not been uploaded.
     */
    private int[] maskTextures = new int[]{-1, -1, -1, -1};

    public SingleMaskBlendFilter(Context context, String maskPath) {
        super(shaderPath);
        this.context = context;
        this.maskPath = maskPath;
    }

    /**
     * A null bitmap leaves slot 0 at -1; the bitmap is recycled once uploaded.
     */
    private void loadMaskTexture() {
        if (maskTextures[0] == -1) {
            Bitmap bmp0 = NativeLibrary.loadMaterial(maskPath, getViewWidth(), getViewHeight(), 0);
            if (bmp0 != null) {
                glActiveTexture(GLES20.GL_TEXTURE1);
                maskTextures[0] = GlUtils.uploadBitmap(bmp0, -1, false);
                bmp0.recycle();
            }
        }

    }

    /**
     * The sampler gets unit 1, the unit active during upload.
     */
    private void bindMaskTexture() {
        glUniform1f(alphaLocation, alpha);
        glActiveTexture(GLES20.GL_TEXTURE1);
        glBindTexture(GLES20.GL_TEXTURE_2D, maskTextures[0]);
        glUniform1i(maskLocations[0], 1);
    }

    @Override
    public synchronized void updateParameter(FilterParameter parameter) {
        if (parameter != null) {
            if (parameter.bounds.alpha >= 0.0f) {
                alpha = parameter.bounds.alpha;
            }
        }
    }

    @Override
    public void createProgram(int textureType) {
        super.createProgram(textureType);
        maskLocations[0] = glGetUniformLocation(getProgram(), "mt_mask_0");
        alphaLocation = glGetUniformLocation(getProgram(), "alpha");
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                loadMaskTexture();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        glDeleteTextures(4, maskTextures, 0);
        maskTextures[0] = -1;
    }

    @Override
    protected void onDrawStart() {
        bindMaskTexture();
    }

    @Override
    public boolean isInitialized() {
        return super.isInitialized();
    }

}
