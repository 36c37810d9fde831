package com.melvovio.app.utils;

import android.content.Context;
import android.content.Intent;

// SKELETON: to be written
public class Notifications {
	public static void createNotification(Context c, Intent target, String id, String title, String text, int icon, long when) {
	}

	public static void createNotification(Intent target, String id, String title, String text, int icon, long when) {
	}

	public static void cancelNotification(Intent target, String id, String title, String text, int icon, long when) {
	}
}
