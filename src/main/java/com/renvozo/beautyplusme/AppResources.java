package com.renvozo.beautyplusme;

/**
 * Attribute sets of the app's custom views.
 */
public final class AppResources {

    public static final class AdvertStyleable {
        public static final int[] CircleImageView = R.styleable.CircleImageView;
    }
}
