/*
 * Shows the sessions that belong to one session group, whose id arrives as the "id" intent extra,
 * and opens FestivalSessionDetail when a row is tapped. Each fetched row is wrapped in a
 * TCListObject for the shared adapter, and the tapped row's id is passed on in the same "id"
 * extra.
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
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class SessionGroupList extends TCListActivity{
	List<Object> listitems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		
		super.onCreate(savedInstanceState);
		
		listitems = new ArrayList<Object>();
		
		// The launching intent must carry an extras bundle holding "id", because getExtras returns
		// null when there are no extras.
		String id = getIntent().getExtras().getString("id");
		
		List<TCObject> sessions = DB.getListFromDb("sessions", "sessiongroupid", id);
		
		for (TCObject tco : sessions) {
			listitems.add(new TCListObject(tco,"id", "name", "speaker","location", "imageurl"));
		}
		
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));
		
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, FestivalSessionDetail.class);
		Bundle b = new Bundle();
		
		TCListObject o = (TCListObject) getListAdapter().getItem(position);
		b.putString("id", "" + o.getId());
		intent.putExtras(b);
		startActivity(intent);
	}

}
