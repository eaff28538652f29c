package com.renvozo.beautyplusme.flipped.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.renvozo.beautyplusme.flipped.adapter.FlippedCardAdapter;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.ToggleView;
import com.renvozo.beautyplusme.flipped.listener.CardRemovedListener;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.plusme.R;

import java.util.ArrayList;

/**
 * One card of the feed, for the photo in the "bean" extra (FlippedGetPhotoBean) that home opened.
 * An emoji tap sends the reaction; when the card leaves, the screen closes with RESULT_REACTED,
 * which tells home to drop the card.
 */
public class LikeCommentActivity extends Activity {
    private static final int RESULT_REACTED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flipped_comment);
        ArrayList<FlippedGetPhotoBean> photos = new ArrayList<>();
        photos.add((FlippedGetPhotoBean) getIntent().getSerializableExtra("bean"));
        FlippedCardAdapter adapter = new FlippedCardAdapter(this, DeviceIdUtils.getDeviceIdCached(), new CardRemovedListener() {
            @Override
            public void onCardRemoved() {
                setResult(RESULT_REACTED);
                finish();
            }
        }, new ToggleView(null));
        adapter.addPhotos(photos);
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.addView(adapter.getView(0, null, container));
    }
}
