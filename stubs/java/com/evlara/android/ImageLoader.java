// Stand-in for the Evlara store-ad SDK (not served): ImageLoader, which shows an image URL in a view (through Glide).
package com.evlara.android;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    public static void display(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
