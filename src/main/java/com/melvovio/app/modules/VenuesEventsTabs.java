package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Module 31 with "+events": VenueList (the venues' list and map tabs, tags and distances) whose
 * list also holds the app's events, each with its dates. An event is fetched and opens its
 * launchers, as in EventList. Also the distance order and the list adapter that VenueList uses.
 */
public class VenuesEventsTabs extends VenueList {

	/**
	 * Nearest first by the distance in sub3 ("12.3km"); rows without a distance follow, by text.
	 */
	public static Comparator<Object> sort = new Comparator<Object>() {
		// Every item must be a TCListObject with a non-null sub3, or the casts and equals calls
		// throw.
		public int compare(Object object1, Object object2) {
			TCListObject t1 = (TCListObject) object1;
			TCListObject t2 = (TCListObject) object2;
			if (t1.getSub3().equals("") || t2.getSub3().equals("")) {
				if (t1.getSub3().equals(t2.getSub3()))
					return t1.getText().compareTo(t2.getText());
				// Of a row with a distance and one without, the row with the distance comes first.
				return t1.getSub3().equals("") ? 1 : -1;
			}
			// The number before "km" is compared, e.g. "9.0km" before "12.3km", which text order
			// would reverse. A sub3 with no number there throws NumberFormatException.
			return Double.valueOf(t1.getSub3().split("km")[0]).compareTo(Double.valueOf(t2.getSub3().split("km")[0]));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final List<Object> events = new ArrayList<Object>();
		for (TCObject tco : DB.getListFromDb("events", "appid", App.id, "datefrom")) {
			// A datefrom of "1970-01-01" marks a permanent event.
			String dates = tco.equals("datefrom", "1970-01-01") ? getString(R.string.permanent)
					: Converter.datesToString(tco.get("datefrom"), tco.get("dateto"));
			// Text is the name, sub2 the dates; sub1 and sub3 are "", so events show no tags and
			// no distance, and they sort after the venues that have one.
			events.add(new TCListObject(tco.get("id"), tco.get("name"), "", dates, "", tco.get("eventlogo", ""), R.drawable.l_def_events));
		}
		// list and listview were filled by VenueList's onCreate; the events follow its venues.
		list.addAll(events);
		((VenueAdapter) listview.getAdapter()).notifyDataSetChanged();

		// VenueList's own listener still handles venue rows.
		final OnItemClickListener venues = listview.getOnItemClickListener();
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Object o = parent.getAdapter().getItem(position);
				if (!events.contains(o)) {
					venues.onItemClick(parent, v, position, id);
					return;
				}
				final String eventid = ((TCListObject) o).getId();
				// Set before the fetch, so the screens opened after it show this event.
				App.curEventId = eventid;
				new Thread(new Runnable() {
					public void run() {
						List<NameValuePair> pars = new ArrayList<NameValuePair>();
						pars.add(new BasicNameValuePair("appid", App.id));
						pars.add(new BasicNameValuePair("eventid", eventid));
						pars.add(new BasicNameValuePair("bundleid", App.act.getPackageName()));
						// Fetched off the UI thread; the rows are stored for this event before its
						// launchers are read.
						DB.jsonToDB(Internet.request("getEvent", pars), "eventid == " + eventid);

						runOnUiThread(new Runnable() {
							public void run() {
								// one launcher opens itself, several open the event's launcher screen
								List<TCObject> launchers = DB.getListFromDb("launchers", "eventid", eventid);
								Intent i = launchers.size() == 1 ? LauncherUtil.getIntent(launchers.get(0))
										: new Intent(App.act, TCLauncherV2.class);
								// With one launcher, the screen opens only if LauncherUtil returns
								// an intent for it.
								if (i != null) {
									i.putExtra("eventid", eventid);
									startActivity(i);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * VenueAppTabs' venue cells (image, tags from sub1), with the distance (sub3) once asked for
	 * and an event's dates (sub2).
	 */
	public static class VenueAdapter extends VenueAppTabs.VenueAdapter {
		/**
		 * Distances stay hidden until setShowDistance(true).
		 */
		private boolean showDistance = false;

		public VenueAdapter(List<Object> list, ListView lv) {
			super(list, lv, R.drawable.l_def_venues);
		}

		public void setShowDistance(boolean show) {
			showDistance = show;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Rows that are not TCListObject are left as the base adapter draws them.
			if (getItem(position) instanceof TCListObject) {
				TCListObject tlo = (TCListObject) getItem(position);
				show((TextView) v.findViewById(R.id.distance), showDistance ? tlo.getSub3() : null);
				show((TextView) v.findViewById(R.id.date), tlo.getSub2());
			}
			return v;
		}

		private static void show(TextView tv, String text) {
			tv.setText(text);
			// GONE rather than INVISIBLE, so an empty distance or date takes no room.
			tv.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
		}
	}
}
