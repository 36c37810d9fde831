/*
 * Screen whose list is rebuilt on every onResume from the database into listitems, a mixed list of
 * String headers and TCListObject2 rows shown by the static adapter. The same list drives the
 * context menu and the clicks, which act only on TCListObject2 entries. They read the table or
 * column, and the row id, back out of the entry's "prefix:value" id. A delete changes the database
 * and then calls onResume again to redraw.
 */
package com.melvovio.app.modules;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * With the "favorites" extra (launcher module 11) it lists favourite sessions grouped by session
 * group; otherwise (module 42 and the detail screens' "show" buttons) the conference bag: the items
 * kept in the personal table, by table. Rows are TCListObject2 cells; group and table names are
 * plain strings used as section headers.
 */
public class Favorites extends TCListActivity {

	private static TCListObject2.TCListObjectAdapter2 adap;

	List<Object> listitems;
	String urls = "";
	String ids = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// App type 4 gets a different list layout; either one is set before super.onCreate.
		if (App.typeid.equals("4")) {
			setContentView(R.layout.bus_listview);
		} else {
			setContentView(R.layout.listview);
		}

		super.onCreate(savedInstanceState);
		// A long press on a row opens the delete menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!getIntent().getBooleanExtra("favorites", false)) {
			showBag();
			return;
		}

		final List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId,
				"order_value +0");
		listitems = new ArrayList<Object>();
		
		for (final TCObject group : groups) {

			final List<Object> buffer = new ArrayList<Object>();

			// Within each group, sessions are listed by numeric order_value, highest first.
			final List<TCObject> list = DB
					.getQueryFromDb("SELECT * FROM favorites LEFT JOIN sessions ON sessions.id == favorites.sessionid WHERE sessions.sessiongroupid == '"
							+ group.get("id") + "' ORDER BY sessions.order_value + 0 DESC");

			for (final TCObject tco : list) {
				final TCListObject2 tlo = new TCListObject2();

				tlo.celLayout = R.layout.cell_festlistview;
				// The "sessionid" prefix is the favorites column that the delete in
				// onMenuItemSelected splits off.
				tlo.id = "sessionid:" + tco.get("id", "");
				tlo.setField(R.id.text, tco.get("name"));
				tlo.setField(R.id.sub1, tco.get("starttime") + " - " + tco.get("endtime") + "   "
						+ tco.get("location", ""));
				tlo.img = "";
				tlo.defaultImage = 0;
				tlo.arrow = true;
				buffer.add(tlo);
			}
			// A group header is added only when the group has favourites and the event has more
			// than one group, so a single-group event shows a plain list.
			if (buffer.size() > 0 && groups.size() > 1) {
				listitems.add(group.get("name"));
			}
			listitems.addAll(buffer);
		}

		adap = new TCListObject2.TCListObjectAdapter2(listitems);
		setListAdapter(adap);
		
		if(listitems.size() == 0)
		{
			findViewById (R.id.emptycontainer).setVisibility(View.VISIBLE);
			((TextView)findViewById (R.id.empty)).setText(getString(R.string.nofavorites));
		}
	}

	/**
	 * The conference bag: its rows not deleted, sessions, exhibitors and attendees, each named from
	 * its own table.
	 */
	private void showBag() {
		listitems = new ArrayList<Object>();
		String table = "";
		// The column argument carries extra conditions: rows of type 'confbag' whose deleted value
		// is compared with "0", sorted by table_value descending so that rows of one table come
		// together.
		for (TCObject row : DB.getListFromDb("personal", "type == 'confbag' AND deleted", "0", "table_value DESC")) {
			// A header is added each time the table name changes. With the sort above, each table
			// gets one header, for example SESSIONS, EXHIBITORS and ATTENDEES.
			if (!row.get("table_value", "").equals(table)) {
				table = row.get("table_value", "");
				listitems.add(table.toUpperCase());
			}
			TCObject item = DB.getObject(table, "id", row.get("tableid"));
			final TCListObject2 tlo = new TCListObject2();
			tlo.celLayout = R.layout.cell_festlistview;
			// "table:id", split like a favourite's "column:value"
			tlo.id = table + ":" + row.get("tableid");
			// firstname is empty for tables that lack it, and trim removes the leading space, so "
			// Keynote" becomes "Keynote".
			tlo.setField(R.id.text, (item.get("firstname", "") + " " + item.get("name", "")).trim());
			tlo.img = "";
			listitems.add(tlo);
		}
		adap = new TCListObject2.TCListObjectAdapter2(listitems);
		setListAdapter(adap);

		if (listitems.size() == 0) {
			findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.empty)).setText(getString(R.string.confbagdescription));
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.favorites));
		menu.add(0, 0, 0, R.string.deletefave);
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Headers are Strings, so a long press on one deletes nothing and only refreshes the list.
		if (listitems.get(info.position).getClass() == TCListObject2.class) {
			final TCListObject2 tco = (TCListObject2) listitems
					.get(info.position);
			final String id = tco.id;

			if (!getIntent().getBooleanExtra("favorites", false)) {
				// a soft delete, which the sync sends to the server
				ContentValues cv = new ContentValues();
				cv.put("deleted", "1");
				cv.put("synced", "0");
				// The condition joins the escaped table name with tableid, which is matched
				// against the part of the id after the colon.
				DB.update("personal", cv, "type == 'confbag' AND table_value == " + DatabaseUtils.sqlEscapeString(id.split(":")[0]) + " AND tableid", id.split(":")[1]);
				Internet.synchConferencebag(null);
				// Redraws the list; the bag branch returns here so that the favourites code below
				// does not run.
				onResume();
				return true;
			}
			// id has the form "column:value"
			DB.remove("favorites", id.split(":")[0], id.split(":")[1]);

			// the reminder that SessionDetail.addToFav set goes with it
			TCObject session = DB.getObject("sessions", "id", id.split(":")[1]);
			// The session detail intent is rebuilt so that cancelNotification receives the
			// reminder's description along with the session's name and reminder time.
			Intent intent = new Intent(this, SessionDetail.class);
			intent.putExtra("title", getString(R.string.detail));
			intent.putExtra("id", id.split(":")[1]);
			com.melvovio.app.utils.Notifications.cancelNotification(intent, id.split(":")[1], session.get("name"),
					"Starts in 15 minutes.", R.drawable.session, com.melvovio.app.utils.Notifications.reminderTime(session));

		}
		onResume();

		return true;
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		final Object object = l.getAdapter().getItem(position);
		// Headers are skipped. The id prefix picks the detail screen, and anything other than
		// "exhibitors" or "attendees" opens SessionDetail, including favourites' "sessionid"
		// entries.
		if (object.getClass() == TCListObject2.class) {
			final TCListObject2 tco = (TCListObject2) object;

			final Intent i = new Intent(this, tco.id.startsWith("exhibitors:") ? ExhibitorDetail.class
					: tco.id.startsWith("attendees:") ? AttendeeDetail.class : SessionDetail.class);
			i.putExtra("id", tco.id.split(":")[1]);
			i.putExtra("title", "detail");

			startActivity(i);
		}
	}

}
