/*
 * Builds a full-screen dialog that hosts a native ad for the slot named by
 * R.string.ad_slot_selfiesave. Builder.build() inflates the layout, asks HWBusinessSDK for the ad
 * and starts loading it into the container before the dialog is ever shown, so a load failure can
 * arrive first; the listener then sets adFailed, which makes a later show() do nothing. Both
 * cancel views dismiss the dialog, finish the hosting Activity and destroy the ad, while a plain
 * cancel only destroys the ad.
 */
package com.renvozo.beautyplusme.camera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.beautyplusme.advertisiting.AdJumpHelper;
import com.renvozo.beautyplusme.advertisiting.AdStatistics;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.ad.NativeAd;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.hwbusinesskit.core.listener.OnAdListener;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.plusme.R;

public class AdvertDialog extends Dialog {

    private static final String TAG = AdvertDialog.class.getSimpleName();

    /**
     * Set only by the ad's onFailed callback and never cleared, so once the ad fails this instance
     * can no longer be shown.
     */
    private boolean adFailed;

    public AdvertDialog(Context context) {
        super(context);
    }

    public AdvertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // Failure may be reported during build(), before the caller calls show(), so checking the
        // flag here covers both orders of events.
        if (adFailed) {
            return;
        }
        super.show();
    }

    /**
     * Collects the cancel and theme options; each setter returns the builder for chaining. The
     * Context given here must be an Activity, because both cancel views cast it in order to finish
     * it.
     */
    public static class Builder {

        private Context context;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        private int themeResId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Create Dialog
         *
         * @return Dialog
         */
        public AdvertDialog build() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Zero, which is the value when setThemeResId is never called, or a negative id falls
            // back to R.style.advertDialog.
            if (themeResId <= 0) {
                themeResId = R.style.advertDialog;
            }
            final AdvertDialog dialog = new AdvertDialog(context, themeResId);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            // set the dialog layout
            View mDialogView = inflater.inflate(R.layout.camera_advert_dialog, null);

            final NativeAdView adContainer = (NativeAdView) mDialogView.findViewById(R.id.ll_ad_container);
            // Each build fetches its own ad object for this slot. It is destroyed on failure, on
            // either cancel view and on cancel.
            final NativeAd nativeAd = HWBusinessSDK.getNativeAd(context.getString(R.string.ad_slot_selfiesave));
            nativeAd.setOnAdListener(new OnAdListener() {
                @Override
                public void onClick(AdData adData) {
                    AdJumpHelper.openAdInBrowser(context, adData);
                    AdStatistics.logAdClick(adData);

                }

                @Override
                public void onFailed(int i) {
                    // If the ad fails to load, the dialog is closed if it is showing, is not shown
                    // later, and the ad is released.
                    dialog.adFailed = true;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    nativeAd.destroy();
                }

                @Override
                public void onShowed(AdData adData) {
                    // Counts interval time against the same slot that was used to fetch the ad,
                    // then logs the impression.
                    if (context != null) {
                        HWBusinessSDK.countIntervalTime(context.getString(R.string.ad_slot_selfiesave));
                    }
                    AdStatistics.logAdShow(adData);
                }
            });
            // Loading starts here, while the dialog is still hidden.
            nativeAd.show(adContainer);

            ImageView iv_cancel = (ImageView) mDialogView.findViewById(R.id.iv_cancel);

            // 取消按钮
            RelativeLayout rl_cancle = (RelativeLayout) mDialogView.findViewById(R.id.rl_cancle);
            // This area and iv_cancel below run the same steps: dismiss, finish the host Activity,
            // then release the ad.
            rl_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                    nativeAd.destroy();
                }
            });

            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                    nativeAd.destroy();

                }
            });


            // A back press, or an outside touch when that is allowed, cancels the dialog. This
            // path releases the ad but leaves the Activity running.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    nativeAd.destroy();
                }
            });

            dialog.setContentView(mDialogView);

            // set the dialog size
            Window dialogWindow = dialog.getWindow();
            // Sets the window to the full screen width and height reported by DisplayUtils,
            // overriding the size of the inflated layout.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = com.renvozo.library.util.locale.DisplayUtils.getScreenWidth();
            lp.height = com.renvozo.library.util.locale.DisplayUtils.getScreenHeight();

            dialogWindow.setAttributes(lp);

            return dialog;
        }
    }
}
