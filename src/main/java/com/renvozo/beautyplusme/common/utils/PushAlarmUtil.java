/*
 * Schedules two one-off broadcasts to the app's notification receiver, at 20:00 on the 7th and the
 * 30th day after a saved start day, and sends at once any that is already due. A fresh call saves
 * the current time as the start and resets the push state. A restart reuses the saved start, so
 * the dates stay fixed. The saved push state decides which overdue broadcast is sent immediately.
 */
package com.renvozo.beautyplusme.common.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renvozo.beautyplusme.push.NotificationBroadcastReceiver;
import com.renvozo.beautyplusme.settings.SettingsStore;

import java.util.Calendar;

/**
 * push工具类
 */

public class PushAlarmUtil {

    /**
     * isResatart true reuses the saved start time; false saves the current time and sets the state
     * back to PUSH_STATE_DEFAULT before it is read below.
     */
    public static void scheduleDailyPushNotifications(Context context, boolean isResatart) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long startTime = System.currentTimeMillis();
        if (isResatart) {
            startTime = SettingsStore.getPushTimeSave(context);
        } else {
            SettingsStore.setPushTimeSave(context, startTime);
            SettingsStore.setPushState(context, SettingsStore.PUSH_STATE_DEFAULT);
        }

        //第一次推送：起始日后第7天的20:00
        Intent intentDay1 = new Intent("com.renvozo.beautyplusme.TenDaysPushNotification");
        intentDay1.putExtra("DATE_PUSH", NotificationBroadcastReceiver.DATE_PUSH_FIRST);
        intentDay1.setPackage(context.getPackageName()); // the manifest receiver gets no implicit broadcast from API 26 on
        // Request codes 0 and 1 keep the two PendingIntents apart; FLAG_CANCEL_CURRENT replaces an
        // earlier one with the same code, so the extra is current.
        PendingIntent pendingIntentDay1 = PendingIntent.getBroadcast(context, 0, intentDay1, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendarDay1 = Calendar.getInstance();
        calendarDay1.setTimeInMillis(startTime);
        // Minutes until the next midnight, 1440 minus the minute of the day. Starting at 14:30
        // gives 1440 - 870 = 570, and 570 + 8640 (6 days) + 1200 (20 hours) lands on day 7 at
        // 20:00.
        int minOfDay = 23 * 60 + 60 - calendarDay1.get(Calendar.HOUR_OF_DAY) * 60 - calendarDay1.get(Calendar.MINUTE);
        calendarDay1.add(Calendar.SECOND, (minOfDay + 8640 + 1200) * 60);

        //第二次推送：起始日后第30天的20:00
        Intent intentDay2 = new Intent("com.renvozo.beautyplusme.TenDaysPushNotification");
        intentDay2.putExtra("DATE_PUSH", NotificationBroadcastReceiver.DATE_PUSH_SECOND);
        intentDay2.setPackage(context.getPackageName());
        PendingIntent pendingIntentDay2 = PendingIntent.getBroadcast(context, 1, intentDay2, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendarDay2 = Calendar.getInstance();
        calendarDay2.setTimeInMillis(startTime);
        // 41760 minutes is 29 days, so the same midnight base lands on day 30 at 20:00.
        calendarDay2.add(Calendar.SECOND, (minOfDay + 41760 + 1200) * 60);
        int pushState = SettingsStore.getPushState(context);
        if (pushState == SettingsStore.PUSH_STATE_DEFAULT) {
            // While the state is still default, a first push that is due is sent at once, but only
            // if the second is not yet due; when both are due, only the second is sent below.
            if (calendarDay1.getTimeInMillis() <= System.currentTimeMillis() && calendarDay2.getTimeInMillis() > System.currentTimeMillis()) {
                context.sendBroadcast(intentDay1);
            }
        }
        // Only future times are armed, and cancel first drops any alarm already set for this
        // PendingIntent.
        if (calendarDay1.getTimeInMillis() > System.currentTimeMillis()) {
            alarmManager.cancel(pendingIntentDay1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarDay1.getTimeInMillis(), pendingIntentDay1);
        }

        // An overdue second push is sent at once when the state is default or PUSH_STATE_FIRST.
        if (pushState == SettingsStore.PUSH_STATE_DEFAULT || pushState == SettingsStore.PUSH_STATE_FIRST) {
            if (calendarDay2.getTimeInMillis() <= System.currentTimeMillis()) {
                context.sendBroadcast(intentDay2);
            }
        }
        if (calendarDay2.getTimeInMillis() > System.currentTimeMillis()) {
            alarmManager.cancel(pendingIntentDay2);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendarDay2.getTimeInMillis(), pendingIntentDay2);
        }
    }

}
