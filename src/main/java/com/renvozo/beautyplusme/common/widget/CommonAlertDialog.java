/*
 * Assembles the app's general alert dialog from the dialog_alert layout, with a title, a message,
 * an optional close icon and up to two buttons. The nested builder only stores values until
 * create, which inflates the layout, fills or hides each part, wires the buttons and returns a
 * dialog 300 dp wide whose height follows its content. A button click runs its optional listener
 * and then dismisses the dialog. A missing button hides its container and makes the other
 * container a fixed 200 dp wide, and a lone positive button also gets a different background.
 */
package com.renvozo.beautyplusme.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commsource.utils.ScreenUtils;
import com.renvozo.plusme.R;

public class CommonAlertDialog extends Dialog {

    public CommonAlertDialog(Context context) {
        super(context);
    }

    public CommonAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters may be called in any order and a repeat call overwrites the earlier value; every
     * create call builds a new dialog.
     */
    public static class CommonAlertDialogBuilder {
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        /**
         * create only switches this icon's visibility; no click handling is attached to it here.
         */
        private boolean showCloseIcon = false;
        private boolean canceledOnTouchOutside;
        /**
         * Used only when message is null, because create checks the String message first.
         */
        private SpannableStringBuilder messageSpannable;
        private DialogInterface.OnDismissListener dismissListener;

        public CommonAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonAlertDialogBuilder setMessage(int message) {
            // The String cast needs the resource to be plain unstyled text; styled text throws
            // ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        public CommonAlertDialogBuilder setPositiveButton(int positionText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positionText);
            this.positiveListener = listener;
            return this;
        }

        public CommonAlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public CommonAlertDialogBuilder setMessage(SpannableStringBuilder spannableStringBuilder) {
            this.messageSpannable = spannableStringBuilder;
            return this;
        }

        public CommonAlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CommonAlertDialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public CommonAlertDialogBuilder setShowCloseIcon(boolean showCloseIcon) {
            this.showCloseIcon = showCloseIcon;
            return this;
        }

        public CommonAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonAlertDialog dialog = new CommonAlertDialog(context, R.style.updateDialog);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Inflated with no parent; the dialog size is set by the params given to
            // setContentView.
            View layout = inflater.inflate(R.layout.dialog_alert, null);
            // An empty title counts as none, and the title view is hidden.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(R.id.title))
                        .setText(title);
            } else {
                // if no title just set the visibility to GONE
                layout.findViewById(R.id.title).setVisibility(
                        View.GONE);
            }
            // Both branches set the visibility, so the icon state never depends on the layout
            // default.
            if (showCloseIcon) {
                layout.findViewById(R.id._ivv_five_tar).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id._ivv_five_tar).setVisibility(View.GONE);
            }
            // set the positive button text and its click listener
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.btn_positive))
                        .setText(positiveText);
                layout.findViewById(R.id.btn_positive)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The listener may be null; the dialog is dismissed after it runs
                                // in either case.
                                if (positiveListener != null)
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                dialog.dismiss();
                            }
                        });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.rl_positive).setVisibility(
                        View.GONE);
                // The negative button's container, not the button itself, gets a fixed 200 dp
                // width with wrapping height; if both texts are null, both containers end up
                // hidden.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 200.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.findViewById(R.id.rl_negative).setLayoutParams(layoutParams);
            }
            // set the negative button text and its click listener
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.btn_negative))
                        .setText(negativeText);
                layout.findViewById(R.id.btn_negative)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Same order as the positive button: optional listener with
                                // BUTTON_NEGATIVE, then dismiss.
                                if (negativeListener != null)
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.rl_negative).setVisibility(View.GONE);
                // A lone positive button gets dialog_ok_btn_bg instead of its layout background,
                // and its container takes the same 200 dp width.
                layout.findViewById(R.id.btn_positive).setBackgroundResource(R.drawable.dialog_ok_btn_bg);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 200.0f), LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.findViewById(R.id.rl_positive).setLayoutParams(layoutParams);
            }
            // set message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(message);
            } else if (messageSpannable != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(messageSpannable);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // set the content view
            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ScreenUtils.dpToPx(context, 300.0f), LinearLayout.LayoutParams.WRAP_CONTENT)));
            return dialog;
        }

        /**
         * Set the CommonAlertDialogBuilder title from resource
         */
        public CommonAlertDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public CommonAlertDialogBuilder setNegativeButton(int negativeText,
                                                          DialogInterface.OnClickListener listener) {
            // The String cast needs the resource to be plain text, as in the other resource
            // setters.
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the CommonAlertDialogBuilder title from String
         */
        public CommonAlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonAlertDialogBuilder setNegativeButton(String negativeText,
                                                          OnClickListener listener) {
            // OnClickListener resolves to DialogInterface.OnClickListener, inherited through
            // Dialog.
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public CommonAlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CommonAlertDialogBuilder setCancelable(boolean cancel) {
            this.cancelable = cancel;
            return this;
        }
    }
}
