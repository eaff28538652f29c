/*
 * Checks two bitmap helpers under Robolectric: decoding an image file down to a requested size,
 * and re-orienting a bitmap from an EXIF orientation value. Each test paints its own source
 * bitmap, so every expected pixel follows from the colours set before the call.
 */
package com.renvozo.library.util.bitmap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapUtil2Test {
    /**
     * Gives each run a fresh directory that is deleted afterwards, so the PNG written below never
     * carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sampledDecodeRereadsTheFileAfterReadingItsBounds() throws Exception {
        // A solid 32x32 green image saved as lossless PNG at quality 100, so any pixel read back
        // after decoding must still be exactly green.
        Bitmap source = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        File file = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // Asking for 8x8 from a 32x32 file must give a bitmap 8 wide, so the decode has to produce
        // real pixels after the bounds are read, not only the size.
        Bitmap decoded = BitmapUtil2.decodeSampledPath(file.getPath(), 8, 8);
        assertEquals(8, decoded.getWidth());
        // The image is one colour, so the centre pixel stays green however the downscale picks its
        // samples.
        assertEquals(Color.GREEN, decoded.getPixel(4, 4));
    }

    @Test
    public void transposeAndTransverseFlipAlongTheirOwnDiagonals() {
        // 8x12, red in the top-right 4x4 block, blue elsewhere.
        Bitmap source = Bitmap.createBitmap(8, 12, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // x 4..7 and y 0..3 paint 16 red pixels in the top-right corner of the 8-wide, 12-high
        // image.
        for (int x = 4; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                source.setPixel(x, y, Color.RED);
            }
        }

        // Transpose maps (x, y) to (y, x): the block lands at x 0..3, y 4..7.
        Bitmap transposed = BitmapUtil2.rotateByExifOrientation(source,
                ExifInterface.ORIENTATION_TRANSPOSE, false);
        // Output (1, 5) comes from source (5, 1), which is inside the red block.
        assertEquals(Color.RED, transposed.getPixel(1, 5));
        // The output is 12 wide, so x 10 is valid; it comes from source (1, 10), which is blue.
        assertEquals(Color.BLUE, transposed.getPixel(10, 1));

        // Transverse maps (x, y) to (11 - y, 7 - x): the block lands at x 8..11, y 0..3.
        Bitmap transversed = BitmapUtil2.rotateByExifOrientation(source,
                ExifInterface.ORIENTATION_TRANSVERSE, false);
        // Solving 11 - y = 10 and 7 - x = 1 gives source (6, 1), which is red.
        assertEquals(Color.RED, transversed.getPixel(10, 1));
        // Solving 11 - y = 1 and 7 - x = 5 gives source (2, 10), which is blue; the same two probe
        // points swap colours between the orientations, so confusing them fails both checks.
        assertEquals(Color.BLUE, transversed.getPixel(1, 5));
    }
}
