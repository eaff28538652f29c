package com.renvozo.beautyplusme.camera.activity;

import android.graphics.Bitmap;

import com.renvozo.library.camera.CameraPreferences;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera settings' front mirror (a JVM of its own). */
public class FrontMirrorTest extends CameraScreens {
    /** The front camera's shot is the picture as taken with the mirror setting off, and its mirror image with it on. */
    @Test
    public void frontShotFollowsTheMirrorSetting() throws Exception {
        FilterCameraActivity activity = openCamera(null);
        CameraPreferences.setFrontCameraMirror(app, false);
        shoot(activity);
        Bitmap plain = shot();
        back();
        CameraPreferences.setFrontCameraMirror(app, true);
        shoot(activity);
        Bitmap mirrored = shot();
        int w = plain.getWidth(), y = plain.getHeight() / 2;
        assertTrue(near(scene(0, 0.5f), plain.getPixel(0, y)));
        for (int x : new int[] {0, w / 4, w - 1}) {
            assertTrue(near(plain.getPixel(x, y), mirrored.getPixel(w - 1 - x, y)));
        }
        assertFalse(near(plain.getPixel(0, y), mirrored.getPixel(0, y)));
    }
}
