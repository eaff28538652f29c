/*
 * Feeds filter categories to the expandable RecyclerView library: each FilterExpandableGroup is a
 * header row, and an expanded group also shows one child row per FilterBean. buildGroups turns
 * FilterParams into groups, and the create and bind overrides delegate to the typed holder classes
 * below. The held selectedFilter decides which collapsed header gets the underline and which child
 * shows the mark; setting it does not refresh, so callers must redraw afterwards. Expansion is
 * stored twice, in each group's own flag that bind reads and in the library's
 * expandedGroupIndexes, and setGroupExpanded and setGroups keep both sized and set. Header and
 * icon clicks go to the FilterSelectListener, which must be set before any click.
 */
package com.renvozo.beautyplusme.filter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterExpandableGroup;
import com.renvozo.beautyplusme.filter.entity.FilterParams;
import com.renvozo.beautyplusme.filter.loader.FilterColors;
import com.renvozo.beautyplusme.filter.loader.FilterManager;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.plusme.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Multi-level expandable RecyclerView Adapter
 */
public class FilterGroupAdapter extends ExpandableRecyclerViewAdapter {

    private String logTag = FilterGroupAdapter.class.getSimpleName();

    private FilterSelectListener selectListener;
    /**
     * True when a non-empty image path was given; then every child shows that one image instead of
     * its own asset thumbnail.
     */
    private boolean hasCustomImage;
    private String customImagePath;
    private Context context;
    /**
     * Null until setSelectedFilter is called, and null means no header or child is marked.
     */
    private FilterBean selectedFilter;

