/*
 * Holds one list row's data and an adapter that renders lists mixing these rows, String separators
 * and other objects. Every constructor chains into the five-argument one, and the others add the
 * arrow flag, the premium flag, a third sub line or a default icon. The adapter keeps all items
 * and a filtered list, and getCount, getItem and getView read only the filtered one. The filter
 * rebuilds that list from all items, and publishResults swaps it in.
 */
package com.melvovio.app.utils;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One row of a list: an id, a text with up to three sub lines, an image url and whether it shows an
 * arrow or is a premium row.
 */
public class TCListObject {
	/**
	 * sub3 is set only by the seven-argument constructor or setSub3.
	 */
	private String id, text, sub1, sub2, sub3, img;
	private int defaultresource;
	/**
	 * Stays true unless a constructor with an arrow parameter clears it.
	 */
	private boolean arrow = true;
	public boolean ispremium = false;

	public TCListObject(String id, String text, String sub1, String sub2, String img) {
		this.id = id;
		this.text = text;
		this.sub1 = sub1;
		this.sub2 = sub2;
		this.img = img;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String img, boolean arrow) {
		this(id, text, sub1, sub2, img);
		this.arrow = arrow;
	}

	public TCListObject(String id, boolean premium, String text, String sub1, String sub2, String img) {
		this(id, text, sub1, sub2, img);
		this.ispremium = premium;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String sub3, String img, int defaultresource) {
		this(id, text, sub1, sub2, img);
		this.sub3 = sub3;
		// 0 in the other constructors, which makes getView fall back to the adapter's defaultres.
		this.defaultresource = defaultresource;
	}

	/**
	 * A row from the given columns of a record (a null key leaves that field empty).
	 */
	public TCListObject(TCObject tco, String idKey, String textKey, String sub1Key, String sub2Key, String imgKey) {
		this(tco.get(idKey), tco.get(textKey), tco.get(sub1Key), tco.get(sub2Key), tco.get(imgKey));
	}

