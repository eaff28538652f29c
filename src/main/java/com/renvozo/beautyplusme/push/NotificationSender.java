/*
 * Builds system notifications from a NotificationBarPush and posts them. notificationBar makes a
 * text notice with a big-text style. notificationPicBar makes a notice whose collapsed and
 * expanded layouts show images decoded from the push's local file paths. Both end in
 * sendNotification, which attaches a broadcast PendingIntent that carries the push back to
 * NotificationBroadcastReceiver. It also creates the channel on Android 8 and later, posts under
 * push.getId(), and logs an analytics event chosen by pushType.
 */
package com.renvozo.beautyplusme.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.common.utils.LocaleUtil;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.bitmap.BitmapUtil2;
import com.renvozo.plusme.R;

import java.io.Serializable;

public class NotificationSender implements Serializable {

    private static final long serialVersionUID = -5737624863215519775L;

    /**
     * 点击通知栏行为 1打开应用，2下载，3打开网页，4打开页面
     */
    public static final int ACTION_OPEN_APP = 1;
    public static final int ACTION_OPEN_DOWNLOAD = 2;
    public static final int ACTION_OPEN_WEB = 3;
    public static final int ACTION_OPEN_ACTIVITY = 4;

    /**
     * 通知栏的ID
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * Both builders use this channel id, and sendNotification creates a channel with the same id.
     */
    private static final String PUSH_CHANNEL = "push"; // Android 8 起没有渠道的通知不显示

    /**
     * 提示类型:1震动加声音,2只声音,3只震动,4静音
     */
    public static final int PROMPTING_RING_VIBRATION = 1;
    public static final int PROMPTING_RING = 2;
    public static final int PROMPTING_VIBRATION = 3;
    public static final int PROMPTING_MUTE = 4;


    //把"#0X"加五位十六进制的表情编码替换成对应字符
    private static String encodeEmojiString(String emojiString) {
        if (!TextUtils.isEmpty(emojiString)) {
            String emojiKey = "#0X";
            int position = emojiString.indexOf(emojiKey);
            if (-1 != position) {
                try {
                    emojiString = emojiString.substring(0, position) +
                            (new String(Character.toChars(Integer.valueOf(emojiString.substring(position
                                    + emojiKey.length(), position + emojiKey.length() + 5), 16))))
                            + emojiString.substring(position + emojiKey.length() + 5);
                } catch (Exception e) {
                    // This is reached when fewer than five characters follow the marker, when they
                    // are not hex, or when they parse to a negative value such as "-1234". The
                    // whole text is then replaced by the first reminder string.
                    emojiString = BeautyPlusMeApplication.getApplication().getString(R.string.notification_content1);
                }
            }
        }
        return emojiString;
    }

