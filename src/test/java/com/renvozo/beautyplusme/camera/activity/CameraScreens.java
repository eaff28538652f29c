package com.renvozo.beautyplusme.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreens.FlashCamera.class, qualifiers = "w360dp-h640dp-xxhdpi")
/** What the camera and effect screen tests share: Robolectric's camera with two faces, and the way in from Home. */
public abstract class CameraScreens {
    static final int GREY = 0xff808080;
    static final byte[] JPEG;

    static {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        JPEG = out.toByteArray();
    }

    /** The engine test's camera, with flash modes and a grey picture. */
    @Implements(Camera.class)
    public static class FlashCamera extends MTCameraTest.JpegCamera {
        @RealObject Camera real;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(JPEG, real);
        }

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            ((ShadowCamera.ShadowParameters) Shadow.extract(params)).setSupportedFlashModes("off", "on", "auto", "torch");
            return params;
        }
    }

    private ActivityController<FilterCameraActivity> camera;
    final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The camera closes with its screen (the next test's open waits on it). */
    @After
    public void tearDown() {
        camera.pause().stop().destroy();
    }

    /** Home's selfie button (or another app's intent) opens the camera; the preview starts and the screen is ready for clicks. */
    FilterCameraActivity openCamera(Intent external) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_home_go_camera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (external != null) {
            intent = external.setComponent(intent.getComponent());
        }
        camera = Robolectric.buildActivity(FilterCameraActivity.class, intent).setup();
        FilterCameraActivity activity = camera.get();
        assertTrue(glSurfaceCreated(activity.getWindow().getDecorView()));
        // the preview starts on the front camera, which has no flash
        waitFor(() -> activity.findViewById(R.id.iv_flash).getVisibility() == View.GONE);
        click(activity, R.id.iv_filters); // dismisses the first-use intro
        click(activity, R.id.iv_filters); // closes the filter panel the screen opens with
        return activity;
    }

    /** The processed photo is on screen and clicks count. */
    static boolean ready(PictureEffectActivity effect) {
        try {
            Field field = PictureEffectActivity.class.getDeclaredField("isReady");
            field.setAccessible(true);
            return field.getBoolean(effect);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Intent shoot(FilterCameraActivity activity) throws InterruptedException {
        click(activity, R.id.iv_take_picture);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Robolectric runs no GL thread: hand the preview view's listener the texture its GL thread would create. */
    private static boolean glSurfaceCreated(View view) throws Exception {
        if (view instanceof SurfaceTextureRecordView) {
            Field field = SurfaceTextureRecordView.class.getDeclaredField("surfaceTextureListener");
            field.setAccessible(true);
            ((BitmapOps.SurfaceTextureListener) field.get(view)).onSurfaceTextureCreated(new SurfaceTexture(1));
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (glSurfaceCreated(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    static void click(FilterCameraActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fling(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
