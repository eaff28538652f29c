package com.renvozo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.core.facedetect.MTFaceTracker;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLoadingTest {
    @Test
    public void nativeClassesLoadTheirLibrariesAndDetectNoFace() {
        Application app = RuntimeEnvironment.getApplication();
        MteApplication.getInstance().init(app);
        File temp = new File(app.getCacheDir(), "native-temp");
        assertTrue(JNIConfig.instance().ndkInit(app, temp.getPath()));
        assertTrue(temp.isDirectory());

        FaceDetector detector = FaceDetector.instance();
        assertTrue(detector.faceDetect_init(app));
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(224, 172, 150));
        FaceData faceData = detector.faceDetect_NativeBitmap(NativeBitmap.createBitmap(face));
        assertEquals(0, faceData.getFaceCount());
        assertEquals(0, detector.faceDetect_Bitmap(face).getFaceCount());

        FaceData tracked = new FaceData();
        assertEquals(0, MTFaceTracker.instance().faceDetect_detect(new byte[64 * 64 * 3 / 2], MTFaceTracker.PIXEL_FORMAT_NV21, 64, 64, 90, 1, tracked));
        assertEquals(0, tracked.getFaceCount());
    }

    @Test
    public void legalityCheckRefuses() {
        assertFalse(JNIConfig.isApplicationLegal());
    }
}
