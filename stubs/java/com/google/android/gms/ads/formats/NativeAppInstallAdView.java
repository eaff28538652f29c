// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setIconView(View view) {
    }

    public void setMediaView(MediaView mediaView) {
    }
}
