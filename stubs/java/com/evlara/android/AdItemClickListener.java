// Stand-in for the Evlara store-ad SDK (not served): AdItemClickListener, told which item of a store list was clicked.
package com.evlara.android;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface AdItemClickListener {
    void onItemClick(View view, int position, RecyclerView.Adapter adapter);
}
