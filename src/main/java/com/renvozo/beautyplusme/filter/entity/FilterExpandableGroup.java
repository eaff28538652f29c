/*
 * Wraps a titled list of FilterBean items as one group for the expandable RecyclerView library,
 * adding display state such as name, subtitle, colours, sort index, position and the expanded,
 * selected and enabled flags. These are plain fields that callers set and read. The class itself
 * only copies the title into groupName at construction and defines equality by groupIndex.
 */
package com.renvozo.beautyplusme.filter.entity;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

public class FilterExpandableGroup extends ExpandableGroup<FilterBean> {
    private int position;
    /**
     * The value equals compares; it can be written directly as well as through setGroupIndex.
     */
    public int groupIndex;
    /**
     * The group name
     */
    private String groupName;
    /**
     * The subtitle
     */
    private String subtitle;
    /**
     * Whether the group is enabled
     */
    private boolean enabled = true;
    /**
     * The group's line colour from the filter plist (FilterParams.strokeColor).
     */
    private int lineColor;
    /**
     * The sort index
     */
    private int sortIndex;
    /**
     * A boolean indicating whether this group is expanded or not.
     */
    private boolean expanded;

    private int selectedColor;

    /**
     * Whether the group is selected.
     */
    private boolean selected;

    /**
     * groupName starts as the title passed to the library superclass. setGroupName later changes
     * only groupName, not the title held by ExpandableGroup.
     */
    public FilterExpandableGroup(String title, List<FilterBean> items) {
        super(title, items);
        this.groupName = title;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FilterExpandableGroup
                && (groupIndex == ((FilterExpandableGroup)obj).getGroupIndex() || super.equals(obj));
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getPosition() {
        return position;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