    public static void notificationBar(NotificationManager nm,
                                       Context context,
                                       NotificationBarPush push) {
        // A null manager or context posts nothing. The push itself is not checked for null.
        if (nm == null || context == null) {
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        // A feedback push with an empty title gets the app name as its title. With an empty title
        // and any other uri, no title is set.
        if (TextUtils.isEmpty(push.getTitle()) &&
                push.getUri().startsWith("beautyplusme://feedback")) {
            builder.setContentTitle(context.getString(R.string.app_name));// 设置通知标题
            style.setBigContentTitle(context.getString(R.string.app_name));
        }

        if (!TextUtils.isEmpty(push.getTitle())) {
            builder.setContentTitle(push.getTitle());// 设置通知标题
            style.setBigContentTitle(push.getTitle());
        }
        if (!TextUtils.isEmpty(push.getContent())) {
            // encodeEmojiString runs separately on the original content for the collapsed text and
            // for the big text.
            builder.setContentText(encodeEmojiString(push.getContent()));// 设置通知内容
            style.bigText(encodeEmojiString(push.getContent()));
        }

        builder.setSmallIcon(R.drawable.push);
        builder.setColor(context.getResources().getColor(R.color.color_ff6e8d));
        builder.setStyle(style);
        Notification notification = builder.build();

        // These fields are set on the built Notification, so they override what the builder
        // produced. The push's prompting value is not consulted here: every notice asks for the
        // default sound and vibration.
        notification.tickerText = encodeEmojiString(push.getContent());
        notification.icon = R.drawable.push; // 通知栏显示的图标
        notification.when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 关闭通知的方法
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE; // 通知的提示方式
        sendNotification(context, nm, notification, push);

    }


    public static void notificationPicBar(NotificationManager nm,
                                          Context context,
                                          NotificationBarPush push) {
        if (nm == null || context == null) {
            return;
        }

        // No title or text is set on this builder; the custom RemoteViews below supply the visible
        // content.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_CHANNEL);
        builder.setSmallIcon(R.drawable.push);
        builder.setColor(context.getResources().getColor(R.color.color_ff6e8d));

        RemoteViews remoteviews = new RemoteViews(context.getPackageName(),
                R.layout.notification);

        // The image is set only when the path is non-empty and the decoded bitmap passes
        // isBitmapValid. Otherwise the layout keeps its own image.
        if (!TextUtils.isEmpty(push.getSmallIconPath())) {
            Bitmap bitmap = BitmapFactory.decodeFile(push.getSmallIconPath());
            if (BitmapUtil2.isBitmapValid(bitmap)) {
                remoteviews.setImageViewBitmap(R.id.imageView, bitmap);
            }
        }

        Notification notification = builder.build();
        notification.tickerText = encodeEmojiString(push.getContent());
        notification.icon = R.drawable.push; // 通知栏显示的图标
        notification.when = System.currentTimeMillis(); // 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 关闭通知的方法
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE; // 通知的提示方式
        notification.contentView = remoteviews;

        // The expanded layout is attached only on API 16 and later, and only when the large image
        // decodes to a valid bitmap. Otherwise the notice has only the collapsed layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && !TextUtils.isEmpty(push.getIconPath())) {
            Bitmap bmp = BitmapFactory.decodeFile(push.getIconPath());
            if (BitmapUtil2.isBitmapValid(bmp)) {
                notification.bigContentView = new RemoteViews(
                        context.getPackageName(), R.layout.notification_expanded);
                notification.bigContentView.setImageViewBitmap(R.id.imageView,
                        bmp);
            }
        }

        sendNotification(context, nm, notification, push);
    }

    private static void sendNotification(Context context, NotificationManager nm, Notification notification, NotificationBarPush push) {
        // The click goes to NotificationBroadcastReceiver, which cancels the notice under the id it
        // was shown with and opens what the push names.
        Intent clickIntent = new Intent(NotificationBroadcastReceiver.CLICK_NOTIFICATION_ACTION).setClass(context, NotificationBroadcastReceiver.class);
        clickIntent.putExtra(NotificationBroadcastReceiver.PUSH_NOTIFICATION_KEY, push);
        // Broadcast intents with the same action match, so the request code is what keeps each
        // push's PendingIntent separate. Pushes with different ids each deliver their own extra.
        // With FLAG_UPDATE_CURRENT, a later push with the same id overwrites the extra of the
        // earlier one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(
                context,
                push.getId(),
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        // This runs on every send. Android treats creating an existing channel id again as an
        // update, not an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            nm.createNotificationChannel(channel);
        }
        nm.notify(push.getId(), notification);  // 显示通知
        // Any pushType other than these two posts the notice without logging an event.
        if (push.getPushType() == NotificationBarPush.CALLUP_PUSH) {
            FirebaseAnalytics.getInstance(context).logEvent(context.getResources().getString(R.string.meitu_statistics_callupappr), null);
        } else if (push.getPushType() == NotificationBarPush.GCM_PUSH) {
            statisticsPushShow(context, push.getTaskId());
        }
    }

    private static void statisticsPushShow() {

    }

    /**
     * Logs one display event for a GCM push with its taskId and the app's language code. The event
     * name comes from a string resource.
     */
    private static void statisticsPushShow(Context context, String taskId) {
        Bundle params = new Bundle();
        params.putString("event_key", "展示量");
        params.putString("event_value", taskId);
        params.putString("language", LocaleUtil.getAppLanguageCode(context));
        FirebaseAnalytics.getInstance(context).logEvent(ResourceUtils.getString(R.string.meitu_statistics_outpushappr), params);
    }
}
