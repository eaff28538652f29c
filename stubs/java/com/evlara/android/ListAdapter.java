// Stand-in for the Evlara store-ad SDK (not served): ListAdapter, the vertical list of store ads: each row shows the ad's
// banner and reports clicks to the item listener.
package com.evlara.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Each row is a 150 by 80 dp ImageView, and a click reports the holder's current adapter position
 * to whatever listener is set at that moment.
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final List mAds;
    private AdItemClickListener mListener;

    public ListAdapter(Context context, List ads) {
        mContext = context;
        mAds = ads;
    }

    public void setOnItemClickListener(AdItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtils.dpToPx(mContext, 150f), DensityUtils.dpToPx(mContext, 80f)));
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreAdItem ad = (StoreAdItem) mAds.get(position);
        if (ad.getBannerImage() != null) {
            ImageLoader.display((ImageView) holder.itemView, ad.getBannerImage().getUrl());
        }
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(v, holder.getAdapterPosition(), this);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAds.size();
    }
}
