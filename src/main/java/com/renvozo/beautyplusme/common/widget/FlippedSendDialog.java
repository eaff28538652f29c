/*
 * Builds a confirmation dialog with an optional image, title and subtitle, plus send and cancel
 * buttons whose clicks are reported through FlippedSendListener. The builder's setters only record
 * values. create() inflates the layout, fills or hides views in bindContent, connects the buttons
 * in bindButtons, then applies the cancel settings and the content view. The dialog class itself
 * fixes the width at a share of the screen width and lets show() swallow exceptions.
 */
package com.renvozo.beautyplusme.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvozo.beautyplusme.flipped.widget.SpanLinkMovementMethod;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

public class FlippedSendDialog extends Dialog {


    /**
     * Each setter returns the builder for chaining; resource-based setters read the text
     * immediately, so the context must be usable when they are called.
     */
    public static class FlippedSendDialogBuilder {
        private Context context;
        private String title;
        private String subtitle;
        private String cancelText;
        private String sendText;
        private String imageUrl;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener dismissListener;
        private boolean showCancel = true;
        /**
         * Used only when the plain subtitle is empty; a plain subtitle string takes precedence
         * over the span.
         */
        private SpannableString subtitleSpan = null;
        private FlippedSendListener listener = null;

        public FlippedSendDialogBuilder(Context context) {
            this.context = context;
        }


        public FlippedSendDialogBuilder setTitle(int resourceId) {
            // getText returns a CharSequence; the cast holds only for plain string resources,
            // because a resource with styling markup comes back as a styled type and the cast
            // throws.
            title = (String) context.getText(resourceId);
            return this;
        }

        public FlippedSendDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public FlippedSendDialogBuilder setSubtitle(int resourceId) {
            subtitle = (String) context.getText(resourceId);
            return this;
        }

        /**
         * The span's clickable parts respond because bindContent gives the subtitle a
         * SpanLinkMovementMethod.
         */
        public FlippedSendDialogBuilder setSubtitle(SpannableString span) {
            this.subtitleSpan = span;
            return this;
        }

        public FlippedSendDialogBuilder setCancelable(boolean flag) {
            cancelable = flag;
            return this;
        }

        public FlippedSendDialogBuilder setListener(FlippedSendListener listener) {
            this.listener = listener;
            return this;
        }

        public FlippedSendDialogBuilder setSendText(int resourceId) {
            sendText = (String) context.getText(resourceId);
            return this;
        }

        public FlippedSendDialogBuilder setCancelText(int resourceId) {
            cancelText = (String) context.getText(resourceId);
            return this;
        }

        public FlippedSendDialogBuilder setImageUrl(String url) {
            this.imageUrl = url;
            return this;
        }

        public FlippedSendDialogBuilder setCanceledOnTouchOutside(boolean flag) {
            canceledOnTouchOutside = flag;
            return this;
        }

        public FlippedSendDialogBuilder setShowCancel(boolean flag) {
            this.showCancel = flag;
            return this;
        }

        /**
         * Fills the inflated layout and hides each unset part. hasContent records whether the
         * title or subtitle is shown, and if neither is, the main content block is hidden. The
         * image does not count toward hasContent.
         */
        private void bindContent(View layout) {
            boolean hasContent = false;

            ImageView img = (ImageView) layout.findViewById(R.id.iv_save_share_like);
            if (!TextUtils.isEmpty(imageUrl)) {
                // Glide loads the URL asynchronously, so the view is made visible at once, before
                // the image arrives.
                Glide.with(context).load(imageUrl).into(img);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(title)) {
                hasContent = true;
                TextView titleTV = (TextView)layout.findViewById(R.id.title);
                titleTV.setText(title);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(subtitle)) {
                hasContent = true;
                TextView subtitleTV = (TextView) layout.findViewById(R.id.subtitle);
                subtitleTV.setText(subtitle);
            } else if(subtitleSpan != null) {
                hasContent = true;
                TextView subtitleTV = (TextView) layout.findViewById(R.id.subtitle);
                subtitleTV.setText(subtitleSpan);
                subtitleTV.setMovementMethod(new SpanLinkMovementMethod());
                // A transparent highlight colour keeps a tapped link from showing the default
                // highlight.
                subtitleTV.setHighlightColor(context.getResources().getColor(R.color.transparent));
            } else {
                layout.findViewById(R.id.subtitle).setVisibility(View.GONE);
            }

            if (!hasContent) {
                layout.findViewById(R.id.main_content_ll).setVisibility(View.GONE);
            }

            // Only visibility changes here; bindButtons still attaches a click handler to the
            // hidden cancel button.
            if (!showCancel) {
                layout.findViewById(R.id.flipped_cancel).setVisibility(View.GONE);
            }
        }

        /**
         * Texts from the builder replace the layout's defaults only when non-empty. Both handlers
         * dismiss the dialog before calling the listener, so the listener runs with the dialog
         * already closing.
         */
        private void bindButtons(final FlippedSendDialog dialog, View layout) {
            Button cancelButton = (Button) layout.findViewById(R.id.flipped_cancel);
            Button sendButton = (Button) layout.findViewById(R.id.filpped_send);

            if (!TextUtils.isEmpty(sendText)) {
                sendButton.setText(sendText);
            }

            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSend();
                    }
                }
            });
        }


        public FlippedSendDialog create() {

            // Built with the updateDialog style, the same style LanguageDialog uses.
            final FlippedSendDialog dialog = new FlippedSendDialog(context, R.style.updateDialog);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_flipped_send, null);

            bindContent(layout);
            bindButtons(dialog, layout);
            dialog.setCancelable(cancelable);

            if(dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }

            // Cancelling on an outside touch needs both flags; for example, setCancelable(false)
            // with canceledOnTouchOutside true still gives false.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);

            // This goes through the overridden setContentView below, which applies the
            // screen-width sizing.
            dialog.setContentView(layout);
            return dialog;
        }

    }

    public FlippedSendDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * The dialog width as a fraction of the screen width; on a 1080 px wide screen, 0.8 gives 864
     * px.
     */
    public static final float SCREEN_WIDTH_RATIO = 0.8f;

    @Override
    public void setContentView(View contentView) {
        // Only the width is fixed; the height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (DisplayUtils.getScreenWidth(getContext())
                * SCREEN_WIDTH_RATIO), ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setContentView(contentView, params);
    }

    @Override
    public void show() {
        // Any exception thrown while showing is printed and swallowed, so callers never see it and
        // the dialog may simply not appear.
        try {
            super.show();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
