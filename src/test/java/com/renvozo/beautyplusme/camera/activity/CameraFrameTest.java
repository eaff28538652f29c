package com.renvozo.beautyplusme.camera.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.plusme.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The shot's framing (a JVM of its own). */
public class CameraFrameTest extends CameraScreens {
    /** A 4:3 shot is 3:4 and holds the whole picture (red grows from top to bottom); a 1:1 shot is the square the frame shows, the picture's top. */
    @Test
    public void shotsAreTheFrame() throws Exception {
        FilterCameraActivity activity = openCamera(null);
        shoot(activity);
        Bitmap photo = shot();
        assertEquals(3 * photo.getHeight(), 4 * photo.getWidth());
        assertEquals(0, Color.red(photo.getPixel(10, 0)), 8);
        assertEquals(255, Color.red(photo.getPixel(10, photo.getHeight() - 1)), 8);

        back();
        click(activity, R.id.iv_switch_picture_ratio);
        shoot(activity);
        photo = shot();
        assertEquals(photo.getHeight(), photo.getWidth());
        assertEquals(0, Color.red(photo.getPixel(10, 0)), 8);
        assertEquals(191, Color.red(photo.getPixel(10, photo.getHeight() - 1)), 8);
    }
}
