/*
 * Binds a list of reaction entries to grid cells, each showing an emoji icon and an abbreviated
 * count. A content name that EmojiConstants does not know falls back to the icon at index 0.
 * setItems swaps in a new list and redraws everything.
 */
package com.renvozo.beautyplusme.flipped.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.beautyplusme.flipped.bean.FlippedCommentBean;
import com.renvozo.beautyplusme.flipped.cache.EmojiConstants;
import com.renvozo.plusme.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private ArrayList<FlippedCommentBean> items;
    private Context context;

    public CommentAdapter(Context context, ArrayList<FlippedCommentBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.flipped_personal_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // 评论
        if (!EmojiConstants.containsName(items.get(position).content)){
            // An unknown or unmatched content name shows the icon at index 0 instead of failing.
            holder.icon.setImageResource(EmojiConstants.getIconRes(0));
        }else {
            int index = EmojiConstants.findIndex(items.get(position).content);
            holder.icon.setImageResource(EmojiConstants.getIconRes(index));
        }

        int count = items.get(position).count;
        String text;
        // Counts above 9999 are divided with integer division: 12345 becomes 12, shown as "12k".
        // Counts from 1000 to 9999 keep one decimal: 1500 gives "1.5k", and 9999 rounds to
        // "10.0k". Counts of 999 or less are shown as they are.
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
        holder.countText.setText(text);
    }


    /**
     * Replaces the list reference, not its contents, and redraws every cell.
     */
    public void setItems(ArrayList<FlippedCommentBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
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
}
