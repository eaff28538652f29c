/*
 * Static adapters between FlippedDataHelper and the presenter's callback types, each call passing
 * the cached device id. Delete results map to FlippedCardListener and photo-list results to
 * SharedPhotosCallback. No thread switch is made here, so callbacks run on whatever thread
 * FlippedDataHelper calls back on.
 */
package com.renvozo.beautyplusme.flipped.widget;

import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;
import com.renvozo.beautyplusme.flipped.cache.FlippedDataHelper;
import com.renvozo.beautyplusme.flipped.callback.FlippedCardListener;
import com.renvozo.beautyplusme.flipped.callback.SharedPhotosCallback;
import com.renvozo.beautyplusme.share.DeviceIdUtils;

import java.io.IOException;
import java.util.ArrayList;

public class FlippedPhotoRequests {

    /**
     * Any IOException, or a result where isSuccessful is false, is reported as onCardSwiped. A
     * successful result is reported as onCardEmpty.
     */
    public static void deletePhoto(String photoId, final FlippedCardListener listener) {
        FlippedDataHelper.getInstance().deletePhoto(DeviceIdUtils.getDeviceIdCached(), photoId, new FlippedDataHelper.ResultCallback() {
            @Override
            public void onFailure(IOException e) {
                //todo deal error
                listener.onCardSwiped();
            }

            @Override
            public void onResult(boolean isSuccessful) {
                if (!isSuccessful) {
                    listener.onCardSwiped();
                    return;
                }
                listener.onCardEmpty();
            }
        });
    }

    public static void loadPhotos(String photoId, boolean fromServer, final SharedPhotosCallback callback) {
        // Each request ends in exactly one callback: a failure in onDone only and a success in
        // onPhotosLoaded only.
        FlippedDataHelper.getInstance().getMyPictureList(DeviceIdUtils.getDeviceIdCached(), new FlippedDataHelper.SharedPhotosCallback() {
            @Override
            public void onFailure(IOException e) {
                //todo deal error with callback
                callback.onDone();
            }

            @Override
            public void onSuccess(ArrayList<FlippedSharedPhotoBean> photoList, boolean hasMoreData) {
                callback.onPhotosLoaded(photoList);
            }
        }, photoId, fromServer);
    }

}
