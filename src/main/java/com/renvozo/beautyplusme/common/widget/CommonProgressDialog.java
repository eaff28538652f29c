/*
 * Shows a small progress dialog whose spinner is a frame animation set as the background of an
 * ImageView. The builder inflates dialog_progress, hands the image view to the dialog and fixes
 * the content at 80 by 35 dp. The dialog's show and dismiss overrides start and stop that
 * animation around the base calls and log, rather than rethrow, any exception, so a repeated or
 * badly timed call only leaves a warning.
 */
package com.renvozo.beautyplusme.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.commsource.utils.ScreenUtils;
import com.renvozo.plusme.R;

public class CommonProgressDialog extends Dialog {

    private static final String TAG = "CommonProgressDialog";

    /**
     * Set by the builder in create; it is null for a dialog made directly through a constructor,
     * and the animation calls are then skipped.
     */
    private ImageView progressImage;

    public CommonProgressDialog(Context context) {
        super(context);
    }

    public CommonProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Does nothing if the dialog is not showing. The stop is posted to the view's queue, so it
     * runs after this method returns and outside this try; it needs the image background to be an
     * AnimationDrawable.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                if (progressImage != null) {
                    progressImage.post(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) progressImage.getBackground()).stop();
                        }
                    });
                }
                super.dismiss();
            } catch (Throwable e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * A show call while already showing is ignored. The start is posted after the base show, so it
     * runs later from the view's queue.
     */
    @Override
    public void show() {
        try {
            if (!isShowing()) {
                super.show();
                if (progressImage != null) {
                    progressImage.post(new Runnable() {
                        @Override
                        public void run() {
                            ((AnimationDrawable) progressImage.getBackground()).start();
                        }
                    });
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, e);
        }
    }

    public static class CommonProgressDialogBuilder {
        private Context context;
        private String message;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        /**
         * Values of 0 or less select the default style; see create.
         */
        private int themeRes;

        public CommonProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonProgressDialogBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public CommonProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CommonProgressDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public CommonProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            if (themeRes <= 0) {
                themeRes = R.style.updateDialog;
            }
            CommonProgressDialog dialog = new CommonProgressDialog(context, themeRes);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            View layout = inflater.inflate(R.layout.dialog_progress,
                    null);
            // The nested builder may set this private field; show and dismiss then drive the
            // animation through it.
            dialog.progressImage = (ImageView) layout.findViewById(R.id.imgv_dialog);
            // set the content view
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.dpToPx(context, 80.0f), ScreenUtils.dpToPx(context, 35.0f)));
            return dialog;
        }


        /**
         * Set the Dialog theme; values of 0 or less fall back to the default style.
         */
        public CommonProgressDialogBuilder setTheme(int theme) {
            // The stored value is checked only when create runs.
            this.themeRes = theme;
            return this;
        }

        public CommonProgressDialogBuilder setCancelable(boolean cancel) {
            cancelable = cancel;
            return this;
        }
    }
}
