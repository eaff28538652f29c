/*
 * Fetches the device's own shared photos through FlippedDataHelper and feeds them to a
 * PersonalViewpager's adapter. It shows the empty view when the first request fails or returns no
 * photos. The constructor starts loadPhotos at once, and that method also installs a flip page
 * transformer and the page change listener. A non-empty first result goes to the adapter and then
 * to loadHandler, which attaches the adapter and registers a load-more callback that appends later
 * pages to the shared photos list. The page listener compares the shown photo's id with the
 * comments cache to log a new-tag or old-tag event, and removePhoto edits that same list.
 */
package com.renvozo.beautyplusme.flipped.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvozo.beautyplusme.flipped.adapter.PersonalPagerAdapter;
import com.renvozo.beautyplusme.flipped.bean.CommentedBean;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.listener.LoadMoreCallback;
import com.renvozo.beautyplusme.flipped.listener.LoadStateListener;
import com.renvozo.beautyplusme.flipped.listener.PageTransformListener;
import com.renvozo.beautyplusme.flipped.widget.FlipConstants;
import com.renvozo.beautyplusme.flipped.widget.FlipPageTransformer;
import com.renvozo.beautyplusme.flipped.widget.PersonalViewpager;
import com.renvozo.beautyplusme.share.DeviceIdUtils;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.library.application.BaseApplication;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Controller for personal viewpager and it's adapter.
 */
public class PersonalPagerController {

    /**
     * Activity for context.
     */
    private Activity activity;
    /**
     * Personal viewpager.
     */
    private PersonalViewpager viewPager;
    /**
     * Viewpager adapter.
     */
    private PersonalPagerAdapter pagerAdapter;
    /**
     * View is showing when no flipped photo send.
     */
    private View emptyView;
    /**
     * List of photo.
     */
    private ArrayList<FlippedSharedPhotoBean> photos = new ArrayList<>();
    /**
     * Page for photos requests.
     */
    private int page = 2;
    /**
     * Flag for tutorial showing determining.
     */
    private boolean showTutorial = false;
    /**
     * Flag tracks the logger report status.
     */
    private boolean tagReported = false;
    /**
     * Flag passed to the first photo list request.
     */
    private boolean requestFlag;
    /**
     * Comments cache.
     */
    private ArrayList<CommentedBean> comments;

    /**
     * Construction.
     *
     * @param context     object of the context.
     * @param viewPager   personal viewpager.
     * @param pagerAdapter personal viewpager adapter.
     * @param emptyView   view is visible when no flipped photo send.
     * @param requestFlag flag of request.
     * @param comments comments cache.
     */
    public PersonalPagerController(Context context,
                                   PersonalViewpager viewPager,
                                   PersonalPagerAdapter pagerAdapter,
                                   View emptyView,
                                   boolean requestFlag,
                                   ArrayList<CommentedBean> comments) {

        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.emptyView = emptyView;
        // The context must be an Activity, or this cast throws ClassCastException; the Activity is
        // needed later for runOnUiThread and SettingsStore reads.
        this.activity = (Activity) context;
        this.requestFlag = requestFlag;
        this.comments = comments;

        // Field initializers run before the constructor body, so loadHandler and
        // pageChangeListener already exist when loadPhotos uses them here.
        loadPhotos(this.requestFlag);
    }

