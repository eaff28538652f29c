/*
 * Binds shared-photo beans into grid cards, sizing each card from the photo's stored dimensions
 * and loading the image with Glide. The caller sets the card width through setItemWidth, and
 * bindItem derives the height so the photo keeps its aspect ratio. A null item shows a bundled
 * model drawable instead. convert is the library's bind hook and forwards each item to bindItem.
 */
package com.renvozo.beautyplusme.home.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.widget.CardImageView;
import com.renvozo.plusme.R;

public class AlbumLikePicsAdapter extends BaseQuickAdapter<FlippedSharedPhotoBean, BaseViewHolder> {

    /**
     * Card width in pixels. It is 200 until setItemWidth replaces it, and every height computed in
     * bindItem is based on it.
     */
    private int itemWidth = 200;
    /**
     * Last computed card height, kept between binds. If an item has zero for both width fields,
     * the height from the previously bound item is reused.
     */
    private int itemHeight = 200;

    private Activity activity;

    public AlbumLikePicsAdapter(Activity context) {
        super(R.layout.item_like_home);
        activity = context;
    }

    public void removeItemAt(int position) {
        remove(position);
        // A full rebind follows the removal, so every visible card recomputes its size.
        notifyDataSetChanged();
    }

    protected void bindItem(BaseViewHolder holder, FlippedSharedPhotoBean item) {

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.waterfall_placeholder);

        CardImageView cardImageView = holder.getView(R.id
                .iv_item_flipped_ablum);
        TextView tvFlippedLikeCount = holder.getView(R.id.tv_item_flipped_ablum);
        if (item != null) {
            tvFlippedLikeCount.setText(item.totalCount + "");
            // The medium-size dimensions are preferred and the full-size ones are the fallback.
            // The math is integer: width 200 with a 400x600 medium image gives 200*600/400 = 300.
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
            // For a null item the drawable is decoded here only to read its pixel size for the
            // height ratio. Glide then loads it again for display.
            Bitmap modelBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.home_bg_model);
            itemHeight = itemWidth * modelBitmap.getHeight() / modelBitmap.getWidth();
            cardImageView.setImageSize(itemWidth, itemHeight);
            Glide.with(activity).asBitmap().load(R.drawable.home_bg_model).apply(requestOptions).into(cardImageView);
        }
    }

    public void setItemWidth(int width) {
        itemWidth = width;
    }

    @Override
    protected void convert(BaseViewHolder holder, FlippedSharedPhotoBean item) {
        bindItem(holder,item);
    }
}
