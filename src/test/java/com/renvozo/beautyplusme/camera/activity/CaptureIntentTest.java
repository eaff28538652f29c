/*
 * Checks the camera when another app starts it with an image-capture intent: the capture intent
 * goes to openCamera, and the intent shoot returns builds the effect screen. Once the effect
 * screen is ready, save-and-back should leave a result intent whose path extra names a non-empty
 * file. The steps depend on each other in order: each one waits on a condition the one before sets
 * up, rather than on a fixed delay.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera started by another app's capture intent (a JVM of its own). */
public class CaptureIntentTest extends CameraScreens {
    /** Another app's capture intent gets the saved path back. */
    @Test
    public void captureIntentGetsThePathBack() throws Exception {
        // The capture intent is handed to openCamera, not to the effect screen; the effect screen
        // only receives whatever intent shoot returns, so any capture-mode extras reach it only if
        // the camera passes them on.
        Intent shot = shoot(openCamera(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)));
        PictureEffectActivity effect = Robolectric.buildActivity(PictureEffectActivity.class, shot).setup().get();
        // The save click happens only after ready(effect) holds, so the effect screen has finished
        // loading the shot before the button acts on it.
        waitFor(() -> ready(effect));
        effect.findViewById(R.id.btn_save_and_back).performClick();
        // The result intent may not be set when performClick returns, so it is polled for before
        // it is read on the next line.
        waitFor(() -> shadowOf(effect).getResultIntent() != null);
        // File.length() returns 0 both for a missing file and for an empty one, so this one check
        // shows both that the returned path exists and that bytes were written to it.
        assertTrue(new File(shadowOf(effect).getResultIntent().getStringExtra(PictureEffectActivity.imagePathKey)).length() > 0);
    }
}
