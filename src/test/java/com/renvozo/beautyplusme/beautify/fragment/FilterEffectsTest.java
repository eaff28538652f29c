/*
 * Exercises the filter panel and one-key beauty on EditorRun's picture, reading results from the
 * session image and from stored settings. Filters are set by swipes on the preview and one-key
 * levels by buttons. Each change is confirmed with apply before it is checked. luma() gives a
 * rough brightness for comparing the corner with the middle.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.renvozo.beautyplusme.beautify.activity.EditorRun;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The filter panel and one-key beauty, opened from the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
public class FilterEffectsTest extends EditorRun {

    @Before
    public void setUp() throws Exception {
        open();
    }

    private static int luma(int color) {
        // Sum of the three channels, 0 to 765; in the source, corner (1, 1) gives 152 + 111 + 90 =
        // 353 and point (60, 20) gives 190 + 130 + 120 = 440.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void filterStrengthBlurAndVignetteApply() throws Exception {
        Bitmap before = image();
        click(R.id.ibtn_beauty_filter_effect);
        View show = activity.findViewById(R.id.riv_beauty_process_show);
        float w = show.getWidth(), h = show.getHeight();
        // Two right-to-left swipes across the middle of the preview, then one from bottom to top;
        // after them the level bar must read 100 and the stored filter id must be 502.
        touch(show, w * 0.8f, h / 2, w * 0.5f, h / 2, w * 0.2f, h / 2);
        touch(show, w * 0.8f, h / 2, w * 0.5f, h / 2, w * 0.2f, h / 2);
        touch(show, w / 2, h * 0.9f, w / 2, h * 0.5f, w / 2, h * 0.1f);
        assertEquals(100, ((SeekBar) activity.findViewById(R.id.sb_beauty_filter_level)).getProgress());
        click(R.id.cb_beauty_submodule_filter_blur);
        click(R.id.cb_beauty_submodule_filter_dark);
        click(R.id.ibtn_beauty_apply);
        // The corner-to-middle ratio afterwards must stay under 0.8 of the ratio before,
        // cross-multiplied to avoid division; with 353/440 ≈ 0.80 before, the edited ratio must
        // fall below about 0.64.
        Bitmap after = image();
        assertEquals(502, AppSettings.getPictureFilterId(activity));
        // Peach's vignette (alpha 40) darkens the corner against the middle by about a third.
        assertTrue(luma(after.getPixel(1, 1)) * luma(before.getPixel(60, 20)) < 0.8 * luma(before.getPixel(1, 1)) * luma(after.getPixel(60, 20)));
    }

    @Test
    public void filterAndOneKeyKeepTheFullSize() throws Exception {
        // Rewrites the file at 640×480 and reopens it, so the checks below show that filter and
        // one-key keep that full size through apply.
        write(Bitmap.createScaledBitmap(image(), 640, 480, true));
        start();
        click(R.id.ibtn_beauty_filter_effect);
        View show = activity.findViewById(R.id.riv_beauty_process_show);
        touch(show, show.getWidth() * 0.8f, show.getHeight() / 2, show.getWidth() * 0.2f, show.getHeight() / 2);
        click(R.id.ibtn_beauty_apply);
        assertEquals(640, image().getWidth());
        click(R.id.btn_beauty_auto);
        click(R.id.btn_beauty_nor);
        click(R.id.ibtn_beauty_apply);
        assertEquals(480, image().getHeight());
    }

    @Test
    public void oneKeyLevelsApplyAndLabelTheButton() throws Exception {
        int[] levels = {R.id.btn_beauty_mild, R.id.btn_beauty_nor, R.id.btn_beauty_extreme};
        // Levels 1 to 3 map to the mild, normal and extreme buttons; each round starts from the
        // previous round's result, so every level must still change the picture.
        for (int level = 1; level <= 3; level++) {
            Bitmap before = image();
            click(R.id.btn_beauty_auto);
            click(levels[level - 1]);
            click(R.id.ibtn_beauty_apply);
            assertFalse(same(before, image()));
            assertEquals(level, SettingsStore.getAutoBeautyLevel(activity));
            // The button's label gains the level after a space, such as the one-key text followed
            // by " 2".
            assertEquals(activity.getString(R.string.beauty_main_one_key_beauty) + " " + level,
                    ((Button) activity.findViewById(R.id.btn_beauty_auto)).getText().toString());
        }
    }
}
