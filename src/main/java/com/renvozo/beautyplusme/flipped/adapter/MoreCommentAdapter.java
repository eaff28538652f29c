/*
 * Draws the preview grid of reactions on the personal detail screen. The displayed list drives the
 * item count and every drawn cell. The full list is never drawn here and is only handed to the
 * listener when the "more" cell is tapped. Position 5 is always built as the "more" cell, so the
 * sixth displayed entry's icon and count are not shown.
 */
package com.renvozo.beautyplusme.flipped.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.beautyplusme.flipped.bean.FlippedCommentBean;
import com.renvozo.beautyplusme.flipped.cache.EmojiConstants;
import com.renvozo.beautyplusme.flipped.listener.CommentMoreListener;
import com.renvozo.plusme.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MoreCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_COMMENT = 1;
    private static final int TYPE_MORE = 2;

    private Context context;
    /**
     * The full reaction list, passed unchanged to CommentMoreListener.onMoreClick, which may add
     * placeholders to it.
     */
    private ArrayList<FlippedCommentBean> comments;
    /**
     * The preview list that sets the item count and supplies the data for each comment cell.
     */
    private ArrayList<FlippedCommentBean> displayedComments;
    private CommentMoreListener listener;

    public MoreCommentAdapter(Context context, ArrayList<FlippedCommentBean> comments,
            ArrayList<FlippedCommentBean> displayedComments,
            CommentMoreListener listener) {
        this.context = context;
        this.comments = comments;
        this.displayedComments = displayedComments;
        this.listener = listener;
    }

    public void setDisplayedComments(ArrayList<FlippedCommentBean> displayedComments) {
        this.displayedComments = displayedComments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count follows only the displayed list; a null list shows nothing.
        return displayedComments == null ? 0 : displayedComments.size();
    }

    // 第六个位置显示"更多"
    @Override
    public int getItemViewType(int position) {
        // Position 5 exists only when the displayed list has six or more entries; with fewer,
        // every cell is a comment.
        return position == 5 ? TYPE_MORE : TYPE_COMMENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // As in CommentAdapter, an unknown content name falls back to the icon at index 0.
            if (!EmojiConstants.containsName(displayedComments.get(position).content)) {
                commentViewHolder.icon.setImageResource(EmojiConstants.getIconRes(0));
            } else {
                int index = EmojiConstants.findIndex(displayedComments.get(position).content);
                commentViewHolder.icon.setImageResource(EmojiConstants.getIconRes(index));
            }
            int count = displayedComments.get(position).count;
            String text;
            // Same abbreviation as CommentAdapter: 2345 gives "2.3k", 45000 gives "45k".
            if (count > 9999) {
                count /= 1000;
                text = count  + "k";
            } else if (count > 999) {
                DecimalFormat format = new DecimalFormat("0.0");
                float value = count / 1000f;
                text = format.format(value) + "k";
            } else {
                text = count + "";
            }
            commentViewHolder.countText.setText(text);
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            // The click listener is set again on every bind; listener must be non-null because it
            // is called without a check.
            moreViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the full list rather than the preview, so the receiver sees every
                    // reaction and can pad it in place.
                    listener.onMoreClick(comments);
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than TYPE_COMMENT gets the "more" layout.
        if (viewType == TYPE_COMMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.flipped_personal_comment_item, parent, false);
            holder = new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.flipped_personal_more_item, parent, false);
            holder = new MoreViewHolder(view);
        }
        return holder;
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView countText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_flipped_comment);
            countText = (TextView) itemView.findViewById(R.id.tv_flipped_comment);
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout moreLayout;
        ImageView moreIcon;

        public MoreViewHolder(View itemView) {
            super(itemView);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more_comment);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_flipped_comment_more);
        }
    }

}
