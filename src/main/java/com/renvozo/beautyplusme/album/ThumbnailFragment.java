/*
 * Base for album fragments: it keeps the hosting Activity on attach, reads thumbnail size and
 * spacing in pixels from dimension resources in onCreate, and calls the subclass's refresh() on a
 * resume that follows a pause, not on the first resume.
 */
package com.renvozo.beautyplusme.album;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.renvozo.plusme.R;

/**
 * 相册页面片段抽象类
 */
public abstract class ThumbnailFragment extends Fragment {

    protected LayoutInflater inflater;
    protected Activity activity;
    protected int thumbnailSize; //图片缩略图尺寸
    protected int thumbnailSpacing; //缩略图间距
    private boolean paused = false;

    public void attachContext(Context context) {
        // A null or non-Activity context leaves activity unchanged.
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    //添加支持API < 23 的Activity
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The SDK checks in the two onAttach overloads let exactly one of them call attachContext:
        // this one below API 23, the Context one from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.attachContext(activity);
        }
    }


    /**
     * api >=23
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.attachContext(context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.inflater = getLayoutInflater(savedInstanceState);

        Resources resources = getResources();
        this.thumbnailSize = resources.getDimensionPixelSize(R.dimen.image_thumbnail_size);
        this.thumbnailSpacing = resources.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (paused) {
            paused = false;
            refresh();
        }
    }

    protected abstract void refresh();
}
