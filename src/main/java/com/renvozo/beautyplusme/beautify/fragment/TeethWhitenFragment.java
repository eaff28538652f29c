/*
 * Runs the teeth-whitening page over the shared GL preview. Each page update starts a background
 * task that builds a new TeethBeautyController, applies its scrawl and checks for faces. With
 * faces, the page switches to auto mode at the default intensity; without faces, it shows a toast
 * and falls back to manual mode. The fields teethEngine, autoWhitenFailed, showHelpTip and handler
 * are written by that task and read later by the mode callbacks and lifecycle methods. A help tip
 * counter limits the automatic help display to early visits, and the task consumes that flag once.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.brush.TeethBeautyController;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.plusme.R;

public class TeethWhitenFragment extends HandModeFragment2 {

    /**
     * Replaced by a new controller on every runAutoWhiten call, from the background task; it stays
     * null until the first run, so onAutoModeSelected does nothing before then.
     */
    private TeethBeautyController teethEngine;

    private View tipView;
    /**
     * Set in onViewCreated and cleared the first time the auto run reaches its help step, so each
     * view creation shows the help tip at most once automatically.
     */
    private boolean showHelpTip = false;
    private ImageView autoWhitenIcon;
    /**
     * Set to null in onDestroyView; every use checks for null, so no delayed help post is
     * scheduled or run after the view is gone.
     */
    private Handler handler = new Handler();
    /**
     * True after a run finds no faces, and reset to false on the next run that does find them.
     */
    private boolean autoWhitenFailed = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.beauty_main_beauty_teeth);
        autoWhitenIcon = view.findViewById(R.id.iv_whiten_beauty_auto);
        // When this tip setting is on, the mode toggle is switched on before any auto run starts.
        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_TEETH_WRITEN_AUTO_NEW")) {
            onModeToggled(true);
        }
        tipView = view.findViewById(R.id.tip_help);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
            }
        });
        setHelpVisible(true);
        // The help tip is shown automatically on the first three visits only
        if (AppSettings.getIntValue(activity, "SP_KEY_SHOW_TEETH_WRITEN_HELP_TIP") < 3) {
            showHelpTip = true;
            AppSettings.incrementCounter(activity, "SP_KEY_SHOW_TEETH_WRITEN_HELP_TIP");
        }
    }

    /**
     * Positive values get a "+ " prefix: 30 shows "+ 30", 0 shows "0". isDelay picks the variant
     * that hides by itself; otherwise the tip stays up, as while dragging.
     */
    private void showTeethTips(int value, boolean isDelay) {
        // Used both for the automatic default value after detection and for live slider values
        // while dragging.
        String name = getString(R.string.beauty_main_beauty_teeth);
        String tip = String.valueOf(value);
        if (value > 0) {
            tip = "+ " + tip;
        }
        if (isDelay) {
            showSeekbarTipsDelayed(name, tip);
        } else {
            showSeekbarTips(name, tip);
        }
    }

    public static GlPreviewFragment create(MTGLSurfaceView glView) {
        GlPreviewFragment fragment = new TeethWhitenFragment();
        fragment.setGlView(glView);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beauty_teeth_whiten_fragment, container, false);
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        // Each update runs detection again and replaces teethEngine, so the state of any earlier
        // run is discarded.
        runAutoWhiten();
    }

    @Override
    public void onDestroyView() {
        // Removing helpAction first cancels a pending 2000 ms help post, so it cannot touch the
        // view after it is destroyed.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
            handler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void cancelPage() {
        // With the help tip open, back only closes the tip; a second back reaches the base cancel.
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        } else {
            super.cancelPage();
        }
    }

    @Override
    protected void onHelpClicked() {
        // Any pending delayed show is cancelled before the tip is shown, so a later scheduled post
        // cannot show it again.
        if (handler != null) {
            handler.removeCallbacks(helpAction);
        }
        if (tipView != null && tipView.getVisibility() != View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * whiten auto beauty start
     * */
    public void runAutoWhiten() {
        if (activity != null) {
            new WaitingDialogTask(activity, false) {
                @Override
                public void doInBackground() {
                    // All UI work from this background body is posted with runOnUiThread; the
                    // controller itself is built and applied here, off the UI thread.
                    teethEngine = new TeethBeautyController(TeethWhitenFragment.this.getActivity(), glView, upShowView);
                    // The switch to auto mode is posted before applyScrawl runs, using the default
                    // intensity both for the mode and for the tip text.
                    if (teethEngine.hasFaces()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int intensity = BeautyConstants.getDefaultTeethValue();
                                switchToAutoMode(intensity);
                                showTeethTips(intensity, true);
                            }
                        });
                    }
                    // The listener is set before applyScrawl, so callbacks raised while
                    // applying reach this page.
                    attachController(teethEngine);
                    teethEngine.setListener(TeethWhitenFragment.this);
                    teethEngine.applyScrawl();
                    if (teethEngine.hasFaces()) {
                        autoWhitenFailed = false;
                        logAutoUseOnce();
                        // The preview takes a 0..1 strength, so a default of 60 would give 0.6F.
                        handController.previewStrength(BeautyConstants.getDefaultTeethValue() / 100F);
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success, the consumed tip is shown at once, through
                                    // onHelpClicked.
                                    if (showHelpTip) {
                                        showHelpTip = false;
                                        onHelpClicked();
                                    }
                                }
                            });
                        }
                    } else {
                        if (activity != null) {
                            // Read by onAutoModeSelected so the auto icon stays visible after a
                            // failed attempt.
                            autoWhitenFailed = true;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
                                    if (showHelpTip) {
                                        showHelpTip = false;
                                        if (handler != null) {
                                            // On failure, the tip is posted 2000 ms after the
                                            // toast instead of opening at the same moment.
                                            handler.postDelayed(helpAction, 2000);
                                        }
                                    }
                                    // Runs on the UI thread after the toast, so the page ends in
                                    // manual mode whenever no face was found.
                                    onManualModeSelected();
                                }
                            });
                        }
                    }
                }
            }.startTask();
        }
    }

    @Override
    protected void onApplied(int processType) {

    }

    @Override
    protected void onReverted(int processType) {

    }
    /*
     * whiten auto beauty end
     * */

    @Override
    protected void onManualModeSelected() {
        // Acts only while auto mode is active: it applies the auto result, shows the auto icon
        // again, and continues in manual mode with the severe scrawl setting.
        if (isAutoModeActive()) {
            applyAutoAndSwitch();
            if (autoWhitenIcon.getVisibility() != View.VISIBLE) {
                autoWhitenIcon.setVisibility(View.VISIBLE);
            }
            setScrawlMode(AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE);
            switchToManualMode();
        }

    }

    @Override
    protected void onAutoModeSelected() {
        if (teethEngine != null) {
            // Requires a finished scrawl; the icon is hidden only when the last run did not fail,
            // so after a failure it stays visible.
            if (teethEngine.isScrawled()) {
                if (autoWhitenIcon.getVisibility() != View.GONE && !autoWhitenFailed) {
                    autoWhitenIcon.setVisibility(View.GONE);
                }
                boolean isAutoSuc = teethEngine.hasFaces();
                if (isAutoSuc) {
                    int autoIntensity = BeautyConstants.getDefaultTeethValue();
                    applyAutoProgress(autoIntensity);
                    showTeethTips(autoIntensity, true);
                } else {
                    ToastUtils.showShortToast(BeautyPlusMeApplication.getApplication(), R.string.beauty_main_not_auto_model);
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Only user drags update the tip; programmatic setProgress calls leave it unchanged.
        if (fromUser) {
            showTeethTips(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        // The tip appears at touch start with the current value, before any progress change
        // arrives.
        showTeethTips(seekBar.getProgress(), false);
        logAdjustSlideOnce();
    }

    @Override
    protected void updateUndoState() {
        super.updateUndoState();
        if (teethEngine == null) {
        }
    }
}
