/*
 * Drives the plug-in end to end the way the game's scripts would, printing the resulting Android
 * state instead of asserting it. The activity is launched first so that
 * UnityPlayer.currentActivity is set before any static LocalNotification or Util call. The test
 * then posts two notifications, schedules a third and fires its alarm with the process marked as
 * background. After that it sets the badge, cancels one notification and sends messages and a
 * toast, idling the main looper after each step that queues work on it.
 */
package com.t3.mobile3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.t3.mobile3.util.LocalNotification;
import com.unity3d.player.unitygcmplugin.Util;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the part of the game's Unity scripts, calling the plug-in as they would, and
 * prints what Android then holds. Run with: mvn -q test -Dtest=UnityScriptsExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample
{
	@Test
	public void run() throws Exception
	{
		// setup() runs onCreate, which makes this activity UnityPlayer.currentActivity; every
		// plug-in call below runs after it.
		Activity game = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);

		LocalNotification.ShowNotificationPopup(1, "Energy full", "Energy full", "Come back and play!", null);
		LocalNotification.ShowNotificationPopup(2, "Gift", "Daily gift", "A gift is waiting", null);
		LocalNotification.ScheduleLocalNotification(3, "Raid", "<b>Raid</b> ready", "Your raid is ready", 60000, null);
		// Only one alarm has been scheduled, so the next one is id 3's, due 60000 ms after the
		// current elapsed time.
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		System.out.println("Alarm: type " + alarm.type + " at " + alarm.getTriggerAtMs() + " ms, to " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// The alarm fires while the game is in the background.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(game.getPackageName(), Process.myPid(), null);
		// Cached importance marks the game as in the background. The default time zone is left
		// unchanged, so whether the fired alarm posts also depends on the real local hour.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
		// send() delivers the saved broadcast intent, and idling the main looper then runs its
		// receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("GetBadge: " + LocalNotification.GetBadge());
		LocalNotification.SetBadge(5);
		// Only BADGE_COUNT_UPDATE broadcasts are printed; SetBadge(5) is expected to add one
		// carrying count 5.
		for (Intent sent : shadowOf(game.getApplication()).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
				System.out.println("Badge broadcast: " + sent.getAction() + " count " + sent.getIntExtra("badge_count", -1));

		// After cancelling id 2, the list below holds id 1, plus id 3 if the fired alarm posted.
		LocalNotification.CancelLocalNotification(2);
		for (StatusBarNotification posted : notifications.getActiveNotifications())
			System.out.println("Notification " + posted.getId() + ": " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE));

		// Each message is logged under the tag "Unity" as "GCMReceiver.method(message)", which the
		// final loop prints.
		Util.sendMessage("OnRegistered", "token-123");
		Util.sendMessage("OnMessage", "");
		Util.showToast("Welcome back");
		// The toast is queued on the main thread, so the looper has to run before the latest toast
		// can be read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		for (ShadowLog.LogItem message : ShadowLog.getLogsForTag("Unity"))
			System.out.println("To Unity: " + message.msg);
	}
}
