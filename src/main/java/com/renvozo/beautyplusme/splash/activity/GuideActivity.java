/*
 * Shows a three-page onboarding guide in a ViewPager with three dot indicators. On creation it
 * records that the welcome page has been shown, which SplashFragment checks to choose between
 * guide and home on later starts. The page fragments are reused from the fragment manager after
 * recreation, otherwise created new. Back skips the rest of the guide and opens HomeActivity.
 */
package com.renvozo.beautyplusme.splash.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.renvozo.beautyplusme.common.activity.BaseFragmentActivity;
import com.renvozo.beautyplusme.home.activity.HomeActivity;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.splash.fragment.GuideFirstFragment;
import com.renvozo.beautyplusme.splash.fragment.GuideFragment;
import com.renvozo.beautyplusme.splash.fragment.GuideSecondFragment;
import com.renvozo.plusme.R;

import java.util.ArrayList;

public class GuideActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    private GuideFirstFragment firstFragment;
    private GuideSecondFragment secondFragment;
    private GuideFragment thirdFragment;

    /**
     * Builds the page list for the adapter. FragmentPagerAdapter keeps pages it has already added
     * under a tag built from the pager id and item id. After recreation the fragment manager still
     * holds those instances, so they are looked up and reused instead of making new, unattached
     * copies. For example, pager id 7 and position 1 give the tag "android:switcher:7:1". Must be
     * called with the id of the pager that will host the adapter.
     */
    private ArrayList<Fragment> collectFragments(GuidePagerAdapter pagerAdapter,int id) {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        String f0tag = pagerAdapter.fragmentTag(id,0);
        String f1tag = pagerAdapter.fragmentTag(id, 1);
        String f2tag = pagerAdapter.fragmentTag(id, 2);
        Fragment tempFragment0 = getSupportFragmentManager().findFragmentByTag(f0tag);
        Fragment tempFragment1 = getSupportFragmentManager().findFragmentByTag(f1tag);
        Fragment tempFragment2 = getSupportFragmentManager().findFragmentByTag(f2tag);
        // instanceof is false for null, so a missing fragment or a different type under the tag
        // both fall through to a new instance.
        if (tempFragment0 != null && tempFragment0 instanceof GuideFirstFragment) {
            firstFragment = (GuideFirstFragment)tempFragment0;
        } else {
            firstFragment = new GuideFirstFragment();
        }

        if (tempFragment1 != null && tempFragment1 instanceof GuideSecondFragment) {
            secondFragment = (GuideSecondFragment)tempFragment1;
        } else {
            secondFragment = new GuideSecondFragment();
        }

        if (tempFragment2 != null && tempFragment2 instanceof GuideFragment) {
            thirdFragment = (GuideFragment)tempFragment2;
        } else {
            thirdFragment = new GuideFragment();
        }

        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        return fragments;
    }

    /**
     * Needs the content view, so onCreate must call setContentView first.
     */
    private void initViews() {
        point1 = (ImageView)findViewById(R.id.v_point_1);
        point2 = (ImageView)findViewById(R.id.v_point_2);
        point3 = (ImageView)findViewById(R.id.v_point_3);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        // The list is set before setAdapter so getCount is already 3 when the pager first asks for
        // pages.
        pagerAdapter.setFragments(collectFragments(pagerAdapter, viewPager.getId()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dot for the current page turns white and the others gray. With three pages,
                // positions are only 0, 1 or 2.
                switch(position) {
                    case 0:
                        point1.setImageResource(R.drawable.bg_circle_white_guide);
                        point2.setImageResource(R.drawable.bg_circle_gray_guide);
                        point3.setImageResource(R.drawable.bg_circle_gray_guide);
                        break;
                    case 1:
                        point1.setImageResource(R.drawable.bg_circle_gray_guide);
                        point2.setImageResource(R.drawable.bg_circle_white_guide);
                        point3.setImageResource(R.drawable.bg_circle_gray_guide);
                        break;
                    case 2:
                        point1.setImageResource(R.drawable.bg_circle_gray_guide);
                        point2.setImageResource(R.drawable.bg_circle_gray_guide);
                        point3.setImageResource(R.drawable.bg_circle_white_guide);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setCurrentItem(0);
    }

    /**
     * Adapter over a fixed list supplied through setFragments. Each position maps to the fragment
     * at the same list index.
     */
    class GuidePagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Tag under which FragmentPagerAdapter stores the fragment at a position
        public String fragmentTag(int viewId,int position){
           return "android:switcher:" + viewId + ":" + getItemId(position);
        }

        public void setFragments(ArrayList<Fragment> theFragments) {
            this.fragments = theFragments;
        }

        @Override
        public int getCount() {
            // Reports no pages until setFragments has been called.
            return (fragments != null) ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void onBackPressed() {

        // Same route as SplashActivity.goHome without the locale step. CLEAR_TOP with SINGLE_TOP
        // brings an existing HomeActivity forward instead of stacking another one.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("from", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_alpha_in, R.anim.fragment_alpha_out);
        // Skips a second finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Set as soon as the guide opens, so later starts route straight home even if the user
        // leaves before the last page.
        SettingsStore.setWelcomePageShowed(this, true);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
