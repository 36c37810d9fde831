package com.melvovio.app.modules;

import android.content.Intent;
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
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists favourite sessions grouped by session group. Rows are TCListObject2 cells; group names are
 * plain strings used as section headers.
 */
public class FavoritesOLD extends TCListActivity {

	private static TCListObject2.TCListObjectAdapter2 adap;

	List<Object> listitems;
	String urls = "";
	String ids = "";

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// Type "4" gets the bus layout. Either layout must contain emptycontainer and empty, which
		// are used when no favourites exist.
		if (App.typeid.equals("4")) {
			setContentView(R.layout.bus_listview);
		} else {
			setContentView(R.layout.listview);
		}

		// The content view is set before super.onCreate, so the list view exists by the time the
		// base class runs.
		super.onCreate(savedInstanceState);
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();

		final List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId,
				"order_value +0");
		// The list is rebuilt on every resume, so a delete followed by onResume shows the current
		// table.
		listitems = new ArrayList<Object>();
		
		for (final TCObject group : groups) {

			final List<Object> buffer = new ArrayList<Object>();

			final List<TCObject> list = DB
					.getQueryFromDb("SELECT * FROM favorites LEFT JOIN sessions ON sessions.id == favorites.sessionid WHERE sessions.sessiongroupid == '"
							+ group.get("id") + "' ORDER BY sessions.order_value + 0 DESC");

			for (final TCObject tco : list) {
				final TCListObject2 tlo = new TCListObject2();

				tlo.celLayout = R.layout.cell_festlistview;
				// The id is stored as "column:value" so that the delete handler can split it into
				// the DB.remove column and value.
				tlo.id = "sessionid:" + tco.get("id", "");
				tlo.setField(R.id.text, tco.get("name"));
				tlo.setField(R.id.sub1, tco.get("starttime") + " - " + tco.get("endtime") + "   "
						+ tco.get("location", ""));
				tlo.img = "";
				tlo.defaultImage = 0;
				tlo.arrow = true;
				buffer.add(tlo);
			}
			// A header is added only for groups with favourites, and only when there is more than
			// one group. A single group shows no header.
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

		// Header rows are Strings; only session rows can be removed, so a long press on a header
		// just refreshes.
		if (listitems.get(info.position).getClass() == TCListObject2.class) {
			final TCListObject2 tco = (TCListObject2) listitems
					.get(info.position);
			final String id = tco.id;

			// id has the form "column:value"
			DB.remove("favorites", id.split(":")[0], id.split(":")[1]);

		}
		// This refreshes the list after the delete; it is called directly rather than through the
		// lifecycle.
		onResume();

		return true;
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		final Object object = l.getAdapter().getItem(position);
		// Clicks on header strings are ignored.
		if (object.getClass() == TCListObject2.class) {
			final TCListObject2 tco = (TCListObject2) object;

			final Intent i = new Intent(this, SessionDetail.class);
			i.putExtra("id", tco.id);
			i.putExtra("title", "detail");

			startActivity(i);
		}
	}

}
