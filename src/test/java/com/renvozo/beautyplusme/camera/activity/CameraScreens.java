package com.renvozo.beautyplusme.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.renvozo.library.camera.MTCamera;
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
    /** What the camera sees, upright, at (x, y) in fractions of the picture: red grows downwards, the right half is blue. */
    static int scene(float x, float y) {
        return Color.rgb(Math.round(255 * y), 128, x < 0.5f ? 0 : 255);
    }

    /** The engine test's camera with a phone's sizes and flash modes; it takes the scene at the picture size, turned upright. */
    @Implements(Camera.class)
    public static class FlashCamera extends MTCameraTest.JpegCamera {
        @RealObject Camera real;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Parameters params = getParameters();
            boolean turned = params.getInt("rotation") % 180 != 0;
            int w = turned ? params.getPictureSize().height : params.getPictureSize().width;
            int h = turned ? params.getPictureSize().width : params.getPictureSize().height;
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = scene((i % w + 0.5f) / w, (i / w + 0.5f) / h);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            params.set("picture-size-values", "2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480");
            params.set("preview-size-values", "1920x1080,1440x1080,1280x960,1280x720,960x720,640x480,320x240");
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
            info.orientation = id == 0 ? 90 : 270;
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

    /** Back from the effect screen: the camera screen stops and starts again; returns once its preview is back. */
    void back() throws Exception {
        camera.pause().stop().restart().resume();
        assertTrue(glSurfaceCreated(camera.get().getWindow().getDecorView()));
        waitFor(() -> ((MTCamera) field(camera.get(), "camera")).isPreviewing());
    }

    /** The processed photo is on screen and clicks count. */
    static boolean ready(PictureEffectActivity effect) {
        return (Boolean) field(effect, "isReady");
    }

    static Object field(Object screen, String name) {
        try {
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The photo the camera saved for the effect screen. */
    Bitmap shot() {
        return BitmapFactory.decodeFile(StoragePaths.tempImagePath(app));
    }

    /** The pixel at f of the width across and f of the height down. */
    static int at(Bitmap photo, float f) {
        return photo.getPixel((int) (f * photo.getWidth()), (int) (f * photo.getHeight()));
    }

    /** The same colour, up to JPEG's error. */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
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
