package com.renvozo.beautyplusme.flipped.listener;

/**
 * Told when a load-more request ends.
 */
public interface LoadStateListener {
    void onLoadState(boolean hasMore);
}
