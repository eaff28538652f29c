/*
 * Uploads a Bitmap into a new GL texture with linear filtering and edge clamping, loads an asset
 * image through that same path, and deletes textures, with -1 meaning no texture both in and out.
 * Every call uses GLES20, so it needs a current GL context.
 */
package com.renvozo.beautyplusme.beautify.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * GL texture loading and release; textures are ids, -1 for none.
 */
public class TextureUtils {

    public static int loadTexture(Bitmap bitmap, boolean recycle) {
        // A null or recycled bitmap gives -1 before any texture id is generated.
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Takes its size and format from the bitmap and fills level 0 of the texture bound above.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The bitmap is recycled only after its pixels are uploaded.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    public static int loadAssetTexture(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // If the decode gives null, loadTexture returns -1; the stream is closed by
            // try-with-resources on every path.
            return loadTexture(BitmapFactory.decodeStream(in), true);
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Deletes the texture; returns -1, the id of no texture.
     */
    public static int deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // Returning -1 lets a caller clear its field in one step: id = deleteTexture(id).
        return -1;
    }
}
