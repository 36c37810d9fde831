/*
 * onResume rebuilds listitems from two joins on persprog each time the screen shows, so entries
 * added on detail screens appear on return. The same list backs the adapter, so a tap or menu
 * position indexes it directly. Headers are plain strings and rows are TCListObjects; clicks and
 * removals act only on rows, whose id carries the persprog column and value they came from.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal programme (launcher module 43): the sessions and exhibitors the user added from
 * their detail screens (table persprog), sessions in time order, each section under the title of
 * its module's launcher. A context menu removes an item; a session's reminder goes with it, as in
 * SessionDetail. Not PersonalProgram, which lists favourite events.
 */
public class PersonalProgramma extends TCListActivity {
	/**
	 * Section titles (String) and rows (TCListObject) in display order; null until the first
	 * onResume.
	 */
	List<Object> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();

		listitems = new ArrayList<Object>();
		List<TCObject> sessions = DB.getQueryFromDb("SELECT sessions.* FROM persprog JOIN sessions ON sessions.id == persprog.sessionid ORDER BY sessions.startdate");
		List<TCObject> exhibitors = DB.getQueryFromDb("SELECT exhibitors.* FROM persprog JOIN exhibitors ON exhibitors.id == persprog.exhibitorid ORDER BY exhibitors.name");

		// Ids are "column;value" of persprog, as in PersonalProgram
		if (sessions.size() > 0)
			listitems.add(DB.getFirstObject("launchers", "moduletypeid", "10").get("title", "Sessions"));
		// The sub line joins the date, two spaces and the start and end times; a missing value
		// becomes an empty string.
		for (TCObject tco : sessions)
			listitems.add(new TCListObject("sessionid;" + tco.get("id"), tco.get("name"), tco.get("date", "") + "  " + tco.get("starttime", "") + " - " + tco.get("endtime", ""), tco.get("location"), null));
		// A header is added only when its section has rows, so with no entries the list stays
		// empty and the nopersprog text shows.
		if (exhibitors.size() > 0)
			listitems.add(DB.getFirstObject("launchers", "moduletypeid", "2").get("title", "Exhibitors"));
		for (TCObject tco : exhibitors)
			listitems.add(new TCListObject("exhibitorid;" + tco.get("id"), tco.get("name"), tco.get("booth"), null, tco.get("imageurl", "")));

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0));
		if (listitems.size() > 0) {
			UI.hide(R.id.emptycontainer);
		} else {
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, getString(R.string.nopersprog));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long arg) {
		Object o = listitems.get(position);
		if (o instanceof TCListObject) {
			// For example "sessionid;42" splits into the column sessionid and the id 42; any other
			// column opens ExhibitorDetail.
			String[] id = ((TCListObject) o).getId().split(";");
			Intent intent = new Intent(this, id[0].equals("sessionid") ? SessionDetail.class : ExhibitorDetail.class);
			intent.putExtra("title", getString(R.string.detail));
			intent.putExtra("id", id[1]);
			startActivity(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, 0, 0, R.string.delete);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The menu's position is an index into listitems; on a header it yields a String, and
		// nothing is removed.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Object o = listitems.get(info.position);
		if (o instanceof TCListObject) {
			String[] id = ((TCListObject) o).getId().split(";");
			// id[0] is the persprog column (sessionid or exhibitorid) and id[1] its value; both go
			// to DB.remove.
			DB.remove("persprog", id[0], id[1]);

			if (id[0].equals("sessionid")) {
				TCObject session = DB.getObject("sessions", "id", id[1]);
				// A removed session's reminder is cancelled by passing an intent with its id, plus
				// the session's name, text and reminderTime, to cancelNotification.
				Intent intent = new Intent(this, NotificationToSessionDetail.class);
				intent.putExtra("title", getString(R.string.detail));
				intent.putExtra("id", id[1]);
				com.melvovio.app.utils.Notifications.cancelNotification(intent, id[1], session.get("name"),
						"Starts in 15 minutes.", R.drawable.icon, com.melvovio.app.utils.Notifications.reminderTime(session));
			}
		}
		// Calling onResume directly rebuilds listitems and the adapter, so the removed row
		// disappears; true marks the selection as handled.
		onResume();
		return true;
	}
}
