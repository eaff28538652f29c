/*
 * Assembles a custom dialog with a title, a message, an optional image and up to two buttons from
 * the authority_dialog layout. Callers chain setters on the nested builder, which only store
 * strings, listeners and flags, and then call create; create inflates the layout, fills or hides
 * each view by what was set, wires the buttons and returns a dialog whose content is sized to the
 * whole screen. A button click first runs its optional listener and then dismisses the dialog.
 * When one button has no text its view is hidden and the remaining button is given a fixed size.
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

public class AuthorityDialog extends Dialog {

    public AuthorityDialog(Context context) {
        super(context);
    }

    public AuthorityDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Nothing is inflated until create runs, so setter order does not matter and a later call to
     * the same setter replaces the earlier value; each create call builds a new dialog from the
     * current settings.
     */
    public static class AuthorityDialogBuilder {
        private Context context;
        private String message;
        private String title;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int iconRes;
        /**
         * Back press cancels by default, while a tap outside cancels only after
         * setCanceledOnTouchOutside(true).
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        /**
         * Shown only when no plain String message was set; the String message takes priority.
         */
        private SpannableStringBuilder messageSpannable;
        private DialogInterface.OnDismissListener dismissListener;

        public AuthorityDialogBuilder(Context context) {
            this.context = context;
        }

        public AuthorityDialogBuilder setMessage(int message) {
            // getText returns a CharSequence; the cast needs the resource to be plain unstyled
            // text, otherwise it throws ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        public AuthorityDialogBuilder setPositiveButton(int positionText, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positionText);
            this.positiveListener = listener;
            return this;
        }

        public AuthorityDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Kept apart from message, so setting a spannable does not clear an earlier String
         * message, which create would still prefer.
         */
        public AuthorityDialogBuilder setMessage(SpannableStringBuilder spannableStringBuilder) {
            this.messageSpannable = spannableStringBuilder;
            return this;
        }

        public AuthorityDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AuthorityDialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public AuthorityDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public AuthorityDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AuthorityDialog dialog = new AuthorityDialog(context, R.style.updateDialog);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            // Inflated with no parent, so the size comes from the layout params passed to
            // setContentView at the end.
            View layout = inflater.inflate(R.layout.authority_dialog, null);
            // 0 means setIcon was not called, and the image keeps the background from the layout.
            if (iconRes != 0) {
                layout.findViewById(R.id.dialog_content_iv).setBackgroundResource(iconRes);
            }
            // An empty title is treated the same as no title, and the title view is hidden.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(R.id.dialog_title_tv)).setText(title);
            } else {
                // if no title just set the visibility to GONE
                layout.findViewById(R.id.dialog_title_tv).setVisibility(
                        View.GONE);
            }
            // If neither message form was set, the content text view keeps whatever text the
            // layout gives it.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_content_tv))
                        .setText(message);
            } else if (messageSpannable != null) {
                ((TextView) layout.findViewById(R.id.dialog_content_tv))
                        .setText(messageSpannable);
            }
            // set the positive button text and its click listener
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.dialog_positive_btn))
                        .setText(positiveText);
                layout.findViewById(R.id.dialog_positive_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The listener is optional; the dialog is dismissed in both cases,
                                // after the listener returns, so the listener still sees a showing
                                // dialog.
                                if (positiveListener != null)
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                dialog.dismiss();
                            }
                        });
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.dialog_positive_btn).setVisibility(
                        View.GONE);
                // Only the negative button remains, so it gets a fixed 270 by 50 dp size,
                // converted to pixels for this screen; if the negative text is also null, that
                // button is hidden next as well.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 270.0f), ScreenUtils.dpToPx(context, 50.0f));
                layout.findViewById(R.id.dialog_negative_btn).setLayoutParams(layoutParams);
            }
            // set the negative button text and its click listener
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.dialog_negative_btn))
                        .setText(negativeText);
                layout.findViewById(R.id.dialog_negative_btn)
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
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.dialog_negative_btn).setVisibility(
                        View.GONE);
                // Mirror of the positive case: the lone positive button gets the same fixed 270 by
                // 50 dp size.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPx(context, 270.0f), ScreenUtils.dpToPx(context, 50.0f));
                layout.findViewById(R.id.dialog_positive_btn).setLayoutParams(layoutParams);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            // The content view is sized to the full screen width and height in pixels, as reported
            // by ScreenUtils.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context))));
            return dialog;
        }

        /**
         * Set the Dialog title from resource
         */
        public AuthorityDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set a listener to be invoked when negative button of the dialog is
         * pressed.
         */
        public AuthorityDialogBuilder setNegativeButton(int negativeText,
                                                        DialogInterface.OnClickListener listener) {
            // Same plain-text requirement as the other resource setters, because of the String
            // cast.
            this.negativeText = (String) context.getText(negativeText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public AuthorityDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AuthorityDialogBuilder setNegativeButton(String negativeText,
                                                        OnClickListener listener) {
            // OnClickListener resolves to DialogInterface.OnClickListener, inherited through
            // Dialog, so this overload takes the same listener type as the int one.
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        public AuthorityDialogBuilder setCancelable(boolean cancel) {
            this.cancelable = cancel;
            return this;
        }

        /**
         * Set the background resource of the dialog's content image.
         */
        public AuthorityDialogBuilder setIcon(int iconRes) {
            // A value of 0 leaves the layout's own background in place; see create.
            this.iconRes = iconRes;
            return this;
        }
    }
}