	public TCListObject(TCObject tco, String idKey, String textKey, String sub1Key, String sub2Key, String imgKey, boolean arrow) {
		this(tco, idKey, textKey, sub1Key, sub2Key, imgKey);
		this.arrow = arrow;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSub1() {
		return sub1;
	}

	public String getSub2() {
		return sub2;
	}

	public String getSub3() {
		// Turns null into "" for callers; getView reads the field itself, so a null sub3 hides
		// that line.
		return sub3 == null ? "" : sub3;
	}

	public void setSub3(String sub3) {
		this.sub3 = sub3;
	}

	public String getImg() {
		return img;
	}

	public int getDefaultresource() {
		return defaultresource;
	}

	public boolean showArrow() {
		return arrow;
	}

	@Override
	public String toString() {
		// The filter matches against this text, which may be null.
		return text;
	}

	/**
	 * Shows TCListObject rows (layout cell_tcobject), String items as separators and any other
	 * object as a "show on map" row (layout cell_showonfloorplan); its filter keeps the rows whose
	 * text holds the typed text.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter<Object> {
		/**
		 * items is every row, and filtered is what is shown; both start as copies of the given
		 * list.
		 */
		private List<Object> items = new ArrayList<Object>();
		private List<Object> filtered = new ArrayList<Object>();
		private int defaultres;
		public boolean showSections = true;
		private FastImageLoader loader = new FastImageLoader();

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public TCListObjectAdapter(List items, int defaultres, boolean showSections) {
			// Resource 0 is given because getView inflates its own layouts; the ArrayAdapter's own
			// storage is not used, as count and item come from filtered.
			super(App.act, 0);
			this.items.addAll(items);
			filtered.addAll(items);
			this.defaultres = defaultres;
			this.showSections = showSections;
		}

		@SuppressWarnings("rawtypes")
		public TCListObjectAdapter(List items, int defaultres) {
			this(items, defaultres, true);
		}

		@Override
		public int getCount() {
			return filtered.size();
		}

		@Override
		public Object getItem(int position) {
			return filtered.get(position);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void addAll(Collection list) {
			// Appends to both lists, so new rows show whatever filter text is current.
			items.addAll(list);
			filtered.addAll(list);
		}

		@Override
		public void clear() {
			items.clear();
			filtered.clear();
		}

		@Override
		public boolean isEnabled(int position) {
			// Separators cannot be clicked.
			return !(filtered.get(position) instanceof String);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = filtered.get(position);
			LayoutInflater inflater = LayoutInflater.from(App.act);
			if (o instanceof String) {
				View v = inflater.inflate(R.layout.separator, null);
				TextView tv = (TextView) v.findViewById(R.id.text);
				// The colours are read from LO on each call, so rows built after LO.SetLO show the
				// app's look.
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);
				tv.setText((String) o);
				UI.setFont(tv);
				return v;
			}
			if (!(o instanceof TCListObject)) {
				// any other object is the "show on map" row (GroupListNEW)
				View v = inflater.inflate(R.layout.cell_showonfloorplan, null);
				UI.setFont((ViewGroup) v);
				return v;
			}
			TCListObject tlo = (TCListObject) o;
			View v = inflater.inflate(R.layout.cell_tcobject, null);
			setText((TextView) v.findViewById(R.id.text), tlo.getText());
			setText((TextView) v.findViewById(R.id.sub1), tlo.getSub1());
			setText((TextView) v.findViewById(R.id.sub2), tlo.getSub2());
			setText((TextView) v.findViewById(R.id.sub3), tlo.sub3);
			v.findViewById(R.id.arrow).setVisibility(tlo.showArrow() ? View.VISIBLE : View.GONE);
			if (tlo.ispremium) {
				v.setBackgroundColor(LO.premiumCellBgColor);
				((TextView) v.findViewById(R.id.text)).setTextColor(LO.premiumCellTextColor);
			}
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// The row's own resource wins over the adapter's; for example, a row with 0 and an
			// adapter with a resource gets the adapter's.
			int res = tlo.getDefaultresource() > 0 ? tlo.getDefaultresource() : defaultres;
			// An empty url or "default" counts as no image; otherwise the default icon shows as a
			// placeholder until the loader puts the bitmap in.
			if (tlo.getImg() != null && !tlo.getImg().equals("") && !tlo.getImg().equals("default")) {
				if (res > 0)
					icon.setImageResource(res);
				loader.DisplayImage(tlo.getImg(), icon);
			} else if (res > 0) {
				icon.setImageResource(res);
			} else {
				// With neither a url nor a resource, the icon is removed from the layout.
				icon.setVisibility(View.GONE);
			}
			UI.setFont((ViewGroup) v);
			return v;
		}

		private static void setText(TextView tv, String text) {
			if (tv == null)
				return;
			// Empty texts hide the line; other texts have their HTML stripped by Html.fromHtml and
			// then pass through Converter.unicodeToString.
			if (text == null || text.equals("")) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(Converter.unicodeToString(Html.fromHtml(text).toString()));
			}
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<Object> result = new ArrayList<Object>();
					// A null or empty constraint keeps every item, separators included. Otherwise
					// only TCListObject rows whose lower-cased text contains it stay, so "ab"
					// keeps "Lab Tour" and drops all separators.
					String c = constraint == null ? "" : constraint.toString().toLowerCase();
					for (Object o : items) {
						if (c.equals(""))
							result.add(o);
						else if (o instanceof TCListObject && o.toString() != null
								&& o.toString().toLowerCase().contains(c))
							result.add(o);
					}
					FilterResults fr = new FilterResults();
					fr.values = result;
					fr.count = result.size();
					return fr;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the shown list with the one built in performFiltering and redraws;
					// items is left as it is.
					filtered = (List<Object>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}
}
