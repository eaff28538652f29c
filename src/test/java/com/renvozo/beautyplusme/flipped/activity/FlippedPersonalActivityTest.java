/*
 * Tests "my page" against the local feed server from FeedServerRule: photos are uploaded as this
 * device and reacted to as another device id, then the page is opened from the card deck. The
 * first test checks the short reaction labels on a page, the full list in the reactions sheet, and
 * that a long press followed by delete removes the photo on the server too. The second test checks
 * that a photo with every emoji shows the same list each time the sheet opens. openMyPage,
 * photosOf and texts are the shared path into the page and out of its views.
 */
package com.renvozo.beautyplusme.flipped.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.beautyplusme.common.utils.StoragePaths;
import com.renvozo.beautyplusme.flipped.FeedServerRule;
import com.renvozo.beautyplusme.flipped.cache.EmojiConstants;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.plusme.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.renvozo.beautyplusme.flipped.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlippedPersonalActivityTest {
    @Rule
    public FeedServerRule server = new FeedServerRule();

    @Test
    public void myPageShowsMyPhotosWithTheirReactionsAndDeletes() throws Exception {
        String me = DeviceIdUtils.getDeviceIdCached();
        server.upload(me);
        String reacted = server.upload(me);
        // 1234 reactions with the first emoji show as 1.2k; six more emoji get one each, which is
        // 7 in all, more than the page's row holds.
        server.react("other-device", reacted, EmojiConstants.getName(0), 1234);
        for (int i = 1; i < 7; i++) {
            server.react("other-device", reacted, EmojiConstants.getName(i), 1);
        }
        ActivityController<FlippedPersonalActivity> screen = openMyPage();
        // turning the device rebuilds the screen and the pages it had
        screen.recreate();
        // recreate replaces the activity, so the pager and the page are read from screen.get()
        // after it, not before.
        ViewPager pager = photosOf(screen.get());
        Activity page = screen.get();
        // Both uploads show as pages, even though only one of them has reactions.
        assertEquals(2, pager.getAdapter().getCount());
        // Page order is not fixed, so the reacted page is taken as whichever child has the
        // more-reactions view.
        View reactedPage = pager.getChildAt(0).findViewById(R.id.rl_more_comment) != null ? pager.getChildAt(0) : pager.getChildAt(1);
        // The row shows the first five counts and then More; the sheet below lists all seven.
        assertEquals("[1.2k, 1, 1, 1, 1, More]", texts(reactedPage).toString());

        reactedPage.findViewById(R.id.rl_more_comment).performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rlv_all_comment);
        waitFor(() -> sheet.getChildCount() > 0);
        assertEquals("[1.2k, 1, 1, 1, 1, 1, 1]", texts(sheet).toString());
        ShadowDialog.getLatestDialog().dismiss();

        // A long press puts the page into delete mode, the delete button asks, and the dialog's
        // send button confirms.
        reactedPage.findViewById(R.id.rl_container_personal).performLongClick();
        page.findViewById(R.id.iv_personal_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.filpped_send).performClick();
        waitFor(() -> pager.getAdapter().getCount() == 1);
        // Besides the pager count, the server's own list is checked, so the delete reached the
        // server.
        assertFalse(server.post("getPhotoList", me).contains("\"photoId\":\"" + reacted + "\""));
    }

    @Test
    public void aPhotoWithEveryReactionShowsThemAllAgainWhenTheSheetReopens() throws Exception {
        // The own-photo list FlippedDataHelper caches on storage outlives a test in this JVM.
        File myPhotoCache = new File(StoragePaths.FLIPPED_CACHE_DIR, "BPMFlippedSharedData.txt");
        // Deleting the cache both before and after the test keeps earlier and later tests in this
        // JVM from seeing its photos.
        myPhotoCache.delete();
        List<List<String>> shown = new ArrayList<>();
        try {
            String me = DeviceIdUtils.getDeviceIdCached();
            String photo = server.upload(me);
            // One reaction for each of the EMOJI_COUNT emoji names, so the sheet has every emoji
            // to show.
            for (int i = 0; i < EmojiConstants.EMOJI_COUNT; i++) {
                server.react("other-device", photo, EmojiConstants.getName(i), 1);
            }
            ViewPager pager = photosOf(openMyPage().get());

            for (int open = 0; open < 2; open++) {
                pager.findViewById(R.id.rl_more_comment).performClick();
                ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rlv_all_comment);
                waitFor(() -> sheet.getChildCount() > 0);
                shown.add(texts(sheet));
                ShadowDialog.getLatestDialog().dismiss();
                // The dismissal is processed on the main looper before the sheet is opened again.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            myPhotoCache.delete();
        }
        assertFalse(shown.get(0).isEmpty());
        // The first list must not be empty, so equal lists mean the reopened sheet repeats real
        // content.
        assertEquals(shown.get(0), shown.get(1));
    }

    /** Opens my page from the deck's "me" button, on a later visit, and waits for its photos. */
    private static ActivityController<FlippedPersonalActivity> openMyPage() throws Exception {
        // A later visit: the first one's guide pulses without end, which Robolectric's looper never idles past.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlippedConfig", 0).edit()
                .putBoolean("isFirstEnterFlippedPersonal", false).commit();
        // The deck is given the cached pictures as its "pics" extra, as the test expects the app
        // to do when it opens the deck.
        Activity deck = Robolectric.buildActivity(FlippedCommentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FlippedCommentActivity.class).putExtra("pics", FlippedDataHelper.getInstance().getPictureFromCache())).setup().get();
        deck.findViewById(R.id.rl_flipped_my).performClick();
        // My page is built from the intent that the deck's "me" button started, so it gets the
        // extras the deck puts on it.
        ActivityController<FlippedPersonalActivity> page = Robolectric.buildActivity(FlippedPersonalActivity.class, shadowOf(deck).getNextStartedActivity()).setup();
        photosOf(page.get());
        return page;
    }

    private static ViewPager photosOf(Activity page) throws Exception {
        ViewPager pager = page.findViewById(R.id.vp_flipped_personal);
        // Returns only once some page has a more-reactions view; if no photo has reactions,
        // FeedServerRule.waitFor fails after its 10 s limit.
        waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.rl_more_comment) != null);
        return pager;
    }

    /** The visible texts under a view, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden labels never
        // appear in the list.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        // Children are visited in index order, depth-first, which gives the layout order the
        // asserts compare against.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
