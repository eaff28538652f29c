/*
 * Binds feed photo beans into grid cards, with the label showing each photo's comment count. The
 * card height is derived from the stored image dimensions at the width given by setItemWidth.
 * Glide loads the medium URL when it is non-empty and the full URL otherwise. A null item shows a
 * bundled model drawable sized from its own bitmap. onBindViewHolder wraps the library bind and
 * sends a Firebase impression event the first time each adapter position is bound, tracking this
 * in impressionFlags.
 */
package com.renvozo.beautyplusme.home.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;
import com.renvozo.beautyplusme.flipped.widget.CardImageView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.plusme.R;

public class HomeLikePicsAdapter extends BaseQuickAdapter<FlippedGetPhotoBean, BaseViewHolder> {

    private int itemWidth = 200;
    /**
     * Carried between binds. When both width fields of an item are zero, the previous card's
     * height is used again.
     */
    private int itemHeight = 200;

    private Activity activity;

    /**
     * Adapter positions whose impression has already been logged. get returns false for a position
     * never put, and nothing in this class clears entries.
     */
    SparseBooleanArray impressionFlags = new SparseBooleanArray();

    public HomeLikePicsAdapter(Activity context) {
        super(R.layout.item_like_home);
        activity = context;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    protected void bindItem(BaseViewHolder holder, FlippedGetPhotoBean item) {

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.waterfall_placeholder);

        CardImageView cardImageView = holder.getView(R.id
                .iv_item_flipped_ablum);
        TextView tvFlippedLikeCount = holder.getView(R.id.tv_item_flipped_ablum);
        if (item != null) {
            tvFlippedLikeCount.setText(item.comment_count + "");
            // Integer math: width 480 with a 600x900 medium image gives 480*900/600 = 720. The
            // full-size width and height are used only when the medium width is 0.
            if (item.middle_width != 0) {
                itemHeight = itemWidth * item.middle_height / item
                        .middle_width;
            } else if (item.width != 0) {
                itemHeight = itemWidth * item.height / item.width;
            }
            cardImageView.setImageSize(itemWidth, itemHeight);
            if (item.middle_url != null && !TextUtils.isEmpty(item.middle_url)) {
                Glide.with(activity).asBitmap().load(item.middle_url)
                        .apply(requestOptions)
                        .into(cardImageView);
            } else {
                Glide.with(activity).asBitmap().load(item.url).apply(requestOptions)
                        .into(cardImageView);
            }
        } else {
            // For a null item the model drawable is decoded only to learn its size, then loaded
            // through Glide for display.
            Bitmap modelBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.home_bg_model);
            itemHeight = itemWidth * modelBitmap.getHeight() / modelBitmap.getWidth();
            cardImageView.setImageSize(itemWidth, itemHeight);
            Glide.with(activity).asBitmap().load(R.drawable.home_bg_model).apply(requestOptions).into(cardImageView);
        }
    }

    public void removeItemAt(int position) {
        remove(position);
        // The whole list is rebound after the removal, not just the removed slot.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, FlippedGetPhotoBean item) {
        bindItem(holder, item);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The library binds first, calling convert for data rows. The position here is the adapter
        // position, which counts header views as well.
        super.onBindViewHolder(holder, position);

        // Log the impression only once per position.
        if(!impressionFlags.get(position)) {
            FirebaseEventLogger.logEvent(BaseApplication.getApplication(),
                    "landingpage_likefeed_impression",
                    null);
            impressionFlags.put(position, true);
        }
    }
}
