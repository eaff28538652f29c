/*
 * Static helpers for app-level checks and dialogs. They detect a first launch or an upgrade
 * against a stored version code, find a local IPv4 address, show rating, confirm and permission
 * dialogs, and gate features on OS release, device model and app version code. showDialog,
 * showDialogWithNegative and showDialogWithCancel wrap CommonAlertDialog, and showPraiseDialog
 * goes through showDialogWithCancel while recording the user's choice in ShareSettings.
 * checkAndroidVersion, checkDeviceModel and checkVersionCode share the COMPARE_* codes, where a
 * code of zero or less means no condition and yields true. Manifest meta-data is read through
 * PackageManager with GET_META_DATA.
 */
package com.renvozo.beautyplusme.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.commsource.net.NetworkUtils;
import com.commsource.utils.AppVersionUtil;
import com.commsource.utils.ToastUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.beautyplusme.common.widget.AuthorityDialog;
import com.renvozo.beautyplusme.common.widget.CommonAlertDialog;
import com.renvozo.beautyplusme.settings.CameraConfig;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.settings.ShareSettings;
import com.renvozo.plusme.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 应用相关工具类
 */
public class AppUtils {

    /**
     * Comparison codes taken by checkAndroidVersion, checkDeviceModel and checkVersionCode; zero
     * or any negative value skips the check and returns true, and a positive value other than
     * these two makes the check fail.
     */
    public static final int COMPARE_NONE = 0;
    public static final int COMPARE_GREATER = 1;
    public static final int COMPARE_LESS = 2;

