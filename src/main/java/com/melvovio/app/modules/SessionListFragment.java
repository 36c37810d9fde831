package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of SessionViewType: the current event's sessions of one session group (Type, value the
 * group's id), one location (Location, null for the sessions without one), one date (DateTime) or
 * all of them by name (Alpha, value the event's id). A tap opens the session.
 */
public class SessionListFragment extends Fragment {
	/**
	 * COLUMNS is indexed by ordinal, so adding or reordering a type needs the same change there.
	 */
	public enum ViewType { Type, Location, DateTime, Alpha }

	// the session column that each view type compares with the page's value
	private static final String[] COLUMNS = { "sessiongroupid", "location", "date", "eventid" };

	// the page's name for the header; null leaves the header as it is
	public String title;

	/**
	 * The type and value travel in the arguments, so a fragment recreated by the system reads them
	 * back.
	 */
	public static SessionListFragment newInstance(ViewType type, String value) {
		SessionListFragment fr = new SessionListFragment();
		Bundle b = new Bundle();
		b.putString("type", type.name());
		b.putString("value", value);
		fr.setArguments(b);
		return fr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewType type = ViewType.valueOf(getArguments().getString("type"));
		String value = getArguments().getString("value");

		final List<Object> sessions = new ArrayList<Object>();
		// Alpha sorts by name ignoring case; the other types sort by date, start time and end
		// time.
		for (TCObject session : DB.getListFromDb("sessions", "eventid", App.curEventId,
				type == ViewType.Alpha ? "name COLLATE NOCASE" : "date, starttime, endtime")) {
			// For Alpha the value is the event's id, so every session matches.
			String key = session.get(COLUMNS[type.ordinal()]);
			// A null value matches the sessions that lack the column.
			if (key == null ? value == null : key.equals(value))
				sessions.add(session);
		}

		ListView lv = (ListView) inflater.inflate(R.layout.sessionlist, container, false);
		lv.setAdapter(new SessionsPerSessionGroup.SessionAdapter(sessions, lv, R.drawable.icon));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// App type "10" opens the festival detail screen.
				Intent intent = new Intent(getActivity(), App.typeid.equals("10") ? FestivalSessionDetail.class : SessionDetail.class);
				intent.putExtra("id", ((TCObject) sessions.get(position)).get("id"));
				intent.putExtra("title", getString(R.string.detail));
				startActivity(intent);
			}
		});
		return lv;
	}
}
