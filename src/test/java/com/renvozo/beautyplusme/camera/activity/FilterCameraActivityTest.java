package com.renvozo.beautyplusme.camera.activity;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
@Config(shadows = FilterCameraActivityTest.FlashCamera.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class FilterCameraActivityTest {
    /** The engine test's camera, with flash modes. */
    @Implements(Camera.class)
    public static class FlashCamera extends MTCameraTest.JpegCamera {
        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            ((ShadowCamera.ShadowParameters) Shadow.extract(params)).setSupportedFlashModes("off", "on", "auto", "torch");
            return params;
        }
    }

    private final android.app.Application app = RuntimeEnvironment.getApplication();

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

    /** From Home's selfie button: settings change and are kept, filters are chosen and kept, the shutter saves and opens the effect screen. */
    @Test
    public void camera() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.iv_home_go_camera).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<FilterCameraActivity> controller = Robolectric.buildActivity(FilterCameraActivity.class, intent).setup();
        FilterCameraActivity activity = controller.get();
        assertTrue(glSurfaceCreated(activity.getWindow().getDecorView()));
        // the preview starts on the front camera, which has no flash
        waitFor(() -> activity.findViewById(R.id.iv_flash).getVisibility() == View.GONE);
        click(activity, R.id.iv_filters); // dismisses the first-use intro
        click(activity, R.id.iv_filters); // closes the filter panel the screen opens with
        click(activity, R.id.iv_switch_camera);
        waitFor(() -> CameraConfig.getCameraId(app) == 0 && activity.findViewById(R.id.iv_flashOn).hasOnClickListeners());

        click(activity, R.id.iv_flash);
        click(activity, R.id.iv_flashOn);
        assertEquals("ON", CameraConfig.getCameraFlashMode(app));
        waitFor(() -> "on".equals(MTCameraTest.JpegCamera.lastFlashMode));

        int ratio = CameraConfig.getPictureRatio(app);
        click(activity, R.id.iv_switch_picture_ratio);
        waitFor(() -> CameraConfig.getPictureRatio(app) != ratio);

        int timer = CameraConfig.getCameraTakePhotoType(app);
        ((CheckBox) activity.findViewById(R.id.cb_setting_timing)).performClick();
        assertNotEquals(timer, CameraConfig.getCameraTakePhotoType(app));
        CameraConfig.setCameraTakePhotoType(app, 0);

        int filter = CameraConfig.getPictureFilterId(app);
        click(activity, R.id.iv_filter_random);
        assertNotEquals(filter, CameraConfig.getPictureFilterId(app));
        int random = CameraConfig.getPictureFilterId(app);
        fling(activity.findViewById(R.id.camera_layout));
        assertNotEquals(random, CameraConfig.getPictureFilterId(app));

        click(activity, R.id.iv_take_picture);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent effect = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureEffectActivity.class.getName(), effect.getComponent().getClassName());
        assertTrue(new File(StoragePaths.tempImagePath(app)).length() > 0);
        controller.pause().stop().destroy();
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

    private static void click(FilterCameraActivity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static void fling(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 500, 0));
        waitFor(() -> true);
    }
}
