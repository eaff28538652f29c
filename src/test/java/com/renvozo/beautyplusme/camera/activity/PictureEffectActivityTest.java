/*
 * Shoots with the Peach filter, blur, darkening and save-original all switched on, then drives the
 * effect screen's three buttons. Save should leave two files in the camera folder and two rows in
 * the test media provider, and the _fast.jpg file should differ from the shot at 30% across.
 * Save-and-share should then start ImageShareActivity, and the go-to-editor button should start
 * BeautyMainActivity with a non-empty image path. The clicks share one effect-screen instance, so
 * each check reads the started-activity queue that the previous step left behind.
 */
package com.renvozo.beautyplusme.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import java.io.ByteArrayOutputStream;
import com.renvozo.beautyplusme.album.AlbumActivityTest;
import com.renvozo.beautyplusme.beautify.activity.BeautyMainActivity;
import com.renvozo.beautyplusme.common.activity.ImageShareActivity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.SurfaceTexture;
import com.renvozo.flycamera.BitmapOps;
import com.renvozo.flycamera.SurfaceTextureRecordView;
import java.lang.reflect.Field;
import android.widget.CheckBox;

import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.library.camera.MTCameraTest;
import com.renvozo.plusme.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import java.time.Duration;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import static com.renvozo.beautyplusme.album.AlbumActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture-effect screen, from a shot the camera takes (a JVM of its own: the camera keeps process-wide state). */
public class PictureEffectActivityTest extends CameraScreens {
    /** The shot with filter, blur and vignette: saved (with the original) and registered, shared, handed to the editor. */
    @Test
    public void pictureEffect() throws Exception {
        // The test MediaProvider is registered under the authority "media", so the query on
        // EXTERNAL_CONTENT_URI below reaches it and counts what the save registered.
        Robolectric.setupContentProvider(AlbumActivityTest.MediaProvider.class, "media");
        CameraConfig.setPictureFilterId(app, 502); // Peach, with a vignette
        CameraConfig.setFilterBlur(app, true);
        CameraConfig.setFilterDark(app, true);
        // With the original also kept, one save produces two files and two media rows; both counts
        // below rely on this.
        CameraConfig.setSaveOriginalImage(app, true);
        PictureEffectActivity effect = Robolectric.buildActivity(PictureEffectActivity.class, shoot(openCamera(null))).setup().get();
        waitFor(() -> ready(effect));
        Bitmap shot = shot();

        effect.findViewById(R.id.btn_save_and_back).performClick();
        // list() returns null until the folder exists, so the null check comes first; the wait
        // ends when the folder holds exactly 2 entries.
        waitFor(() -> new File(StoragePaths.CAMERA_DIR).list() != null && new File(StoragePaths.CAMERA_DIR).list().length == 2);
        Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(2, rows.getCount());
        // The _fast.jpg file is the one carrying the effects: with Peach chosen, its pixel at 30%
        // must differ from the shot's.
        Bitmap result = BitmapFactory.decodeFile(new File(StoragePaths.CAMERA_DIR).listFiles((d, n) -> n.endsWith("_fast.jpg"))[0].getPath());
        assertFalse(near(at(shot, 0.3f), at(result, 0.3f)));

        // Advances the clock by a second between button clicks, so the next click does not follow
        // the previous one at the same clock time.
        SystemClock.sleep(1000);
        effect.findViewById(R.id.btn_save_and_share).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so the getNextStartedActivity
        // call on the next line still reads the same intent.
        waitFor(() -> shadowOf(effect).peekNextStartedActivity() != null);
        assertEquals(ImageShareActivity.class.getName(), shadowOf(effect).getNextStartedActivity().getComponent().getClassName());
        SystemClock.sleep(1000);
        effect.findViewById(R.id.btn_go_to_beauty_main).performClick();
        waitFor(() -> shadowOf(effect).peekNextStartedActivity() != null);
        Intent editor = shadowOf(effect).getNextStartedActivity();
        assertEquals(BeautyMainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives its file through the EXTRA_IMAGE_PATH extra, and that file must hold
        // data.
        assertTrue(new File(editor.getStringExtra("EXTRA_IMAGE_PATH")).length() > 0);
    }
}
