/*
 * Builds and shows the app's dialogs: a shared loading spinner plus message, layout and titled
 * dialogs made with NormalDialog. Most public show methods first reject a null or finishing
 * Activity context through isContextInvalid. They then build the body with createMessageView or
 * createNormalContainer and pass it down through showViewDialog or showViewDialogNonCancel to
 * buildViewDialog, which configures a NormalDialogBuilder and shows the dialog at once. The
 * NonCancel variants differ from the others by passing showRefuse as false. Two pieces of static
 * state are shared by every caller: the loading dialog instance and the networkErrorShown flag.
 */
package com.renvozo.beautyplusme.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.common.widget.CommonProgressDialog;
import com.renvozo.beautyplusme.common.widget.NormalDialog;
import com.renvozo.plusme.R;
import com.renvozo.webview.utils.DelayedRunner;

public class DialogHelper {

    /**
     * Single loading dialog shared by every caller. showLoading creates it lazily with that call's
     * activity, and dismissLoading dismisses it and drops the reference.
     */
    private static Dialog loadingDialog;

    /**
     * True while a network error dialog is up, so repeated showNetworkError calls show it only
     * once; both button callbacks of that dialog reset it. Being public and static, any code can
     * also reset it.
     */
    public static boolean networkErrorShown = false;

