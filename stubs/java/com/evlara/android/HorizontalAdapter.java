// Stand-in for the Evlara store-ad SDK (not served): HorizontalAdapter, the horizontal row of store ads; rows as in ListAdapter.
package com.evlara.android;

import android.content.Context;

import java.util.List;

public class HorizontalAdapter extends ListAdapter {
    public HorizontalAdapter(Context context, List ads) {
        super(context, ads);
    }
}
