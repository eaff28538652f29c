package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.renvozo.beautyplusme.beautify.activity.EditorRun;
import com.renvozo.beautyplusme.beautify.opengl.ImageRenderer;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tools that draw through GL, which Robolectric does not render: each page opens from the menu
 * and builds its controller (tones and smooth preview their effect at once), and cancel closes it
 * with the image unchanged. Apply waits for a frame, which the test draws by calling the renderer.
 */
@RunWith(RobolectricTestRunner.class)
public class GlToolsTest extends EditorRun {

    @Test
    public void glToolsOpenBuildTheirControllerAndCancel() throws Exception {
        open();
        Bitmap before = image();
        Class<?>[] pages = {TonesFragment.class, SmoothFragment.class, EyeBrightenFragment.class, TeethWhitenFragment.class};
        int[] positions = {0, 1, 6, 8};
        // Tones and smooth preview at once; brighten and teeth find no face for their auto mode.
        int[] noFaceTips = {R.string.beauty_main_tones_no_face_tip, 0, R.string.beauty_main_not_auto_model, R.string.beauty_main_not_auto_model};
        for (int i = 0; i < pages.length; i++) {
            ShadowToast.reset();
            tool(positions[i]);
            GlPreviewFragment page = (GlPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("BEAUTY_SUBMODULE_PAGE_TAG");
            assertEquals(pages[i], page.getClass());
            assertNotNull(page.beautyController);
            assertEquals(i < 2, page.hasChanges());
            assertEquals(noFaceTips[i] == 0 ? null : activity.getString(noFaceTips[i]), ShadowToast.getTextOfLatestToast());
            if (page instanceof TonesFragment) {
                assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_beauty_tones_list)).getAdapter().getItemCount());
            }
            click(R.id.ibtn_beauty_cancel);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("BEAUTY_SUBMODULE_PAGE_TAG"));
        }
        assertTrue(same(before, image()));
    }

    /** A device's order: surface, image loaded, tool opened, frame drawn; apply reads the frame back as a new undo step. */
    @Test
    public void tonesApplyTakesTheDrawnFrame() throws Exception {
        open();
        ImageRenderer renderer = ((MTGLSurfaceView) activity.findViewById(R.id.surface_view_beauty)).getMTGLRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 120, 80);
        renderer.onDrawFrame(null);
        tool(0);
        renderer.onDrawFrame(null);
        activity.findViewById(R.id.ibtn_beauty_apply).performClick();
        for (int i = 0; i < 20 && !session().canUndo(); i++) {
            renderer.onDrawFrame(null);
            idle();
        }
        assertTrue(session().canUndo());
    }
}
