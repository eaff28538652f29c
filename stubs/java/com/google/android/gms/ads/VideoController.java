// Stand-in for Google Mobile Ads (play-services-ads, not served): VideoController.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
