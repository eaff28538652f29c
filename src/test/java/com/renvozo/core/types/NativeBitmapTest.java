/*
 * Checks how NativeBitmap turns pixels stored in GL readback order into an Android Bitmap. The
 * test expects the channel bytes reordered and the rows flipped, and expects getImage to return a
 * different Bitmap object on each call.
 */
package com.renvozo.core.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeBitmapTest {
    @Test
    public void glReadbackPixelsAreSwappedAndFlipped() {
        // glReadPixels order: bottom row first, each pixel's bytes R,G,B,A read as a little-endian int.
        int red = 0xff0000ff;
        // 0xff0000ff read little-endian is the bytes ff,00,00,ff, which is opaque red; 0xffff0000
        // is 00,00,ff,ff, which is opaque blue.
        int blue = 0xffff0000;
        NativeBitmap bitmap = NativeBitmap.createBitmap();
        bitmap.setPixels(new int[]{red, blue}, 1, 2, 0);
        Bitmap image = bitmap.getImage();
        assertEquals(Color.BLUE, image.getPixel(0, 0));
        // Red is first in the array, so it is the bottom row, and after the flip it lands at y 1.
        assertEquals(Color.RED, image.getPixel(0, 1));
        // Two calls must give two distinct objects, not one cached Bitmap.
        assertNotSame(image, bitmap.getImage());
    }
}
