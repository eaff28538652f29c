/*
 * Callbacks that FlippedPhotoPresenter calls to show photos, detail, delete progress, the empty
 * state and the loading indicators, always after posting request results to its Handler.
 */
package com.renvozo.beautyplusme.flipped.widget;

import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;

import java.util.ArrayList;

public interface FlippedPhotoView {
    void showDetail(FlippedSharedPhotoBean photo);

    void onPhotosLoaded(boolean loadMore, ArrayList<FlippedSharedPhotoBean> photos);

    void onItemRemoved(int position);

    void onDeleteStart();

    void onDeleteFinished();

    void onPageSelected(int position);

    void onListEmpty();

    void onLoadFinished();

    void showLoading();

    void hideLoading();

    void hideRefreshing();
}
