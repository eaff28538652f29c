/*
 * Wraps one GL framebuffer object whose colour attachment is either a texture it creates and owns
 * (resize) or one borrowed from the caller (attachTexture). ownTexture decides whether release or
 * attachTexture may delete the current texture. Drawing targets it through bind, and toBitmap
 * reads it back.
 */
package com.renvozo.realtimefilter.framebuffer;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.renvozo.realtimefilter.util.GlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** A GL framebuffer with one colour texture; GL objects are made lazily, on the GL thread. */
public class FrameBuffer {
    private int frameBufferId = 0;
    private int textureId = 0;
    private boolean ownTexture = false;
    private int width = 0;
    private int height = 0;

    public void resize(int width, int height) {
        // Same size with a live texture keeps everything, so calling this every frame is cheap;
        // the kept texture may be a borrowed one.
        if (width == this.width && height == this.height && textureId != 0) {
            return;
        }
        release();
        this.width = width;
        this.height = height;
        textureId = GlUtils.createEmptyTexture(width, height);
        ownTexture = true;
        attach();
    }

    /** Renders into the given texture instead of an own one. */
    public void attachTexture(int textureId, int width, int height) {
        // The framebuffer object stays; only an owned texture is deleted, and a borrowed one is
        // left to its owner.
        if (ownTexture) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        }
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        ownTexture = false;
        attach();
    }

    private void attach() {
        if (frameBufferId == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBufferId = ids[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        // Unbinding leaves the default framebuffer current, so attaching does not change where
        // drawing goes until bind is called.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        // The viewport matches this buffer's size, so drawing fills the whole texture.
        GLES20.glViewport(0, 0, width, height);
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = 0;
        }
        if (ownTexture && textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        // Width and height stay, but with no framebuffer toBitmap returns null until resize or
        // attachTexture runs again.
        textureId = 0;
        ownTexture = false;
    }

    /** Reads the framebuffer back into an ARGB bitmap; null before it has a size. */
    public Bitmap toBitmap() {
        if (frameBufferId == 0 || width == 0 || height == 0) {
            return null;
        }
        // Four bytes per pixel: a 1080 x 1920 buffer needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }
}
