/*
 * Runs the skin-smoothing page on a GL preview and switches between an auto level and manual
 * scrawling. notifyPageUpdate calls loadSmoothLevel, which switches the UI to auto at the default
 * level. It then builds a SkinBeautyController in a waiting task, attaches it, applies the scrawl
 * and previews the level as a strength of value / 100. The mode callbacks from the base class
 * toggle the auto icon and scrawl mode, and create builds an instance bound to a given GL view.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.beautify.brush.SkinBeautyController;
import com.renvozo.beautyplusme.beautify.data.BeautyConstants;
import com.renvozo.beautyplusme.beautify.opengl.MTGLSurfaceView;
import com.renvozo.beautyplusme.beautify.tune.AbsBaseScrawlGroup;
import com.renvozo.beautyplusme.beautify.widget.WaitingDialogTask;
import com.renvozo.beautyplusme.settings.AppSettings;
import com.renvozo.plusme.R;

public class SmoothFragment extends HandModeFragment2 {
    private SkinBeautyController smoothController;
    private ImageView autoImageView;

    @Override
    protected void onManualModeSelected() {
        // Acts only when leaving auto mode: it applies the auto result, shows the auto icon and
        // starts drawing in the severe scrawl mode.
        if (isAutoModeActive()) {
            applyAutoAndSwitch();
            if (autoImageView.getVisibility() != View.VISIBLE) {
                autoImageView.setVisibility(View.VISIBLE);
            }
            setScrawlMode(AbsBaseScrawlGroup.ScrawlMode.SCRAWL_SEVERE);
            switchToManualMode();
        }
    }

    @Override
    protected void onAutoModeSelected() {
        // The default level is reapplied only when the controller exists and has been scrawled;
        // otherwise nothing changes.
        if (smoothController != null && smoothController.isScrawled()) {
            if (autoImageView.getVisibility() != View.GONE) {
                autoImageView.setVisibility(View.GONE);
            }
            int value = BeautyConstants.getDefaultSmoothValue();
            applyAutoProgress(value);
            showSmoothValue(value, true);
        }
    }

    /**
     * Positive values get a "+ " prefix, so 40 becomes "+ 40" while 0 stays "0". isDelay chooses
     * the delayed tip over the immediate one.
     */
    private void showSmoothValue(int value, boolean isDelay) {
        String title = getString(R.string.beauty_main_smooth);
        String s = String.valueOf(value);
        if (value > 0) {
            s = "+ " + s;
        }
        if (isDelay) {
            showSeekbarTipsDelayed(title, s);
        } else {
            showSeekbarTips(title, s);
        }
    }

    @Override
    protected void onApplied(int processType) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.beauty_smooth_fragment, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // The base class handles the progress first; only user drags update the tip.
        if (fromUser) {
            showSmoothValue(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        showSmoothValue(seekBar.getProgress(), false);
        logAdjustSlideOnce();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText(R.string.beauty_main_smooth);
        // Looked up here after the base setup; onManualModeSelected, onAutoModeSelected and
        // notifyPageUpdate dereference it.
        autoImageView = (ImageView) view.findViewById(R.id.iv_smooth_beauty_auto);
        if (AppSettings.isTipEnabled(BeautyPlusMeApplication.getApplication(), "SP_KEY_SHOW_SMOOTH_AUTO_NEW")) {
            onModeToggled(true);
        }
    }

    @Override
    protected void onHelpClicked() {
    }

    public void loadSmoothLevel() {
        if (activity == null) {
            return;
        }
        // The same default drives both the UI switch and the preview strength; for example, a
        // value of 50 previews at 0.5.
        final int value = BeautyConstants.getDefaultSmoothValue();

        switchToAutoMode(value);
        showSmoothValue(value, true);
        new WaitingDialogTask(activity, false) {

            @Override
            public void doInBackground() {
                // The controller is created inside the background task, so smoothController stays
                // null, and onAutoModeSelected does nothing, until that task runs.
                smoothController = new SkinBeautyController(getActivity(), glView, upShowView);
                attachController(smoothController);
                smoothController.setMagnifier(magnifierView);
                smoothController.setEnabled(false);
                smoothController.applyScrawl();
                logAutoUseOnce();
                handController.previewStrength(value / 100f);
            }
        }.startTask();
    }

    @Override
    public void notifyPageUpdate() {
        super.notifyPageUpdate();
        autoImageView.setVisibility(View.VISIBLE);
        loadSmoothLevel();
    }

    @Override
    protected void onBarrierReached() {
        super.onBarrierReached();
        if (smoothController == null) {
        }
    }

    @Override
    protected void onReverted(int processType) {
    }

    /**
     * Binds the GL surface to the new fragment before it is attached.
     */
    public static GlPreviewFragment create(MTGLSurfaceView glView) {
        SmoothFragment fragment = new SmoothFragment();
        fragment.setGlView(glView);
        return fragment;
    }

}
