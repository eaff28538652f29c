/*
 * Runs a subclass's doInBackground on a new thread while a non-cancelable waiting dialog built by
 * CommonProgressDialog is shown, dismissing it when the work ends. startTask creates and shows the
 * dialog on the calling thread through createDialog before starting the worker. If the weakly held
 * context has been released, createDialog returns null and the task still runs, just without a
 * dialog.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.plusme.R;

import java.lang.ref.WeakReference;

/**
 * 在后台线程执行任务，执行期间显示等待对话框
 */
public abstract class WaitingDialogTask {


    private final static String LOG_TAG = "MtprogressDialog";

    private boolean useStandardDialog = true;
    private String message = null;
    private DialogInterface.OnDismissListener dismissListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private WeakReference<Context> contextRef;

    public WaitingDialogTask(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public WaitingDialogTask(Context context, String message) {
        this.contextRef = new WeakReference<Context>(context);
        this.message = message;
    }

    public WaitingDialogTask(Context context, boolean useStandardDialog) {
        this.contextRef = new WeakReference<Context>(context);
        this.useStandardDialog = useStandardDialog;
    }

    public WaitingDialogTask(Context context, boolean useStandardDialog, String message) {
        this.contextRef = new WeakReference<Context>(context);
        this.useStandardDialog = useStandardDialog;
        this.message = message;
    }

    public WaitingDialogTask(Context context, boolean useStandardDialog, String message,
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
        if (dialogProgress != null) {
            dialogProgress.show();
        }
        return dialogProgress;
    }

    public void startTask() {
        new Thread() {
            // Initialised during Thread construction on the caller's thread, so the dialog is
            // shown before start() and the caller must be able to show dialogs, normally the UI
            // thread; the value may be null.
            Dialog dialog = showDialog();

            public void run() {
                try {
                    doInBackground();
                } catch (Exception e) {
                    Log.w(LOG_TAG, e);
                } finally {
                    // Matches the null check in showDialog: with no context there is no dialog to
                    // dismiss.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }.start();
    }

    public Dialog createDialog() {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        // Back press and outside touches are both disabled, so the dialog stays until the task
        // finishes.
        Dialog dialog = new CommonProgressDialog.CommonProgressDialogBuilder(context)
                .setCancelable(false)
                .setTheme(R.style.waitingDialog)
                .setCanceledOnTouchOutside(false)
                .create();
        // Listeners are set even when null, which leaves the dialog without a dismiss or cancel
        // callback.
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
