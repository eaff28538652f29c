/*
 * Runs a subclass's doInBackground on a new thread while a progress dialog is on screen,
 * dismissing it when the work ends. startTask first builds and shows the dialog through
 * createDialog on the calling thread, then starts the worker thread, whose finally block dismisses
 * it. createDialog picks a plain Dialog or CustomProgressDialog, fills in the message and
 * listeners, and places the window above the bottom menu bars. The context is held only weakly.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.commsource.utils.ScreenUtils;
import com.renvozo.beautyplusme.common.utils.CustomProgressDialog;
import com.renvozo.library.util.io.SharedPreferencesUtils;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

import java.lang.ref.WeakReference;

/**
 * 在后台线程执行任务，执行期间显示进度对话框
 */
public abstract class ProgressDialogTask {


    private final static String LOG_TAG = "MtprogressDialog";

    /**
     * Chooses between a plain Dialog and CustomProgressDialog in createDialog; both get the same
     * layout and style.
     */
    private boolean useStandardDialog = true;
    private String message = null;
    private DialogInterface.OnDismissListener dismissListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private WeakReference<Context> contextRef;

    public ProgressDialogTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public ProgressDialogTask(Context context, String message) {
        this.contextRef = new WeakReference<Context>(context);
        this.message = message;
    }

    public ProgressDialogTask(Context context, boolean useStandardDialog) {
        this.contextRef = new WeakReference<Context>(context);
        this.useStandardDialog = useStandardDialog;
    }

    public ProgressDialogTask(Context context, boolean useStandardDialog, String message) {
        this.contextRef = new WeakReference<Context>(context);
        this.useStandardDialog = useStandardDialog;
        this.message = message;
    }

    public ProgressDialogTask(Context context, boolean useStandardDialog, String message,
                              DialogInterface.OnDismissListener dismissListener,
                              DialogInterface.OnCancelListener cancelListener) {
        this.contextRef = new WeakReference<Context>(context);
        this.useStandardDialog = useStandardDialog;
        this.message = message;
        this.dismissListener = dismissListener;
        this.cancelListener = cancelListener;
    }

    public abstract void doInBackground();


    private Dialog showDialog() {
        Dialog dialogProgress = createDialog();
        dialogProgress.show();
        return dialogProgress;
    }

    public void startTask() {
        new Thread() {
            // This field initialiser runs while the Thread object is constructed, on the caller's
            // thread, so the dialog is shown before start(); startTask must therefore be called
            // from a thread that may show dialogs, normally the UI thread.
            Dialog dialog = showDialog();

            public void run() {
                try {
                    doInBackground();
                } catch (Exception e) {
                    // Exceptions from the task are only logged; the finally block dismisses the
                    // dialog on success, on exception and on Error alike.
                    Log.w(LOG_TAG, e);
                } finally {
                    dialog.dismiss();
                }
            }
        }.start();
    }

    public Dialog createDialog() {
        Dialog dialogProgress;
        if (useStandardDialog) {
            dialogProgress = new Dialog(contextRef.get(), R.style.progressdialog);
        } else {
            dialogProgress = new CustomProgressDialog(contextRef.get(), R.style.progressdialog);
        }
        dialogProgress.setContentView(R.layout.mtprogress_dialog_view);
        final TextView txt = (TextView) dialogProgress.findViewById(R.id.txt_progress);
        // A null message is replaced with the default string and stored, so later createDialog
        // calls reuse it.
        if (message == null) {
            message = dialogProgress.getContext().getString(R.string.in_the_process);
        }
        txt.setText(message);
        dialogProgress.setCanceledOnTouchOutside(false);
        if (dismissListener != null) {
            dialogProgress.setOnDismissListener(dismissListener);
        }
        if (cancelListener != null) {
            dialogProgress.setOnCancelListener(cancelListener);
        }

        // The y offset is half the screen height minus the bottom bars, a 20dp gap and half of a
        // 35dp progress view: with a 1920px screen, a 150px operator menu, a 120px bottom bar,
        // dip2px(35) = 105 and dip2px(20) = 60, offset = 60 + 52 + 270 = 382 and y = 960 - 382 =
        // 578.
        WindowManager.LayoutParams lp = dialogProgress.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.x = 0;
        int operatorMenuHeight = SharedPreferencesUtils.getInt("BeautyMainActivity", "SHAREPREFERENCE_KEY_OPERATOR_MENU_HEIGHT");
        // A stored height of 0 is treated as unset and replaced by the beauty_operator_bar_height
        // dimension.
        if (operatorMenuHeight == 0) {
            operatorMenuHeight = contextRef.get().getResources().getDimensionPixelSize(R.dimen.beauty_operator_bar_height);
        }
        int bottomTotal = operatorMenuHeight + contextRef.get().getResources().getDimensionPixelSize(R.dimen.beauty_bottom_bar_height);
        int processHeight = DisplayUtils.dip2px(35) / 2;
        int offset = DisplayUtils.dip2px(20) + processHeight + bottomTotal;
        int screenCenter = ScreenUtils.getScreenHeight(contextRef.get()) / 2;
        lp.y = screenCenter - offset;
        dialogProgress.getWindow().setAttributes(lp);
        return dialogProgress;
    }
}
