/*
 * Lists the current event's schedules as ticket rows, each opening its "url" in a webview when
 * tapped. The row id holds the url, the title holds the formatted date and the subtitle holds part
 * of the date string.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class Tickets extends TCListActivity {

	/**
	 * Kept as a field so that the click handler can look up the tapped row by position.
	 */
	private List<TCListObject> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		UI.setTitle("BUY TICKETS");

		List<TCObject> list = DB.getListFromDb("schedules", "eventid", App.curEventId );

		items = new ArrayList<TCListObject> ();

		for(TCObject o : list)
			items.add(new TCListObject(o.get("url"),Converter.datesToString(o.get("date"), o.get("date")),  o.get("date").substring(11, 16), "", null));

		setListAdapter(new TCListObject.TCListObjectAdapter(items,0));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The row's id is the schedule's url, opened in a webview.
		Actions.openWebview(items.get(position).getId());
	}

	
}
