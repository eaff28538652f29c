/*
 * Declares the two callback contracts shared by the ad loaders: one for starting a load and
 * querying a position's load state, and one for reporting loaded, failed and clicked events.
 */
package com.renvozo.beautyplusme.advert;

import android.app.Activity;

public class AdCallbacks {

    interface AdSource {

        int getLoadState(int positionId);

        void load(Activity activity, final int positionId);
    }

    interface AdEventListener {

        void onAdLoaded(Activity activity, String platform, int positionId);

        void onAdFailed(Activity activity, String platform, int positionId, String error);

        void onAdClicked(String platform, int positionId);
    }
}
