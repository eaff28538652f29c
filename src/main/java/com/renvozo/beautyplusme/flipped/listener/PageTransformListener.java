package com.renvozo.beautyplusme.flipped.listener;

import android.view.View;

/**
 * Called by FlipPageTransformer for the pages at or left of centre.
 */
public interface PageTransformListener {
    void onTransform(View view, float position);
}
