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

/**
 * The floor plans on which the exhibitors of a group stand (GroupListNEW, when they are on more
 * than one map), one row each; a row opens Map on that plan, marking the same group.
 */
public class MapList extends TCListActivity {
	List<TCListObject> maps = new ArrayList<TCListObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// the group whose items GroupListNEW listed
		String id = getIntent().hasExtra("groupitemsid") ? getIntent().getStringExtra("groupitemsid") : getIntent().getStringExtra("parentid");
		// Keeps one row per map, in the order its first exhibitor comes in the group.
		List<String> seen = new ArrayList<String>();
		for (TCObject item : DB.getListFromDb("groupitems", "itemtable == 'exhibitor' AND groupid", id)) {
			TCObject exhi = DB.getObject("exhibitors", "id", item.get("itemid"));
			String mapid = exhi.get("mapid");
			// Exhibitors with no x1, y1 or map, or with a 0 coordinate, can't be marked and give
			// no row.
			if (exhi.get("x1", "0").equals("0") || exhi.get("y1", "0").equals("0") || mapid == null || seen.contains(mapid))
				continue;
			seen.add(mapid);
			// A map without a name is listed under its id.
			maps.add(new TCListObject(mapid, DB.getObject("map", "id", mapid).get("name", mapid), null, null, null));
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(maps, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long rowId) {
		TCListObject map = maps.get(position);
		Intent intent = new Intent(this, Map.class);
		// The group extras are forwarded so Map marks the same exhibitors.
		if (getIntent().hasExtra("parentid")) intent.putExtra("parentid", getIntent().getStringExtra("parentid"));
		if (getIntent().hasExtra("groupitemsid")) intent.putExtra("groupitemsid", getIntent().getStringExtra("groupitemsid"));
		intent.putExtra("title", map.getText());
		intent.putExtra("id", map.getId());
		// Makes Map match the map's own id column, ahead of any eventid, venueid or appid extra.
		intent.putExtra("type", "id");
		startActivity(intent);
	}
}
