package com.melvovio.app.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.images.FastImageLoader;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's look: colours and images that the server sends as appearance rows (controlname,
 * value). A row whose controlname is the name of a field here sets it: a colour as hex without
 * "#", an image as its url.
 */
public class LO {
	/**
	 * Defaults for the appearance rows. A row sets a colour by this exact field name, so renaming
	 * a field stops the server's row for it from applying.
	 */
	public static int backgroundColor = Color.WHITE;
	public static int textcolor = Color.DKGRAY;
	public static int navigationColor = Color.WHITE;
	public static int titleBackgroundColor = 0xff1565c0;
	public static int titleFontColor = Color.WHITE;
	public static int actionImageOverlayColor = 0xff1565c0;
	public static int placeholderOverlayColor = Color.GRAY;
	public static int separatorTextColor = Color.WHITE;
	public static int seperatorBackgroundColor = 0xff546e7a;
	public static int sessionHeaderColor = 0xff1565c0;
	public static int sessionHeaderTextColor = Color.WHITE;
	public static int sessionDateCellColor = 0xffeceff1;
	public static int sessionDateCellTextColor = Color.DKGRAY;
	public static int premiumCellTextColor = Color.BLACK;
	public static int premiumCellBgColor = 0xfffff59d;
	public static int topTabTextColor = Color.DKGRAY;
	public static int topTabTextColorHigh = Color.WHITE;
	public static int topTabBackgroundcolor = 0xffeceff1;
	public static int topTabBackgroundcolorHigh = 0xff1565c0;
	public static int launcherTextColor = Color.DKGRAY;
	public static int launcherBackgroundColor = Color.WHITE;
	public static int buttonBackgroundColor = 0xff1565c0;
	public static int textcolorButtons = Color.WHITE;
	public static int timelineBorderColor = Color.LTGRAY;
	public static int timelineTextColor = Color.DKGRAY;
	public static int timelineColor = 0xffbbdefb;
	public static int currentLineupTime = Color.RED;

	// image urls, null when the app has none
	public static String launcherBackground;
	public static String navbarTitleImage;
	public static String navigationMarker;

	public static Drawable dNavbg;
	public static Drawable launcher;
	public static Drawable lineupBg;

	/** The default look: each field's value before any app set it. */
	private static final Map<Field, Object> defaults = new HashMap<Field, Object>();

	static {
		try {
			// getFields returns every public field, including the image urls and the drawables.
			// This runs once, before any SetLO, so it records the values as declared.
			for (Field f : LO.class.getFields())
				defaults.put(f, f.get(null));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Applies the appearance rows of the current app to the default look.
	 */
	public static void SetLO() {
		try {
			// Resets everything before applying rows, so values from an earlier call (another app,
			// a removed row) never carry over. dNavbg, launcher and lineupBg go back to null here.
			for (Map.Entry<Field, Object> d : defaults.entrySet())
				d.getKey().set(null, d.getValue());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		for (TCObject row : DB.getListFromDb("appearance")) {
			String value = row.get("value", false);
			try {
				// An unknown controlname (NoSuchFieldException) or a bad hex value (parseColor
				// throws) skips only that row, and the field keeps its default. The hex is
				// "RRGGBB" or "AARRGGBB": "1565c0" gives 0xff1565c0. A Drawable field named by a
				// row is left alone.
				Field f = LO.class.getField(row.get("controlname", ""));
				if (f.getType() == int.class)
					f.setInt(null, Color.parseColor("#" + value));
				else if (f.getType() == String.class)
					f.set(null, value == null || value.equals("") ? null : value);
			} catch (Exception e) {
				// a control this app version does not know
			}
		}
		// Built after the rows so they take the applied colours. It must come after the reset
		// above, which nulled them.
		dNavbg = new ColorDrawable(titleBackgroundColor);
		launcher = new ColorDrawable(launcherBackgroundColor);
	}

	/**
	 * Downloads the look's images into the image cache, so the screens show them at once.
	 */
	public static void downloadImages() {
		// The downloads run on the calling thread. Call this after SetLO, which would replace
		// launcher again with a colour.
		FastImageLoader fil = new FastImageLoader();
		for (String url : new String[] { launcherBackground, navbarTitleImage, navigationMarker }) {
			if (url != null)
				fil.downloadIfNotExists(url);
		}
		// launcher becomes the image only when it decodes; otherwise it stays the ColorDrawable.
		if (launcherBackground != null) {
			Drawable d = fil.getDrawable(launcherBackground);
			if (d != null)
				launcher = d;
		}
	}
}