    /**
     * Load target photos.
     *
     * @param sendFlippedPhoto request flag, not read here.
     */
    private void loadPhotos(final boolean sendFlippedPhoto) {

        // The device id is read once for the first request; the load-more path reads it again on
        // each call.
        final String deviceId = DeviceIdUtils.getDeviceIdCached();

        FlippedDataHelper.getInstance().getMyPictureList(deviceId,
                new FlippedDataHelper.SharedPhotosCallback() {
                    @Override
                    public void onFailure(IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A failed first request only reveals the empty view. The adapter
                                // is never attached, so no load-more callback is registered.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ArrayList<FlippedSharedPhotoBean> list, boolean hasMore) {

                        if (list.size() != 0) {
                            // The tutorial needs at least two photos, finished onboarding and a
                            // guide animation not yet shown; for example, a single photo never
                            // turns it on.
                            if (list.size() >= 2
                                    && SettingsStore.isPersonalOnBoardingShowed(activity)
                                    && !SettingsStore.isPersonalGuideAnimShowed(activity)) {
                                showTutorial = true;
                            }
                            // The returned list itself becomes photos, so later appends and
                            // removals mutate the instance the adapter was given.
                            photos = list;
                            // hasMore is set before setPhotos so the adapter has it when it takes
                            // the list.
                            pagerAdapter.setHasMore(hasMore);
                            pagerAdapter.setPhotos(photos, showTutorial);
                            // loadHandler is bound to the Looper of the thread that built the
                            // controller, so setAdapter runs there whatever thread delivered
                            // onSuccess.
                            loadHandler.sendEmptyMessage(1);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }, "", requestFlag
        );

        // The transformer is installed right after the request is started, without waiting for its
        // result: a -45 degree rotation plus alpha, horizontal mode, scale distance 40 and
        // translate distance 80.
        viewPager.setPageTransformer(true, FlipPageTransformer.builder()
                .addEffects(FlipConstants.EFFECT_ROTATE)
                .setRotationAngle(-45)
                .addEffects(FlipConstants.EFFECT_ALPHA)
                .setTransformMode(FlipConstants.MODE_HORIZONTAL)
                .setListener(new PageTransformListener() {
                    @Override
                    public void onTransform(View view, float position) {

                    }
                }).setScaleDistance(40)
                .setTranslateDistance(80)
                .create());

        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Load handler.
     */
    public Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The adapter is attached only here, after the first non-empty result has been stored
            // in it.
            viewPager.setAdapter(pagerAdapter);

            pagerAdapter.setMoreListener(new LoadMoreCallback() {
                @Override
                public void onLoadMore(final String lastPhotoId, final LoadStateListener loadState) {

                    // Each further page is requested from the last photo id that the adapter
                    // supplies, with the flag fixed to true.
                    FlippedDataHelper.getInstance().getMyPictureList(DeviceIdUtils.getDeviceIdCached(),
                            new FlippedDataHelper.SharedPhotosCallback() {
                                @Override
                                public void onFailure(IOException e) {

                                    // A failure reports true, the same value a success with
                                    // hasMore gives.
                                    loadState.onLoadState(true);
                                }

                                @Override
                                public void onSuccess(final ArrayList<FlippedSharedPhotoBean> list, boolean hasMore) {

                                    // The load state is reported before the new photos are
                                    // appended, because the append is posted to the UI thread.
                                    loadState.onLoadState(hasMore);

                                    // New pages are appended on the UI thread to the same list the
                                    // adapter was given, then re-submitted.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            photos.addAll(list);
                                            pagerAdapter.setPhotos(photos, false);
                                            // page starts at 2 and grows by one for each appended
                                            // batch.
                                            page += 1;
                                        }
                                    });
                                }
                            }, lastPhotoId, true);
                }
            });

            super.handleMessage(msg);
        }
    };

    /**
     * Page change listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            // tagReported limits this report to the first scroll callback seen at position 0 for
            // the life of the controller.
            if (position == 0 && !tagReported) {
                tagReported = true;
                // With no cached comments or no photos, the first photo is always logged as old.
                if (comments == null || comments.size() == 0 || photos.size() == 0) {
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_oldtag", null);
                    return;
                }

                boolean isNew = false;
                for (int i = 0; i < comments.size(); i++) {
                    // A photo counts as new if any cached comment carries its photoId; the loop
                    // stops at the first match, so exactly one event is logged.
                    if (comments.get(i).photoId.equals(photos.get(0).photoId)) {
                        FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_newtag", null);
                        isNew = true;
                        break;
                    }
                }
                if (!isNew) {
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_oldtag", null);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs on every selection, unlike the one-time scroll report, and uses the same
            // old-tag fallback.
            if (comments == null || comments.size() == 0 || photos.size() == 0) {
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_oldtag", null);
                return;
            }

            boolean isNew = false;
            for (int i = 0; i < comments.size(); i++) {
                // photos.get(position) assumes the pager's position is inside the list the adapter
                // shows.
                if (comments.get(i).photoId.equals(photos.get(position).photoId)) {
                    FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_newtag", null);
                    isNew = true;
                    break;
                }
            }
            if (!isNew) {
                FirebaseEventLogger.logEvent(BaseApplication.getApplication(), "flippedcenter_show_oldtag", null);
            }
        }
    };

    /**
     * Remove the viewpager photo at the specified position of list.
     *
     * @param position position of the photo to be deleted.
     */
    public void removePhoto(int position) {

        // List.remove(int) throws IndexOutOfBoundsException for a position outside the list.
        photos.remove(position);
        if (photos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The adapter is re-fed even when the list is now empty, so its pages match the empty view
        // shown above.
        pagerAdapter.setPhotos(photos, false);
    }
}
