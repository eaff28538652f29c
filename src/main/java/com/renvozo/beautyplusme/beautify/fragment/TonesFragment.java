/*
 * Runs the skin-tones page: a horizontal row of color swatches loaded from a plist, plus one
 * strength slider. onCreate loads the list and selects the first entry. Each page update builds a
 * SkinMaskController in a background task, then applies the selected tone on the UI thread and
 * warns when no face is found. The slider writes its value into the selected entity's mTonesAlpha,
 * so every tone keeps its own strength and restores it when it is picked again. The contrast
 * button is enabled only while the applied strength is nonzero.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.brush.SkinMaskController;
import com.renvozo.beautyplusme.beautify.data.TonesEntity;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.beautyplusme.beautify.widget.MTLinearLayoutManager;
import com.renvozo.beautyplusme.beautify.widget.RecyclerScrollHelper;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.filter.loader.FilterGroupLoader;
import com.renvozo.plusme.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TonesFragment extends GlPreviewFragment {

    private RecyclerView recyclerView;
    /**
     * Kept so that a tapped swatch can be scrolled into view through RecyclerScrollHelper.
     */
    private MTLinearLayoutManager layoutManager;
    private TonesAdapter adapter;

    private SeekBar alphaSeekBar;
    private int selectedIndex = 0;
    private List<TonesEntity> tonesList;
    /**
     * Points at an entry of tonesList, not at a copy, so slider edits change the list item itself.
     */
    private TonesEntity selectedTones;

    /** 美肤处理绘制控制器*/
    private SkinMaskController tonesEngine;

    public static GlPreviewFragment create(MTGLSurfaceView glView) {
        GlPreviewFragment fragment = new TonesFragment();
        fragment.setGlView(glView);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty list leaves selectedTones null; the slider setup and the initial apply
        // then skip their work.
        tonesList = FilterGroupLoader.loadTones("beauty_tones_asia.plist");
        if (tonesList != null && !tonesList.isEmpty()) {
            selectedTones = tonesList.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beauty_tones_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_beauty_tones_list);
        layoutManager = new MTLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TonesAdapter();
        recyclerView.setAdapter(adapter);

        alphaSeekBar = (SeekBar) view.findViewById(R.id.sb_beauty_tones_alpha);
        //disable restore view state
        alphaSeekBar.setSaveEnabled(false);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);

        OperatorMenuHelper.restoreMenuHeight(view.findViewById(R.id.rl_bottom_menu_bar));
        return view;
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        // Each update builds a new controller and re-applies the selected tone with its stored
        // strength.
        loadTonesController();
    }

    private void logCancelEvent() {
        if (selectedTones == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(selectedTones.mTonesStaticsId)) {
            params.put(getString(R.string.mt_tonesyes_choose_k), selectedTones.mTonesStaticsId);
            // Integer division buckets the strength: for example, 75 gives "7", so an id "a"
            // becomes "a+7".
            params.put(getString(R.string.mt_tonesyes_process_k), selectedTones.mTonesStaticsId + "+" + String.valueOf(selectedTones.mTonesAlpha / 10));
        }
    }

    private void logPageEvent() {
        if (selectedTones == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(selectedTones.mTonesStaticsId)) {
            params.put(getString(R.string.mt_tonesyes_choose_k), selectedTones.mTonesStaticsId);
            params.put(getString(R.string.mt_tonesyes_process_k), selectedTones.mTonesStaticsId + "+" + String.valueOf(selectedTones.mTonesAlpha / 10));
        }
    }

    public void updateContrastEnabled(int progress) {
        // A strength of 0 gives nothing to compare against, so the contrast button is disabled.
        if (progress != 0) {
            setContrastEnabled(true);
        } else {
            setContrastEnabled(false);
        }
    }

    @Override
    protected void applyChanges() {
        super.applyChanges();
        logPageEvent();
    }

    @Override
    protected void cancelChanges() {
        super.cancelChanges();
        logCancelEvent();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.beauty_main_tones);
        setHelpVisible(false);
        if (selectedTones != null) {
            alphaSeekBar.setProgress(selectedTones.mTonesAlpha);
        }
    }

    @Override
    protected void onContrastPressed() {
        // Pressing shows the unprocessed image; releasing redraws it with the current mask.
        tonesEngine.showOriginal();
    }

    @Override
    protected void onContrastReleased() {
        tonesEngine.showRedraw();
    }

    private void applyTones(@NonNull TonesEntity tonesEntity) {
        if (tonesEngine != null) {
            // The stored strength is a percentage scaled to 0..1; for example, 40 becomes 0.4f.
            // With no controller yet, nothing is applied, and loadTonesController applies the tone
            // once the controller exists.
            tonesEngine.applyMask(tonesEntity.mTonesId, tonesEntity.mTonesAlpha / 100f);
            updateContrastEnabled(tonesEntity.mTonesAlpha);
        }
    }

    public void loadTonesController() {
        if (activity != null) {
            new WaitingDialogTask(activity, false) {
                @Override
                public void doInBackground() {
                    tonesEngine = new SkinMaskController(activity, glView, upShowView);
                    // The controller is attached to the preview before refreshMask, so the mask is
                    // drawn into the page's view.
                    attachPreviewController(tonesEngine);
                    tonesEngine.refreshMask();
                    // Posted to the UI thread because applyTones also changes the contrast button
                    // state.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses whichever tone is selected when the post runs, including one
                            // picked while the task was still working.
                            if (selectedTones != null) {
                                applyTones(selectedTones);
                            }
                            // This runs after refreshMask, so the face check reflects the finished
                            // detection.
                            if (!tonesEngine.hasFaces()) {
                                ToastUtils.showShortToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_tones_no_face_tip);
                            }
                        }
                    });
                }
            }.startTask();
        }
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (selectedTones != null) {
                    // The strength is stored even when no controller exists yet, so the next
                    // loadTonesController applies it.
                    selectedTones.mTonesAlpha = progress;
                }
                if (tonesEngine != null) {
                    // The mask strength changes directly, without re-applying the tone id; for
                    // example, progress 25 gives 0.25f.
                    tonesEngine.setMaskStrength(progress / 100f);
                    updateContrastEnabled(progress);
                    if (progress > 0) {
                        // Positive values get a "+ " prefix, the same as the teeth page: 25 shows
                        // "+ 25" and 0 shows "0".
                        showSeekbarTips(getString(R.string.beauty_main_tones), "+ " + progress);
                    } else {
                        showSeekbarTips(getString(R.string.beauty_main_tones), String.valueOf(progress));
                    }
                    logAdjustSlideOnce();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The tip appears at touch start with the current value, before any change arrives.
            int currentProgress = seekBar.getProgress();
            if (currentProgress > 0) {
                showSeekbarTips(getString(R.string.beauty_main_tones), "+ " + currentProgress);
            } else {
                showSeekbarTips(getString(R.string.beauty_main_tones), String.valueOf(currentProgress));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The tip hides with an animation on release; while dragging, it stays up.
            hideSeekbarTipsAnimated();
        }
    };

    private class TonesAdapter extends RecyclerView.Adapter<TonesViewHolder> {

        @Override
        public TonesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.beauty_tones_item, parent, false);
            return new TonesViewHolder(itemView);
        }

        public TonesEntity getTonesAt(int position) {
            // Out-of-range positions give null instead of throwing; for example, with 5 tones,
            // position 5 or -1 returns null.
            return (tonesList == null || position < 0 || position > tonesList.size() - 1) ? null : tonesList.get(position);
        }

        @Override
        public void onBindViewHolder(TonesViewHolder holder, final int position) {
            final TonesEntity tones = getTonesAt(position);
            // Recycled holders keep the previous item's color and mark, so both are reset before
            // binding.
            holder.colorView.setBackgroundColor(Color.TRANSPARENT);
            holder.selectedMark.setVisibility(View.GONE);
            if (tones == null) {
                //do nothing
            } else {
                holder.colorView.setBackgroundColor(tones.mTonesColor);
                // Matches the tone with equals against the selected entity, and only that swatch
                // shows the mark.
                if (selectedTones.equals(tones)) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                }
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tones != null) {
                        selectedIndex = position;
                        // Tapping the already selected tone only updates selectedIndex; nothing is
                        // redrawn or re-applied.
                        if (selectedTones.equals(tones)) {
                            //do nothing
                        } else {
                            RecyclerScrollHelper.scrollItemIntoView(layoutManager, recyclerView, position);
                            selectedTones = tones;
                            // The whole set is refreshed so the mark leaves the old swatch and
                            // appears on the new one.
                            adapter.notifyDataSetChanged();
                            // setProgress here is not from the user, so the listener neither
                            // writes the strength back nor shows a tip; applyTones then uses the
                            // new tone's stored strength.
                            alphaSeekBar.setProgress(selectedTones.mTonesAlpha);
                            applyTones(selectedTones);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null or empty list gives zero items, so onBindViewHolder is never called without
            // tones.
            return (tonesList == null || tonesList.isEmpty()) ? 0 : tonesList.size();
        }
    }

    private class TonesViewHolder extends RecyclerView.ViewHolder {

        /**
         * Shows the tone's color, and is cleared to transparent before each bind.
         */
        private View colorView;
        /**
         * Shown only on the swatch of the selected tone.
         */
        private RelativeLayout selectedMark;

        public TonesViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.v_beauty_tones_color);
            selectedMark = (RelativeLayout) itemView.findViewById(R.id.rl_beauty_tones_selected);
        }
    }
}
