package com.melvovio.app.utils;

import android.app.Activity;

/**
 * The app's shared state: the activity in front, the current app and its type, the current event
 * and venue, and a pending in-app notification.
 */
public class App {
	/**
	 * Set to the activity in front; every helper here starts intents, dialogs and the database
	 * from it.
	 */
	public static Activity act;
	// "" while no app is chosen; Splash then loads the app of this build
	public static String id = "";
	public static String typeid = "";
	public static String curEventId;
	public static String curVenueId;
	public static String notify = "";
	public static int notifycolor;
}