    /**
     * Builds a plain TextView for dialog bodies, sized to wrap its text. setTextSize(float) reads
     * the size in scaled pixels, so 15 means 15sp; color is an ARGB int such as Color.BLACK.
     */
    public static View createMessageView(Context context, String content, int color, int textSize) {
        TextView textview = new TextView(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textview.setLayoutParams(param);
        textview.setTextColor(color);
        textview.setTextSize(textSize);
        textview.setText(content);
        return textview;
    }

    public static View createNormalContainer(Context context, String
            title, String content) {
        // Inflating with a null root means the layout root's own layout attributes are not applied
        // to the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_normal_container, null);
        TextView titleView = view.findViewById(R.id.tv_normal_dialog_title);
        TextView contentView = view.findViewById(R.id.tv_normal_dialog_content);
        // Lets content longer than the TextView's height scroll inside it instead of being cut
        // off.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleView.setText(title);
        contentView.setText(content);
        return view;
    }

    /**
     * Builds the loading dialog on first use and shows it unless the activity is finishing or the
     * dialog is already showing, so repeated calls never stack spinners. The dialog is tied to the
     * activity from the call that created it; later calls with another activity reuse that
     * instance until dismissLoading clears it. The work runs in a task handed to
     * DelayedRunner.post rather than inline.
     */
    public static void showLoading(final Activity context) {
        DelayedRunner.post(() -> {
            if (loadingDialog == null) {
                // Neither cancel nor an outside touch closes it, so only dismissLoading removes
                // it.
                loadingDialog = new CommonProgressDialog.CommonProgressDialogBuilder(context)
                        .setTheme(R.style.waitingDialog)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create();
            }
            // The finishing check is on the activity passed to this call, which need not be the
            // one the dialog was built with.
            if (!context.isFinishing() && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    /**
     * 显示网络异常提示
     *
     * @param context
     */
    public static void showNetworkError(Context context) {
        if (context != null) {
            // Returns early when a network error dialog is already up or the context cannot host a
            // dialog.
            if (networkErrorShown || isContextInvalid(context)) {
                return;
            }
            View view = createMessageView(context, context.getString(R.string.unable_network), Color.BLACK, 15);
            // Going through showViewDialogNonCancel passes showRefuse as false with a null refuse
            // text, so the dialog has a single acknowledge button whose callbacks clear the flag.
            showViewDialogNonCancel(context, view, context.getString(R.string.flipped_got), null, new NormalDialog.NormalDialogCallback() {
                @Override
                public void onAccept() {
                    networkErrorShown = false;
                }

                @Override
                public void onRefuse() {
                    networkErrorShown = false;
                }
            }, true, false);
            // Set after the show call; the callbacks only run on a later button press, so their
            // reset comes after this line.
            networkErrorShown = true;
        }
    }

    /**
     * Inflates layoutId as the dialog body with the refuse button shown. The flags come in the
     * order cancelable, canceledOnTouchOutside, the same order buildLayoutDialog takes.
     */
    public static void showLayoutDialog(Context context, int layoutId,
                                        String
                                                acceptClick, String refuseClick, NormalDialog.NormalDialogCallback callback, boolean cancelable, boolean canceledOnTouchOutside) {
        if (isContextInvalid(context)) {
            return;
        }
        buildLayoutDialog(context, layoutId,
                acceptClick, refuseClick, callback, true, cancelable, canceledOnTouchOutside);
    }

    /**
     * Shared builder that every layout-based dialog ends in. The dialog is created and shown
     * immediately and no reference to it is kept, so callers cannot dismiss it from outside;
     * closing is left to its buttons and the two flags.
     */
    public static void buildLayoutDialog(Context context, int layoutId,
                                         String
                                                 acceptClick, String refuseClick, NormalDialog.NormalDialogCallback callback,
                                         boolean showRefuse, boolean cancelable, boolean canceledOnTouchOutside) {
        // Repeated here because showLayoutDialogNonCancel calls this method without checking
        // first.
        if (isContextInvalid(context)) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);

        NormalDialog.NormalDialogBuilder builder = new NormalDialog.NormalDialogBuilder
                (context);
        builder.setAcceptText(acceptClick).
                setRefuseText(refuseClick).
                setCancelable(cancelable).
                setCanceledOnTouchOutside(canceledOnTouchOutside).
                setContent(view).setShowRefuse(showRefuse).
                setCallback(callback);
        NormalDialog normalDialog = builder.create();
        normalDialog.show();
    }

    /**
     * Parameter order differs from the method it calls: this takes canceledOnTouchOutside before
     * cancelable and passes them into buildViewDialog's cancelable, canceledOnTouchOutside slots.
     * For example, showTitledDialogWithFlag(..., false, cancelable) ends as cancelable = flag and
     * canceledOnTouchOutside = false. The refuse button is always shown.
     */
    public static void showViewDialog(Context context, View view,
                                      String
                                              acceptClick, String refuseClick, NormalDialog.NormalDialogCallback callback, boolean canceledOnTouchOutside, boolean cancelable) {
        if (isContextInvalid(context)) {
            return;
        }
        buildViewDialog(context, view,
                acceptClick, refuseClick, callback, true, cancelable, canceledOnTouchOutside);
    }

    /**
     * Every view-based dialog ends here. It sets the button texts, both flags, the body view and
     * the callback on a NormalDialogBuilder, then creates and shows the dialog in one step.
     */
    public static void buildViewDialog(Context context, View view,
                                       String
                                               acceptClick, String refuseClick, NormalDialog.NormalDialogCallback callback,
                                       boolean showRefuse, boolean cancelable, boolean canceledOnTouchOutside) {
        if (isContextInvalid(context)) {
            return;
        }
        NormalDialog.NormalDialogBuilder builder = new NormalDialog.NormalDialogBuilder
                (context);

        builder.setAcceptText(acceptClick).
                setRefuseText(refuseClick).
                setCancelable(cancelable).
                setCanceledOnTouchOutside(canceledOnTouchOutside).
                setContent(view).setShowRefuse(showRefuse).setCallback(callback);
        NormalDialog normalDialog = builder.create();
        normalDialog.show();
    }

    /**
     * 显示有更新按钮的提示
     *
     * @param context
     */
    public static void showUpdateDialog(Context context, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        // Both flags are true, so cancel and outside touches can close it; the accept and refuse
        // labels come from string resources.
        showViewDialog(context, DialogHelper.createMessageView(context, context.getString(R.string.update), Color.BLACK, 15),
                context.getString(R.string.update_push_ok), context.getString(R.string.update_push_cancle), callback, true, true);
    }

    /**
     * 显示一个单独提示框
     *
     * @param context
     * @param msg
     */
    public static void showMessage(Context context, String msg) {
        if (context == null) {
            return;
        }
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (isContextInvalid(context)) {
            return;
        }
        // Uses 14sp text, one size smaller than the other message dialogs, and a single accept
        // button with no callback. It can be cancelled but not closed by touching outside.
        showViewDialogNonCancel(context, DialogHelper.createMessageView(context, msg, Color.BLACK, 14), context.getString(R.string.flipped_got), null, null,
                true, false);
    }

    /**
     * 显示只有确定按钮的对话框
     *
     * @param context
     * @param msg
     */
    public static void showOkDialog(Context context, String msg, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        // Both flags are false, so the dialog stays until its OK button is pressed. msg is not
        // checked, so an empty one gives an empty body.
        showViewDialogNonCancel(context, DialogHelper.createMessageView(context, msg, Color.BLACK, 15), context.getString(R.string.ok), null, callback,
                false, false);
    }

    /**
     * 一个确认对话框，点击后执行 accept 回调
     *
     * @param context
     * @param msg
     * @param confirm
     * @param callback
     */
    public static void showConfirmDialog(Context context, String msg, String confirm, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        // Shows only the accept button, labelled with the caller's confirm text, and unlike
        // showOkDialog it can be cancelled, including by touching outside.
        showViewDialogNonCancel(context, DialogHelper.createMessageView(context, msg, Color.BLACK, 15), confirm, null, callback, true, true);
    }

    /**
     * 显示可以点击背景的对话框
     *
     * @param context
     * @param msg
     * @param accept
     * @param refuse
     * @param callback
     */
    public static void showDialogWithButtons(Context context, String msg, String accept, String refuse, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        // Goes through showViewDialog, whose flag order is (canceledOnTouchOutside, cancelable),
        // so both end true and the refuse button is shown.
        showViewDialog(context, DialogHelper.createMessageView(context, msg, Color.BLACK, 15), accept, refuse, callback, true, true);
    }

    public static void showTwoButtonDialog(Context context, String title, String content, String
            confirm) {
        if (isContextInvalid(context)) {
            return;
        }

        // Title and scrollable content come from createNormalContainer. buildViewDialog is called
        // directly with showRefuse false, no refuse text and no callback, cancelable true and
        // canceledOnTouchOutside false, so only the confirm button appears.
        View view = DialogHelper.createNormalContainer(context, title, content);
        buildViewDialog(context, view, confirm, null, null, false, true, false);
    }

    /**
     * 显示带标题的对话框
     *
     * @param title
     * @param content
     * @param accept
     * @param refuse
     * @param callback
     */
    public static void showTitledDialog(Context context, String title, String content, String
            accept, String refuse, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        View view = DialogHelper.createNormalContainer(context, title, content);
        // Both flags are false, so neither cancel nor an outside touch closes it and the user must
        // pick accept or refuse.
        showViewDialog(context, view, accept, refuse, callback, false, false);
    }

    /**
     * 显示带标题的对话框
     *
     * @param cancelable
     */
    public static void showTitledDialogWithFlag(Context context, String title, String content, String
            accept, String refuse, boolean cancelable, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        View view = DialogHelper.createNormalContainer(context, title, content);
        // In showViewDialog's order the first false is canceledOnTouchOutside and cancelable comes
        // second. The caller's flag therefore controls cancel, while outside touches never close
        // it.
        showViewDialog(context, view, accept, refuse, callback, false, cancelable);
    }

    /**
     * 关闭/隐藏loading提示
     */
    public static void dismissLoading(final Activity context) {
        // The context argument is not used: the shared dialog is dismissed whichever activity
        // asks.
        DelayedRunner.post(() -> {
            // Does nothing when there is no dialog. Otherwise it is dismissed if showing and the
            // reference is cleared, so the next showLoading builds a new dialog.
            if (loadingDialog == null) {
                return;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        });
    }

    /**
     * Shows the update message and, on accept, opens the URL stored in R.string.software_grade_url
     * with ACTION_VIEW. Unlike showUpdateDialog, the caller supplies no callback, and refuse does
     * nothing.
     */
    public static void showUpdatePrompt(Context context) {
        if (isContextInvalid(context)) {
            return;
        }
        View view = createMessageView(context, context.getString(R.string.update), Color.BLACK, 15);
        NormalDialog.NormalDialogCallback onClick = new NormalDialog.NormalDialogCallback() {
            @Override
            public void onAccept() {
                // startActivity throws ActivityNotFoundException when no app handles the URL. It
                // is caught here and reported by a toast instead of propagating out of the click
                // callback.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(context.getString(R.string.software_grade_url)));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, R.string.open_failed);
                }
            }

            @Override
            public void onRefuse() {

            }
        };
        showViewDialog(context, view, context.getString(R.string.update_push_ok), context.getString(R.string.update_push_cancle), onClick, true, true);
    }

    /**
     * Has no context check of its own; buildLayoutDialog does it. Passes showRefuse false, and the
     * cancelable, canceledOnTouchOutside order carries through unchanged.
     */
    public static void showLayoutDialogNonCancel(Context context, int layoutId,
                                                  String
                                                          acceptClick, String refuseClick, NormalDialog.NormalDialogCallback callback, boolean cancelable, boolean canceledOnTouchOutside) {
        buildLayoutDialog(context, layoutId, acceptClick, refuseClick, callback, false, cancelable, canceledOnTouchOutside);
    }

    /**
     * Like showViewDialog but with the refuse button hidden (showRefuse false), and it takes the
     * flags in buildViewDialog's own order: cancelable, then canceledOnTouchOutside.
     */
    public static void showViewDialogNonCancel(Context context, View view,
                                                String
                                                        acceptClick, String refuseClick, NormalDialog.NormalDialogCallback callback,
                                                boolean cancelable, boolean canceledOnTouchOutside) {
        if (isContextInvalid(context)) {
            return;
        }
        buildViewDialog(context, view, acceptClick, refuseClick, callback, false, cancelable, canceledOnTouchOutside);
    }

    /**
     * 显示一个不能点击空白处关闭的对话框
     *
     * @param context
     * @param msg
     * @param accept
     * @param refuse
     * @param callback
     */
    public static void showDialogNonCancel(Context context, String msg, String accept, String refuse, NormalDialog.NormalDialogCallback callback) {
        if (isContextInvalid(context)) {
            return;
        }
        // Both flags are false via showViewDialog and the refuse button is shown, so only the two
        // buttons close it.
        showViewDialog(context, DialogHelper.createMessageView(context, msg, Color.BLACK, 15), accept, refuse, callback, false, false);
    }

    /**
     * True for a null context or for an Activity that is finishing. Any other Context, such as an
     * application context, counts as valid.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;
    }

    /**
     * A two-method confirm and cancel callback; nothing in this class calls it.
     */
    public interface ActionCallback {
        void onConfirm();

        void onCancel();
    }
}
