package com.melvovio.app.utils;

import android.content.Intent;

/**
 * One tile of a launcher: its text, its icon (an url, or "" for the default icon) and the screen
 * it opens.
 */
public class TCLauncherItem {
	private String text, iconurl;
	private Intent intent;
	public int defaulticon;

	/**
	 * An empty iconurl means the default icon. The intent is stored as given, not copied.
	 */
	public TCLauncherItem(String text, String iconurl, int defaulticon, Intent intent) {
		this.text = text;
		this.iconurl = iconurl;
		this.intent = intent;
		this.defaulticon = defaulticon;
	}

	public String getText() {
		return text;
	}

	public String getIconurl() {
		return iconurl;
	}

	public Intent getIntent() {
		return intent;
	}
}
