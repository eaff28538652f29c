/*
 * Shows network error prompts: a dialog whose text depends on a negative error code and whose
 * buttons open a matching system settings screen, and a toast-based availability check. The dialog
 * can finish the calling Activity from either button when the finish flag is set. Exceptions
 * thrown while building the dialog are printed and swallowed, so no dialog appears in that case.
 */
package com.renvozo.beautyplusme.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.commsource.utils.ToastUtils;
import com.renvozo.library.util.net.NetworkInfoUtils;
import com.renvozo.plusme.R;

public class NetworkUtils {

    public static void showNetworkErrorDialog(final Activity activity, final int
            errorCode) {
        showNetworkErrorDialogWithFinish(activity, errorCode, false);
    }

    public static void showNetworkErrorDialogWithFinish(final Activity activity, final int
            errorCode, final boolean finish) {
        try {
            // Codes -5, -2, -3 and -4 each choose their own message. Any other code, including 0
            // or positive values, keeps the generic unavailable text.
            String errorStr = activity.getString(R.string.unable_network);
            if (errorCode == -5) {
                errorStr = activity.getString(R.string.no_support_wap);
            } else if (errorCode == -2) {
                errorStr = activity.getString(R.string.check_network);
            } else if (errorCode == -3) {
                errorStr = activity.getString(R.string.no_start_network);
            } else if (errorCode == -4) {
                errorStr = activity.getString(R.string.check_network_exception);
            }
            // The message is the chosen error text followed by the set-up hint. The positive
            // button opens settings and the negative button only closes.
            AppUtils.showDialogWithNegative(activity,
                    activity.getString(R.string.prompt), errorStr + activity.getString
                            (R.string
                                    .for_network_setup), activity.getString(R.string
                            .setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finish) {
                                activity.finish();
                            }
                            // -5 leads to APN settings. Every other code leads to wireless
                            // settings on API 10 and below, and to the main settings screen on
                            // newer versions.
                            if (errorCode == -5) {
                                activity.startActivityForResult(new Intent(Settings
                                        .ACTION_APN_SETTINGS), 0);
                            } else {
                                if (Build.VERSION.SDK_INT <=
                                        Build.VERSION_CODES.GINGERBREAD_MR1) {
                                    activity
                                            .startActivityForResult(new Intent(Settings
                                                            .ACTION_WIRELESS_SETTINGS),
                                                    0);
                                } else {
                                    activity.startActivityForResult(new Intent(Settings
                                            .ACTION_SETTINGS), 0);
                                }
                            }
                        }
                    }, activity.getString(R.string.cancel), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel does nothing beyond the optional finish; the dialog's own
                            // dismissal is left to showDialogWithNegative.
                            if (finish) {
                                activity.finish();
                            }
                        }
                    }, null, false);

        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 检查网络是否可用，不可用时提示
     */
    public static boolean checkNetworkAvailable(Context context) {
        int netWorkState = NetworkInfoUtils.getNetworkState(context);
        // Only state 1 counts as connected. Every other value from NetworkInfoUtils shows a toast
        // and returns false.
        if(netWorkState != 1){
            ToastUtils.showToast(context, R.string.unable_network);
            return false;
        }
        return true;
    }
}
