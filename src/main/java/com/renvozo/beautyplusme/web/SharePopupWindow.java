/*
 * Shows a full-width bottom popup with one button per social app and a cancel button. Each share
 * button reports a fixed package name to the ShareTargetListener given at construction, then
 * closes the popup, but only when that app is installed. Taps that come too quickly after the
 * previous one are dropped before any of this runs.
 */
package com.renvozo.beautyplusme.web;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.commsource.utils.ClickUtil;
import com.renvozo.beautyplusme.share.ShareHelper;
import com.renvozo.plusme.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Receives the chosen package name. It is called once per successful share tap.
     */
    private ShareTargetListener listener;
    private Context context;

    public SharePopupWindow(Context context, ShareTargetListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        View shareView = LayoutInflater.from(context).inflate(R.layout.web_share, null);
        bindShareButtons(shareView);

        // 设置动画（LT22i 除外）
        String deviceName = Build.MODEL;
        // Every device except one model gets the slide animation style.
        if (!deviceName.equals("LT22i")) {
            setAnimationStyle(R.style.PopwindowAnimStyle);
        }
        setContentView(shareView);
        // Together with the transparent background set below, this lets a tap outside the popup
        // dismiss it.
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 透明背景
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));

    }

    /**
     * Callback through which the popup hands the package name of the chosen, installed app to its
     * owner.
     */
    public interface ShareTargetListener {

        public void onShareTarget(String targetPackage);
    }

    /**
     * Routes the clicks of all four buttons in the inflated layout to onClick below.
     */
    private void bindShareButtons(View shareView) {
        shareView.findViewById(R.id.iv_share_facebook).setOnClickListener(this);
        shareView.findViewById(R.id.iv_share_twitter).setOnClickListener(this);
        shareView.findViewById(R.id.iv_share_instagram).setOnClickListener(this);
        shareView.findViewById(R.id.tv_web_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ClickUtil.isFastClick suppresses repeated taps, so a double tap cannot send the same
        // target twice.
        if (!ClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.iv_share_facebook:
                    // If the app is missing, the listener is not called and the popup stays open.
                    // The same applies to the other two share buttons.
                    if (ShareHelper.isAppInstalled(context, "com.facebook.katana")) {
                        listener.onShareTarget("com.facebook.katana");
                        dismiss();
                    }
                    break;
                case R.id.iv_share_twitter:
                    if (ShareHelper.isAppInstalled(context, "com.twitter.android")) {
                        listener.onShareTarget("com.twitter.android");
                        dismiss();
                    }
                    break;
                case R.id.iv_share_instagram:
                    if (ShareHelper.isAppInstalled(context, "com.instagram.android")) {
                        listener.onShareTarget("com.instagram.android");
                        dismiss();
                    }
                    break;
                case R.id.tv_web_share_cancel:
                    dismiss();
                    break;
                // Any other view id simply closes the popup.
                default:
                    dismiss();
                    break;
            }
        }
    }

}
