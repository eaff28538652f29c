// Stand-in for the Evlara store-ad SDK (not served): StoreAdItem, one app offered in the store, with its banner image.
package com.evlara.android;

public class StoreAdItem {
    private String id;
    private Image bannerImage;

    public String getId() {
        return id;
    }

    public Image getBannerImage() {
        return bannerImage;
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
