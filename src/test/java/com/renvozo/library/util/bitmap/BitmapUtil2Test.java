package com.renvozo.library.util.bitmap;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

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
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sampledDecodeRereadsTheFileAfterReadingItsBounds() throws Exception {
        Bitmap source = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        File file = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Bitmap decoded = BitmapUtil2.decodeSampledPath(file.getPath(), 8, 8);
        assertEquals(8, decoded.getWidth());
        assertEquals(Color.GREEN, decoded.getPixel(4, 4));
    }
}