    /**
     * update版本更新提示
     */
    public static int checkVersionState(Context context, boolean updateStored) {
        // Returns 1 on first run, 2 when the installed versionCode is above the stored one, and 0
        // otherwise or if anything throws; both 1 and 2 also turn the camera-sound tip on. With
        // updateStored false nothing is stored, so later calls report the same state: stored 10
        // and installed 12 gives 2 on every call until one passes true, which stores 12 so that
        // the next call returns 0.
        int result = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int newVersionCode = packageInfo.versionCode;

            boolean firstRun = SettingsStore.isFirstRun(context);

            // First run is tested before any version comparison, so a fresh install reports 1,
            // never 2.
            if (firstRun) {
                CameraConfig.setCameraSoundTips(context, true);
                // Clearing first-run and storing the current code together sends the next call to
                // the comparison with equal codes, which yields 0.
                if (updateStored) {
                    SettingsStore.setFirstRun(context, false);
                    SettingsStore.setVersionCode(context, newVersionCode);
                }
                result = 1;
                return result;
            }

            int oldVersionCode = SettingsStore.getVersionCode(context);

            // Only an increase counts; an equal or lower stored code, as after a downgrade, leaves
            // the result at 0.
            if (oldVersionCode < newVersionCode) {
                CameraConfig.setCameraSoundTips(context, true);

                if (updateStored) {
                    SettingsStore.setVersionCode(context, newVersionCode);
                }
                result = 2;
            }

        } catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }
        return result;
    }

    /**
     * 获取ip地址
     */
    public static String getLocalIpAddress() {
        // Walks every interface and each of its addresses in enumeration order and returns the
        // first non-loopback address whose text passes the IPv4 test, so IPv6 addresses are
        // skipped; if none matches or the enumeration throws, the empty string is returned.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(ipaddress);
                        if (isIPv4) {
                            return ipaddress;
                        }


                    }
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * 显示应用评分弹窗
     * @param context
     */
    public static void showPraiseDialog(final Context context) {
        // The dialog opens only when the network check reports NETWORK_OK and the praise flag is
        // set; the flag is cleared right after the show call, before the user answers, so it is
        // offered once each time the flag is set again.
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.NETWORK_OK
                && ShareSettings.isPraiseDialogNeeded(context)) {
            // No title, no dismiss listener, no dismissal by outside taps, and a close icon shown;
            // a cancel goes to the OnCancelListener, which applies the same 0-to-1 rule as the
            // negative button.
            AppUtils.showDialogWithCancel(context, null, context.getString(R.string.praise_content),
                    context.getString(R.string.go_praise), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // State 3 is stored before the rating page is opened, so it is kept
                            // even when the link cannot be opened and the failure toast appears
                            // instead.
                            ShareSettings.setPraiseState(context, 3);
                            try {
                                Intent viewIntent = new Intent("android.intent.action.VIEW",
                                        Uri.parse(context.getString(R.string.software_grade_url)));
                                context.startActivity(viewIntent);
                            } catch (Exception ignore) {
                                ThrowableExtension.printStackTrace(ignore);
                                ToastUtils.showToast(context, R.string.open_failed);
                            }
                            dialog.dismiss();
                        }
                    }, context.getString(R.string.not_praise),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击稍后提醒，提醒标志为0时变为1
                            if (0 == ShareSettings.getPraiseState(context)) {
                                ShareSettings.setPraiseState(context, 1);
                            }
                            dialog.dismiss();
                        }
                    }, null, false,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // 取消弹窗，提醒标志为0时变为1
                            if (0 == ShareSettings.getPraiseState(context)) {
                                ShareSettings.setPraiseState(context, 1);
                            }
                        }
                    }, true);

            // 设置弹过之后，改变弹窗标志
            ShareSettings.setPraiseDialogNeeded(context, false);
        }
    }

    /**
     * 显示带一个确认按钮的弹窗
     *
     * @param context
     * @param title
     * @param message
     * @param positiveText
     * @param positiveListener 确认按钮监听器
     * @param dismissListener
     * @param canceledOnTouchOutside 点击弹窗外围区域弹窗是否消失
     */
    public static void showDialog(Context context, final String title, final String message,
                                  final String positiveText,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnDismissListener dismissListener,
                                  boolean canceledOnTouchOutside) {
        // Builds and shows a one-button dialog at once; unlike showDialogWithCancel, the message
        // is set as given, without star highlighting.
        CommonAlertDialog.CommonAlertDialogBuilder builder = new CommonAlertDialog.CommonAlertDialogBuilder(context);
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveListener)
                .setOnDismissListener(dismissListener)
                .setCanceledOnTouchOutside(canceledOnTouchOutside);

        CommonAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示带2个按钮的对话框
     * @param context
     * @param title
     * @param message
     * @param positiveText
     * @param positiveListener
     * @param negativeText
     * @param negativeListener
     * @param dismissListener
     * @param canceledOnTouchOutside
     */
    public static void showDialogWithNegative(Context context, final String title, final String message,
                                              final String positiveText,
                                              DialogInterface.OnClickListener positiveListener,
                                              final String negativeText,
                                              DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnDismissListener dismissListener,
                                              boolean canceledOnTouchOutside) {
        // Same as showDialog with a negative button added; no cancel listener, close icon or
        // button-height matching is applied.
        CommonAlertDialog.CommonAlertDialogBuilder builder = new CommonAlertDialog.CommonAlertDialogBuilder(context);
        builder.setTitle(title).setMessage(message).setNegativeButton(negativeText, negativeListener)
                .setPositiveButton(positiveText, positiveListener)
                .setOnDismissListener(dismissListener)
                .setCanceledOnTouchOutside(canceledOnTouchOutside);

        CommonAlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示带两个按钮的弹窗
     *
     * @param context
     * @param title
     * @param message
     * @param positiveText
     * @param positiveListener 确认按钮监听器
     * @param negativeText
     * @param negativeListener 取消按钮监听器
     * @param dismissListener
     * @param canceledOnTouchOutside 点击弹窗外围区域弹窗是否消失
     * @param cancelListener 取消监听器
     */
    public static void showDialogWithCancel(Context context, final String title, final String message,
                                            final String positiveText,
                                            DialogInterface.OnClickListener positiveListener,
                                            final String negativeText,
                                            DialogInterface.OnClickListener negativeListener,
                                            DialogInterface.OnDismissListener dismissListener,
                                            boolean canceledOnTouchOutside,
                                            DialogInterface.OnCancelListener cancelListener,
                                            boolean showCloseBtn) {
        // Only this helper runs the message through StarTextUtils.highlightStarText before it is
        // shown.
        CommonAlertDialog.CommonAlertDialogBuilder builder = new CommonAlertDialog.CommonAlertDialogBuilder(context);
        builder.setTitle(title)
                .setMessage(StarTextUtils.highlightStarText(context, message))
                .setNegativeButton(negativeText, negativeListener).setPositiveButton(positiveText, positiveListener)
                .setOnDismissListener(dismissListener)
                .setCanceledOnTouchOutside(canceledOnTouchOutside)
                .setShowCloseIcon(showCloseBtn);

        CommonAlertDialog dialog = builder.create();
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // The buttons are looked up by id after show(), and the casts require R.id.btn_positive
        // and R.id.btn_negative to be TextViews in the dialog layout.
        final TextView positiveButton = (TextView) dialog.findViewById(R.id.btn_positive);
        final TextView negativeButton = (TextView) dialog.findViewById(R.id.btn_negative);
        // Once layout has measured the positive button, its height is copied onto the negative
        // button so both match. The listener removes itself first, so the layout pass triggered by
        // setLayoutParams does not call it again, and later layouts are not re-synced.
        positiveButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                positiveButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final int height = positiveButton.getHeight();
                ViewGroup.LayoutParams layoutParams = negativeButton.getLayoutParams();
                layoutParams.height = height;
                negativeButton.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Returns true if either version string is empty or compareType is 0 or less. An unknown type
     * returns false. Versions are compared part by part between dots, numerically where both parts
     * are numbers and otherwise as strings ignoring case.
     * For example, "8.1" against "8.0" counts as greater.
     */
    public static boolean checkAndroidVersion(int compareType, String androidVersion) {
        boolean check = true;
        String releaseVersion = Build.VERSION.RELEASE;
        // An empty release string or empty target passes every comparison type, unknown ones
        // included.
        if (TextUtils.isEmpty(releaseVersion) || TextUtils.isEmpty(androidVersion)) {
            return true;
        }
        if (compareType > 0) {
            if (compareType == COMPARE_GREATER) {
                // The comparison is strict: release "7.1.2" against "7.1" compares 7 with 7, 1
                // with 1, then 2 with the padded "0", giving 1, so GREATER holds; against "7.1.2"
                // itself the result is 0, and both GREATER and LESS are false.
                check = compareVersions(releaseVersion, androidVersion) > 0;
            } else if (compareType == COMPARE_LESS) {
                check = compareVersions(releaseVersion, androidVersion) < 0;
            } else {
                check = false;
            }
        }
        return check;
    }

    /**
     * Returns negative, zero or positive like a Comparator, and the first unequal part decides.
     * Missing trailing parts count as "0", so "8" equals "8.0.0"; a pair of integers yields
     * exactly -1, 0 or 1, while a pair where either side does not parse falls back to
     * compareToIgnoreCase and returns its raw difference, so "P" against "9" comes out positive.
     */
    private static int compareVersions(String a, String b) {
        // split drops trailing empty parts, so "8." splits into one part and compares like "8".
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                int x = Integer.parseInt(sa);
                int y = Integer.parseInt(sb);
                c = x < y ? -1 : (x == y ? 0 : 1);
            } catch (NumberFormatException e) {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Matches Build.MODEL by substring against each listed entry: COMPARE_GREATER passes when some
     * entry is contained in the model, COMPARE_LESS when none is. MODEL "SM-G960F" with list
     * ["SM-G96"] passes GREATER and fails LESS. A null or empty list fails GREATER and passes
     * LESS; a type of zero or less or an empty model passes, and any other type fails.
     */
    public static boolean checkDeviceModel(int compareType, ArrayList<String> deviceModels) {
        String localDeviceModel = Build.MODEL;
        if (compareType <= 0 || TextUtils.isEmpty(localDeviceModel)) {
            return true;
        }

        if (compareType == COMPARE_GREATER) {
            if (deviceModels == null || deviceModels.size() == 0) {
                return false;
            } else {
                for (int i = 0; i < deviceModels.size(); i++) {
                    // String.contains is case-sensitive, so an entry "sm-g96" would not match
                    // "SM-G960F".
                    if (localDeviceModel.contains(deviceModels.get(i))) {
                        return true;
                    }
                }
                return false;
            }
        } else if (compareType == COMPARE_LESS) {
            if (deviceModels == null || deviceModels.size() == 0) {
                return true;
            } else {
                for (int i = 0; i < deviceModels.size(); i++) {
                    if (localDeviceModel.contains(deviceModels.get(i))) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Parses the target as a decimal int and compares it strictly with the installed version code,
     * so installed 120 against target "120" fails both GREATER and LESS. A type of zero or less
     * returns true without parsing, while text that does not parse, such as "1.2" or null, returns
     * false.
     */
    public static boolean checkVersionCode(Context context, int compareType, String checkVersionCode) {
        boolean check = true;
        if (compareType > 0) {
            int versionCode = AppVersionUtil.getVersionCode(context);
            try {
                int targetVersionCode = Integer.parseInt(checkVersionCode);
                if (compareType == COMPARE_GREATER) {
                    check = versionCode > targetVersionCode;
                } else if (compareType == COMPARE_LESS) {
                    check = versionCode < targetVersionCode;
                } else {
                    check = false;
                }

            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
                check = false;
            }
        }
        return check;
    }

    /**
     * Reads a boolean from the app's manifest meta-data; a missing key yields the Bundle default
     * of false, and a missing meta-data bundle throws NullPointerException, which the general
     * catch also turns into false.
     */
    public static boolean getMetaBoolean(Context context, final String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getBoolean(key);
        } catch (PackageManager.NameNotFoundException ignore) {
            ThrowableExtension.printStackTrace(ignore);
        } catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }

        return false;
    }

    /**
     * String counterpart of getMetaBoolean: returns the value, or null when the key is missing,
     * holds another type, or the lookup throws.
     */
    public static String getMetaString(Context context, final String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException ignore) {
            ThrowableExtension.printStackTrace(ignore);
        } catch (Exception ignore) {
            ThrowableExtension.printStackTrace(ignore);
        }

        return null;
    }

    public static void showStoragePermissionDialog(Context context) {
        // The title is shown only when the app language code equals Locale.ENGLISH's language,
        // "en"; in every other language the dialog shows just the icon, message and button.
        String appLanguage = LocaleUtil.getAppLanguageCode(context);
        boolean en = appLanguage.equals(Locale.ENGLISH.getLanguage());

        // Neither back nor an outside tap closes the dialog; the positive button dismisses it.
        new AuthorityDialog.AuthorityDialogBuilder(context)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setIcon(R.drawable.authority_storage_error_tip_ic)
                .setTitle(en ? context.getString(R.string.storage_permission_title) : null)
                .setMessage(context.getString(R.string.storage_permission_tip))
                .setPositiveButton(context.getString(R.string.dialog_i_konw), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Returns a constant false, so any branch a caller guards with it does not run.
     */
    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * 判断app是否处于前台
     */
    public static boolean isAppInForeground(Context context) {
        // Takes the top activity of the first task from getRunningTasks(1) and returns true only
        // when its package equals this app's package.
        String packageName = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName());
    }

    /**
     * 判断app是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed; the
        // empty catch leaves packageInfo null, which the check below turns into false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取app发布渠道名称
     */
    public static String getChannelName(Context context) {
        // Reads the ANA_CHANNEL meta-data entry; the result is the empty string when the package
        // lookup fails and null when the key is absent.
        String anaChannel = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            anaChannel = applicationInfo.metaData.getString("ANA_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return anaChannel;
    }
}
