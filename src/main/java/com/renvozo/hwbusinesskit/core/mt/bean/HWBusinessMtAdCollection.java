package com.renvozo.hwbusinesskit.core.mt.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The app's own ads handed in through HWBusinessSDK.setMtAdData, kept on disk as JSON.
 */
public class HWBusinessMtAdCollection implements Serializable {
    private ArrayList<HWBusinessMtAd> launch_ads;

    public ArrayList<HWBusinessMtAd> getLaunchAds() {
        return launch_ads;
    }
}
