/*
 * Tests MTCamera's android.hardware.Camera path under Robolectric, using the JpegCamera shadow
 * registered through @Config. The shadow widens the supported sizes, enables zoom up to 10,
 * records the last flash mode, focus mode and focus areas applied, finishes autofocus at once, and
 * hands back real JPEG bytes on capture. setUp registers a back camera with orientation 90 and
 * grants the camera permission. startCamera puts an MTCameraLayout into the activity, builds the
 * camera around it, runs onCreate, onViewCreated, setSurfaceHolder and onStart in that order, and
 * then pumps the looper until the preview runs. tearDown stops the camera and waits for it to
 * close before destroying it. Other tests cover pinch zoom, long-press drags, Camera2 exposure,
 * the app's size strategy and a blacklisted model.
 */
package com.renvozo.library.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Range;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.beautyplusme.camera.params.CameraConfigurator;
import com.renvozo.library.camera.component.ZoomComponent;
import com.renvozo.library.camera.util.MTGestureDetector;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.basecamera.Camera2CameraInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MTCameraTest.JpegCamera.class)
public class MTCameraTest {
    /**
     * Real JPEG bytes from a 4 x 3 bitmap; the capture test compares them byte for byte with what
     * the camera delivers.
     */
    static final byte[] JPEG;

    static {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        JPEG = out.toByteArray();
    }

    /** Robolectric's camera with wider sizes and a capture that delivers real JPEG bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The Camera being shadowed, which is passed back to the callbacks as the camera.
         */
        @RealObject Camera real;
        /**
         * These are static and so outlive a test; setUp resets only lastFocusAreas, because the
         * touch-focus wait polls it for non-null.
         */
        public static String lastFlashMode;
        static String lastFocusMode;
        static java.util.List<Camera.Area> lastFocusAreas;

