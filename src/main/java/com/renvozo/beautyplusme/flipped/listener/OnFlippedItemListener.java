package com.renvozo.beautyplusme.flipped.listener;

import android.widget.RelativeLayout;

/**
 * Taps on a page of My page: a click restores the pager, a long click selects the page.
 */
public interface OnFlippedItemListener {
    void onItemClick(int position);

    void onItemLongClick(int position, String photoId, RelativeLayout itemLayout, String url);
}
