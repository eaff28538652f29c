/*
 * Runs a local feed server through FeedServerRule and shares a saved JPEG from the share screen's
 * heart button. On the first tap a consent dialog appears; agreeing, then sending, should upload
 * the photo, show the success subtitle, and let the result dialog open FlippedCommentActivity.
 * After the server stops, a second heart tap skips the consent, and sending should end in the
 * failure subtitle. The dialog helpers always read the latest dialog, so each check follows the
 * dialog that the previous tap opened.
 */
package com.renvozo.beautyplusme.common.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.renvozo.beautyplusme.flipped.FeedServerRule;
import com.renvozo.beautyplusme.flipped.activity.FlippedCommentActivity;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.splash.activity.SplashActivity;
import com.renvozo.plusme.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.renvozo.beautyplusme.flipped.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageShareFeedTest {
    @Rule
    public FeedServerRule server = new FeedServerRule();

    @Test
    public void heartSharesThePhotoAfterTheConsentAndShowsTheOutcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Running the splash screen once makes this the app's first start, which is the case where
        // the heart asks for consent.
        Robolectric.buildActivity(SplashActivity.class).setup(); // the first start asks for the consent
        File saved = new File(app.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // A real 40 by 30 JPEG is written, so the path given to the share screen names a
            // decodable image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The intent PictureEffectActivity.openShareActivity builds after a save.
        Intent intent = new Intent(app, ImageShareActivity.class).putExtra("EXTRA_SAVE_PIC_SUCCESSFUL", true)
                .putExtra("EXTRA_SHARE_PIC_FROM", 1).putExtra("EXTRA_SAVE_PIC_PATH", saved.getPath())
                .putExtra("EXTRA_NEED_SAVE_PIC", true);
        ImageShareActivity activity = Robolectric.buildActivity(ImageShareActivity.class, intent).setup().get();

        activity.findViewById(R.id.iv_save_share_like).performClick();
        assertEquals(app.getString(R.string.policy_title), text(R.id.title));
        tapSend(); // agree to the policy
        tapSend(); // send the photo
        waitFor(() -> app.getString(R.string.send_flipped_success).equals(text(R.id.subtitle)));
        // The server is started fresh for this test and receives one upload, so this device's list
        // is expected to contain photoId 1.
        assertTrue(server.post("getPhotoList", DeviceIdUtils.getDeviceIdCached()).contains("\"photoId\":\"1\""));
        tapSend(); // the result dialog opens the card deck
        assertEquals(FlippedCommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        server.stop();
        // Runs the main looper for 2 seconds of clock time after the server stops and before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.iv_save_share_like).performClick(); // no consent the second time
        tapSend();
        waitFor(() -> app.getString(R.string.send_flipped_failed).equals(text(R.id.subtitle)));
    }

    private static String text(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while the latest dialog is closed, so waitFor's equals check keeps polling
        // until a shown dialog carries the text.
        return dialog.isShowing() ? String.valueOf(((TextView) dialog.findViewById(id)).getText()) : null;
    }

    private static void tapSend() {
        // The same button id, spelled as it stands, serves for agree, send and opening the deck,
        // whichever dialog is latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.filpped_send).performClick();
    }
}
