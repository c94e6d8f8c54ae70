/*
 * Checks the local-notification plug-in through Robolectric shadows of the notification, alarm and
 * activity managers. Each test starts from a freshly launched game activity and a zeroed receiver
 * badge counter. Scheduling tests inspect the pending alarm's saved intent. Firing tests go
 * through fireNextAlarm, which fakes the local hour by changing the default time zone, so
 * restoreTimeZone has to run after every test. lastBadgeCount reads only the most recent
 * broadcast, so it must be called straight after the step that sent the badge.
 */
package com.t3.mobile3.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.t3.mobile3.CustomUnityPlayerActivity;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
	/**
	 * Cached importance stands for the game being in the background, the only state in which the
	 * tests expect a fired alarm to post.
	 */
	private static final int BACKGROUND = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
	/**
	 * Captured when the test instance is built, before any test shifts the default zone.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();
	private Activity activity;
	private NotificationManager notificationManager;
	private AlarmManager alarmManager;

	@Before
	public void launch()
	{
		activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The counter is static, so without this reset one test's fired alarms would carry their
		// count into the next test.
		LocalNotificationReceiver.badgeNumber = 0;
	}

	@After
	public void restoreTimeZone()
	{
		TimeZone.setDefault(timeZone);
	}

	private String title(int id)
	{
		// Reads the title from the notification's extras; if no notification with this id was
		// posted, the chain throws NullPointerException.
		return shadowOf(notificationManager).getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private Intent alarmIntent(ScheduledAlarm alarm)
	{
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private int lastBadgeCount()
	{
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Takes only the last broadcast, so a test fails here if anything else is broadcast after
		// the badge update.
		Intent badge = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
		assertEquals("tw.com.sysaren.kp", badge.getStringExtra("badge_count_package_name"));
		assertEquals(CustomUnityPlayerActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
		// -1 comes back only when the count extra is missing, and that fails every expected count
		// the tests use.
		return badge.getIntExtra("badge_count", -1);
	}

	/**
	 * Fires the next alarm at the given local hour and process importance. As on current
	 * platforms, the game's own task is listed even while it is in the background.
	 */
	private void fireNextAlarm(int hour, int importance) throws Exception
	{
		// Example: at 03:00 UTC with hour 8 the offset is +5, so %+d yields "GMT+5" and the local
		// hour becomes 8; with hour 1 it would yield "GMT-2".
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - utcHour)));
		// Both a running task and a process are registered for the game's package, so the
		// foreground check can read either list.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("tw.com.sysaren.kp", "Top");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("tw.com.sysaren.kp", Process.myPid(), null);
		process.importance = importance;
		ShadowActivityManager manager = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
		manager.setTasks(List.of(task));
		manager.setProcesses(List.of(process));
		// getNextScheduledAlarm removes the alarm from the shadow as it takes it, unlike
		// peekNextScheduledAlarm; the looper idle then runs the receiver.
		shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showPostsNotificationThatOpensTheGame()
	{
		LocalNotification.ShowNotificationPopup(1, "Ticker", "Title", "Text", null);
		Notification n = shadowOf(notificationManager).getNotification(1);
		assertEquals("Title", title(1));
		assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", n.tickerText.toString());
		// The small icon is expected to be the drawable named app_notification_small in the app's
		// package, and the content intent must open the game's activity.
		assertEquals(activity.getResources().getIdentifier("app_notification_small", "drawable", "tw.com.sysaren.kp"), n.getSmallIcon().getResId());
		assertNotNull(n.getLargeIcon());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		// With no sound name given, the default sound and vibration are expected.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(CustomUnityPlayerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Reposting id 1 replaces its notification instead of adding another. Naming a sound
		// switches to a raw resource URI with an explicit 500/500 ms vibration.
		LocalNotification.ShowNotificationPopup(1, "Ticker", "Again", "Text", "chime");
		n = shadowOf(notificationManager).getNotification(1);
		assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
		assertEquals("Again", title(1));
		assertEquals("android.resource://tw.com.sysaren.kp/raw/chime", n.sound.toString());
		assertArrayEquals(new long[] {500, 500}, n.vibrate);
	}

	@Test
	public void scheduleSetsOneAlarmPerIdCarryingTheNotification()
	{
		// HTML markup in the ticker, title and text is expected to be stripped to plain text in
		// the notification the alarm carries. The trigger time is the elapsed realtime plus the
		// delay, since the paused clock does not move before the check.
		LocalNotification.ScheduleLocalNotification(2, "<b>Tick</b>", "<b>Hi</b>", "<i>Body</i>", 60000, "");
		ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
		Intent intent = alarmIntent(alarm);
		assertEquals(LocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra(LocalNotificationReceiver.NOTIFICATION_ID, 0));
		Notification n = intent.getParcelableExtra(LocalNotificationReceiver.NOTIFICATION);
		assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Tick", n.tickerText.toString());

		// Rescheduling id 2 replaces its alarm, leaving one; a new id 3 adds a second.
		LocalNotification.ScheduleLocalNotification(2, "Tick", "Later", "Body", 120000, "");
		assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
		LocalNotification.ScheduleLocalNotification(3, "Tick", "Other", "Body", 60000, "");
		assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void firedAlarmPostsAndCountsTheBadge() throws Exception
	{
		// Firing at hour 8 with the game in the background is the posting case: the counter goes
		// from 0 to 1 and that count is broadcast.
		LocalNotification.ScheduleLocalNotification(4, "Tick", "Fired", "Body", 1000, null);
		fireNextAlarm(8, BACKGROUND);
		assertEquals("Fired", title(4));
		assertEquals(1, LocalNotificationReceiver.badgeNumber);
		assertEquals(1, lastBadgeCount());
	}

	@Test
	public void firedAlarmIsDroppedAtNightOrWhileTheGameIsOnTop() throws Exception
	{
		// Although id 5 is shown here, firing its alarm at hour 7 is expected to leave no
		// notification for id 5 at all.
		LocalNotification.ShowNotificationPopup(5, "Tick", "Shown", "Body", null);
		LocalNotification.ScheduleLocalNotification(5, "Tick", "Night", "Body", 1000, null);
		fireNextAlarm(7, BACKGROUND);
		assertNull(shadowOf(notificationManager).getNotification(5));

		LocalNotification.ScheduleLocalNotification(5, "Tick", "Day", "Body", 1000, null);
		// At hour 23 with the game in the foreground, nothing is expected to be posted and the
		// badge stays at 0.
		fireNextAlarm(23, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertEquals(0, shadowOf(notificationManager).size());
		assertEquals(0, LocalNotificationReceiver.badgeNumber);
	}

	@Test
	public void cancelRemovesOnlyThatIdsAlarmAndNotification()
	{
		// Ids 6 and 7 each get a shown notification and an alarm, so cancelling 6 can be checked
		// against both lists.
		for (int id = 6; id <= 7; id++)
		{
			LocalNotification.ShowNotificationPopup(id, "Tick", "Title", "Body", null);
			LocalNotification.ScheduleLocalNotification(id, "Tick", "Title", "Body", 1000, null);
		}
		LocalNotification.CancelLocalNotification(6);
		assertNull(shadowOf(notificationManager).getNotification(6));
		assertNotNull(shadowOf(notificationManager).getNotification(7));
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		// The one remaining alarm must be the one for id 7.
		assertEquals(7, alarmIntent(alarms.get(0)).getIntExtra(LocalNotificationReceiver.NOTIFICATION_ID, 0));
	}

	@Test
	public void cancelAllRemovesEveryNotification()
	{
		LocalNotification.ShowNotificationPopup(8, "Tick", "Title", "Body", null);
		LocalNotification.ShowNotificationPopup(9, "Tick", "Title", "Body", null);
		LocalNotification.CancelAllLocalNotifications();
		assertEquals(0, shadowOf(notificationManager).size());
	}

	@Test
	public void setBadgeShowsCountAndGetBadgeReadsTheReceiversCounter()
	{
		// SetBadge broadcasts the given count directly, while GetBadge is expected to return the
		// receiver's static counter (set to 3 by hand here), not the last count set.
		LocalNotification.SetBadge(12);
		assertEquals(12, lastBadgeCount());
		LocalNotificationReceiver.badgeNumber = 3;
		assertEquals(3, LocalNotification.GetBadge());
	}
}
