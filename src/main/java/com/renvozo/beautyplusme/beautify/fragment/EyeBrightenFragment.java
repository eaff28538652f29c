/*
 * Brightens eyes in two modes: an automatic pass that applies a default strength to detected
 * faces, and a manual brush whose size is set with a thumb control. notifyPageUpdate starts
 * runAutoBrighten, which builds and applies an EyeBrightController on a background task. It then
 * posts UI work that either enters auto mode or, when no face is found, shows a toast and falls
 * back to manual mode. The flags autoPending and autoFailed carry mode state between that
 * background result, the mode handlers and the thumb listener. A first-use help tip opens right
 * after the auto pass, or 2 seconds later when the pass fails.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.brush.EyeBrightController;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.widget.ChooseThumbView;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.plusme.R;

public class EyeBrightenFragment extends HandModeFragment2 {

    /**
     * Middle of the five thumb positions 0 to 4; applyBrushSize(2 / 4.0f) turns it into brush size
     * 9.
     */
    private static final int DEFAULT_POSITION = 2;

    private EyeBrightController brightenController;
    /**
     * Stored 1-based, because onPositionSelected saves position + 1.
     */
    private int thumbPosition = DEFAULT_POSITION;
    private View tipHelpView;
    private ChooseThumbView thumbView;
    private BrightenThumbListener thumbListener;
    private boolean autoPending = false;
    /**
     * Set when the auto pass found no face; it keeps the thumb visible in onAutoModeSelected.
     */
    private boolean autoFailed = false;
    /**
     * Consumed by the auto pass, which either opens the tip at once or schedules helpAction.
     */
    private boolean showHelpTip = false;
    /**
     * Set to null in onDestroyView, so the null-guarded posts that come later are skipped.
     */
    private Handler handler = new Handler();

    public static GlPreviewFragment create(MTGLSurfaceView glView) {
        EyeBrightenFragment fragment = new EyeBrightenFragment();
        fragment.setGlView(glView);
        return fragment;
    }

    public void runAutoBrighten() {
        // Without an attached activity nothing runs; no controller is created and no flag changes.
        if (activity == null) {
            return;
        }
        new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                // Every call builds a new controller, replacing the one from any earlier page
                // update.
                brightenController = new EyeBrightController(getActivity(), glView, upShowView);

                // Auto mode is posted to the UI thread as soon as faces are known, separately from
                // the background work that follows.
                if (brightenController.hasFaces()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int defaultEyesValue = BeautyConstants.getDefaultEyesValue();
                            switchToAutoMode(defaultEyesValue);
                            showValue(defaultEyesValue, true);
                        }
                    });
                }

                attachController(brightenController);
                brightenController.applyScrawl();

                if (brightenController.hasFaces()) {
                    autoFailed = false;
                    logAutoUseOnce();
                    // Converts the percent value to a 0..1 strength, so 40 becomes 0.4f.
                    handController.previewStrength((float)BeautyConstants.getDefaultEyesValue() / 100f);

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (showHelpTip) {
                                    showHelpTip = false;
                                    onHelpClicked();
                                }
                            }
                        });
                    }
                } else if (activity != null) {
                    // With no face and an activity present, the thumb is checked at position 2 and
                    // the brush is reset to (0.5 * 12 + 12) / 2 = 9. Manual mode is then selected;
                    // with no activity, none of this happens.
                    autoFailed = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            thumbView.setChecked();
                            thumbView.setmPosition(DEFAULT_POSITION);
                            applyBrushSize(0.5f, false);

                            ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
                            if (showHelpTip) {
                                showHelpTip = false;
                                if (handler != null) {
                                    // Delayed by 2000 ms; onHelpClicked or onDestroyView removes
                                    // it while it is still pending.
                                    handler.postDelayed(helpAction, 2000);
                                }
                            }
                            // This acts only if the parent still reports auto mode as active.
                            onManualModeSelected();
                        }
                    });
                }
            }
        }.startTask();
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        runAutoBrighten();
    }

    @Override
    protected void onApplied(int processType) {
    }

    @Override
    public void switchToAutoMode(int newlevel){
        super.switchToAutoMode(newlevel);

        // In auto mode the brush thumb is hidden and unchecked; onManualModeSelected shows it
        // again.
        if (thumbView.getVisibility() != View.GONE) {
            thumbView.setVisibility(View.GONE);
        }
        thumbView.setUnchecked();
    }

    @Override
    public void cancelPage(){
        // The first back press only closes a visible help tip; the parent's cancel runs only when
        // no tip is shown.
        if(tipHelpView != null && tipHelpView.getVisibility() == View.VISIBLE){
            tipHelpView.setVisibility(View.GONE);
        } else {
            super.cancelPage();
        }
    }

    @Override
    protected void onHelpClicked() {
        if (handler != null) {
            // Drops any scheduled delayed tip before the tip is shown now.
            handler.removeCallbacks(helpAction);
        }
        if (tipHelpView != null && tipHelpView.getVisibility() != View.VISIBLE) {
            tipHelpView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onReverted(int processType) {
    }

    @Override
    protected void onManualModeSelected() {
        if (isAutoModeActive()) {
            // Marks that the next thumb press should apply the auto result and switch mode. It is
            // cleared in onThumbPressed and onAutoModeSelected.
            autoPending = true;

            if (thumbView.getVisibility() != View.VISIBLE) {
                thumbView.setVisibility(View.VISIBLE);
            }
            thumbView.setmPosition(DEFAULT_POSITION);
            // Calling the listener directly consumes autoPending at once: onThumbPressed runs
            // applyAutoAndSwitch, clears the flag and checks the thumb, all before
            // switchToManualMode.
            thumbListener.onThumbPressed();

            switchToManualMode();
        }
    }

    @Override
    protected void onAutoModeSelected() {
        // Ignored until the auto pass has created the controller and applied its scrawl.
        if (brightenController == null || !brightenController.isScrawled()) {
            return;
        }

        autoPending = false;
        // After a failed auto pass, the thumb stays visible.
        if (thumbView.getVisibility() != View.GONE && !autoFailed) {
            thumbView.setVisibility(View.GONE);
        }
        if (brightenController.hasFaces()) {
            int newlevel = BeautyConstants.getDefaultEyesValue();
            applyAutoProgress(newlevel);
            showValue(newlevel, true);
        } else {
            ToastUtils.showToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
        }
    }

    @Override
    public void switchToManualMode() {
        super.switchToManualMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beauty_eyes_brighten_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(helpAction);
            // After this, later postDelayed and removeCallbacks calls are skipped by their null
            // checks.
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);

        // Only user drags update the label; progress set from code does not.
        if (fromUser) {
            showValue(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);

        // Shows the current value as soon as a drag starts, before any progress change arrives.
        showValue(seekBar.getProgress(), false);
        logAdjustSlideOnce();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(R.string.beauty_main_eyes_brighten);

        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_EYES_BRIGHTEN_AUTO_NEW")) {
            onModeToggled(true);
        }

        thumbView = view.findViewById(R.id.ctv_beauty_aiming_size);
        thumbListener = new BrightenThumbListener();
        thumbView.setOnCheckedPositionListener(thumbListener);
        tipHelpView = view.findViewById(R.id.tip_help);
        tipHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipHelpView.setVisibility(View.GONE);
            }
        });
        setHelpVisible(true);
        // The tip is flagged only while the stored count is below 3, and each flagged entry
        // increments it.
        if (AppSettings.getIntValue(activity, "SP_KEY_SHOW_EYES_BRIGHTEN_HELP_TIP") < 3) {
            showHelpTip = true;
            AppSettings.incrementCounter(activity, "SP_KEY_SHOW_EYES_BRIGHTEN_HELP_TIP");
        }
    }

    private void applyBrushSize(float pos, boolean isShowView) {
        // Maps a 0..1 offset to a brush size from 6 to 12 as (pos * 12 + 12) / 2, so 0.25 gives
        // 7.5 and 1 gives 12. Without a controller the call does nothing.
        float brushSize = pos * 12 + 12;
        brushSize /= 2;
        if (brightenController != null) {
            brightenController.setBrushSize(brushSize, isShowView);
        }
    }

    private void showValue(int value, boolean delayed) {
        String label = getString(R.string.beauty_main_eyes_brighten);
        String strValue = String.valueOf(value);
        // Positive values get a "+ " prefix, so 30 shows as "+ 30"; zero and negative values are
        // shown unchanged.
        if (value > 0) {
            strValue = "+ " + strValue;
        }
        if (delayed) {
            showSeekbarTipsDelayed(label, strValue);
        } else {
            showSeekbarTips(label, strValue);
        }
    }

    /**
     * Thumb events: a press applies a pending auto result, while drags and picked positions resize
     * the brush.
     */
    private class BrightenThumbListener implements ChooseThumbView.OnCheckedPositionListener {

        @Override
        public void onThumbPressed() {
            if(autoPending){
                applyAutoAndSwitch();
                autoPending = false;
                thumbView.setChecked();
            }
        }

        @Override
        public void onThumbReleased() {
            // Does nothing until runAutoBrighten has built a controller.
            if (brightenController != null) {
                brightenController.restoreLastOpenGLStep();
            }
        }

        @Override
        public void onOffsetChanged(float offsetPer) {
            applyBrushSize(offsetPer, true);
            logAdjustSlideOnce();
        }

        @Override
        public void onPositionSelected(int position) {
            // Positions 0..4 become offsets 0, 0.25, 0.5, 0.75 and 1, which give brush sizes 6,
            // 7.5, 9, 10.5 and 12.
            applyBrushSize(position / 4.0f, true);
            thumbPosition = position + 1;
        }
    }
}
