package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

import com.renvozo.beautyplusme.beautify.activity.EditorRun;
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
 * and builds its controller, and cancel closes it with the image unchanged. (Apply waits for the
 * frame that GL reads back, so it is not run here.)
 */
@RunWith(RobolectricTestRunner.class)
public class GlToolsTest extends EditorRun {

    @Test
    public void glToolsOpenBuildTheirControllerAndCancel() throws Exception {
        open();
        Bitmap before = image();
        Class<?>[] pages = {TonesFragment.class, SmoothFragment.class, EyeBrightenFragment.class, TeethWhitenFragment.class};
        int[] positions = {0, 1, 6, 8};
        for (int i = 0; i < pages.length; i++) {
            tool(positions[i]);
            GlPreviewFragment page = (GlPreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("BEAUTY_SUBMODULE_PAGE_TAG");
            assertEquals(pages[i], page.getClass());
            assertNotNull(page.beautyController);
            if (page instanceof TonesFragment) {
                assertEquals(6, ((RecyclerView) activity.findViewById(R.id.rv_beauty_tones_list)).getAdapter().getItemCount());
                assertEquals(activity.getString(R.string.beauty_main_tones_no_face_tip), ShadowToast.getTextOfLatestToast());
            }
            click(R.id.ibtn_beauty_cancel);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("BEAUTY_SUBMODULE_PAGE_TAG"));
        }
        assertTrue(same(before, image()));
    }
}
