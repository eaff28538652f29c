/*
 * Holds the auto/manual tab logic shared by beautify screens. onClick routes the auto tab, the
 * manual tab and the undo button to abstract hooks that a subclass implements, and setAutoMode
 * stores the mode and restyles the tabs. Apply and cancel from the base fragment are redirected
 * through onApplyConfirmed and onCancelConfirmed, whose default versions call the base
 * implementations directly. This lets a subclass do background work first and then call super to
 * finish.
 */
package com.renvozo.beautyplusme.beautify.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.beautyplusme.beautify.utils.OperatorMenuHelper;
import com.renvozo.plusme.R;

/**
 * 手动/自动模式切换的公共部分
 */

public abstract class HandModeFragment extends BaseBeautifyFragment {

    private TextView autoModeView;

    private TextView manualModeView;

    private ImageButton undoButton;

    protected TextView tipText;

    /**
     * Read through isAutoModeActive and written only by setAutoMode, so subclasses change the mode
     * through setAutoMode.
     */
    private boolean autoMode = false;

    /**
     * Set by the manual tab and cleared by a subclass when it hides tipText in enterAutoMode.
     */
    protected boolean pendingManualMode = false;

    protected void onAutoModeChanged(boolean autoMode) {

    }

    protected void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        updateHandModeViews(autoMode);
    }

    private ImageView unusedIcon;

    /**
     * The active tab is shown with fake bold text. Undo is INVISIBLE rather than GONE in auto
     * mode, so the layout does not shift. Since the paint is changed directly, postInvalidate is
     * needed to redraw both tabs.
     */
    protected void updateHandModeViews(boolean autoMode) {

        if (autoMode) {
            autoModeView.getPaint().setFakeBoldText(true);
            manualModeView.getPaint().setFakeBoldText(false);

            undoButton.setVisibility(View.INVISIBLE);
        } else {
            autoModeView.getPaint().setFakeBoldText(false);
            manualModeView.getPaint().setFakeBoldText(true);

            undoButton.setVisibility(View.VISIBLE);
        }

        autoModeView.postInvalidate();
        manualModeView.postInvalidate();
    }

    @Override
    public void cancelPage() {
        super.cancelPage();
    }

    protected void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    /**
     * Both reset and prepare-change return the screen to manual mode.
     */
    protected void onReset() {
        setAutoMode(false);
    }

    protected void onPrepareChange() {
        setAutoMode(false);
    }

    protected boolean isAutoModeActive() {
        return autoMode;
    }

    protected abstract void updateUndoState();

    protected void onCancelConfirmed() {
        // Calls the base cancelChanges directly, because this class's own cancelChanges calls
        // onCancelConfirmed and would otherwise loop.
        super.cancelChanges();
    }

    protected void onApplyConfirmed() {
        // Like onCancelConfirmed, this bypasses the applyChanges override below to avoid calling
        // itself again.
        super.applyChanges();
    }

    protected abstract void enterAutoMode();

    protected abstract void enterManualMode();

    protected abstract void undoLastStep();

    protected boolean canUndo() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // The auto tab asks for auto mode. The manual tab sets pendingManualMode, which a
            // later enterAutoMode uses to show tipText.
            case R.id.tv_auto_hand_mode:
                enterAutoMode();
                break;
            case R.id.tv_manual_hand_mode:
                pendingManualMode = true;
                enterManualMode();
                break;
            case R.id.ibtn_beauty_undo:
                undoLastStep();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OperatorMenuHelper.restoreMenuHeight(view.findViewById(R.id.cl_beauty_hand_mode));

        autoModeView = (TextView) view.findViewById(R.id.tv_auto_hand_mode);
        manualModeView = (TextView) view.findViewById(R.id.tv_manual_hand_mode);
        tipText = (TextView) view.findViewById(R.id.auto_tip);
        autoModeView.setOnClickListener(this);
        manualModeView.setOnClickListener(this);

        undoButton = (ImageButton) view.findViewById(R.id.ibtn_beauty_undo);
        // Undo starts disabled until a subclass reports something to undo through updateUndoState.
        setUndoEnabled(false);
        undoButton.setOnClickListener(this);
    }

    @Override
    protected void applyChanges() {
        onApplyConfirmed();
    }

    @Override
    protected void cancelChanges() {
        onCancelConfirmed();
    }
}
