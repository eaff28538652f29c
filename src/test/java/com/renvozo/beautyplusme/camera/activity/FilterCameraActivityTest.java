/*
 * Walks the camera screen, opened by openCamera(null), through its settings, and checks each
 * change through the values CameraConfig stores. It switches camera, sets flash on, changes the
 * picture ratio and toggles the timer. It then changes the filter three ways: the random button, a
 * fling on the preview, and a row in the filter panel. Last, it shoots and checks that the intent
 * goes to the effect screen and that the temp image holds data. The steps share state through
 * CameraConfig and the test camera's static lastFlashMode, so each step starts from the settings
 * the previous one left.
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
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera screen, from Home. */
public class FilterCameraActivityTest extends CameraScreens {
    /** From Home's selfie button: settings change and are kept, filters are chosen and kept, the shutter saves and opens the effect screen. */
    @Test
    public void camera() throws Exception {
        FilterCameraActivity activity = openCamera(null);
        click(activity, R.id.iv_switch_camera);
        // The switch is only waited for; the test goes on once the stored id is 0 and the flash-on
        // option has a listener, because the next lines click that option.
        waitFor(() -> CameraConfig.getCameraId(app) == 0 && activity.findViewById(R.id.iv_flashOn).hasOnClickListeners());

        click(activity, R.id.iv_flash);
        click(activity, R.id.iv_flashOn);
        // The stored setting is checked at once as upper-case ON, while the camera's own
        // parameter, lower-case on, is only waited for, since it reaches the test camera later.
        assertEquals("ON", CameraConfig.getCameraFlashMode(app));
        waitFor(() -> "on".equals(MTCameraTest.JpegCamera.lastFlashMode));

        // The test asserts only that the ratio changes, not which value it takes, so it holds
        // whatever ratio the saved settings start with.
        int ratio = CameraConfig.getPictureRatio(app);
        click(activity, R.id.iv_switch_picture_ratio);
        waitFor(() -> CameraConfig.getPictureRatio(app) != ratio);

        // Clicking the timing checkbox must change the stored take-photo type; the type is then
        // set to PHOTO_TYPE_NO_DELAY before shoot is called at the end of the test.
        int timer = CameraConfig.getCameraTakePhotoType(app);
        ((CheckBox) activity.findViewById(R.id.cb_setting_timing)).performClick();
        assertNotEquals(timer, CameraConfig.getCameraTakePhotoType(app));
        CameraConfig.setCameraTakePhotoType(app, CameraConfig.PHOTO_TYPE_NO_DELAY);

        int filter = CameraConfig.getPictureFilterId(app);
        // The loop stops as soon as the id differs from the start or after 10 clicks, whichever
        // comes first; if all 10 draws repeat the start filter, the assert below fails.
        for (int i = 0; i < 10 && CameraConfig.getPictureFilterId(app) == filter; i++) {
            click(activity, R.id.iv_filter_random); // a draw may repeat the current filter, which changes nothing
        }
        assertNotEquals(filter, CameraConfig.getPictureFilterId(app));
        int random = CameraConfig.getPictureFilterId(app);
        // A fling across the camera layout must move to another filter than the one the random
        // button left.
        fling(activity.findViewById(R.id.camera_layout));
        assertNotEquals(random, CameraConfig.getPictureFilterId(app));
        click(activity, R.id.iv_filters); // opens the filter panel
        RecyclerView filters = activity.findViewById(R.id.rv_camera_filter);
        // An open group's child rows follow it in the adapter, so a CHILD at position 2 shows that
        // the group at position 1 is already open.
        if (filters.getAdapter().getItemViewType(2) != ExpandableListPosition.CHILD) {
            filters.findViewHolderForAdapterPosition(1).itemView.performClick(); // opens the second group, unless the fling left it open
        }
        // The group's rows are laid out after the click, so the test waits for a holder at
        // position 3 before clicking that row's icon.
        waitFor(() -> filters.findViewHolderForAdapterPosition(3) != null);
        filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_filter_icon).performClick();
        assertEquals(501, CameraConfig.getPictureFilterId(app)); // after the default filter 118 in the second group
        click(activity, R.id.iv_filters); // closes the panel

        Intent effect = shoot(activity);
        assertEquals(PictureEffectActivity.class.getName(), effect.getComponent().getClassName());
        // A temp image of length 0 would also cover the case where no file exists, so this shows
        // the shot was written.
        assertTrue(new File(StoragePaths.tempImagePath(app)).length() > 0);
    }
}
