/*
 * Shows the user's favourite sessions for the current event, grouped by session group, and lets
 * them open or remove each one. Each resume queries the groups, then each group's favourites
 * joined to their sessions, and flattens them into one list of header strings and session rows for
 * the adapter. A short tap opens the session detail, and a long press asks for confirmation before
 * the favourite is deleted. After a deletion, the session's 15-minute reminder is cancelled and
 * the list is rebuilt by calling onResume again.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FestivalFavorites extends TCListActivity {

	/**
	 * Replaced by a fresh adapter on every resume, so it always reflects the latest query.
	 */
	private static TCListObject2.TCListObjectAdapter2 adap;

	/**
	 * Holds a mix of group-name strings used as headers and TCListObject2 session rows, and click
	 * handlers tell them apart by class.
	 */
	List<Object> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.listview);

		getListView().setBackgroundColor(LO.backgroundColor);
		findViewById(R.id.emptycontainer).setBackgroundColor(Color.WHITE);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		TCAnalytics.log(this, "/App/" + App.id + "/favorites", "2");

		// Groups come sorted by numeric order_value, highest first, because of the +0 coercion;
		// the sessions query below sorts the same way.
		final List<TCObject> groups = DB.getListFromDb("sessiongroups",
				"eventid", App.curEventId, "order_value +0 DESC");
		listitems = new ArrayList<Object>();

		for (final TCObject group : groups) {

			// Rows are buffered per group so the header can be added only once it is known whether
			// the group has any favourites.
			final List<Object> buffer = new ArrayList<Object>();

			final List<TCObject> list = DB
					.getQueryFromDb("SELECT * FROM favorites LEFT JOIN sessions ON sessions.id == favorites.sessionid WHERE sessions.sessiongroupid == '"
							+ group.get("id")
							+ "' ORDER BY sessions.order_value + 0 DESC");

			for (final TCObject tco : list) {
				final TCListObject2 tlo = new TCListObject2();

				tlo.celLayout = R.layout.cell_festlistview;
				tlo.id = tco.get("id");
				tlo.setField(R.id.text, tco.get("name"));
				tlo.setField(R.id.sub1, tco.get("starttime") + " - "
						+ tco.get("endtime") + "   " + tco.get("location"));
				tlo.img = tco.get("imagethumb", "thumb");
				tlo.defaultImage = R.drawable.icon;
				tlo.arrow = true;
				buffer.add(tlo);
			}
			// A header appears only for a non-empty group when more than one group exists; with
			// groups A (two favourites) and B (none), the list is "A", row, row, and a single
			// group shows rows with no header.
			if (buffer.size() > 0 && groups.size() > 1) {
				listitems.add(group.get("name"));
			}
			listitems.addAll(buffer);
		}

		adap = new TCListObject2.TCListObjectAdapter2(listitems);
		setListAdapter(adap);

		// The empty view is only ever made visible here, never hidden again in this code.
		if (listitems.size() == 0) {
			findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.empty))
					.setText(getString(R.string.nofavoritesfest));
		}

		// Registered again on each resume, replacing the previous listener.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final Object object = parent.getItemAtPosition(position);
				// Header strings fail this check, so long-pressing them returns false and does
				// nothing.
				if (object.getClass() == TCListObject2.class) {
					final TCListObject2 tco = (TCListObject2) object;

					new AlertDialog.Builder(FestivalFavorites.this)
							.setMessage(
									"Zeker dat je "
											+ tco.params.get(R.id.text)
											+ " uit je favorieten wil verwijderen?")
							.setTitle("Verwijder")
							.setPositiveButton("Ja",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// The favourite is deleted before the reminder is
											// cancelled, so a later failure still leaves it
											// removed.
											DB.remove("favorites",
													"sessionid", tco.id);

											Intent intent = new Intent(
													FestivalFavorites.this,
													NotificationToSessionDetail.class);
											intent.putExtra("title",
													getString(R.string.detail));
											intent.putExtra("id", tco.id);
											TCObject session = DB
													.getFirstObject(
															"sessions", "id",
															tco.id);
											// startdate must match yyyy-MM-dd HH:mm:ss; if parsing
											// fails, date keeps the current time and the cancel
											// time becomes 15 minutes before now.
											String datum = session
													.get("startdate");

											SimpleDateFormat dateFormat = new SimpleDateFormat(
													"yyyy-MM-dd' 'HH:mm:ss");
											Date date = new Date();
											try {
												date = dateFormat.parse(datum);
											} catch (ParseException e) {
												e.printStackTrace();
											}
											Calendar cal = Calendar
													.getInstance();
											cal.setTime(date);
											// The cancel call gets the moment 15 minutes before
											// the start, so a start of 20:00:00 gives 19:45:00.
											cal.add(Calendar.MINUTE, -15);

											com.melvovio.app.utils.Notifications.cancelNotification(
													intent,
													tco.id,
													session.get("name"),
													"Starts in 15 minutes.",
													R.drawable.icon,
													cal.getTimeInMillis());

											// Rebuilds the list and adapter so the removed session
											// disappears at once.
											onResume();
										}

									}).setNegativeButton("Nee", null).show();
					// taken: the press does not also open the detail
					return true;
				}
				return false;
			}

		});

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final Object object = l.getAdapter().getItem(position);
		// Only session rows open the detail; header strings are ignored.
		if (object.getClass() == TCListObject2.class) {
			final TCListObject2 tco = (TCListObject2) object;

			final Intent i = new Intent(this, FestivalSessionDetail.class);
			i.putExtra("id", tco.id);
			i.putExtra("title", "detail");
			i.putExtra("fav", "off");

			startActivity(i);
		}
	}
}
