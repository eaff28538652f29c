/*
 * Checks that Home's feed lists only photos from other devices and that the new-message dot
 * follows reactions stored on the feed server. Two photos are uploaded, one under another id and
 * one under this device's cached id. After the reaction is added, pausing and resuming Home must
 * refetch the state.
 */
package com.renvozo.beautyplusme.home.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renvozo.beautyplusme.flipped.FeedServerRule;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.plusme.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.renvozo.beautyplusme.flipped.FeedServerRule.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    @Rule
    public FeedServerRule server = new FeedServerRule();

    @Test
    public void homesFeedAndNewReactionDotFollowTheServer() throws Exception {
        String other = server.upload("other-device");
        String mine = server.upload(DeviceIdUtils.getDeviceIdCached());
        // The intent the splash screen builds.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("from", true)).setup();
        RecyclerView feed = home.get().findViewById(R.id.rv_home);
        View dot = home.get().findViewById(R.id.iv_home_new_msg);
        // The feed loads asynchronously. Only one of the two uploads is expected, because the
        // photo under this device's own id is left out.
        waitFor(() -> ((BaseQuickAdapter) feed.getAdapter()).getData().size() == 1);
        assertEquals(other, ((FlippedGetPhotoBean) ((BaseQuickAdapter) feed.getAdapter()).getData().get(0)).photoId);
        assertEquals(View.GONE, dot.getVisibility());

        // The other device reacts to this device's photo. Home only sees this after the pause and
        // resume below trigger a fresh check.
        server.react("other-device", mine, "emoji_cool", 1);
        home.pause().resume();
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }
}
