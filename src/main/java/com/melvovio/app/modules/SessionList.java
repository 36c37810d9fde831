/*
 * Lists the sessions whose metadata value matches the "bedrijf" intent extra, ordered by session
 * group name, and opens SessionDetail for a tapped row. The rows come from one raw SQL join and
 * are stored in listitems, and the click handler reads them back by position from that same list.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class SessionList extends TCListActivity{
	List<TCObject> items;
	List<Object> listitems;
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		UI.setTitle("Activiteiten");
		listitems = new ArrayList<Object>();
		
		if(getIntent().hasExtra("tag"))
			tag = getIntent().getStringExtra("tag");

		// Without a "bedrijf" extra no query runs and no adapter is set, so the screen shows no
		// rows.
		if(getIntent().hasExtra("bedrijf")){
			String value = getIntent().getStringExtra("bedrijf");
			// escape quotes so the value stays a single SQL string literal
			String escaped = String.valueOf(value).replace("'", "''");

			// The +0 on starttime makes SQLite compare it as a number, so within one group name
			// "900" sorts before "1000".
			listitems.addAll(DB.getQueryFromDb("select sessions.*, sessiongroups.name AS groupname " +
					"from sessions left join metadata on sessions.id == metadata.identifier " +
					"left join sessiongroups on sessiongroupid == sessiongroups.id " +
					"where metadata.table_value == 'session' AND metadata.value == '" + escaped + "' ORDER BY sessiongroups.name, sessions.starttime +0"));


			setListAdapter(new SessionsPerSessionGroup.SessionAdapter(listitems, getListView(), R.drawable.icon));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = listitems.get(position);
		// These are exact class checks rather than instanceof: rows may be TCListObject or plain
		// TCObject, each exposes its id differently, and a subclass instance would match neither
		// branch.
		if(o.getClass() == TCListObject.class){
			Intent intent = new Intent(this, SessionDetail.class);
			Bundle b = new Bundle();
			TCListObject tco = (TCListObject)o;
			b.putString("id", "" + tco.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
		if(o.getClass() == TCObject.class){
			Intent intent = new Intent(this, SessionDetail.class);
			Bundle b = new Bundle();
			TCObject tco = (TCObject)o;
			b.putString("id", "" + tco.get("id"));
			intent.putExtras(b);
			startActivity(intent);
		}

	}

}
