/*
 * Shows a horizontal row of beauty-tool buttons built from a JSON list and passes each tap to the
 * host activity. newInstance stores the JSON in the fragment arguments. onCreate parses it with
 * Gson into menuItems, and onCreateView attaches MenuAdapter only when that list has entries. Each
 * bound button loads its icon and label by resource name, scrolls itself into view when tapped,
 * and passes its entity type to dispatchTabClick, which calls the matching
 * OnBeautyTabMenuClickListener method. markApplied flags an entry so that its circle marker
 * appears on the next rebind.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.data.BeautyModuleEntity;
import com.renvozo.beautyplusme.beautify.widget.MTLinearLayoutManager;
import com.renvozo.beautyplusme.beautify.widget.RecyclerScrollHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.plusme.R;

import java.util.ArrayList;
import java.util.List;

public class BeautyTabMenuFragment extends Fragment {

    public static final String TAG = BeautyTabMenuFragment.class.getSimpleName();
    private static final String MENU_DATA_KEY = "JSON_MENU_DATA_SOURCE";
    private OnBeautyTabMenuClickListener listener;
    private List<BeautyModuleEntity> menuItems;
    private RecyclerView menuRecyclerView;
    private MTLinearLayoutManager layoutManager;
    private MenuAdapter adapter;

    /**
     * The string must hold a JSON array of BeautyModuleEntity objects, because onCreate parses it
     * as an ArrayList of that type.
     */
    public static BeautyTabMenuFragment newInstance(String datasource) {
        BeautyTabMenuFragment fragment = new BeautyTabMenuFragment();
        Bundle arguments = new Bundle();
        arguments.putString(MENU_DATA_KEY, datasource);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host activity implements the interface. Otherwise it
        // stays null, and dispatchTabClick ignores every tap.
        if (activity instanceof BeautyTabMenuFragment.OnBeautyTabMenuClickListener) {
            try {
                listener = (BeautyTabMenuFragment.OnBeautyTabMenuClickListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + "must implement OnBeautyTabMenuClickListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String jsonMenuDataSource = arguments.getString(MENU_DATA_KEY);
            Gson gson = new Gson();
            // Gson returns null for a null JSON string, so menuItems stays null when no data was
            // passed, and onCreateView then skips the list setup.
            menuItems = gson.fromJson(jsonMenuDataSource,
                    new TypeToken<ArrayList<BeautyModuleEntity>>() {
                    }.getType());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beauty_submodule_tab_fragment, container, false);
        // With no menu items, the RecyclerView gets no layout manager and no adapter, and keeps
        // whatever visibility the layout gives it.
        if (menuItems != null && !menuItems.isEmpty()) {
            menuRecyclerView = (RecyclerView) view.findViewById(R.id.rv_beauty_submodule_menu);
            layoutManager = new MTLinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            menuRecyclerView.setLayoutManager(layoutManager);
            adapter = new MenuAdapter();
            menuRecyclerView.setAdapter(adapter);
            menuRecyclerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onDetach() {
        // Clearing the reference stops taps that arrive after detach from reaching the old
        // activity.
        listener = null;
        super.onDetach();
    }

    public void markApplied(int appliedIndex) {
        // An index outside the list, or a list that was never parsed, is ignored. Nothing in this
        // class resets the flag, so a marked item keeps its circle.
        if (appliedIndex < 0 || menuItems == null || appliedIndex >= menuItems.size()) {
            return;
        }
        menuItems.get(appliedIndex).showApplyState = true;
        // notifyDataSetChanged rebinds every row, and bindHolder turns each entity's flag into the
        // circle's visibility.
        adapter.notifyDataSetChanged();
    }

    private Drawable loadDrawable(String resName) {
        // getIdentifier returns 0 for an unknown name, and getDrawable then throws
        // Resources.NotFoundException. That exception is logged and the method returns null, so
        // the button shows no icon.
        int resId = getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
        Drawable result = null;
        try {
            result = getResources().getDrawable(resId);
            result.setBounds(0, 0,
                    result.getIntrinsicWidth(),
                    result.getIntrinsicHeight());
        } catch (Resources.NotFoundException e) {
            Debug.printStackTrace(e);
        }
        return result;
    }

    private String getStringByName(String resName) {
        // Uses the same lookup as loadDrawable: an unknown name is logged and yields null.
        int resId = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
        String result = null;
        try {
            result = getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            Debug.printStackTrace(e);
        }
        return result;
    }


    /**
     * itemType is matched against the BeautyConstants type codes. An unmatched code, or a null
     * listener, does nothing.
     */
    private void dispatchTabClick(int itemType) {
        if (listener != null) {
            switch (itemType) {
                case BeautyConstants.TYPE_SMOOTH:
                    listener.onSmoothClick();
                    break;
                case BeautyConstants.TYPE_TONES:
                    listener.onTonesClick();
                    break;
                case BeautyConstants.TYPE_ACNE:
                    listener.onAcneClick();
                    break;
                case BeautyConstants.TYPE_SLIM:
                    listener.onSlimClick();
                    break;
                case BeautyConstants.TYPE_EYES_BRIGHTEN:
                    listener.onEyeBrightenClick();
                    break;
                case BeautyConstants.TYPE_DARK_CIRCLES:
                    listener.onDarkCirclesClick();
                    break;
                case BeautyConstants.TYPE_TEETH_WHITEN:
                    listener.onTeethClick();
                    break;
                case BeautyConstants.TYPE_TALLER:
                    listener.onTallerClick();
                    break;
                case BeautyConstants.TYPE_EYES_ENLARGE:
                    listener.onEyeEnlargeClick();
                    break;
                case BeautyConstants.TYPE_ONE_KEY:
                    listener.onOneKeyClick();
                    break;
                case BeautyConstants.TYPE_EDIT_CROP:
                    listener.onCropClick();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Declares one callback for each menu type that dispatchTabClick recognises. The host activity
     * receives the taps by implementing it.
     */
    public interface OnBeautyTabMenuClickListener {
        void onSmoothClick();

        void onTonesClick();

        void onAcneClick();

        void onSlimClick();

        void onEyeEnlargeClick();

        void onEyeBrightenClick();

        void onDarkCirclesClick();

        void onTeethClick();

        void onTallerClick();

        void onCropClick();

        void onOneKeyClick();
    }


    private class MenuViewHolder extends RecyclerView.ViewHolder {

        private Button menuButton;

        private View verticalLine;

        //标识已经使用过
        private ImageView circleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            menuButton = (Button) itemView.findViewById(R.id.btn_beauty_submodule);
            verticalLine = itemView.findViewById(R.id.v_beauty_vertical_line);
            circleView = (ImageView) itemView.findViewById(R.id.iv_module_circle);
        }
    }

    /**
     * The raw adapter's onCreateViewHolder and onBindViewHolder delegate to the typed createHolder
     * and bindHolder. The cast in onBindViewHolder holds because createHolder only ever builds
     * MenuViewHolder instances.
     */
    private class MenuAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MenuViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return menuItems != null && !menuItems.isEmpty() ? menuItems.size() : 0;
        }

        public MenuViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.beauty_submodule_menu_item, null);
            return new MenuViewHolder(view);
        }

        public void bindHolder(MenuViewHolder holder, final int position) {
            final BeautyModuleEntity entity = menuItems.get(position);
            // Only the top compound drawable is set, which places the icon above the button text.
            holder.menuButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    loadDrawable(entity.drawable),
                    null,
                    null);
            String title = getStringByName(entity.title);
            holder.menuButton.setText(title);
            // The circle marker is visible only for entries flagged through markApplied.
            if (entity.showApplyState) {
                holder.circleView.setVisibility(View.VISIBLE);
            } else {
                holder.circleView.setVisibility(View.GONE);
            }

            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list scrolls the tapped button into view first, and then the tap is
                    // forwarded by its entity type, not by its position.
                    RecyclerScrollHelper.scrollItemIntoView(layoutManager, menuRecyclerView, position);
                    dispatchTabClick(entity.type);
                }
            });
        }
    }

}
