/*
 * Checks the notification flow. The first launch schedules reminders for day 7 and day 30 at
 * 20:00, and a later launch catches up on a missed reminder. A notice that names a web page opens
 * it in WebActivity with its query intact. The fields share one notification shadow across
 * helpers. latestText reads the most recently posted notice, and click fires a notice's content
 * intent and returns the activity it started. daysFromToday turns alarm trigger times into whole
 * days.
 */
package com.renvozo.beautyplusme.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renvozo.beautyplusme.AppStartTest;
import com.renvozo.beautyplusme.settings.SettingsStore;
import com.renvozo.beautyplusme.splash.activity.SplashActivity;
import com.renvozo.beautyplusme.web.WebActivity;
import com.renvozo.plusme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private String latestText() {
        List<Notification> all = notices.getAllNotifications();
        // The last element is the most recent notice; the call throws if nothing has been posted
        // yet.
        return all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Whole days from today's midnight to the time. */
    private static long daysFromToday(long time) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        // toDays truncates. For example, an alarm at 20:00 seven days ahead is about 7 days 20
        // hours away, which gives 7. Seconds and milliseconds are not zeroed, which only shifts
        // the difference by under a minute.
        return TimeUnit.MILLISECONDS.toDays(time - today.getTimeInMillis());
    }

    /** Clicks the notice shown under the id and returns the activity intent that the click starts. */
    private Intent click(int id) throws Exception {
        notices.getNotification(id).contentIntent.send();
        AppStartTest.idle();
        // The notice must be gone once clicked, so a click also dismisses it.
        assertEquals(null, notices.getNotification(id));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The component is set from what the package manager resolves, so callers can compare
        // class names directly.
        opened.setComponent(app.getPackageManager().resolveActivity(opened, 0).activityInfo.getComponentName());
        return opened;
    }

    @Test
    public void firstStartSchedulesDay7And30NoticesWhoseClickOpensTheApp() throws Exception {
        AppStartTest.launch();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The first launch schedules exactly two alarms, in the order day 7 and then day 30.
        assertEquals(2, alarms.size());
        Calendar at = Calendar.getInstance();
        String[] texts = {app.getString(R.string.notification_content1), app.getString(R.string.notification_content2)};
        for (int i = 0; i < 2; i++) {
            at.setTimeInMillis(alarms.get(i).getTriggerAtMs());
            assertEquals(i == 0 ? 7 : 30, daysFromToday(at.getTimeInMillis()));
            assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
            // Each alarm's PendingIntent is fired by hand, and the notice it posts must carry that
            // alarm's own text.
            alarms.get(i).operation.send();
            AppStartTest.idle();
            assertEquals(texts[i], latestText());
        }
        assertEquals(2, notices.size());
        assertEquals(SplashActivity.class.getName(), click(1).getComponent().getClassName());
        // Clicking notice 1 removes only that notice, so the day-30 notice stays posted.
        assertEquals(1, notices.size());
    }

    @Test
    public void aLaterStartPastDay7ShowsTheFirstNoticeAndKeepsTheSecondForDay30() throws Exception {
        AppStartTest.launch();
        // Moving the saved push time 8 days back makes the next launch see day 7 as already
        // passed.
        SettingsStore.setPushTimeSave(app, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        AppStartTest.launch();
        assertEquals(app.getString(R.string.notification_content1), latestText());
        assertEquals(NotificationBroadcastReceiver.DATE_PUSH_FIRST, SettingsStore.getPushState(app));
        long last = 0;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            last = Math.max(last, alarm.getTriggerAtMs());
        }
        // The day-30 alarm is kept relative to the original time: 30 − 8 = 22 days from today.
        assertEquals(22, daysFromToday(last));
    }

    @Test
    public void webNoticeClickOpensThePageItNames() throws Exception {
        NotificationBarPush push = new NotificationBarPush();
        push.setId(5);
        push.setContent("New filters");
        push.setOpentype(NotificationBarPush.ACTION_OPEN_WEB);
        push.setUrl("http://127.0.0.1:18090/page.html");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationSender.notificationBar(manager, app, push);
        // The notice must carry a channel that is registered with the manager; without one,
        // Android 8 and later do not show it.
        assertTrue(manager.getNotificationChannel(notices.getNotification(5).getChannelId()) != null); // Android 8+ shows it
        WebActivity web = AppStartTest.start(click(5));
        // The URL is checked with startsWith, so anything the screen adds after the named URL does
        // not fail the test.
        assertTrue(shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.advert_web)).getView())
                .getLastLoadedUrl().startsWith("http://127.0.0.1:18090/page.html"));
    }

    @Test
    public void webNoticeClickKeepsTheQueryOfThePageItNames() throws Exception {
        NotificationBarPush push = new NotificationBarPush();
        push.setId(6);
        push.setContent("New filters");
        push.setOpentype(NotificationBarPush.ACTION_OPEN_WEB);
        push.setUrl("http://127.0.0.1:18090/page.html?tab=new&id=7");
        NotificationSender.notificationBar((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE), app, push);
        WebActivity web = AppStartTest.start(click(6));
        String loaded = shadowOf((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.advert_web)).getView())
                .getLastLoadedUrl();
        // The loaded URL is used as the failure message. The query "tab=new&id=7" must survive the
        // trip into the web screen unchanged.
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:18090/page.html?tab=new&id=7"));
    }
}
