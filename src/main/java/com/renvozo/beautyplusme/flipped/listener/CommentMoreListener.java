package com.renvozo.beautyplusme.flipped.listener;

import com.renvozo.beautyplusme.flipped.bean.FlippedCommentBean;

import java.util.ArrayList;

/**
 * Told when the "more" cell of a comment preview is tapped, with the full comment list.
 */
public interface CommentMoreListener {
    void onMoreClick(ArrayList<FlippedCommentBean> comments);
}
