// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeContentAdMapper.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

/**
 * Setters discard values; the SDK's mapper stores them.
 */
public class NativeContentAdMapper extends NativeAdMapper {
    public void setHeadline(String headline) {
    }

    public void setImages(List<NativeAd.Image> images) {
    }

    public void setBody(String body) {
    }

    public void setLogo(NativeAd.Image logo) {
    }

    public void setCallToAction(String callToAction) {
    }
}
