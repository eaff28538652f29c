/*
 * Re-exposes attribute arrays from the generated R.styleable under two nested holder classes, so
 * views can read them through these names.
 */
package com.renvozo.beautyplusme;

/**
 * Attribute sets of the app's custom views.
 */
public final class AppResources {

    /**
     * Each field holds the same array reference as R, not a copy, so both names index the same
     * attributes.
     */
    public static final class AdvertStyleable {
        public static final int[] AdvertView = R.styleable.AdvertView;
        public static final int[] CircleImageView = R.styleable.CircleImageView;
        public static final int[] DrawMaskImageView = R.styleable.DrawMaskImageView;
        public static final int[] EditCropView = R.styleable.EditCropView;
        public static final int[] GestureImageView = R.styleable.GestureImageView;
    }

    public static final class styleable {
        public static final int[] BeautyTipsView = R.styleable.BeautyTipsView;
    }
}
