/*
 * Generic dialog that wraps a caller-supplied content view between an accept button and an
 * optional refuse button, reporting the outcome through NormalDialogCallback. The builder collects
 * the view, texts, text sizes and flags. create() inflates dialog_normal, inserts the view, sets
 * up the buttons and a cancel listener, and fixes the width at 295 dp. Unlike the other builders
 * in this package, it starts non-cancelable and with the refuse button hidden.
 */
package com.renvozo.beautyplusme.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

/**
 * 通用类型的Dialog
 */

public class NormalDialog extends Dialog {
    public NormalDialog(Context context) {
        super(context);
    }

    public NormalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Defaults: not cancelable, no cancel on an outside touch, refuse button hidden, and text
     * sizes of 0, which keep the layout's own sizes.
     */
    public static class NormalDialogBuilder {
        private Context context;
        private View contentView;
        private String acceptText;
        private String refuseText;
        private boolean cancelable = false;
        private boolean canceledOnTouchOutside = false;
        private boolean showRefuse = false;
        private NormalDialogCallback callback;

        /**
         * Sizes are in pixels because create() applies them with COMPLEX_UNIT_PX; values of 0 or
         * below keep the layout's size.
         */
        private int acceptTextSize = 0;
        private int refuseTextSize = 0;

        public NormalDialogBuilder (Context context){
            this.context = context;
        }

        public NormalDialogBuilder setAcceptTextSize(int acceptTextSize) {
            this.acceptTextSize = acceptTextSize;
            return this;
        }

        public NormalDialogBuilder setContent(View view) {
            contentView = view;
            return this;
        }

        public NormalDialogBuilder setCallback(NormalDialogCallback dialogCallback) {
            callback = dialogCallback;
            return this;
        }

        public NormalDialogBuilder setAcceptText(String text) {
            acceptText = text;
            return this;
        }

        public NormalDialogBuilder setShowRefuse(boolean showRefuse) {
            this.showRefuse = showRefuse;
            return this;
        }

        public NormalDialog create() {

            final NormalDialog dialog = new NormalDialog(context, R.style.onkeyDialog);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_normal, null);

            RelativeLayout contentDetailRl = (RelativeLayout) layout.findViewById(R.id.rl_dialog_normal_content);
            // The content view is added here as a child, so it must not already have a parent, and
            // one builder's view can serve only one created dialog.
            contentDetailRl.addView(contentView);

            Button acceptButton = (Button) layout.findViewById(R.id.tv_dialog_accept);
            Button refuseButton = (Button) layout.findViewById(R.id.tv_dialog_refuse);

            acceptButton.setVisibility(View.VISIBLE);
            // Accept is always shown; a null acceptText leaves the button with empty text.
            acceptButton.setText(acceptText);
            if (acceptTextSize > 0) {
                acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, acceptTextSize);
            }

            if (refuseTextSize > 0) {
                refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, refuseTextSize);
            }

            // Refuse needs both the flag and a non-empty text; for example, setShowRefuse(true)
            // without setRefuseText keeps it hidden.
            if (showRefuse && !TextUtils.isEmpty(refuseText)) {
                refuseButton.setVisibility(View.VISIBLE);
                refuseButton.setText(refuseText);
                refuseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback runs before dismiss, so the dialog is still showing when
                        // onRefuse is called. The button dismisses rather than cancels, so the
                        // cancel listener below does not report onRefuse a second time.
                        if (callback != null) {
                            callback.onRefuse();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                refuseButton.setVisibility(View.GONE);
            }

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onAccept();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // A back press or outside touch, when enabled, reports onRefuse just as the refuse
            // button does. With the default flags neither can cancel, so this runs only if a
            // cancel flag was set or cancel() is called in code.
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (callback != null) {
                        callback.onRefuse();
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // The width is 295 dp converted to pixels through DisplayUtils.dip2px; the height
            // wraps the content.
            dialog.setContentView(layout, new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 295), RelativeLayout.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        public NormalDialogBuilder setRefuseTextSize(int refuseTextSize) {
            this.refuseTextSize = refuseTextSize;
            return this;
        }

        public NormalDialogBuilder setRefuseText(String refuseText) {
            this.refuseText = refuseText;
            return this;
        }

        public NormalDialogBuilder setCancelable(boolean flag) {
            cancelable = flag;
            return this;
        }

        public NormalDialogBuilder setCanceledOnTouchOutside(boolean flag) {
            canceledOnTouchOutside = flag;
            return this;
        }
    }

    /**
     * onRefuse covers both the refuse button and a cancel, so callers cannot tell the two apart.
     */
    public interface NormalDialogCallback {
        void onAccept();
        void onRefuse();
    }
}
