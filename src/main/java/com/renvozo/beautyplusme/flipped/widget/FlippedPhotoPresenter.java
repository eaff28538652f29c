/*
 * Presenter that loads shared photo beans through FlippedPhotoRequests, keeps them in photoList
 * and drives a FlippedPhotoView for loading, detail display and deletion. Request callbacks are
 * posted to mainHandler and then skipped if detach has cleared the view, so results that arrive
 * after detach change nothing. loadPhotos(false, ...) replaces the list and loadPhotos(true, ...)
 * appends to it. selectPhoto records currentPosition, which deleteCurrent later uses.
 */
package com.renvozo.beautyplusme.flipped.widget;

import android.os.Handler;
import android.util.Log;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.callback.FlippedCardListener;
import com.renvozo.beautyplusme.flipped.callback.SharedPhotosCallback;
import com.renvozo.beautyplusme.settings.SettingsStore;

import java.util.ArrayList;

public class FlippedPhotoPresenter {

    public FlippedPhotoView view;
    /**
     * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
     * that built the presenter, and the view callbacks below run on that thread.
     */
    private Handler mainHandler;
    private int currentPosition = 0;
    /**
     * Holds the last refresh result as received; photoList is the working copy that load-more,
     * select and delete change.
     */
    private  ArrayList<FlippedSharedPhotoBean>list;
    private  ArrayList<FlippedSharedPhotoBean>photoList;

    public FlippedPhotoPresenter() {
        mainHandler = new Handler();
        list = new ArrayList<>();
        photoList = new ArrayList<>();
    }

    public void attach(FlippedPhotoView view) {
        this.view = view;
    }

    public void detach() {
        this.view = null;
    }

    public boolean isAttached() {
        return view != null;
    }

    public void loadPhotos(final boolean loadMore, final boolean fromServer) {
        String photoId;
        if (loadMore) {
            // Load-more passes the photoId of the last photo held to the request, so it needs
            // photoList to be non-empty.
            photoId = photoList.get(photoList.size() - 1).photoId;
        } else {
            view.showLoading();
            view.hideLoading();
            photoId = "";
        }
        FlippedPhotoRequests.loadPhotos(photoId, fromServer, new SharedPhotosCallback() {
            @Override
            public void onDone() {
                // FlippedPhotoRequests calls onDone only when a load fails; only a refresh reacts,
                // by ending its loading and refresh indicators.
                if (!loadMore) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttached()) {
                                view.onLoadFinished();
                                view.hideRefreshing();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPhotosLoaded(final ArrayList<FlippedSharedPhotoBean> photos) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAttached()) {
                            if (loadMore) {
                                // Load-more ignores a null or empty page and keeps the list as it
                                // is.
                                if (photos != null && photos.size() > 0) {
                                    photoList.addAll(photos);
                                    view.onPhotosLoaded(false, photos);
                                }
                            } else {
                                // A refresh result clears the received-comment flag in
                                // SettingsStore before the photos are examined.
                                SettingsStore.setHasReceivedComment(BeautyPlusMeApplication.getAppInstance(), false);
                                if (photos.size() > 0) {
                                    view.hideLoading();
                                    view.hideRefreshing();
                                    list = photos;
                                    photoList.clear();
                                    photoList.addAll(list);
                                    view.onPhotosLoaded(false, list);
                                } else {
                                    view.hideRefreshing();
                                    view.onListEmpty();
                                }
                            }
                        }
                    }
                });
            }

        });
    }

    public void selectPhoto(int position) {
        // With no photos, the view gets showDetail(null) and currentPosition keeps its old value.
        if (photoList == null||photoList.size() == 0) {
            view.showDetail(null);
            return;
        }
        currentPosition = position;
        view.showDetail(photoList.get(position));
    }

    public void deletePhoto(final int position) {
        Log.d("youhua", "de;ete = " + position);
        view.onDeleteStart();
        // A failure or an unsuccessful result arrives as onCardSwiped and only ends the delete
        // state, so the item stays in the list.
        FlippedPhotoRequests.deletePhoto(photoList.get(position).photoId, new FlippedCardListener() {
            @Override
            public void onCardEmpty() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAttached()) {
                            view.onDeleteFinished();
                            // The view is told of the removal before photoList drops the item, so
                            // at that moment it still sees the old indices.
                            view.onItemRemoved(position);
                            photoList.remove(position);
                            if(photoList.size() == 0){
                                view.onListEmpty();
                            }
                        }
                    }
                });
            }

            @Override
            public void onCardSwiped() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAttached()) {
                            view.onDeleteFinished();
                        }
                    }
                });
            }
        });
    }

    public void deleteCurrent() {
        // Relies on the currentPosition set by the last selectPhoto; the view is notified before
        // the item leaves photoList, and an emptied list then triggers onListEmpty.
        view.onPageSelected(currentPosition);
        photoList.remove(currentPosition);
        if (photoList.size() == 0) view.onListEmpty();
    }
}
