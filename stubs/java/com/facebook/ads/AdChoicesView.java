// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): AdChoicesView, the ad's AdChoices mark.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
