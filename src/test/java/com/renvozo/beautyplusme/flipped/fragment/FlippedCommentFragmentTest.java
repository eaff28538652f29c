/*
 * Checks the reaction screen against the fake feed server that FeedServerRule provides. A photo
 * uploaded under another device id reaches the deck only after the empty hint's button is tapped.
 * Tapping an emoji must remove the card and store a reaction that maps back to the same icon. The
 * test then refills the deck and recreates the activity to check that the cached picture survives.
 * All waits go through waitFor, because the deck and the server are updated off the test thread.
 */
package com.renvozo.beautyplusme.flipped.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.beautyplusme.flipped.FeedServerRule;
import com.renvozo.beautyplusme.flipped.activity.FlippedCommentActivity;
import com.renvozo.beautyplusme.flipped.cache.EmojiConstants;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.plusme.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.renvozo.beautyplusme.flipped.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlippedCommentFragmentTest {
    @Rule
    public FeedServerRule server = new FeedServerRule();

    @Test
    public void otherDevicesPhotosComeAsCardsAndAnEmojiTapReactsAndRemovesTheCard() throws Exception {
        // The upload sits under a device id that is not this device's own, so the screen treats it
        // as someone else's photo.
        server.upload("other-device");
        // The intent the share screen's result dialog builds; on a first visit the deck is empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlippedCommentActivity.class)
                .putExtra("pics", FlippedDataHelper.getInstance().getPictureFromCache());
        ActivityController<FlippedCommentActivity> screen = Robolectric.buildActivity(FlippedCommentActivity.class, intent).setup();
        Activity activity = screen.get();
        ViewGroup deck = activity.findViewById(R.id.sfv_Flipped_comment);
        View hint = activity.findViewById(R.id.rl_comment_empty_tips);
        // The intent's "pics" extra comes from an empty cache, so the empty hint shows before
        // anything is fetched.
        assertEquals(View.VISIBLE, hint.getVisibility());

        activity.findViewById(R.id.btn_empty_tips).performClick();
        // Both conditions must hold together: the single card is in the deck and the hint has been
        // hidden.
        waitFor(() -> deck.getChildCount() == 1 && hint.getVisibility() != View.VISIBLE);
        View card = deck.getChildAt(0);
        // The resource id that the third emoji image was inflated from is kept, so the stored
        // reaction can be compared with the icon the user actually saw.
        int shown = shadowOf(((ImageView) card.findViewById(R.id.iv_comment_emoji3)).getDrawable()).getCreatedFromResId();
        card.findViewById(R.id.rl_comment_emoji3).performClick();
        // The server check is part of the wait, because the reaction post may land after the card
        // has already left the deck.
        waitFor(() -> deck.getChildCount() == 0 && hint.getVisibility() == View.VISIBLE
                && server.post("getPhotoList", "other-device").contains("contentList\":[{"));
        JSONObject reaction = new JSONObject(server.post("getPhotoList", "other-device")).getJSONObject("data")
                .getJSONArray("photoArray").getJSONObject(0).getJSONArray("contentList").getJSONObject(0);
        // The stored content string goes through findIndex and then getIconRes, and must give back
        // the drawable id read from the card.
        assertEquals(shown, EmojiConstants.getIconRes(EmojiConstants.findIndex(reaction.getString("content"))));
        // One tap is one reaction, so the count is 1, not an accumulated total.
        assertEquals(1, reaction.getInt("count"));

        // A second upload, fetched through the same button, leaves exactly one card so there is a
        // photo on show during recreation.
        server.upload("other-device");
        activity.findViewById(R.id.btn_empty_tips).performClick();
        waitFor(() -> deck.getChildCount() == 1 && hint.getVisibility() != View.VISIBLE);

        // turning the device recreates the screen; the photo it shows stays cached
        assertEquals(1, FlippedDataHelper.getInstance().getPictureFromCache().size());
        // recreate() destroys and rebuilds the activity the way a configuration change does; the
        // cache size must stay at 1 across it.
        screen.recreate();
        assertEquals(1, FlippedDataHelper.getInstance().getPictureFromCache().size());
    }
}
