package com.t3.mobile3.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Receives the alarms set by LocalNotification.ScheduleLocalNotification.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
    final String TAG = "LocalNotificationReceiver";
    public static String NOTIFICATION_ID = "tk-notification-id";
    public static String NOTIFICATION = "tk-notification";
    /**
     * The count lives only in process memory, so it is lost when the process dies. Showing a
     * notification increments it; LocalNotification.SetBadge sets it.
     */
    public static int badgeNumber = 0;

    // Shows the scheduled notification only while the app is in the background
    // and after 7 o'clock; otherwise it is dropped.
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        Calendar calendar = Calendar.getInstance();

        final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        // Hours 0 through 7 are dropped, so a notification can show only from 8:00 onward.
        if (isForeground(context) || hourOfDay <= 7 || hourOfDay >= 24) {

            // A missing id extra defaults to 0.
            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.cancel(id);

        } else {

            int id = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(id, notification);
            
            badgeNumber = badgeNumber + 1;
            ShortcutBadger.with(context).count(badgeNumber);

        }
    }

    /**
     * Asks for this process's own importance, which is foreground only while one of its
     * activities is on top.
     */
    public static boolean isForeground(Context context) {

        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);

        return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

    }
}
