// Stand-in for the Evlara store-ad SDK (not served): LayoutFactory, which builds the store screen in code: a toolbar with
// back button and title, a header with the featured banner, the horizontal row, the "more" section
// and the list.
package com.evlara.android;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Gives each built view a StoreResources id, so callers must look views up by those ids; sizes,
 * styles and images stay at their defaults.
 */
public class LayoutFactory {

    private static <T extends View> T add(LinearLayout parent, T view, int id) {
        view.setId(id);
        parent.addView(view);
        return view;
    }

    public static ViewGroup createStoreLayout(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = add(root, new Toolbar(context), StoreResources.ViewIds.TOOLBAR);
        Button back = new Button(context);
        back.setId(StoreResources.ViewIds.BACK_BUTTON);
        back.setText("Back");
        toolbar.addView(back);
        TextView title = new TextView(context);
        title.setId(StoreResources.ViewIds.TITLE);
        toolbar.addView(title);
        FrameLayout imageContainer = new FrameLayout(context);
        imageContainer.setId(StoreResources.ViewIds.IMAGE_CONTAINER);
        root.addView(imageContainer);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setId(StoreResources.ViewIds.HEADER_LAYOUT);
        imageContainer.addView(header);
        LinearLayout banner = add(header, new LinearLayout(context), StoreResources.ViewIds.BANNER);
        RelativeLayout featured = new RelativeLayout(context);
        featured.setId(StoreResources.ViewIds.FEATURED_CONTAINER);
        banner.addView(featured);
        add(header, new View(context), StoreResources.ViewIds.FEATURED_OVERLAY);
        add(root, new RecyclerView(context), StoreResources.ViewIds.HORIZONTAL_LIST);
        LinearLayout more = add(root, new LinearLayout(context), StoreResources.ViewIds.MORE_SECTION);
        Button moreButton = add(more, new Button(context), StoreResources.ViewIds.MORE_BUTTON);
        moreButton.setText("More");
        add(root, new RecyclerView(context), StoreResources.ViewIds.AD_LIST);
        add(root, new RelativeLayout(context), StoreResources.ViewIds.HIDDEN_LAYOUT);
        return root;
    }
}
