/*
 * Callback that receives a loaded list of shared photos and, separately, a completion signal.
 */
package com.renvozo.beautyplusme.flipped.callback;

import com.renvozo.beautyplusme.flipped.bean.FlippedSharedPhotoBean;

import java.util.ArrayList;

/**
 * 回调接口
 */

public interface SharedPhotosCallback
{
    void onPhotosLoaded(ArrayList<FlippedSharedPhotoBean> photoList);

    void onDone();
}
