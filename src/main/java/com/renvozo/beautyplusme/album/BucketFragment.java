/*
 * Shows the photo-folder (bucket) list in a ListView and, once there are four or more buckets,
 * puts a native ad row at position 3. Bucket data is copied into an internal list by setBuckets or
 * replaceBuckets. Taps on non-ad rows go to the host context, which must implement
 * OnBucketListener. The adPending flag is set on resume and whenever the fragment becomes visible.
 * It makes the next bind of the ad row destroy the previous NativeAd and request a new one, and
 * the ad is destroyed again on detach. slideIn and slideOut animate the root view and update the
 * hidden state through onHiddenChanged.
 */
package com.renvozo.beautyplusme.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.beautyplusme.advertisiting.AdJumpHelper;
import com.renvozo.beautyplusme.advertisiting.AdStatistics;
import com.renvozo.beautyplusme.album.loader.ImageLoaderProxy;
import com.renvozo.beautyplusme.album.provider.BucketInfo;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.plusme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BucketFragment extends ThumbnailFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "BucketFragment";
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * Kept so slideIn and slideOut can animate the list. It stays null until onCreateView runs,
     * and both methods check for that.
     */
    View rootView;
    private OnBucketListener listener;
    private List<BucketInfo> buckets = new ArrayList<>();
    private BucketAdapter adapter;
    /**
     * When true, the next bind of the ad row loads a fresh ad. That bind clears the flag, so later
     * rebinds reuse the ad already shown.
     */
    private boolean adPending = true;
    private NativeAd nativeAd;
    /**
     * Last value passed to onHiddenChanged. onResume reads it so that a hidden list does not
     * re-arm the ad.
     */
    private boolean hidden;

    public static BucketFragment newInstance() {
        return new BucketFragment();
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        try {
            // The host context must implement OnBucketListener. A failed cast is rethrown with a
            // message that names the interface.
            listener = (OnBucketListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException("onAttach Activity must implement OnBucketListener");
        }
    }

    /**
     * Copies the given list, so later changes by the caller do not reach the adapter. A null or
     * empty argument leaves the list empty. The redraw happens only while resumed; otherwise
     * onResume's notifyDataSetChanged picks up the change, unless the fragment is hidden.
     */
    public void setBuckets(List<BucketInfo> buckets) {
        this.buckets.clear();
        if (buckets != null && !buckets.isEmpty()) {
            this.buckets.addAll(buckets);
        }
        if (isResumed()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same copy as setBuckets but with no redraw, so the caller must trigger one later, for
     * example through onResume or onHiddenChanged(false).
     */
    public void replaceBuckets(List<BucketInfo> buckets) {
        this.buckets.clear();
        if (buckets != null && !buckets.isEmpty()) {
            this.buckets.addAll(buckets);
        }
    }

    public void slideOut() {
        // No-op when the activity is missing or finishing. When the view is missing, the animation
        // is skipped but the hidden state is still updated.
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_300_1);
        if (null != rootView) {
            rootView.startAnimation(animation);
        }
        // Called directly rather than through a fragment transaction, so only this fragment's
        // hidden field and ad flag change, not its real visibility.
        onHiddenChanged(true);
    }

    public void slideIn() {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.down_300_1);
        if (null != rootView) {
            rootView.startAnimation(animation);
        }
        onHiddenChanged(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so setBuckets calls made while resumed
        // always find an adapter.
        adapter = new BucketAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.album_list, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.album_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the ad that the last ad-row bind loaded, if any.
        if (null != nativeAd) {
            nativeAd.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Becoming visible re-arms the ad, so the next bind of row 3 replaces the old ad with a
        // new request.
        if (!this.hidden) {
            adPending = true;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on an ad view are ignored. Other rows are resolved through getItem, which skips the
        // ad slot, but the listener receives the raw list position. For example, with 6 buckets,
        // position 5 passes bucket index 4 together with position 5.
        if (!(view instanceof NativeAdView)) {
            BucketInfo bucket = (BucketInfo) adapter.getItem(position);
            listener.onBucketItemClick(position, bucket);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            adPending = true;
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnBucketListener {
        void onBucketItemClick(int position, BucketInfo bucket);
    }

    private static class BucketItemHolder {
        ImageView thumb;
        TextView name;
        TextView path;
        TextView itemCount;
    }

    private static class AdHolder {
        RelativeLayout adContainer;
    }

    private class BucketRowHolder {
        ImageView thumb;
        TextView name;
        TextView path;
        TextView itemCount;
    }

    private class BucketAdapter extends BaseAdapter {
        private RequestOptions glideOptions;

        BucketAdapter() {
            glideOptions = new RequestOptions()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.empty_photo)
                    .error(R.drawable.empty_photo)
                    .fallback(R.drawable.empty_photo);
        }

        // With four or more buckets, an ad row is inserted at position 3.
        @Override
        public int getCount() {
            // Example: 3 buckets give 3 rows, and 5 buckets give 6 rows, where positions 0–2 and
            // 4–5 are buckets.
            return buckets == null ? 0 : buckets.size() < 4 ? buckets.size() : buckets.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions below 3 map directly, and later positions shift back by one. For example,
            // with 5 buckets, position 4 returns bucket 3 and position 5 returns bucket 4.
            // Position 3 is the ad, and getView never asks getItem for it.
            return buckets == null ? null : buckets.size() < 4 ? buckets.get(position) : buckets.get(position < 3 ? position : position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same threshold as getCount (more than three buckets), so the extra row and
            // the ad type always line up.
            return buckets != null && buckets.size() > 3 && position == 3 ? VIEW_TYPE_AD : VIEW_TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // Two types keep ad rows and bucket rows in separate recycling pools, so the holder
            // cast on a recycled convertView matches its type.
            return VIEW_TYPE_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            BucketItemHolder itemHolder = null;
            AdHolder adHolder = null;
            // New rows are inflated for their type and store their holder as the view tag.
            // Recycled rows take the holder back from the tag.
            if (convertView == null) {
                switch (itemViewType) {
                    case VIEW_TYPE_ITEM:
                        convertView = inflater.inflate(R.layout.album_list_item, null);
                        itemHolder = new BucketItemHolder();
                        itemHolder.thumb = (ImageView) convertView.findViewById(R.id.album_dir_thumb);
                        itemHolder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        itemHolder.name = (TextView) convertView.findViewById(R.id.album_dir_name);
                        itemHolder.itemCount = (TextView) convertView.findViewById(R.id.album_dir_item_num);
                        itemHolder.path = (TextView) convertView.findViewById(R.id.album_dir_path);
                        convertView.setTag(itemHolder);
                        break;
                    case VIEW_TYPE_AD:
                        convertView = inflater.inflate(R.layout.album_advert_item, null);
                        adHolder = new AdHolder();
                        adHolder.adContainer = (RelativeLayout) convertView.findViewById(R.id.rl_ad_container);
                        convertView.setTag(adHolder);
                        break;
                }
            } else {
                switch (itemViewType) {
                    case VIEW_TYPE_ITEM:
                        itemHolder = (BucketItemHolder) convertView.getTag();
                        break;
                    case VIEW_TYPE_AD:
                        adHolder = (AdHolder) convertView.getTag();
                        break;
                }
            }

            switch (itemViewType) {
                case VIEW_TYPE_ITEM:
                    BucketInfo bucket = (BucketInfo) getItem(position);
                    itemHolder.name.setText(bucket.getDirName());
                    itemHolder.itemCount.setText(String.format(getString(R.string.album_dir_item_num), bucket.getDirItemNum()));
                    // The directory is worked out lazily from the picture file's parent and cached
                    // in the BucketInfo along with its last-modified time. For example, a picture
                    // path a/b/c.jpg gives directory a/b.
                    if (bucket.getDirPath() == null && bucket.getPicPath() != null) {
                        File file = new File(bucket.getPicPath());
                        bucket.setDirPath(file.getParent());
                        bucket.setLastModified(file.lastModified());
                    }
                    itemHolder.path.setText(bucket.getDirPath());
                    // Loads the thumbnail through the proxy with the empty_photo placeholder,
                    // error and fallback images set in the constructor.
                    ImageLoaderProxy.getInstance().load2(BucketFragment.this, itemHolder.thumb, bucket.getPicPath(), glideOptions);
                    break;
                case VIEW_TYPE_AD:
                    // The flag is cleared before loading, so the notifyDataSetChanged below, which
                    // rebinds this row, does not start a second request.
                    if (adPending) {
                        adPending = false;
                        if (null != nativeAd) {
                            // Destroys the previous ad before replacing it, so at most one
                            // NativeAd is held.
                            nativeAd.destroy();
                        }
                        nativeAd = HWBusinessSDK.getNativeAd(getString(R.string.ad_slot_bucket));
                        nativeAd.setOnAdListener(new OnAdListener() {
                            @Override
                            public void onShowed(AdData adData) {
                                AdStatistics.logAdShow(adData);
                            }

                            @Override
                            public void onClick(AdData adData) {
                                // An ad click opens the ad in a browser and is logged. Each show
                                // is logged through onShowed.
                                AdJumpHelper.openAdInBrowser(getContext(), adData);
                                AdStatistics.logAdClick(adData);
                            }
                        });
                        nativeAd.show((BaseAdView) adHolder.adContainer);
                        // Rebinds every row after the ad is attached. Because adPending is now
                        // false, the ad row binds without reloading.
                        notifyDataSetChanged();
                    }
                    break;
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
