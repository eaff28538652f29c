/*
 * Handles two broadcast actions: a tap on a posted notification, and the periodic reminder. On a
 * tap, it reads back the NotificationBarPush that NotificationSender stored in the intent and
 * cancels that notice by its id. It then opens the app, opens a web page through the app's deep
 * link, or starts a download. On a reminder, it records the reminder stage, picks the next of
 * three texts in a rotation kept in SettingsStore, and hands a push to
 * NotificationSender.notificationBar. An exception in either path is caught and printed, so
 * onReceive returns normally.
 */
package com.renvozo.beautyplusme.push;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.commsource.utils.FileDownloader;
import com.commsource.utils.ToastUtils;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.plusme.R;

@SuppressLint("SimpleDateFormat")
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String CLICK_NOTIFICATION_ACTION = "com.renvozo.beautyplusme.ClickNotification";
    public static final String PUSH_NOTIFICATION_ACTION = "com.renvozo.beautyplusme.PushNotification";
    public static final String TEN_DAYS_PUSH_ACTION = "com.renvozo.beautyplusme.TenDaysPushNotification";

    public static final String PUSH_NOTIFICATION_KEY = "PUSH_NOTIFICATION";
    public static final String DATE_PUSH_KEY = "DATE_PUSH";
    /**
     * These values are written by SettingsStore.setPushState. A missing extra reads as 0, matches
     * neither value, and leaves the stored state unchanged.
     */
    public static final int DATE_PUSH_FIRST = 1;
    public static final int DATE_PUSH_SECOND = 2;

    public static final int PUSH_INTERVAL = 120;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Actions other than these two are ignored.
            if (CLICK_NOTIFICATION_ACTION.equals(intent.getAction())) {    //点击Notification的动作
                handleClickNotification(context, intent);
            } else if (TEN_DAYS_PUSH_ACTION.equals(intent.getAction())) {
                handleTenDaysPush(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the date push state and shows the reminder notification, cycling through three texts.
     */
    private void handleTenDaysPush(Context context, Intent intent) {
        NotificationBarPush push = new NotificationBarPush();
        int pushDateStatus = intent.getIntExtra(DATE_PUSH_KEY, 0);
        if (pushDateStatus == DATE_PUSH_FIRST) {
            SettingsStore.setPushState(context, DATE_PUSH_FIRST);
        } else if (pushDateStatus == DATE_PUSH_SECOND) {
            SettingsStore.setPushState(context, DATE_PUSH_SECOND);
        }

        String content;
        // Trace of the rotation: a stored 0 shows content1 and stores 1; a stored 1 shows content2
        // and stores 2; any other value shows content3 and stores 0. The texts therefore cycle 1,
        // 2, 3, 1, and so on.
        int lastId = SettingsStore.getLastPushResId(context);
        if (lastId == 0) {
            content = context.getString(R.string.notification_content1);
            SettingsStore.setLastPushResId(context, 1);
        } else if (lastId == 1) {
            content = context.getString(R.string.notification_content2);
            SettingsStore.setLastPushResId(context, 2);
        } else {
            content = context.getString(R.string.notification_content3);
            SettingsStore.setLastPushResId(context, 0);
        }
        // The id is the value read before the update (0, 1 or 2), so each text posts under its own
        // notification id. A new reminder replaces the notice from three rounds earlier, not the
        // previous one.
        push.setId(lastId);
        push.setTitle(context.getString(R.string.app_name));
        push.setContent(content);
        // CALLUP_PUSH makes sendNotification log the call-up event instead of the taskId display
        // event.
        push.setPushType(NotificationBarPush.CALLUP_PUSH);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationSender.notificationBar(nm, context, push);
    }

    private void handleClickNotification(Context context, Intent intent) {
        // If the extra is missing, nothing is cancelled or opened.
        NotificationBarPush push = (NotificationBarPush) intent.getSerializableExtra(NotificationBroadcastReceiver.PUSH_NOTIFICATION_KEY);
        if (push != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This cancels by the same id that sendNotification passed to notify.
            nm.cancel(push.getId());
            Intent intentNew;
            switch (push.getOpentype()) {
                case NotificationBarPush.ACTION_OPEN_APP://打开应用
                    intentNew = new Intent("android.intent.action.VIEW",
                            Uri.parse("beautyplusme://openapp"));
                    intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentNew);
                    break;
                case NotificationBarPush.ACTION_OPEN_WEB://内置浏览器打开
                    // The url is encoded so that its own '?', '&' and '/' characters stay inside
                    // the single url parameter of the deep link and do not split the outer query.
                    String webUrl = "beautyplusme://webview?url=" + Uri.encode(push.getUrl());
                    intentNew = new Intent("android.intent.action.VIEW",
                            Uri.parse(webUrl));
                    intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentNew);
                    break;
                case NotificationBarPush.ACTION_OPEN_DOWNLOAD://下载
                    String downloadUrl = push.getUrl();
                    String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    FileDownloader.DownloadInStallBroadcastReceiver downloadReceiver = null;
                    // Only URLs ending in .apk get an install receiver; any other file is
                    // downloaded with a null receiver.
                    if (downloadUrl.endsWith(".apk")) {
                        downloadReceiver = new FileDownloader.DownloadInStallBroadcastReceiver();
                    }
                    FileDownloader.download(context.getApplicationContext(), downloadUrl, name, downloadReceiver);
                    ToastUtils.show(context, R.string.downloading);
                    break;
                default:
                    break;
            }
        }
    }
}
