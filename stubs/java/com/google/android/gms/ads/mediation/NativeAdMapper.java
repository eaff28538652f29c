// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAdMapper, the base of the mediation mappers.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

public abstract class NativeAdMapper {
    public void setOverrideImpressionRecording(boolean override) {
    }

    public void setOverrideClickHandling(boolean override) {
    }

    public void setExtras(Bundle extras) {
    }

    public void trackView(View view) {
    }
}
