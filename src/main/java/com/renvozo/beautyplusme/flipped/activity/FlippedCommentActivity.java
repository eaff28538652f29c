/*
 * Hosts a FlippedCommentFragment in R.id.container and handles the screen's entry and exit around
 * it. On first creation the intent's extras, including the "pics" list of FlippedGetPhotoBean,
 * become the fragment's arguments. Back presses go to the fragment while this activity holds a
 * reference to it. On resume the "isHaveNewPicture" flag in the "LikeConfig" preferences is
 * cleared. When the screen is finishing, the first element of the shared FlippedDataHelper is
 * deleted.
 */
package com.renvozo.beautyplusme.flipped.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.commsource.utils.PreferencesStore;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.fragment.FlippedCommentFragment;
import com.renvozo.plusme.R;

import java.util.ArrayList;

public class FlippedCommentActivity extends Activity {
    ArrayList<FlippedGetPhotoBean> photos;
    private FlippedCommentFragment commentFragment;
    private PreferencesStore prefs;

    @Override
    public void onBackPressed() {
        // commentFragment is only assigned when savedInstanceState was null, so after a recreation
        // it stays null and back falls through to the slide animation and default handling.
        if (commentFragment != null) {
            commentFragment.onBackPressed();
        } else {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("FlippedCommentActivity", "onCreate" + this.toString());
        setContentView(R.layout.activity_flipped_comment);

        // On recreation the fragment manager re-adds the fragment it saved, so adding a new one
        // here would stack a second copy in the container.
        if (savedInstanceState == null) {
            photos = (ArrayList<FlippedGetPhotoBean>) getIntent().getSerializableExtra("pics");
            FragmentManager fm = this.getFragmentManager();
            // The bundle is the intent's extras, so every other extra also reaches the fragment,
            // not only "pics".
            Bundle bundle = getIntent().getExtras();
            if (photos != null && photos.size() != 0) {
                bundle.putSerializable("pics", photos);
            }
            commentFragment = new FlippedCommentFragment();
            commentFragment.setArguments(bundle);
            fm.beginTransaction().add(R.id.container, commentFragment).commitAllowingStateLoss();
        }

        // prefs must exist before onResume, which writes to it; onCreate always runs first.
        prefs = new PreferencesStore(this, "LikeConfig");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the screen closes (not when it is recreated), removes the element at position 0
        // from the shared FlippedDataHelper.
        if (isFinishing()) {
            FlippedDataHelper.getInstance().deletePositionElement(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefs.putBoolean("isHaveNewPicture", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
