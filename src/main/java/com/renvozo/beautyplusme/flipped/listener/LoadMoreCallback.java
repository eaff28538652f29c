package com.renvozo.beautyplusme.flipped.listener;

/**
 * Asked for the page after lastPhotoId; tells loadState whether more remain.
 */
public interface LoadMoreCallback {
    void onLoadMore(String lastPhotoId, LoadStateListener loadState);
}
