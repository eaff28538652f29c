/*
 * Shows emoji comments in a RecyclerView, each row an emoji icon with a shortened count. Rows at
 * or past visibleLimit are still bound but set to INVISIBLE, so they keep their space in the
 * layout. updateComments replaces the whole list and rebinds every row.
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
import com.renvozo.plusme.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FlippedCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FlippedCommentBean> comments;

    /**
     * Rows whose position is at least this value are hidden; a limit of 0 hides every row.
     */
    private int visibleLimit;

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView emojiImage;
        TextView countText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_root_all_comment);
            emojiImage = itemView.findViewById(R.id.iv_flipped_comment);
            countText = itemView.findViewById(R.id.tv_flipped_comment);
        }
    }

    /**
     * comments may be null, in which case getItemCount reports 0 until updateComments supplies a
     * list.
     */
    public FlippedCommentAdapter(Context context, ArrayList<FlippedCommentBean> comments, int limit) {
        this.context = context;
        this.comments = comments;
        visibleLimit = limit;
    }

    public void updateComments(ArrayList<FlippedCommentBean> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder commentHolder = (CommentViewHolder) holder;
        // Content that is not a known emoji name falls back to the icon at index 0.
        if (!EmojiConstants.containsName(comments.get(position).content)) {
            commentHolder.emojiImage.setImageResource(EmojiConstants.getIconRes(0));
        } else {
            commentHolder.emojiImage.setImageResource(EmojiConstants.getIconRes(EmojiConstants.findIndex(comments.get(position).content)));
        }
        if (position >= visibleLimit) {
            commentHolder.rootLayout.setVisibility(View.INVISIBLE);
        } else {
            commentHolder.rootLayout.setVisibility(View.VISIBLE);
        }

        int count = comments.get(position).count;
        String countString = "";
        // Above 9999 the count is divided by 1000 with integer truncation: 12345 becomes "12k" and
        // 19999 becomes "19k".
        if (count > 9999) {
            count = count / 1000;
            countString = count + "k";
        } else if (count > 999) {
            DecimalFormat df = new DecimalFormat("0.0");
            countString = df.format(count / (float)1000) + "k";
        } else {
            // Counts of 999 and below, including 0 and negative values, are shown unchanged.
            countString = "" + count;
        }
        commentHolder.countText.setText(countString);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent to get its layout params but does not attach the view, because
        // RecyclerView attaches it itself.
        View item = LayoutInflater.from(context).inflate(R.layout.flipped_personal_comment_item, parent, false);
        return new CommentViewHolder(item);
    }
}
