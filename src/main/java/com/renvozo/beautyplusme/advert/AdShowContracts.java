package com.renvozo.beautyplusme.advert;

import android.app.Activity;
import android.content.Context;

public class AdShowContracts {
    public interface AdShowCallback {
        /**
         * ad is the ad object stored by the platform that showed; its type depends on that
         * platform.
         */
        void onAdReady(Object ad, int position);
    }

    interface AdShower {
        void loadAd(Activity activity, int position);

        void showOrLoad(Activity activity, int position, AdShowCallback callback);
        boolean tryShow(Context context, AdShowCallback callback, int position);

    }
}
