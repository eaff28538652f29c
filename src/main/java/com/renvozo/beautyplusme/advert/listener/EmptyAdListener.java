/*
 * No-op AdEventListener for callers that must pass a listener but ignore every ad show and click
 * event.
 */
package com.renvozo.beautyplusme.advert.listener;

public class EmptyAdListener implements AdEventListener {
    @Override
    public void onAdShown(String type, int postion) {
    }

    @Override
    public void onAdClicked(String type, int postion) {
    }
}
