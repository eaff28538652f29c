/*
 * Opens the tools that edit pixels on the CPU by menu position on EditorRun's 120×80 picture, and
 * checks the session image after apply or cancel. The positions are crop 9, slim 3, taller 4, eye
 * enlarge 5, acne 2 and dark circles 7. Taller runs as its own activity started for a result. The
 * test builds that activity from the started intent and hands its answer back to the editor. Pixel
 * checks lean on the known gradient and the dark spot at (60, 40).
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvozo.beautyplusme.beautify.activity.EditorRun;
import com.renvozo.beautyplusme.beautify.activity.TallerActivity;
import com.renvozo.plusme.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools that change pixels on the CPU, each opened from the editor's menu, applied or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ManualToolsTest extends EditorRun {

    @Before
    public void setUp() throws Exception {
        open();
    }

    @Test
    public void cropOneToOneGivesASquare() throws Exception {
        tool(9);
        click(R.id.rbtn_beauty_1_1_mode);
        click(R.id.ibtn_beauty_apply);
        Bitmap cut = image();
        assertEquals(cut.getWidth(), cut.getHeight());
        // Apply must also push an undo step.
        assertTrue(session().canUndo());
    }

    @Test
    public void aShakyTapOnACropCornerLeavesTheCrop() throws Exception {
        tool(9);
        // Applying the crop untouched gives the default crop size to compare against, and undo
        // restores the picture before the second try.
        click(R.id.ibtn_beauty_apply);
        Bitmap untouched = image();
        click(R.id.ibtn_beauty_main_undo);
        tool(9);
        View corner = activity.findViewById(R.id.img_edit_cut_view_corner_1);
        // The finger wobbles by half the touch slop, well inside it.
        float x = corner.getWidth() / 2f, y = corner.getHeight() / 2f, d = ViewConfiguration.get(activity).getScaledTouchSlop() / 2f;
        // DOWN at the corner's centre, then two moves and an UP all offset by d, so the finger
        // never leaves the slop.
        touch(corner, x, y, x + d, y + d, x + d, y + d, x + d, y + d);
        click(R.id.ibtn_beauty_apply);
        // Matching the untouched crop shows the wobble was taken as a tap, not as a drag of the
        // corner.
        assertEquals(untouched.getWidth(), image().getWidth());
        assertEquals(untouched.getHeight(), image().getHeight());
    }

    /**
     * Kept so the test can answer the editor with the very intent it started taller with.
     */
    private Intent tallerIntent;

    /** Opens taller from the menu as the editor starts it, and drags its height slider. */
    private TallerActivity stretchedTaller() throws Exception {
        tool(4);
        // Robolectric records the start rather than launching anything, so the intent is taken and
        // the activity is built by hand.
        tallerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        TallerActivity taller = Robolectric.buildActivity(TallerActivity.class, tallerIntent).setup().get();
        idle();
        View bar = taller.findViewById(R.id.heighten_seekbar);
        // Drags the height slider from its left end to 60% of its width along y = 5.
        touch(bar, 1, 5, bar.getWidth() / 2f, 5, bar.getWidth() * 0.6f, 5);
        return taller;
    }

    @Test
    public void tallerStretchesTheBandBetweenTheLines() throws Exception {
        TallerActivity taller = stretchedTaller();
        taller.findViewById(R.id.ibtn_beauty_cancel).performClick();
        idle();
        assertTrue(taller.isFinishing());
        // Cancel reports RESULT_CANCELED, and the session picture keeps its height of 80.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(taller).getResultCode());
        assertEquals(80, image().getHeight());
        taller = stretchedTaller();
        taller.findViewById(R.id.ibtn_beauty_apply).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(taller).getResultCode());
        // Delivers taller's OK result to the editor as if the system had returned it.
        shadowOf(activity).receiveResult(tallerIntent, Activity.RESULT_OK, null);
        Bitmap tall = image();
        assertTrue(tall.getHeight() > 80);
        // Only the height grows; the width stays 120.
        assertEquals(120, tall.getWidth());
        // Down the left edge the green grows by one a row: the top and bottom rows stay, the band's rows repeat.
        assertEquals(110, Color.green(tall.getPixel(0, 0)), 4);
        assertEquals(189, Color.green(tall.getPixel(0, tall.getHeight() - 1)), 4);
        for (int y = 1; y < tall.getHeight(); y++) {
            // No row may be transparent, and green may dip at most 2 below the row above, which
            // allows for JPEG error.
            assertEquals(255, Color.alpha(tall.getPixel(0, y)));
            assertTrue(Color.green(tall.getPixel(0, y)) >= Color.green(tall.getPixel(0, y - 1)) - 2);
        }
    }

    @Test
    public void holdingTheTallerPreviewShowsTheOriginalUntilRelease() throws Exception {
        TallerActivity taller = stretchedTaller();
        View preview = taller.findViewById(R.id.view_heighten);
        // Snapshot of the stretched preview before any touch.
        Bitmap stretched = snapshot(preview);
        long down = SystemClock.uptimeMillis();
        float x = preview.getWidth() / 2f, y = preview.getHeight() / 2f;
        // Holding the preview must show something other than the stretch, and releasing must bring
        // the exact stretch back.
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        Bitmap held = snapshot(preview);
        preview.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertFalse(same(stretched, held));
        assertTrue(same(stretched, snapshot(preview)));
    }

    private static Bitmap snapshot(View view) {
        // Draws the view into a bitmap of its own size; createBitmap throws if the view has zero
        // width or height.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void slimDragMovesPixelsAndCancelDropsThem() throws Exception {
        Bitmap before = image();
        tool(3);
        View view = activity.findViewById(R.id.iv_beauty_slim_view);
        // Drags across the middle of the view from 45% to 55% of its width.
        touch(view, view.getWidth() * 0.45f, view.getHeight() / 2f, view.getWidth() * 0.5f, view.getHeight() / 2f, view.getWidth() * 0.55f, view.getHeight() / 2f);
        click(R.id.ibtn_beauty_cancel);
        assertTrue(same(before, image()));
        tool(3);
        // The view is looked up again after the page reopens, so the drag goes to what the new
        // page shows.
        touch(view = activity.findViewById(R.id.iv_beauty_slim_view), view.getWidth() * 0.45f, view.getHeight() / 2f, view.getWidth() * 0.5f, view.getHeight() / 2f, view.getWidth() * 0.55f, view.getHeight() / 2f);
        click(R.id.ibtn_beauty_apply);
        assertFalse(same(before, image()));
    }

    @Test
    public void eyeEnlargeTapBulges() throws Exception {
        Bitmap before = image();
        tool(5);
        View view = activity.findViewById(R.id.iv_beauty_acne_view);
        // Two identical points send DOWN and then UP at the centre, a tap with no movement.
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
        click(R.id.ibtn_beauty_apply);
        assertFalse(same(before, image()));
    }

    /** Taps the middle of the tool's view, where the dark spot lies. */
    private void tapSpot() throws InterruptedException {
        View view = activity.findViewById(R.id.iv_beauty_acne_view);
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void acneTapFillsTheSpotAndCancelDropsIt() throws Exception {
        Bitmap before = image();
        tool(2);
        // Opening the page shows the beauty_main_not_auto_model toast before any tap.
        assertEquals(activity.getString(R.string.beauty_main_not_auto_model), ShadowToast.getTextOfLatestToast());
        tapSpot();
        click(R.id.ibtn_beauty_cancel);
        // Cancel discards the tap and leaves the session picture unchanged.
        assertTrue(same(before, image()));
        tool(2);
        tapSpot();
        click(R.id.ibtn_beauty_apply);
        // The spot's red of 60 must rise above 150, towards the surrounding red of 190 at x = 60.
        assertTrue(Color.red(image().getPixel(60, 40)) > 150);
    }

    @Test
    public void darkCirclesMaskLightens() throws Exception {
        tool(7);
        tapSpot();
        click(R.id.ibtn_beauty_apply);
        // Inside the spot, red must rise past its original 60.
        assertTrue(Color.red(image().getPixel(60, 40)) > 60);
        // Far from the tap, (10, 10) keeps its red of 150 + 10 × 2 = 170 within 3, so the
        // lightening stays local.
        assertEquals(Color.red(image().getPixel(10, 10)), 150 + 10 * 2, 3);
    }
}
