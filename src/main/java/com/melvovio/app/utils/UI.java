package com.melvovio.app.utils;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;

import java.util.List;

/**
 * Acts on the views of the screen in front (App.act).
 */
public class UI {
	// the app's font
	private static final Typeface typeface = Typeface.SANS_SERIF;

	private static View view(int id) {
		// null when no screen is in front or the id isn't on it, and the helpers then do nothing.
		// Those that call App.act directly need a screen.
		return App.act == null ? null : App.act.findViewById(id);
	}

	public static void show(int id) {
		View v = view(id);
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}

	public static void hide(int id) {
		View v = view(id);
		if (v != null)
			v.setVisibility(View.GONE);
	}

	/**
	 * Sets the text and shows the view; without a text the view is hidden.
	 */
	public static void setText(int id, String text) {
		setText(id, text, true);
	}

	/**
	 * With hideEmpty false the view stays, empty when there is no text.
	 */
	public static void setText(int id, String text, boolean hideEmpty) {
		View v = view(id);
		if (!(v instanceof TextView))
			return;
		// With hideEmpty false, null shows as "".
		if ((text == null || text.equals("")) && hideEmpty) {
			v.setVisibility(View.GONE);
			return;
		}
		((TextView) v).setText(text == null ? "" : text);
		v.setVisibility(View.VISIBLE);
	}

	public static void setText(int id, int res) {
		setText(id, App.act.getString(res));
	}

	public static void setTextColor(int id, int color) {
		View v = view(id);
		if (v instanceof TextView)
			((TextView) v).setTextColor(color);
	}

	public static void setColor(int id, int color) {
		View v = view(id);
		if (v != null)
			v.setBackgroundColor(color);
	}

	/**
	 * Fills the title bar (layout title): the text upper-cased in the navigation colour, or for
	 * "img" the app's title image (its name when it has none).
	 */
	public static void setTitle(String title) {
		View bar = view(R.id.title);
		if (bar != null)
			bar.setBackgroundDrawable(LO.dNavbg);
		TextView tv = (TextView) view(R.id.textview_header_title);
		ImageView img = (ImageView) view(R.id.img);
		if (tv == null)
			return;
		// A null title is treated like "img".
		if (title == null || title.equals("img")) {
			tv.setVisibility(View.GONE);
			if (img != null && LO.navbarTitleImage != null) {
				img.setVisibility(View.VISIBLE);
				new FastImageLoader().DisplayImage(LO.navbarTitleImage, img);
			} else if (img == null || LO.navbarTitleImage == null) {
				tv.setVisibility(View.VISIBLE);
				// without a title image, the app's name
				tv.setText(DB.getObject("app", "id", App.id).get("name", App.act.getString(R.string.app_name)).toUpperCase());
				tv.setTextColor(LO.navigationColor);
			}
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(title.toUpperCase());
			tv.setTextColor(LO.navigationColor);
			if (img != null)
				img.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives every text under the view the app's font.
	 */
	public static void setFont(ViewGroup vg) {
		if (vg == null)
			return;
		for (int i = 0; i < vg.getChildCount(); i++) {
			View v = vg.getChildAt(i);
			if (v instanceof ViewGroup)
				setFont((ViewGroup) v);
			else if (v instanceof TextView)
				setFont((TextView) v);
		}
	}

	public static void setFont(TextView tv) {
		if (tv != null)
			tv.setTypeface(typeface, tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle());
	}

	/**
	 * Tints the drawable in the colour. The tint is not mutated away: every use of the drawable
	 * shows it, also where a caller drops the result.
	 */
	public static Drawable getColorOverlay(int res, int color) {
		return getColorOverlay(App.act.getResources().getDrawable(res), color);
	}

	/**
	 * A null drawable passes through.
	 */
	public static Drawable getColorOverlay(Drawable d, int color) {
		if (d != null)
			d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return d;
	}

	/**
	 * The background of a detail screen's cell.
	 */
	public static Drawable getBackground() {
		return App.act.getResources().getDrawable(R.drawable.border);
	}

	private static ViewGroup container() {
		return (ViewGroup) view(R.id.container);
	}

	public static Cell addCell(String text) {
		return addCell(text, null, null);
	}

	public static Cell addCell(String text, View.OnClickListener l) {
		return addCell(text, l, null);
	}

	public static Cell addCell(String text, View.OnClickListener l, int res) {
		// res 0 or less gives a row without an icon.
		return addCell(text, l, res > 0 ? getColorOverlay(res, LO.actionImageOverlayColor) : null);
	}

	/**
	 * Adds a row to the screen's container (R.id.container) and returns it.
	 */
	public static Cell addCell(String text, View.OnClickListener l, Drawable icon) {
		Cell c = new Cell(App.act, text, l, icon);
		setFont(c);
		// The screen in front must have R.id.container.
		container().addView(c);
		return c;
	}

	/**
	 * A row whose text is a value to act on (an address, a number) and whose icon names the action.
	 */
	public static Cell addCell2(String text, View.OnClickListener l, Drawable icon) {
		Cell c = addCell(text, l, icon);
		// Cell must hold R.id.arrow.
		c.findViewById(R.id.arrow).setVisibility(View.GONE);
		return c;
	}

	public static void addSep(String text) {
		// Inflating against the container but not attaching gives the row the container's layout
		// params; it is added below.
		View v = LayoutInflater.from(App.act).inflate(R.layout.separator, container(), false);
		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(text);
		tv.setBackgroundColor(LO.seperatorBackgroundColor);
		tv.setTextColor(LO.separatorTextColor);
		setFont(tv);
		container().addView(v);
	}

	/**
	 * Adds the item's metadata rows (table metadata: table_value, identifier, key, value): a link
	 * opens in Webview, other values show as "key: value".
	 */
	public static void AddMetaData(String type, String id) {
		List<TCObject> meta = DB.getListFromDb("metadata", "identifier", id);
		for (final TCObject m : meta) {
			final String value = m.get("value");
			// Rows of other types under the same identifier, and rows without a value, are
			// skipped.
			if (value == null || !type.equals(m.get("table_value")))
				continue;
			// The "http" prefix covers https too.
			if (value.startsWith("http")) {
				addCell(m.get("key", value), new View.OnClickListener() {
					public void onClick(View v) {
						Actions.openWebview(value, m.get("key"));
					}
				}, R.drawable.icon_website).setBackgroundDrawable(getBackground());
			} else {
				addCell(m.get("key", "") + ": " + value).setBackgroundDrawable(getBackground());
			}
		}
	}

	/**
	 * Shows the in-app notification bar (layout notifier) over the top of the screen.
	 */
	public static void notify(String text, int color) {
		View bar = view(R.id.notificationmain);
		if (bar == null) {
			// The first call adds the bar to the content frame; later calls find it by id and
			// reuse it.
			FrameLayout content = (FrameLayout) view(android.R.id.content);
			bar = LayoutInflater.from(App.act).inflate(R.layout.notifier, content, false);
			content.addView(bar);
		}
		bar.setBackgroundColor(color);
		((TextView) bar.findViewById(R.id.text)).setText(text);
		bar.setVisibility(View.VISIBLE);
	}

	public static void hideNotification(boolean animate) {
		hide(R.id.notificationmain);
	}
}
