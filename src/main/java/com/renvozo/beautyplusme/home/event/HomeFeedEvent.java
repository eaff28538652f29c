/*
 * Carries the outcome of a feed request over EventBus: a success flag, false by default, and the
 * photo beans received.
 */
package com.renvozo.beautyplusme.home.event;

import com.renvozo.beautyplusme.flipped.bean.FlippedGetPhotoBean;

import java.util.ArrayList;

public class HomeFeedEvent {

    public boolean success = false;
    public ArrayList<FlippedGetPhotoBean> beans;

    public HomeFeedEvent() {
    }

    public HomeFeedEvent(boolean success, ArrayList<FlippedGetPhotoBean> beans) {
        this.success = success;
        this.beans = beans;
    }
}
