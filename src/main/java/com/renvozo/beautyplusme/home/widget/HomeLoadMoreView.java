package com.renvozo.beautyplusme.home.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * The row under the home feed: a spinner while the next page loads, the end line after the last.
 */
public class HomeLoadMoreView extends LoadMoreView {
}
