/*
 * Shows a horizontal, expandable list of filter groups and keeps one filter selected by id. The
 * host supplies the filters with setFilterList before the view is created, because onViewCreated
 * builds the FilterGroupAdapter from filterGroups. Taps in the adapter then run through
 * changeSelectedFilter. It records the id, looks the filter up, updates group expansion and
 * adapter selection, scrolls toward the match and tells the CameraFilterListener. Blur and dark
 * toggles are loaded from CameraConfig when the view is built, saved back on each tap and reported
 * to the listener, as are arrow taps.
 */
package com.renvozo.beautyplusme.camera.beauty;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.commsource.utils.ClickUtil;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.filter.FilterGroupAdapter;
import com.renvozo.beautyplusme.filter.SmoothLayoutManager;
import com.renvozo.beautyplusme.filter.loader.FilterManager;
import com.renvozo.beautyplusme.filter.entity.FilterBean;
import com.renvozo.beautyplusme.filter.entity.FilterExpandableGroup;
import com.renvozo.beautyplusme.filter.entity.FilterParams;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.plusme.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.ArrayList;
import java.util.List;

public class CameraFilterFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = CameraFilterFragment.class.getName();

    public interface CameraFilterListener {
        void onFilterSelected(FilterBean filterBean,boolean isSelect);

        void onPanelHidden();

        void onArrowClicked();

        void onBlurChanged(boolean enabled);

        void onDarkChanged(boolean enabled);

        void onReset();

        void onIntensityChanged(float value);
    }

    private FilterGroupAdapter adapter;
    private CameraFilterListener listener = null;
    /**
     * Filled from FilterManager.findFilter in setCurrentFilterId, not from the groups the adapter
     * shows.
     */
    private FilterBean selectedFilter;
    private boolean blurEnabled;
    private boolean darkEnabled;
    private ImageButton blurButton;
    private ImageButton darkButton;
    private Activity activity;
    private RecyclerView recyclerView;
    private ImageView arrowView;
    private int anchorPosition;
    private boolean scrollLocked = false;
    private List<FilterExpandableGroup> filterGroups = new ArrayList<>();
    /**
     * Stays -1 until a filter is chosen. Because changeSelectedFilter skips any id equal to this
     * value, the first call with any other id goes through.
     */
    private int currentFilterId = -1;


    private ExpandableGroup expandedGroup; // the currently expanded group
    private LinearLayoutManager layoutManager;

    /**
     * Turns a group and child pair into an adapter position by summing getItemCountAt for all
     * earlier groups, then adding the child index plus one. For example, a first group counting 5
     * and child 2 of the second group give 5 + 2 + 1 = 8.
     */
    private int flatPosition(int groupIndex, int childIndex) {
        int count = 0;
        for (int g = 0; g < groupIndex; g++) {
            count += adapter.getItemCountAt(g);
        }
        return count + childIndex + 1;
    }

    /**
     * set up the horizontal filter list
     */
    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_camera_filter);
        recyclerView.setHasFixedSize(true);
        layoutManager = new SmoothLayoutManager(activity, 150);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Targets toPosition minus extra rather than toPosition itself, clamped at 0. Position 8 with
     * extra 3 targets 5, while position 2 with extra 3 targets 0.
     */
    private void smoothScrollTo(int toPosition, int extra) {
        Debug.d(TAG, "smoothScrollToPosition " + toPosition +"   offset," + extra);
        if (toPosition > extra) {
            layoutManager.smoothScrollToPosition(recyclerView, null, toPosition - extra);
        } else {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    /**
     * Compares every child of every group with currentFilterId without stopping at a match, so if
     * an id occurs twice the last occurrence wins. If nothing matches, the adapter is given null
     * and the list is centered on flat position 1, the value for group 0, child 0. The local
     * selectedFilter hides the field of the same name, which only setCurrentFilterId changes.
     */
    private FilterBean selectFilterById(boolean smooth) {
        FilterBean selectedFilter = null;
        int childPosition = 0, groupPosition = 0; // position of the selected filter, used for scrolling
        for (int i = 0; i < filterGroups.size(); i++) {
            FilterExpandableGroup group = filterGroups.get(i);
            // Each group gets setGroupExpanded(i, false) before its children are checked, so only
            // the group holding the match later receives the smooth flag.
            adapter.setGroupExpanded(i, false);
            for (int j = 0, count = group.getItems().size(); j < count; j++) {
                FilterBean filter = group.getItems().get(j);
                if (filter.getFilterId()==currentFilterId) { //find child in group

                    selectedFilter = filter;
                    expandedGroup = group;
                    adapter.setGroupExpanded(i, smooth);
                    childPosition = j;
                    groupPosition = i;
                    Log.e(TAG, "recyclerScrollSelectedFilter: groupIndex:" + i + " childIndex" + j);
                }
            }
        }

        adapter.setSelectedFilter(selectedFilter);
        adapter.notifyDataSetChanged();
        // bring the selected filter to the middle of the list
        centerOnPosition(flatPosition(groupPosition, childPosition));
        return selectedFilter;
    }

    /**
     * Counts the fully visible items and passes half of that count as the offset. With items 2 to
     * 7 fully visible the count is 6 and the offset 3. When no item is fully visible, both finders
     * return RecyclerView.NO_POSITION (-1), giving a count of 1 and an offset of 0.
     */
    private void centerOnPosition(int position) {
        int visibleCount = Math.abs(layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition()) + 1;
        smoothScrollTo(position, visibleCount / 2);
    }


    public FilterBean getSelectedFilter() {
        return selectedFilter;
    }


    public void setAnchorPosition(int anchorPosition) {
        this.anchorPosition = anchorPosition;
    }

    /**
     * isSelect is only forwarded to the listener. The smooth flag passed on is false for
     * FilterParams.DEFAULT_FILTER_ID and true for every other id. The listener receives null when
     * the id is not in any group.
     */
    public void changeSelectedFilter(int id,boolean isSelect) {
        Log.e(TAG, "changeSelectFilter: mCurrentSelectedFilterId:" + currentFilterId +" "+ id);
        // nothing to do if the filter is already selected
        boolean filterAlreadySelected = currentFilterId == id;

        if (!filterAlreadySelected) {
            this.setCurrentFilterId(id);
            FilterBean newFilter = selectFilterById(currentFilterId != FilterParams.DEFAULT_FILTER_ID);

            if (listener != null) {
                listener.onFilterSelected(newFilter,isSelect);
            }
        }

    }

    public void setListener(CameraFilterListener listener) {
        this.listener = listener;
    }


    public void setSelectedFilter(FilterBean filterBean) {
        selectedFilter = filterBean;
    }

    /**
     * Builds groups only while filterGroups is empty, so later calls are ignored. It needs a
     * non-empty list because the log line reads element 0. A call after onViewCreated would
     * reassign the field, but the adapter was already constructed with the earlier list.
     */
    public void setFilterList(ArrayList<FilterParams> filterList) {
        if (filterGroups.isEmpty()) {
            Log.e("dbg", "setFilterList: "+ filterList.get(0).previewRes );
            filterGroups = FilterGroupAdapter.buildGroups(filterList);
        }
    }

    /**
     * Before the view exists only the field changes; the button is updated once it has been looked
     * up.
     */
    public void setBlurEnabled(boolean blurEnabled) {
        this.blurEnabled = blurEnabled;
        if (blurButton != null)
            blurButton.setSelected(blurEnabled);
    }

    public int getCurrentFilterId() {
        return currentFilterId;
    }

    /**
     * Every call looks the filter up in FilterManager again and replaces selectedFilter.
     */
    public void setCurrentFilterId(int currentFilterId) {
        if (this.currentFilterId == currentFilterId) {
        }
        this.currentFilterId = currentFilterId;
        setSelectedFilter(FilterManager.findFilter(this.currentFilterId));
    }

    public void setDarkEnabled(boolean darkEnabled) {
        this.darkEnabled = darkEnabled;
        if (darkButton != null)
            darkButton.setSelected(darkEnabled);
    }

    public void unlockScroll() {
        scrollLocked = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored Activity is used by the layout manager, the adapter and the CameraConfig
        // calls, so those steps need the fragment to be attached first.
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the arrow view is registered with this handler in onViewCreated. Taps caught by the
        // default fast-click check are ignored.
        if (!ClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.iv_effect_arrow:
                    if (listener != null) {
                        listener.onArrowClicked();
                    }
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_filter_fragment, container, false);
    }

    /**
     * 模糊按钮和滤镜调节
     */
    private View.OnClickListener blurDarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each accepted tap flips the flag and mirrors it on the button's selected state. It
            // persists the flag through CameraConfig before notifying the listener, so the stored
            // value matches what the next onViewCreated loads.
            if (!ClickUtil.isFastClick()) {
                switch (v.getId()) {
                    case R.id.ibtn_beauty_filter_blur:
                        blurEnabled = !blurEnabled;
                        v.setSelected(blurEnabled);
                        CameraConfig.setFilterBlur(activity, blurEnabled);
                        if (listener != null) {
                            listener.onBlurChanged(blurEnabled);
                        }
                        break;

                    case R.id.ibtn_beauty_filter_dark:
                        darkEnabled = !darkEnabled;
                        v.setSelected(darkEnabled);
                        CameraConfig.setFilterDark(activity, darkEnabled);

                        if (listener != null) {
                            listener.onDarkChanged(darkEnabled);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
        Log.e("dbg", "onViewCreated: "+filterGroups.size() );
        // The adapter is built from whatever filterGroups holds at this moment, so setFilterList
        // must run earlier for filters to appear.
        adapter = new FilterGroupAdapter(activity, filterGroups, "");

        adapter.setOnGroupExpandCollapseListener(new com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener() {
            @Override
            public void onGroupExpanded(ExpandableGroup group) {
                Debug.d(TAG, "onGroupExpanded" + group.getTitle());
                // expandedGroup holds the last group reported here. When a different group
                // expands, the previous one is passed to adapter.toggleGroup first, and only if adapter.isGroupExpanded
                // accepts it.
                if (expandedGroup != group) { // group changed
                    if (expandedGroup != null && adapter.isGroupExpanded(expandedGroup))
                        adapter.toggleGroup(expandedGroup);
                    expandedGroup = group;
                }

                ((FilterExpandableGroup) group).setExpanded(true);
                // Refreshes the group's own row at getPosition() and scrolls to it with offset 0,
                // unlike filter selection, which centers.
                adapter.notifyItemChanged(((FilterExpandableGroup) group).getPosition());
                smoothScrollTo(((FilterExpandableGroup) group).getPosition(), 0);

            }

            @Override
            public void onGroupCollapsed(ExpandableGroup group) {
                Debug.d(TAG, "onGroupCollapsed" + group.getTitle());

                ((FilterExpandableGroup) group).setExpanded(false);
                adapter.notifyItemChanged(((FilterExpandableGroup) group).getPosition());
            }
        });

        // Filter taps in the adapter go through changeSelectedFilter with isSelect false, so
        // tapping the current filter again does nothing.
        adapter.setSelectListener(new FilterGroupAdapter.FilterSelectListener() {
            @Override
            public void onFilterSelected(FilterBean filterBean) {
                changeSelectedFilter(filterBean.getFilterId(),false);
            }

            @Override
            public void onGroupSelected(FilterExpandableGroup filterExpandableGroup) {

            }
        });


        recyclerView.setAdapter(adapter);


        arrowView = (ImageView) view.findViewById(R.id.iv_effect_arrow);
        arrowView.setOnClickListener(this);


        blurButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_filter_blur);
        darkButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_filter_dark);

        // The values stored in CameraConfig replace anything set through setBlurEnabled or
        // setDarkEnabled before the view existed.
        blurEnabled = CameraConfig.isFilterBlur(activity);
        darkEnabled = CameraConfig.isFilterDark(activity);
        blurButton.setSelected(blurEnabled);
        darkButton.setSelected(darkEnabled);
        blurButton.setOnClickListener(blurDarkClickListener);
        darkButton.setOnClickListener(blurDarkClickListener);

    }
}
