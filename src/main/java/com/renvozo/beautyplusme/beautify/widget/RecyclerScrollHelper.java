/*
 * Scrolls a linear RecyclerView so that the item just beyond a given position comes into view when
 * that position sits at the edge of the visible range. It compares the position with the layout
 * manager's first and last visible and completely visible positions and smooth-scrolls one item
 * further out, doing nothing for items well inside the range.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * recyclerView滑动的辅助类
 */
public class RecyclerScrollHelper {

    /**
     * 将指定的item移动到可见位置
     *
     * @param recyclerView 要滑动的recyclerView
     * @param position     要移动到可见位置的item参数
     */
    public static void scrollItemIntoView(final LinearLayoutManager layoutManager, final RecyclerView recyclerView, final int position) {
        int firstCompleteVisibleX = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastCompleteVisibleX = layoutManager.findLastCompletelyVisibleItemPosition();
        int firstVisibleX = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleX = layoutManager.findLastVisibleItemPosition();

        // Partly visible edges are checked before completely visible ones; e.g. with items 3-8
        // visible and 4-7 fully visible, position 3 scrolls to 2, position 4 to 3, and position 6
        // does nothing.
        if (firstVisibleX == position) {
            // 必须是经过 if(position>0) 验证才能 position-1
            if (position > 0) {
                recyclerView.smoothScrollToPosition(position - 1);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        } else if (lastVisibleX == position) {
            recyclerView.smoothScrollToPosition(position + 1);
        } else if (firstCompleteVisibleX == position) {
            // 必须是经过 if(position>0) 验证才能 position-1
            if (position > 0) {
                // Posting with zero delay defers the scroll to a later pass of the message queue
                // instead of running it now.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //延迟到下一个队列执行
                        recyclerView.smoothScrollToPosition(position - 1);
                    }
                }, 0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        } else if (lastCompleteVisibleX == position) {
            recyclerView.smoothScrollToPosition(position + 1);
        }
    }
}
