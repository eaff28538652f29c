// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAppInstallAdMapper.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * Setters drop their values; the SDK's mapper stores them.
 */
public class NativeAppInstallAdMapper extends NativeAdMapper {
    public void setHeadline(String headline) {
    }

    public void setImages(List<NativeAd.Image> images) {
    }

    public void setBody(String body) {
    }

    public void setIcon(NativeAd.Image icon) {
    }

    public void setCallToAction(String callToAction) {
    }

    public void setStarRating(Double starRating) {
    }
}
