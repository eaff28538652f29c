// Stand-in for Google Mobile Ads (play-services-ads, not served): PublisherAdRequest and its builder.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
