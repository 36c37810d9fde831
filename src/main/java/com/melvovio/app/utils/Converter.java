/*
 * Holds static helpers that turn raw values into display forms. They scale dp to pixels and hash a
 * text to MD5 hex. They also shorten date ranges, convert between "HH:mm" and minutes, and give
 * the age of a timestamp. Failing input yields "", the input itself or null instead of an
 * exception, except in timeToInt.
 */
package com.melvovio.app.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions of sizes, times, dates and texts.
 */
public class Converter {

	public static float convertDpToPixel(float dp, Context context) {
		// density is the pixels per dp, so 16 dp at density 2.0 gives 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static String md5(String s) {
		try {
			// Any failure, such as a missing MD5 provider, is caught below and yields "".
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "2026-12-13" and "2026-12-15" (a time may follow) become "13 Dec - 15 Dec 2026"; one day
	 * becomes "13 Dec 2026".
	 */
	public static String datesToString(String from, String to) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date f = in.parse(from.substring(0, 10));
			SimpleDateFormat day = new SimpleDateFormat("d MMM", Locale.getDefault());
			SimpleDateFormat year = new SimpleDateFormat(" yyyy", Locale.getDefault());
			// A missing, short or same-day end date falls back to the one-day form.
			if (to == null || to.length() < 10 || to.substring(0, 10).equals(from.substring(0, 10)))
				return day.format(f) + year.format(f);
			Date t = in.parse(to.substring(0, 10));
			// Only the end date's year is printed, so 30 Dec to 2 Jan shows "30 Dec - 2 Jan" plus
			// the later year.
			return day.format(f) + " - " + day.format(t) + year.format(t);
		} catch (Exception e) {
			// A text that can't be parsed is returned as it came.
			return from == null ? "" : from;
		}
	}

	/**
	 * "HH:mm" to minutes since midnight.
	 */
	public static int timeToInt(String time) {
		String[] hm = time.trim().split(":");
		// "9:05" gives 9 * 60 + 5 = 545; a text without a colon or with non-digits throws.
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	/**
	 * Minutes since midnight to "HH:mm".
	 */
	public static String intToTime(int minutes) {
		// The hour wraps at 24, so 1505 minutes become "01:05".
		return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
	}

	@SuppressWarnings("deprecation")
	public static String timeToTimeAgo(String time) {
		try {
			return dateToTimeAgo(new Date(time));
		} catch (Exception e) {
			// the Graph API's ISO 8601 form, e.g. 2026-12-11T10:00:00+0000
			try {
				return dateToTimeAgo(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time));
			} catch (Exception e1) {
				// Neither form parsed, so the raw text is shown.
				return time;
			}
		}
	}

	public static String dateToTimeAgo(Date date) {
		if (date == null)
			return "";
		// Ages are in whole seconds and rounded down per unit, so 90 s give "1m" and 7200 s give
		// "2h".
		long s = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (s < 60)
			return s + "s";
		if (s < 3600)
			return s / 60 + "m";
		if (s < 86400)
			return s / 3600 + "h";
		return s / 86400 + "d";
	}

	/**
	 * Turns the \\uXXXX escapes that the server leaves in texts into their characters.
	 */
	public static String unicodeToString(String text) {
		if (text == null)
			return null;
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		m.appendTail(sb);
		return sb.toString();
	}
}
