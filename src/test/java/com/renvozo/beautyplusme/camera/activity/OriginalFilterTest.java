package com.renvozo.beautyplusme.camera.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;

import com.renvozo.beautyplusme.album.AlbumActivityTest;
import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static com.renvozo.beautyplusme.album.AlbumActivityTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter panel's Original (a JVM of its own). */
public class OriginalFilterTest extends CameraScreens {
    /** Original, chosen in the filter panel after Peach, saves the shot's own pixels (Peach changes them at 30% and 70%). */
    @Test
    public void originalAfterPeachSavesTheShot() throws Exception {
        Robolectric.setupContentProvider(AlbumActivityTest.MediaProvider.class, "media");
        CameraConfig.setPictureFilterId(app, 502); // Peach
        CameraConfig.setCameraSettingSmartBeauty(app, false); // the photo then carries the filter alone
        FilterCameraActivity activity = openCamera(null);
        click(activity, R.id.iv_filters); // opens the filter panel
        RecyclerView filters = activity.findViewById(R.id.rv_camera_filter);
        filters.findViewHolderForAdapterPosition(0).itemView.performClick(); // the Original group
        click(activity, R.id.iv_filters); // closes the panel
        PictureEffectActivity effect = Robolectric.buildActivity(PictureEffectActivity.class, shoot(activity)).setup().get();
        waitFor(() -> ready(effect));
        Bitmap shot = shot();

        effect.findViewById(R.id.btn_save_and_back).performClick();
        waitFor(() -> shadowOf(effect).getResultCode() == Activity.RESULT_OK); // saved
        Bitmap result = BitmapFactory.decodeFile(new File(StoragePaths.CAMERA_DIR).listFiles((d, n) -> n.endsWith("_fast.jpg"))[0].getPath());
        for (float f : new float[] {0.3f, 0.7f}) {
            assertTrue(near(at(shot, f), at(result, f)));
        }
    }
}