        @Override
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            // Adds the extra values only while the marker key is missing from the parameters it
            // returns.
            if (params.get("test-sizes") == null) {
                params.set("test-sizes", "1");
                // Sizes are comma-separated "WxH" lists, the form Camera.Parameters parses.
                params.set("picture-size-values", "640x480,1600x1200,1920x1080");
                params.set("preview-size-values", "640x480,1280x720,1440x1080");
                params.set("zoom-supported", "true");
                params.set("max-zoom", "10");
            }
            return params;
        }

        @Override
        @Implementation
        protected void setParameters(Camera.Parameters params) {
            // Records the modes only after the parent has stored the parameters, so tests see what
            // the camera last accepted.
            super.setParameters(params);
            lastFlashMode = params.getFlashMode();
            lastFocusMode = params.getFocusMode();
            lastFocusAreas = params.getFocusAreas();
        }

        @Override
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports success synchronously, so a focus request completes without any delay.
            callback.onAutoFocus(true, real);
        }

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A caller may pass no shutter callback; the raw callback is never called.
            if (shutter != null) {
                shutter.onShutter();
            }
            // The same JPEG bytes are delivered synchronously on every capture.
            jpeg.onPictureTaken(JPEG, real);
        }
    }

    private Activity activity;
    private MTCamera camera;
    private MTCamera.PictureInfo captured;
    private boolean shutter;
    private float dragged;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // This orientation is the 90 that the capture test expects as the picture's rotation.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        JpegCamera.lastFocusAreas = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before any test starts a camera.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 2000 rounds with a 5 ms sleep, then a final check, so a condition that never holds
        // fails the test instead of hanging.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    private MTCamera startCamera() throws Exception {
        MTCameraLayout layout = new MTCameraLayout(activity);
        // The builder finds the layout by this id, so the two must match; the drag test also looks
        // the layout up by it.
        layout.setId(0x7f7f0001);
        activity.setContentView(layout);
        camera = new MTCamera.Builder(activity, Camera.class, 0x7f7f0001)
                .setStrategy(new MTCamera.DefaultStrategy() {
                    @Override
                    protected MTCamera.FlashMode defaultFlashMode(@NonNull MTCamera.CameraInfo info) {
                        return MTCamera.FlashMode.ON;
                    }

                    @Override
                    protected MTCamera.FocusMode defaultFocusMode(@NonNull MTCamera.CameraInfo info) {
                        return MTCamera.FocusMode.AUTO;
                    }
                })
                .setCaptureCallback(new MTCamera.CaptureCallback() {
                    @Override
                    protected void onCaptureCompleted(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info, @NonNull MTCamera.PictureInfo pictureInfo) {
                        captured = pictureInfo;
                    }
                })
                .setPictureCallback(new MTCamera.PictureCallback() {
                    @Override
                    protected void onShutter() {
                        shutter = true;
                    }
                })
                .setGestureListener(new MTCamera.GestureListener() {
                    @Override
                    protected boolean onPinchEvent(MotionEvent from, MotionEvent to, float scale, float rotation) {
                        // Adds up the third argument over every call; the drag test expects 40
                        // after a move from x 100 to x 60.
                        dragged += scale;
                        return true;
                    }
                })
                .addComponent(new ZoomComponent())
                .build();
        // The host lifecycle in order; the preview starts asynchronously, which is why the wait
        // below is needed.
        camera.onCreate(null);
        camera.onViewCreated(null, null);
        camera.setSurfaceHolder(new SurfaceView(activity).getHolder());
        camera.onStart();
        final MTCamera c = camera;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return c.isPreviewing();
            }
        });
        return camera;
    }

    /** The camera closes (releasing the device lock the next open waits on) with the host. */
    @After
    public void tearDown() throws Exception {
        // Tests that never start the camera, such as the Camera2 one, skip this.
        if (camera == null) {
            return;
        }
        // Closing happens asynchronously, so onDestroy runs only once isCameraOpened reports
        // false.
        camera.onStop();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !camera.isCameraOpened();
            }
        });
        camera.onDestroy();
    }

    @Test
    public void opensPicksSizesAppliesFlashAndFocusPreviewsAndCaptures() throws Exception {
        MTCamera camera = startCamera();
        MTCamera.CameraInfo info = camera.getCameraInfo();
        // full screen takes the largest picture; the preview follows the picture's aspect
        assertEquals(new MTCamera.PictureSize(1920, 1080), info.getCurrentPictureSize());
        assertEquals(new MTCamera.PreviewSize(1280, 720), info.getCurrentPreviewSize());
        assertEquals(MTCamera.FlashMode.ON, info.getCurrentFlashMode());
        assertEquals("on", JpegCamera.lastFlashMode);
        assertEquals("auto", JpegCamera.lastFocusMode);

        // a touch focus on an area: the area reaches the camera and auto focus runs
        android.graphics.Rect area = new android.graphics.Rect(-100, -100, 100, 100);
        // A 200 x 200 rectangle centred in the camera's -1000..1000 area coordinates.
        camera.triggerFocus(java.util.Collections.singletonList(new MTCamera.Region(1, area)), null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return JpegCamera.lastFocusAreas != null;
            }
        });
        // The rectangle reaches setParameters unchanged.
        assertEquals(area, JpegCamera.lastFocusAreas.get(0).rect);

        camera.takePicture();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return captured != null;
            }
        });
        assertArrayEquals(JPEG, captured.jpegData);
        assertTrue(shutter);
        // This comes from the orientation 90 registered in setUp.
        assertEquals(90, captured.rotation);
        assertNotNull(captured.cropRect);
    }

    /** A pinch by half again zooms a camera that zooms (and has no metering areas) half its range in; a set level holds. */
    @Test
    public void aPinchZoomsTheCamera() throws Exception {
        // The cast succeeding shows that the built camera is a DispatchingCamera.
        DispatchingCamera camera = (DispatchingCamera) startCamera();
        MTGestureDetector pinch = new MTGestureDetector(activity, camera) {
            @Override
            public float getScaleFactor() {
                return 1.5f;
            }
        };
        assertTrue(camera.onScaleBegin(pinch));
        camera.onScale(pinch);
        camera.onScaleEnd(pinch);
        // The shadow's max-zoom is 10, and 5 is half of that range.
        assertEquals(5, camera.getCameraInfo().getZoom());
        // a zoom level set outright is the level the camera takes
        camera.setZoom(3);
        assertEquals(3, camera.getCameraInfo().getZoom());
    }

    /** A finger held down and then moved is reported as a drag after a long press. */
    @Test
    public void aLongPressThenADragIsReported() throws Exception {
        startCamera();
        View layout = activity.findViewById(0x7f7f0001);
        long down = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moves the clock 100 ms past the long-press timeout, so the long press registers before
        // the move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Same down time, so this is the same gesture: a move 40 px to the left.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 60, 100, 0));
        assertEquals(40f, dragged, 0f);
    }

    /** A Camera2 camera with an exposure range other than 0..0 takes exposure compensation. */
    @Test
    public void camera2WithAnExposureRangeSupportsExposure() {
        // Only the compensation range is set on these characteristics.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        MTCamera.CameraInfo info = new Camera2CameraInfo("0", characteristics, SurfaceTexture.class);
        assertTrue(info.isExposureSupported());
        // The minimum is the lower bound of the range, -12.
        assertEquals(-12, info.getMinExposure());
    }

    /** The app's strategy on a small screen that every preview size outgrows: picking the picture size returns. */
    @Test
    public void appStrategyPicksSizesWhenNoPreviewSizeFitsTheScreen() throws Exception {
        // Set before CameraConfigurator is built.
        BaseApplication.setApplication(activity.getApplication());
        final MTCamera.CameraInfo info = startCamera().getCameraInfo();
        final MTCamera.DefaultStrategy app = new CameraConfigurator(activity);
        // A daemon thread, so a selectPictureSize call that never returns does not keep the JVM
        // alive after the timeout.
        ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setDaemon(true);
                return thread;
            }
        });
        Future<MTCamera.PictureSize> pick = worker.submit(new Callable<MTCamera.PictureSize>() {
            public MTCamera.PictureSize call() {
                return app.selectPictureSize(info);
            }
        });
        // After 20 s a TimeoutException fails the test; whatever size comes back is not checked.
        pick.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void blacklistedPictureSizeIsSkippedAndPreviewFollowsTheNextOne() throws Exception {
        // With this model set, 1920x1080 is removed from the supported picture sizes.
        ShadowBuild.setModel("HUAWEI MT7-TL10");
        MTCamera.CameraInfo info = startCamera().getCameraInfo();
        assertFalse(info.getSupportedPictureSizes().contains(new MTCamera.PictureSize(1920, 1080)));
        // 1600x1200 is the largest picture size left, and it is 4:3.
        assertEquals(new MTCamera.PictureSize(1600, 1200), info.getCurrentPictureSize());
        // Of the 4:3 previews, 640x480 and 1440x1080, the larger one is taken.
        assertEquals(new MTCamera.PreviewSize(1440, 1080), info.getCurrentPreviewSize());
    }
}
