package com.renvozo.beautyplusme.advert.listener;

/**
 * What AdvertManager tells of each ad it shows and each click; the same pair of callbacks as
 * AdEventListener.
 */
public interface AdvertCallback extends AdEventListener {
}
