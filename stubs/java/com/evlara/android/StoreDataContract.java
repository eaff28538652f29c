// Stand-in for the Evlara store-ad SDK (not served): StoreDataContract, the callbacks of a store ad request.
package com.evlara.android;

import java.util.List;

public interface StoreDataContract {
    interface StoreLoadCallback {
        void onInitRequestStart();

        void onAdsLoaded(StoreAdItem item);

        void onInitRequestFinished();

        void onAdsFailed(AdError adError);

        void onAdListLoaded(List list);
    }
}
