package com.renvozo.library.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTCameraLayoutTest {
    /** The crop a capture carries: the shown rect cut by ratio, margin and alignment, on the surface. */
    @Test
    public void displayRectFollowsRatioMarginAndAlignment() {
        MTCameraLayout layout = new MTCameraLayout(RuntimeEnvironment.getApplication());
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        MTCamera.PreviewParams params = new MTCamera.PreviewParams();
        params.aspectRatio = MTCamera.AspectRatio.RATIO_1_1;
        params.previewMarginTop = 100;
        layout.setPreviewParams(params);
        layout.setPreviewSize(new MTCamera.PreviewSize(1280, 960));

        // a 1080 x 1080 square 100 px down; the 1080 x 1440 surface from its top
        RectF shown = layout.getDisplayRectOnSurface();
        assertEquals(new RectF(0f, 0f, 1f, 1080f / 1440), shown);
        assertTrue(layout.isInside(540, 600));
        assertFalse(layout.isInside(540, 50));

        params.aspectRatio = MTCamera.AspectRatio.RATIO_4_3;
        params.previewAlign = MTCamera.PreviewParams.ALIGN_BOTTOM;
        params.previewMarginTop = 0;
        layout.setPreviewParams(params);
        // 4:3 is 1080 x 1440 aligned to the bottom of 1920, and the surface with it
        assertEquals(new RectF(0f, 0f, 1f, 1f), layout.getDisplayRectOnSurface());
    }
}
