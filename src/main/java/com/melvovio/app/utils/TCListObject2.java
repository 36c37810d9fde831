/*
 * A list row kept as a map from view id to text, shown in the row's own cell layout, with an
 * adapter for these rows and String section headers. getView inflates celLayout and sets each
 * mapped TextView. It then sets the arrow and fills the icon from the default image and the url.
 * Ids that the layout lacks, or that are not TextViews, are skipped.
 */
package com.melvovio.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A list row whose texts go by view id into its own cell layout (celLayout); its image goes into
 * R.id.icon.
 */
public class TCListObject2 {
	public String id;
	/**
	 * The keys are view ids in celLayout.
	 */
	public HashMap<Integer, String> params = new HashMap<Integer, String>();
	public int celLayout = R.layout.cell_tcobject;
	public int defaultImage;
	public String img;
	public boolean arrow = true;
	public Date time;

	public TCListObject2() {
	}

	public TCListObject2(String id, HashMap<Integer, String> params, int celLayout, int defaultImage, String img, boolean arrow) {
		this.id = id;
		// Keeps the given map itself, so later setField calls write into it.
		this.params = params;
		this.celLayout = celLayout;
		this.defaultImage = defaultImage;
		this.img = img;
		this.arrow = arrow;
	}

	/**
	 * The text of the view with that id; null leaves the view hidden.
	 */
	public void setField(int id, String value) {
		params.put(id, value);
	}

	@Override
	public String toString() {
		// The text of R.id.text, null when it was never set.
		return params.get(R.id.text);
	}

	public static class TCListObjectAdapter2 extends ArrayAdapter<Object> {
		private FastImageLoader loader = new FastImageLoader();

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public TCListObjectAdapter2(List items) {
			// Items are read from this list through getItem.
			super(App.act, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// a String item is a section header (the favourites' group names)
			if (getItem(position) instanceof String) {
				View s = LayoutInflater.from(App.act).inflate(R.layout.separator, null);
				TextView tv = (TextView) s.findViewById(R.id.text);
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);
				tv.setText((String) getItem(position));
				return s;
			}
			TCListObject2 t = (TCListObject2) getItem(position);
			View v = LayoutInflater.from(App.act).inflate(t.celLayout, null);
			for (Integer id : t.params.keySet()) {
				View f = v.findViewById(id);
				if (f instanceof TextView) {
					String s = t.params.get(id);
					// A null value hides the view, while "" shows it empty.
					f.setVisibility(s == null ? View.GONE : View.VISIBLE);
					((TextView) f).setText(s == null ? "" : s);
				}
			}
			View arrow = v.findViewById(R.id.arrow);
			// Only layouts that have an arrow view get it set.
			if (arrow != null)
				arrow.setVisibility(t.arrow ? View.VISIBLE : View.GONE);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			if (icon != null) {
				// The default image is a placeholder that a loaded url replaces; with neither, the
				// icon is hidden.
				if (t.defaultImage > 0)
					icon.setImageResource(t.defaultImage);
				if (t.img != null && !t.img.equals(""))
					loader.DisplayImage(t.img, icon);
				else if (t.defaultImage <= 0)
					icon.setVisibility(View.GONE);
			}
			// The font is set only when the layout's root is a ViewGroup.
			if (v instanceof ViewGroup)
				UI.setFont((ViewGroup) v);
			return v;
		}
	}
}
