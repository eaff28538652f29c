/*
 * Builds two dialogs from layout resources: a push message dialog with a title, a scrollable body
 * and two buttons, and a progress dialog placed at a computed vertical offset. Neither method
 * shows its dialog; callers get it back and show it themselves. A private helper sends one string
 * parameter to Firebase Analytics, under an event name and key taken from string resources.
 */
package com.renvozo.beautyplusme.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.commsource.utils.ScreenUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvozo.library.util.locale.DisplayUtils;
import com.renvozo.plusme.R;

/**
 * 对话框的工具类
 */
public class DialogUtils {

    /**
     * 创建推送对话框，context为空时返回null
     */
    public static Dialog createPushDialog(Context context,String title,String content){
        if(context == null){
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_push, null);
        final Dialog pushDialog =  new Dialog(context, R.style.updateDialog);
        pushDialog.setContentView(view);
        // Touching outside won't close it; the cancel button below dismisses it.
        pushDialog.setCanceledOnTouchOutside(false);

        TextView textTitle = (TextView) pushDialog.findViewById(R.id.title);
        // Null or empty text becomes "", so the view shows nothing.
        textTitle.setText(TextUtils.isEmpty(title) ? "" : title);

        final TextView textContent = (TextView) pushDialog.findViewById(R.id.context);
        textContent.setText(TextUtils.isEmpty(content) ? "" : content);
        // Lets a long body scroll inside its TextView.
        textContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        final TextView ok = (TextView) pushDialog.findViewById(R.id.btn_ok);
        final TextView cancel = (TextView) pushDialog.findViewById(R.id.btn_cancel);
        // ok's height is known only after layout, so copying it to cancel waits for the first
        // global layout pass.
        ViewTreeObserver vto = ok.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing itself first makes the height copy run once, not on every later layout.
                ok.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = ok.getHeight();
                ViewGroup.LayoutParams params = cancel.getLayoutParams();
                params.height = height;
                cancel.setLayoutParams(params);
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushDialog.dismiss();
            }
        });

        return pushDialog;
    }

    /**
     * 创建进度框
     * @param message 对话框中间的信息。
     */

    public static Dialog createProgressDialog(Context context, String message, boolean isAdd2WindowManager) {
        Dialog progressDialog;
        // true gives a plain Dialog, false a CustomProgressDialog; both get the same style and
        // layout.
        if(isAdd2WindowManager){
            progressDialog = new Dialog(context, R.style.progressdialog);
        }else{
            progressDialog = new CustomProgressDialog(context, R.style.progressdialog);
        }
        progressDialog.setContentView(R.layout.mtprogress_dialog_view);
        TextView textMessage = (TextView) progressDialog.findViewById(R.id.txt_progress);
        if (message != null) {
            textMessage.setText(message);
        } else {
            // A null message hides the text view; an empty string still shows it, empty.
            textMessage.setVisibility(View.GONE);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = progressDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.x = 0;
        int bottomMarger = context.getResources().getDimensionPixelSize(R.dimen.beauty_operator_bar_height)
                + context.getResources().getDimensionPixelSize(R.dimen.beauty_bottom_bar_height);
        int progressHeight = DisplayUtils.dip2px(35.0F);
        // With CENTER_HORIZONTAL and no vertical gravity, y counts down from the top. E.g. with a
        // screen height of 1920, bar heights summing to 350 and dip2px results of 105 and 60: y =
        // 960 - (350 + 52 + 60) = 498.
        params.y = (ScreenUtils.getScreenHeight(context) / 2)
                - (bottomMarger + (progressHeight / 2 + DisplayUtils.dip2px(20.0F)));
        progressDialog.getWindow().setAttributes(params);
        return progressDialog;
    }

    /**
     * 打点
     */
    private static void logEvent(final Context context,
                                  final int eventId,
                                  final int keyId,
                                  final String valueStr) {

        // Both ids must name string resources; their text becomes the event name and the bundle
        // key.
        String eventStr = context.getResources().getString(eventId);
        String key = context.getResources().getString(keyId);
        Bundle bundle = new Bundle();
        bundle.putString(key, valueStr);
        FirebaseAnalytics.getInstance(context).logEvent(eventStr, bundle);
    }

}