    public FilterGroupAdapter(Context context, List<FilterExpandableGroup> groups, String imagePath) {
        super(groups);
        hasCustomImage = !TextUtils.isEmpty(imagePath);
        this.context = context;
        customImagePath = imagePath;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Field names on the two sides
     * differ, and bind reads them as mapped here. getSubtitle is used as an asset path, and
     * getGroupIndex for selection matching.
     */
    public static List<FilterExpandableGroup> buildGroups(ArrayList<FilterParams> filterParams) {
        if (filterParams == null || filterParams.size() == 0) return null;
        List<FilterExpandableGroup> groups = new ArrayList<>(filterParams.size());
        for (FilterParams params : filterParams) {
            FilterExpandableGroup expandableGroup = new FilterExpandableGroup(params.title, params.items);
            expandableGroup.setLineColor(params.strokeColor);
            expandableGroup.setSelectedColor(params.selectedColor);
            expandableGroup.setPosition(params.categoryIndex);
            expandableGroup.setGroupIndex(params.groupId);
            expandableGroup.setSubtitle(params.previewRes);
            expandableGroup.setEnabled(params.clickable);
            // A group's selected flag starts from FilterManager.isAvailable for its title.
            expandableGroup.setSelected(FilterManager.isAvailable(params.title));
            groups.add(expandableGroup);
        }
        return groups;
    }

    @Override
    public void onGroupExpanded(int expandGroupIndex, int expandChildIndex) {
        super.onGroupExpanded(expandGroupIndex, expandChildIndex);
    }

    public void setGroupExpanded(int index, boolean expanded) {
        // Both stores are written: the group flag drives header drawing and the library array
        // drives row counts. Nothing is redrawn here, and an index past the group count throws.
        FilterExpandableGroup group = (FilterExpandableGroup) expandableList.groups.get(index);
        group.setExpanded(expanded);
        expandableList.expandedGroupIndexes[index] = expanded;
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        // The casts hold because the create methods below only ever return these holder types.
        bindGroupViewHolder((FilterGroupViewHolder) holder, flatPosition, group);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        bindChildViewHolder((FilterChildViewHolder) holder, flatPosition, group, childIndex);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createChildViewHolder(parent, viewType);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createGroupViewHolder(parent, viewType);
    }

    public FilterGroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_group_layout, parent, false);
        return new FilterGroupViewHolder(v);
    }

    public FilterChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_layout, parent, false);
        return new FilterChildViewHolder(v);
    }

    public void bindGroupViewHolder(FilterGroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        Log.e("csm", ".....onBindGroupViewHolder" + flatPosition + ((FilterExpandableGroup) group).getSubtitle());

        holder.bind((FilterExpandableGroup) group);
    }

    public void bindChildViewHolder(FilterChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        Log.e(logTag, ".....onBindChildViewHolder" + childIndex);
        final FilterExpandableGroup filterGroup = (FilterExpandableGroup) group;
        // childIndex is the position within this group's items, not a flat adapter position.
        holder.bind(filterGroup.getItems().get(childIndex));
    }

    public void setSelectListener(FilterSelectListener listener) {
        selectListener = listener;
    }

    public void setSelectedFilter(FilterBean bean) {
        // No redraw happens here, so marks only move once rows are rebound.
        selectedFilter = bean;
    }

    public void setGroups(List<FilterExpandableGroup> groups) {
        expandableList.groups = groups;
        // Arrays.copyOf keeps flags by position and pads with false, e.g. 3 groups
        // [true,false,false] resized to 5 gives [true,false,false,false,false]. A shrink
        // truncates, so flags follow positions, not groups.
        expandableList.expandedGroupIndexes = Arrays.copyOf(expandableList.expandedGroupIndexes, groups.size());
        notifyDataSetChanged();
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        // The flat adapter position is mapped back to the group that owns the header.
        ExpandableGroup expandableGroup = expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(flatPos));
        FilterExpandableGroup filterExpandableGroup = (FilterExpandableGroup) expandableGroup;
        // A group whose groupIndex equals FilterParams.instanceCount acts as a single filter,
        // reporting a FilterBean with id 0 named after the group. A disabled group reports itself
        // through onGroupSelected. Neither reaches super.onGroupClick; only enabled groups do.
        if (filterExpandableGroup.groupIndex == FilterParams.instanceCount) {
            selectListener.onFilterSelected(new FilterBean(0, filterExpandableGroup.getGroupName()));
            return true;
        } else if (!filterExpandableGroup.isEnabled()) {
            selectListener.onGroupSelected(filterExpandableGroup);
            return true;
        }
        return super.onGroupClick(flatPos);
    }

    public int getItemCountAt(int index) {
        // Rows a group takes: its header plus every item when expanded, else just the header. E.g.
        // an expanded group of 4 gives 5 and a collapsed one gives 1.
        return expandableList.expandedGroupIndexes[index] ? expandableList.groups.get(index).getItemCount() + 1 : 1;
    }

    /**
     * Marks every group with the given group index as selected.
     **/
    public void expandGroupsOfType(int groupIndex) {

        // Matching groups are only set, never cleared, so groups selected earlier stay selected.
        for (ExpandableGroup group : expandableList.groups) {
            FilterExpandableGroup filterExpandableGroup = (FilterExpandableGroup) group;
            if (filterExpandableGroup.groupIndex == groupIndex) {
                filterExpandableGroup.setSelected(true);
            }
        }
        // A full refresh is needed because the changed groups can sit at any positions.
        notifyDataSetChanged();

    }

    public interface FilterSelectListener {

        void onFilterSelected(FilterBean filterBean);

        void onGroupSelected(FilterExpandableGroup group);
    }

    class FilterGroupViewHolder extends GroupViewHolder {

        ImageView collapseIcon;
        ImageView selectIcon;
        ImageView thumbnail;
        TextView titleView;
        View selectedLine;
        CardView card;
        View shadow;
        RelativeLayout container;

        public FilterGroupViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_filter_group_layout);
            card = (CardView) itemView.findViewById(R.id.rrl_filter_group);
            shadow = itemView.findViewById(R.id.iv_filter_group_select_shadow);
            collapseIcon = (ImageView) itemView.findViewById(R.id.iv_filter_group_collapse);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_filter_group_select);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_filter_group);
            titleView = (TextView) itemView.findViewById(R.id.tv_filter_group_name);
            selectedLine = itemView.findViewById(R.id.v_filter_group_selected_line);
        }

        /**
         * The group color comes from getSelectedColor at full alpha. The thumbnail is decoded from the
         * asset path in getSubtitle on every bind.
         */
        public void bind(FilterExpandableGroup group) {
            titleView.setText(group.getGroupName());
            titleView.setBackgroundColor(FilterColors.withAlpha(group.getSelectedColor(), 1.0F));
            selectedLine.setBackgroundColor(FilterColors.withAlpha(group.getSelectedColor(), 1.0F));
            thumbnail.setImageBitmap(BitmapUtil2.decodeAssetPath(BeautyPlusMeApplication.getApplication(), group.getSubtitle()));
            // An expanded header shows the collapse icon in the group color and hides the select
            // icon and the underline.
            if (group.isExpanded()) {
                collapseIcon.setVisibility(View.VISIBLE);
                collapseIcon.setBackgroundColor(FilterColors.withAlpha(group.getSelectedColor(), 1.0F));
                selectIcon.setVisibility(View.GONE);
                selectedLine.setVisibility(View.GONE);
            } else {
                collapseIcon.setVisibility(View.GONE);
                // The underline marks a collapsed group holding the selected filter, matched by
                // groupId. The instanceCount group is never underlined.
                if (selectedFilter != null && group.getGroupIndex() == selectedFilter.getFilterParams().groupId && group.getGroupIndex() != FilterParams.instanceCount) {
                    selectedLine.setVisibility(View.VISIBLE);
                } else {
                    selectIcon.setVisibility(View.GONE);
                    selectedLine.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 滤镜项，点击图标时选中
     */
    class FilterChildViewHolder extends ChildViewHolder {

        private FilterBean filter;
        private ImageView iconView;
        private ImageView selectedMark;
        private TextView nameView;

        public FilterChildViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_filter_icon);
            selectedMark = (ImageView) itemView.findViewById(R.id.iv_filter_select);
            nameView = (TextView) itemView.findViewById(R.id.tv_filter_name);
            // Only the icon is clickable. It reports whatever bean was bound last, so a recycled
            // holder reports its current item.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectListener.onFilterSelected(filter);
                }
            });
        }

        public void bind(FilterBean filterBean) {
            filter = filterBean;
            nameView.setText(filterBean.getFirstTagName());
            nameView.setTextColor(Color.parseColor("#ffffff"));
            // The label background is the item's color at 60% alpha, behind white text.
            nameView.setBackgroundColor(FilterColors.withAlpha(filterBean.getSelectedColor(), 0.6F));
            if (!hasCustomImage) {
                Uri uri = Uri.parse("file:///android_asset/" + filterBean.getThumbPath());
                Glide.with(context).load(uri).into(iconView);
            } else {
                final Uri uri = Uri.parse(customImagePath);
                Glide.with(context).load(uri).into(iconView);
            }
            // The selected item is matched by equal getFilterId, not by object identity.
            if (selectedFilter != null && selectedFilter.getFilterId() == filterBean.getFilterId()) {
                selectedMark.setVisibility(View.VISIBLE);
                // The mark is tinted with the item's color at 70% alpha.
                selectedMark.setBackgroundColor(FilterColors.withAlpha(filterBean.getSelectedColor(), 0.7F));
            } else if (selectedFilter != null && selectedFilter.getFilterId() == filterBean.getFilterId()) {
                selectedMark.setVisibility(View.VISIBLE);
                selectedMark.setBackgroundColor(FilterColors.withAlpha(filterBean.getSelectedColor(), 0));
            } else {
                selectedMark.setVisibility(View.GONE);
            }
        }

    }
}
