package com.melvovio.app.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reminders (not the push inbox, modules.Notifications): a status-bar notification shown at a time
 * (AlarmManager), which opens its target Intent. A reminder is known by its target, id and time, so
 * the cancel call takes the same ones as the create call. The alarm comes back to this receiver,
 * which shows the notification.
 */
public class Notifications extends BroadcastReceiver {
	/**
	 * On Android O and later, creating a channel that already exists changes nothing, so onReceive
	 * can create it every time.
	 */
	private static final String CHANNEL = "reminders";

	public static void createNotification(Context c, Intent target, String id, String title, String text, int icon, long when) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		// `when` is wall-clock milliseconds and wakes the device. Setting an alarm with an equal
		// PendingIntent replaces the earlier one, so creating a reminder again reschedules it.
		am.set(AlarmManager.RTC_WAKEUP, when, alarm(c, target, id, title, text, icon, when));
	}

	public static void createNotification(Intent target, String id, String title, String text, int icon, long when) {
		// Needs App.act to be set.
		createNotification(App.act, target, id, title, text, icon, when);
	}

	/**
	 * Cancels the reminder, or takes it from the status bar when it was shown already.
	 */
	public static void cancelNotification(Intent target, String id, String title, String text, int icon, long when) {
		Context c = App.act;
		// PendingIntents match by the Intent's data and component, not its extras. So only target,
		// id and when pick the reminder; title, text and icon don't matter for the match.
		PendingIntent pi = alarm(c, target, id, title, text, icon, when);
		((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
		pi.cancel();
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(key(target, id, when).toString(), 0);
	}

	/**
	 * The time of a session's reminder: 15 minutes before its startdate ("yyyy-MM-dd HH:mm:ss"), or
	 * before now when that can't be read.
	 */
	public static long reminderTime(TCObject session) {
		Calendar c = Calendar.getInstance();
		try {
			// The format is parsed in the device's time zone. If it fails, c stays at now, and the
			// reminder time is already past.
			c.setTime(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss").parse(session.get("startdate")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 15 minutes earlier: 10:00:00 gives 09:45:00.
		c.add(Calendar.MINUTE, -15);
		return c.getTimeInMillis();
	}

	private static Uri key(Intent target, String id, long when) {
		// target needs an explicit component. The id is encoded so a "/" in it can't change the
		// path. `when` is part of the key, so the same id at two times makes two reminders.
		return Uri.parse("reminder://" + target.getComponent().getClassName() + "/" + Uri.encode(id) + "/" + when);
	}

	private static PendingIntent alarm(Context c, Intent target, String id, String title, String text, int icon, long when) {
		Intent i = new Intent(c, Notifications.class);
		i.setData(key(target, id, when));
		i.putExtra("target", target);
		i.putExtra("title", title);
		i.putExtra("text", text);
		i.putExtra("icon", icon);
		i.putExtra("when", when);
		// All reminders share request code 0 and differ only by data. FLAG_UPDATE_CURRENT puts the
		// newest extras on a matching one.
		return PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * The alarm went off: shows the notification, which opens the target.
	 */
	@Override
	public void onReceive(Context c, Intent i) {
		Intent target = i.getParcelableExtra("target");
		// The key becomes the target's data, replacing any it had, so content intents of different
		// reminders (all request code 0) don't merge.
		PendingIntent open = PendingIntent.getActivity(c, 0, target.setData(i.getData()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(c, CHANNEL);
		} else {
			b = new Notification.Builder(c);
		}
		b.setSmallIcon(i.getIntExtra("icon", 0)).setContentTitle(i.getStringExtra("title"))
				.setContentText(i.getStringExtra("text")).setWhen(i.getLongExtra("when", 0))
				.setContentIntent(open).setAutoCancel(true);
		// Tagged by the key: each reminder is its own notification, and the same key replaces it.
		nm.notify(i.getData().toString(), 0, b.build());
	}
}
