package com.melvovio.app.utils;

import android.content.Intent;

/**
 * One tile of a launcher: its text, its icon (an url, or "" for the default icon) and the screen
 * it opens.
 */
public class TCLauncherItem {
	private String text;
	private String iconurl;
	public int defaulticon;
	private Intent intent;

	public TCLauncherItem(String text, String iconurl, int defaulticon, Intent intent) {
		this.text = text;
		this.iconurl = iconurl;
		this.defaulticon = defaulticon;
		this.intent = intent;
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
