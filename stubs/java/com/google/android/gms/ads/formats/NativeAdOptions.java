// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAdOptions and its builder.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
