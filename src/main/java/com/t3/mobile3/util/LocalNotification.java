/*
 * Posts, schedules and cancels Android notifications and keeps the launcher badge count, taking
 * each method's context from UnityPlayer.currentActivity. ShowNotificationPopup posts a
 * notification at once. ScheduleLocalNotification builds the same kind of notification, packs it
 * into a broadcast intent for LocalNotificationReceiver and sets an alarm, so the receiver decides
 * at fire time whether to show it. CancelLocalNotification finds that alarm again by rebuilding an
 * intent with the same receiver class and the id as request code. The badge count is shared with
 * the receiver through its static badgeNumber field.
 */
package com.t3.mobile3.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.t3.mobile3.CustomUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LocalNotification
{
	static final String TAG = "LocalNotification";

	/**
	 * Title, text and ticker are used as plain strings here, not parsed as HTML. Posting again
	 * with an id that is already showing replaces that notification.
	 */
	public static void ShowNotificationPopup(int id, String ticker, String title, String text, String customSound)
	{
		Log.d(TAG, "ShowNotificationPopup: " + id + ", " + ticker + ", " + title + ", " + text);

		Context context = UnityPlayer.currentActivity;

		String pkgName = context.getPackageName();
		Resources resources = context.getResources();
		int smallIconId = resources.getIdentifier("app_notification_small", "drawable", pkgName);
		int largeIconId = resources.getIdentifier("app_icon", "drawable", pkgName);

		Bitmap largeIcon = BitmapFactory.decodeResource(resources, largeIconId);

		Intent notificationIntent = new Intent(context, CustomUnityPlayerActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives all notifications one shared content
		// PendingIntent, so tapping any of them opens CustomUnityPlayerActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(smallIconId)
			.setContentTitle(title)
			.setContentText(text)
			.setTicker(ticker)
			.setContentIntent(contentIntent)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLargeIcon(largeIcon);
		if (customSound != null && customSound.length() != 0)
		{
			Uri soundUri = Uri.parse("android.resource://" + pkgName + "/raw/" + customSound);
			builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION).setVibrate(new long[] {500, 500});
		}
		else
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}

	public static void ScheduleLocalNotification(int id, String ticker, String title, String text, int delay, String customSound)
	{
		Log.d(TAG, "ScheduleLocalNotification: " + id + ", " + ticker + ", " + title + ", " + text + ", " + delay);

		Context context = UnityPlayer.currentActivity;

		String pkgName = context.getPackageName();
		Resources resources = context.getResources();
		int smallIconId = resources.getIdentifier("app_notification_small", "drawable", pkgName);
		int largeIconId = resources.getIdentifier("app_icon", "drawable", pkgName);

		Bitmap largeIcon = BitmapFactory.decodeResource(resources, largeIconId);
		
		Intent notificationIntent = new Intent(context, CustomUnityPlayerActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(smallIconId)
			.setContentTitle(Html.fromHtml(title))
			.setContentText(Html.fromHtml(text))
			.setTicker(Html.fromHtml(ticker))
			.setContentIntent(contentIntent)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setLargeIcon(largeIcon);
		if (customSound != null && customSound.length() != 0)
		{
			Uri soundUri = Uri.parse("android.resource://" + pkgName + "/raw/" + customSound);
			builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION).setVibrate(new long[] {500, 500});
		}
		else
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.NOTIFICATION_ID, id);
		// Notification is Parcelable, so the whole built notification travels in the intent, and
		// the receiver reads it back under the same key.
		intent.putExtra(LocalNotificationReceiver.NOTIFICATION, builder.build());

		// Using id as the request code gives one pending broadcast per id. Scheduling the same id
		// again replaces its extras and its alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The delay is in milliseconds of elapsed realtime, which counts through deep sleep and
		// ignores wall-clock changes. A delay of 60000 fires about a minute later and wakes the
		// device.
		long futureInMillis = SystemClock.elapsedRealtime() + delay;

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
	}

	public static void CancelLocalNotification(int id)
	{
		Log.d(TAG, "CancelLocalNotification: " + id);

		Context context = UnityPlayer.currentActivity;

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		// Intent matching ignores extras, so the same receiver class with request code id finds
		// the scheduled alarm. The notification with that id is then also removed if it is
		// showing.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	public static void CancelAllLocalNotifications()
	{
		Log.d(TAG, "CancelAllLocalNotifications");

		Activity activity = UnityPlayer.currentActivity;

		NotificationManager manager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// This removes only notifications that are already shown; scheduled alarms still fire.
		manager.cancelAll();
	}

	public static int GetBadge()
	{
		Log.d(TAG, "GetBadge");

		return LocalNotificationReceiver.badgeNumber;
	}

	public static void SetBadge(int count)
	{
		Log.d(TAG, "SetBadge: " + count);

		Context context = UnityPlayer.currentActivity;
		// The count is stored first so that later increments in the receiver continue from it.
		LocalNotificationReceiver.badgeNumber = count;
        ShortcutBadger.with(context).count(count);
    }
	
}
