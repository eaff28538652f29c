/*
 * Opens an email composer prefilled with a feedback address and subject. The body adds SIM
 * country, device and operator, OS release, app version and local IP to a localized opening text.
 * The intent goes through a chooser, and a toast is shown when starting it fails.
 */
package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.commsource.utils.AppVersionUtil;
import com.commsource.utils.ToastUtils;
import com.renvozo.plusme.R;

public class EmailFeedbackUtil {


    public static void sendFeedbackEmail(Context context) {
        // A bare mailto URI with ACTION_SENDTO limits the choice to email apps; the recipient is
        // passed through EXTRA_EMAIL instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        String appVersion = AppVersionUtil.getAppVersion(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        String mobileOperatorCode = tm.getSimOperator();
        String networkOperatorName = tm.getNetworkOperatorName();
        String ip = AppUtils.getLocalIpAddress();

        // Parentheses are added only when the operator name or code is non-empty. With name N and
        // code C this reads Maker_Model(N-C), with only C it reads Maker_Model(-C), with only N it
        // reads Maker_Model(N-), and with both empty it is just Maker_Model.
        String deviceInfo = Build.MANUFACTURER + "_" + Build.MODEL;
        if (!TextUtils.isEmpty(networkOperatorName + mobileOperatorCode)) {
            deviceInfo += "(";
        }
        if (!TextUtils.isEmpty(networkOperatorName)) {
            deviceInfo += networkOperatorName;
        }

        if (!TextUtils.isEmpty(networkOperatorName) || !TextUtils.isEmpty(mobileOperatorCode)) {
            deviceInfo += "-";
        }

        if (!TextUtils.isEmpty(mobileOperatorCode)) {
            deviceInfo += mobileOperatorCode;
        }

        if (!TextUtils.isEmpty(networkOperatorName + mobileOperatorCode)) {
            deviceInfo += ")";
        }

        String system = Build.VERSION.RELEASE;
        String[] myTo = {context.getString(R.string.feedback_beautyplus_email_to)};
        String mySubject = context.getString(R.string.feedback_beautyplus_email_subject);
        String myBody = context.getString(R.string.feedback_beautyplus_email_content)
                + "Country:"
                + countryCode
                + "\nDevice:"
                + deviceInfo
                + "\nOS Version:"
                + system
                + "\nApp version:BeautyPlus Me"
                + appVersion
                + "\nIP:"
                + ip
                + "\n\nThank you.";

        intent.putExtra(Intent.EXTRA_EMAIL, myTo);
        intent.putExtra(Intent.EXTRA_SUBJECT, mySubject);
        intent.putExtra(Intent.EXTRA_TEXT, myBody);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any launch failure, such as no email client, falls to the catch and shows the
            // not-installed toast with Email filled in.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.selecte_email_client)));
        } catch (Exception ex) {
            ToastUtils.showToast(context,String.format(context.getString(R.string.share_app_not_installed),"Email"));
        }
    }


}
