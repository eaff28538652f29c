/*
 * A guide page built in code rather than from a layout: onCreateView returns a new ImageView that
 * shows home_bg_model.
 */
package com.renvozo.beautyplusme.splash.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.plusme.R;

/**
 * A picture page of the guide, before its last page (GuideFragment).
 */
public class GuideFirstFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView page = new ImageView(inflater.getContext());
        // CENTER_CROP fills the whole page at the picture's own aspect ratio and trims its edges
        // when the page and picture shapes differ.
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setImageResource(R.drawable.home_bg_model);
        return page;
    }
}
