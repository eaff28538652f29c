/*
 * Callback contract for ad display and click events, each keyed by an ad type string and a
 * position.
 */
package com.renvozo.beautyplusme.advert.listener;

public interface AdEventListener {
    void onAdShown(String type, int position);

    void onAdClicked(String type, int position);
}
