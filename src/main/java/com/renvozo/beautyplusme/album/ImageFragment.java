/*
 * Shows album images as thumbnails in a four-column RecyclerView grid, with a native ad in a
 * separate container of the layout. The images list is created in onCreate and filled by
 * setImages. Tapping a cell resolves its image path, checks that the file exists and decodes, and
 * then reports the pick to the host context, which must implement OnImageAlbumListener; otherwise
 * an OK dialog explains the problem. While adPending is set, the ad is requested on resume and
 * whenever the fragment becomes visible. It is released when the fragment is hidden or its view is
 * destroyed.
 */
package com.renvozo.beautyplusme.album;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvozo.beautyplusme.album.loader.ImageLoaderProxy;
import com.renvozo.beautyplusme.album.provider.MediaQuery;
import com.renvozo.beautyplusme.album.provider.PicItem;
import com.renvozo.beautyplusme.common.utils.DialogUtils;
import com.renvozo.beautyplusme.common.widget.NormalDialog;
import com.renvozo.beautyplusme.share.DialogHelper;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.util.io.FileUtil;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.plusme.R;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends ThumbnailFragment {
    public static final String TAG = "ImageFragment";
    private static final int GRID_TYPE_UNUSED = 0;
    private static final int DEFAULT_SPAN = 1;
    /**
     * Pixel gap used as the top margin of every cell and as the left margin of every cell except
     * those in the first column.
     */
    protected int spacing;
    private Dialog loadingDialog;
    private OnImageAlbumListener listener;
    private List<PicItem> images;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Side length of each square cell: screen width divided by spanCount. For example, 1080 / 4 =
     * 270.
     */
    private int itemSize;
    private boolean adPending = true;
    private int spanCount = GRID_TYPE_UNUSED;
    private NativeAd nativeAd;
    private NativeAdView adContainer;
    private int selectedPosition = 0;
    /**
     * Reads the adapter position that onBindViewHolder stores as the item view's tag.
     */
    private View.OnClickListener itemClickListener = v -> {
        int position = (int) v.getTag();
        selectImage(position);
    };
    private OnAdListener adListener = new OnAdListener() {
        @Override
        public void onShowed(AdData adData) {

        }

        @Override
        public void onClick(AdData adData) {

        }
    };

    /**
     * Out-of-range positions and a missing list are ignored. The item's Uri is resolved to a file
     * path first, because both the existence check and the decode need a path.
     */
    private void selectImage(int position) {
        if (images == null || position < 0 || position >= images.size()) {
            return;
        }
        PicItem imageItem = images.get(position);
        Uri imageUri = imageItem.getUri();
        String imagePath = MediaQuery.getImagePath(getActivity(), imageUri);
        if (FileUtil.exists(imagePath)) {
            // Decode bounds only, to detect damaged images.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so the size is known without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            // A failed decode leaves the width or height at 0 or -1, for example a truncated JPEG.
            // Such an image is reported as damaged instead of being passed on.
            if (options.mCancel || options.outWidth == 0 || options.outHeight == 0 || options.outWidth == -1 || options.outHeight == -1) {
                showToast(getString(R.string.toast_image_damaged_please_choose_again));
            } else {
                selectedPosition = position;
                if (listener != null && images != null && selectedPosition < images.size()) {
                    listener.onImageSelected(images.get(selectedPosition), selectedPosition);
                }
            }
        } else {
            showToast(getString(R.string.toast_selected_image_not_exist));
        }
    }

    private void showToast(String content) {
        // Shows an OK dialog with no callback rather than a toast, so dismissing it has no further
        // effect.
        DialogHelper.showOkDialog((Context) getActivity(), content, (NormalDialog.NormalDialogCallback) null);
    }

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    private void setupViews(View root) {
        adapter = new ImageAdapter();
        spacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        // spanCount must be set before itemSize, because it is the divisor.
        spanCount = 4;
        itemSize = DisplayUtils.getScreenWidth() / spanCount;
        adContainer = (NativeAdView) root.findViewById(R.id.nav_ad_container);
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_album);
        layoutManager = new GridLayoutManager(activity, spanCount, GridLayoutManager.VERTICAL, false);
        adapter = new ImageAdapter();
        // Every position takes a single span, so all cells are the same size and no row spans the
        // full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return DEFAULT_SPAN;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs only while adPending is set. It releases any current ad first, so at most one is held,
     * and logs a show event for each request.
     */
    private void showAd() {
        if (adPending) {
            releaseAd();
            nativeAd = HWBusinessSDK.getNativeAd(getString(R.string.ad_slot_album));
            nativeAd.setOnAdListener(adListener);
            nativeAd.show(adContainer);
            FirebaseEventLogger.logEvent(activity, "ad_album_page_show", null);
        }
    }

    private void releaseAd() {
        if (null != nativeAd) {
            // Detaches the listener before destroying the ad. Clearing the field makes repeated
            // calls harmless no-ops.
            nativeAd.setOnAdListener(null);
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    protected void refresh() {

    }

    @Override
    public void attachContext(Context context) {
        super.attachContext(context);
        try {
            // The host context must implement OnImageAlbumListener. A failed cast is rethrown with
            // a message that names the interface.
            listener = (OnImageAlbumListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException("onAttach Activity must implement OnImageAlbumListener");
        }
    }

    /**
     * Needs onCreate to have run, because the list is created there. Copies the given list, and a
     * null or empty argument leaves it empty. The adapter is notified only while resumed.
     */
    public void setImages(List<PicItem> images) {
        this.images.clear();
        if (images != null && !images.isEmpty()) {
            this.images.addAll(images);
        }
        if (isResumed()) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void enableAd() {
        // Sets the flag so the next onResume or unhide requests an ad.
        adPending = true;
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = new ArrayList<>();
        // Created here and dismissed in onDestroyView.
        loadingDialog = DialogUtils.createProgressDialog(getActivity(), getString(R.string.toast_please_later), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.album_image_grid, container, false);
        setupViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadingDialog.dismiss();
        // Releases the ad with the view, because the ad was shown in a container from that view.
        releaseAd();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding releases the ad, and showing requests a new one, subject to adPending.
        if (hidden) {
            releaseAd();
        } else {
            showAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request while hidden, so only a visible grid loads an ad.
        if (!isHidden()) {
            showAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public interface OnImageAlbumListener {
        void onImageSelected(PicItem image, int position);
    }

    class ImageAdapter extends RecyclerView.Adapter {
        private RequestOptions requestOptions;

        ImageAdapter() {
            // Glide decodes thumbnails at a third of the screen width, for example 360 px on a
            // 1080 px screen, while each cell is a quarter of it.
            int minSize = (int) (DisplayUtils.getScreenWidth(getActivity()) / 3.0f);
            requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(false)
                    .placeholder(R.drawable.ic_showpic_loading)
                    .error(R.drawable.ic_showpic_loading)
                    .fallback(R.drawable.ic_showpic_loading)
                    .override(minSize);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        /**
         * Makes each cell square. A cell whose position is a multiple of spanCount starts a row
         * and gets no left margin; for example, positions 0, 4 and 8 have leftMargin 0 and
         * position 5 has spacing.
         */
        private void bindLayout(ImageViewHolder holder, int position) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumb.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            params.topMargin = spacing;

            if (position % spanCount == 0) {
                params.leftMargin = 0;
            } else {
                params.leftMargin = spacing;
            }
            holder.thumb.setLayoutParams(params);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            bindLayout(imageHolder, position);
            // The tag is the current position and is rewritten on every rebind, so the shared
            // click listener selects the right image.
            imageHolder.itemView.setTag(position);
            if (position < images.size()) {
                ImageLoaderProxy.getInstance().load2(
                        ImageFragment.this,
                        imageHolder.thumb,
                        images.get(position).getPath(),
                        requestOptions);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.album_grid_item, parent, false);
            return new ImageViewHolder(view);
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public ImageViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                thumb = (ImageView) itemView.findViewById(R.id.album_thumb);
                // Every holder shares one listener, which finds the image through the tag set at
                // bind time.
                itemView.setOnClickListener(itemClickListener);
            }
        }
    }
}
