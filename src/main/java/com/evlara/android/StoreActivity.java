/*
 * Displays the ads held in EvlaraStoreAd.cachedAds as a store screen: a featured banner, a
 * horizontal strip and a vertical list. onCreate builds the layout from LayoutFactory and creates
 * the adapters before the views, so initViews can attach them. It then splits the cache in
 * populateAds, binds the first ad as the banner, and reports the list twice through
 * StoreAdHelper.trackAds; any exception on this path logs and finishes the activity. A click on
 * the banner or on an item reports that single ad and opens it with StoreAdHelper.openAd, with a
 * spinner dialog shown between its onStart and onFinish callbacks. When the activity finishes,
 * EvlaraStoreAd.recycle() clears the shared cache and flags.
 */
package com.evlara.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends Activity implements View.OnClickListener, AdItemClickListener {
    private int containerHeight;
    private View moreView;
    private ViewGroup rootView;
    private StoreAdItem featuredAd;
    private View bannerView;
    private FrameLayout imageContainer;
    private RelativeLayout featuredContainer;
    private View featuredOverlay;
    private RelativeLayout hiddenLayout;
    private LinearLayout headerLayout;
    private Toolbar toolbar;
    private String title;
    private RecyclerView listRecyclerView;
    private RecyclerView horizontalRecyclerView;
    /**
     * Guards the populate-and-bind block in onCreate; initViews resets it to false, so that block
     * runs on every view setup.
     */
    private boolean initialized;
    private ListAdapter listAdapter;
    private HorizontalAdapter horizontalAdapter;
    /**
     * Both lists are handed by reference to the adapters, so populateAds changes them in place and
     * notifies, instead of assigning new lists.
     */
    private List horizontalAds;
    private List listAds;

    /**
     * Built in initViews, shown and dismissed by the openAd callbacks, and also dismissed in
     * onPause.
     */
    private Dialog loadingDialog;

    private void showDialog(Dialog dialog) {
        if (null != dialog) {
            dialog.show();
            // Calling setContentView after show() replaces the layout ProgressDialog installs when
            // first shown, leaving only a bare spinner with no message.
            ProgressBar progressBar =
                    new ProgressBar(this, null, android.R.attr.progressBarStyle);
            dialog.setContentView(progressBar, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT));
        }
    }

    private void openAdList() {

        List list = EvlaraStoreAd.cachedAds;

        // An empty or missing cache throws here, which onCreate catches by logging and finishing.
        if (null == list || list.isEmpty()) {
            throw new RuntimeException("list empty");
        }
        // Passes a null key and the code 11, unlike openPagedAdList, which passes a key built from
        // the list and the code 2.
        StoreAdHelper.trackAds(this,
                list,
                null,
                11
        );
    }

    private void dismissDialog(Dialog dialog) {
        // The isShowing check lets onPause and onFinish both call this without dismissing a dialog
        // that is not on screen.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void initViews(View v) {
        imageContainer = (FrameLayout) v.findViewById(StoreResources.ViewIds.IMAGE_CONTAINER);
        headerLayout = (LinearLayout) v.findViewById(StoreResources.ViewIds.HEADER_LAYOUT);
        bannerView = v.findViewById(StoreResources.ViewIds.BANNER);
        featuredContainer = (RelativeLayout) v.findViewById(StoreResources.ViewIds.FEATURED_CONTAINER);
        featuredOverlay = v.findViewById(StoreResources.ViewIds.FEATURED_OVERLAY);
        View moreButton = v.findViewById(StoreResources.ViewIds.MORE_BUTTON);
        moreButton.setOnClickListener(this);
        horizontalRecyclerView = (RecyclerView) v.findViewById(StoreResources.ViewIds.HORIZONTAL_LIST);
        horizontalRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // horizontalAdapter must already exist, which is why onCreate calls initAdapters before
        // this method.
        horizontalRecyclerView.setAdapter(horizontalAdapter);

        listRecyclerView = (RecyclerView) v.findViewById(StoreResources.ViewIds.AD_LIST);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        listRecyclerView.setAdapter(listAdapter);

        listRecyclerView.setNestedScrollingEnabled(false);
        horizontalRecyclerView.setNestedScrollingEnabled(false);

        // Reset so the block in onCreate that fills the lists and binds the banner runs right
        // after the views are created.
        initialized = false;

        hiddenLayout = (RelativeLayout) v.findViewById(StoreResources.ViewIds.HIDDEN_LAYOUT);
        hiddenLayout.setVisibility(View.GONE);

        toolbar = (Toolbar) v.findViewById(StoreResources.ViewIds.TOOLBAR);
        View leftBtn = toolbar.findViewById(StoreResources.ViewIds.BACK_BUTTON);
        leftBtn.setOnClickListener(this);

        TextView titleTV = (TextView) toolbar.findViewById(StoreResources.ViewIds.TITLE);
        // title has already been read from the intent, or defaulted, in onCreate before this runs.
        titleTV.setText(title);

        moreView = v.findViewById(StoreResources.ViewIds.MORE_SECTION);

        this.loadingDialog = generateDialog(this);
    }

    private void bindFeaturedAd(final StoreAdItem ad) {
        // With a null ad, no click handler or image is bound and the banner keeps its layout
        // defaults.
        if (null != ad) {
            featuredOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // trackAds takes a list, so the single ad is wrapped; the ad's id is the key
                    // and 4 is the same code the item-click path passes.
                    List list = new ArrayList();
                    list.add(ad);
                    StoreAdHelper.trackAds(
                            StoreActivity.this,
                            list,
                            ad.getId(),
                            4
                    );

                    StoreAdHelper.openAd(StoreActivity.this, ad, new DownloadCallback() {
                        @Override
                        public void onStart() {
                            showDialog(loadingDialog);
                        }

                        @Override
                        public void onFinish() {
                            dismissDialog(loadingDialog);
                        }
                    });
                }
            });

            int height = DensityUtils.dpToPx(this, 150f);

            if (null != bannerView) {
                bannerView.setVisibility(View.VISIBLE);
            }

            if (null != ad && null != featuredContainer) {
                ImageView iv = new ImageView(this);

                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.display(iv, ad.getBannerImage().getUrl());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(layoutParams);
                // Clearing first makes a repeated bind replace the banner image instead of
                // stacking a second one.
                featuredContainer.removeAllViews();
                featuredContainer.addView(iv);

                // Remeasures so containerHeight includes the newly added banner image.
                measureHeader();
            }
        }
    }

    private void openPagedAdList() {

        List list = EvlaraStoreAd.cachedAds;
        if (null == list || list.isEmpty()) {
            throw new RuntimeException("list empty");
        }
        String adsKEY = StoreAdHelper.buildAdsKey(list, true);
        StoreAdHelper.trackAds(
                this,
                list,
                adsKEY,
                2
        );
    }

    private void populateAds() {
        horizontalAds.clear();
        listAds.clear();
        List list = EvlaraStoreAd.cachedAds;

        // This return is outside the try, so the adapters are not notified here; the lists were
        // just cleared.
        if (null == list || list.isEmpty()) return;
        try {
            // The first ad is featured; up to seven more go to the horizontal list, the rest below
            if (list.size() <= 7) {
                // With 5 ads, index 0 is featured, indices 1–4 go to listAds and the strip stays
                // empty. With 12 ads, index 0 is featured, indices 1–7 fill the strip (7 ads),
                // indices 8–11 go to listAds, and the more section is shown.
                featuredAd = (StoreAdItem) list.get(0);
                listAds.addAll(list.subList(1, list.size()));
                moreView.setVisibility(View.GONE);
            } else {
                featuredAd = (StoreAdItem) list.get(0);
                moreView.setVisibility(View.VISIBLE);
                horizontalAds.addAll(list.subList(1, 8));
                listAds.addAll(list.subList(8, list.size()));
            }
        } catch (Exception ex) {
            // The finally block still notifies both adapters, so they show whatever was added
            // before the failure.
            return;
        } finally {
            horizontalAdapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        }

    }

    private void measureHeader() {
        //request width & height
        imageContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        containerHeight = headerLayout.getMeasuredHeight();
    }

    private void initAdapters() {
        horizontalAds = new ArrayList();
        listAds = new ArrayList();
        horizontalAdapter = new HorizontalAdapter(this, horizontalAds);
        listAdapter = new ListAdapter(this, listAds);
        listAdapter.setOnItemClickListener(this);
        horizontalAdapter.setOnItemClickListener(this);
    }

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra("title", title);
        // Needed because callers pass the application context, which cannot start an activity into
        // an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public ProgressDialog generateDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        Window window = progressDialog.getWindow();
        // A transparent window background leaves only the spinner visible over the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return progressDialog;
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Only the back button acts here; a click on the more button has no effect in this
        // handler.
        if (viewId != StoreResources.ViewIds.MORE_BUTTON && viewId == StoreResources.ViewIds.BACK_BUTTON) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature must be requested before any content is set, so this precedes
            // super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            if (null != getIntent())
                title = getIntent().getStringExtra("title");

            if (TextUtils.isEmpty(title)) {
                // A missing or empty title extra falls back to this fixed label.
                title = "EVLARA";
            }

            rootView = LayoutFactory.createStoreLayout(this);
            setContentView(rootView);


            // Adapters first, then views, then data: initViews attaches the adapters, and
            // populateAds needs moreView from initViews.
            initAdapters();
            initViews(rootView);
            if (!initialized) {
                populateAds();
                bindFeaturedAd(featuredAd);
                measureHeader();
                initialized = true;
            }
            // Both reports run after the screen is filled; an empty cache makes them throw, which
            // leads to finish().
            openAdList();
            openPagedAdList();

        } catch (Exception e) {
            EvlaraLog.error("cannot preform StoreActivity");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the lists the adapters hold before dropping the references.
        horizontalAds.clear();
        listAds.clear();
        horizontalAds = null;
        listAds = null;
        // Once the screen closes (not when it is recreated), clears the shared cache and show
        // flag, so the ad must be loaded again before the next show.
        if (isFinishing()) {
            // recycle() is skipped during a configuration change, so a recreated screen still
            // finds the cache.
            EvlaraStoreAd.recycle();
        }
    }


    @Override
    public void onItemClick(View v, int pos, RecyclerView.Adapter currentAdapter) {
        StoreAdItem clickedItem = null;
        if (currentAdapter instanceof ListAdapter) {
            // pos indexes the backing list of the adapter that fired, so the list is chosen by
            // adapter type.
            clickedItem = (StoreAdItem) listAds.get(pos);
        } else {
            if (currentAdapter instanceof HorizontalAdapter)
                clickedItem = (StoreAdItem) horizontalAds.get(pos);
        }


        // A click from any other adapter type leaves clickedItem null and is ignored.
        if (null == clickedItem) return;
        List list = new ArrayList<>();
        list.add(clickedItem);

        StoreAdHelper.trackAds(
                this,
                list,
                clickedItem.getId(),
                4
        );
        StoreAdHelper.openAd(this, clickedItem, new DownloadCallback() {
            @Override
            public void onStart() {
                showDialog(loadingDialog);
            }

            @Override
            public void onFinish() {
                dismissDialog(loadingDialog);
            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause keeps the spinner from staying up while the screen is in the
        // background.
        dismissDialog(loadingDialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
