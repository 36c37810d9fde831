/*
 * Lists the exhibitor categories of the current event under the categories title and opens
 * ExhibitorList for the tapped category, passing its id as "categorieid".
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCListObject.TCListObjectAdapter;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class ExhiCats extends TCListActivity {

	List<TCListObject> listitems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		UI.setTitle(getString(R.string.categorieen));
		
		List<TCObject> l = DB.getListFromDb("exhibitorcategories", "eventid", App.curEventId,"name");

		listitems = new ArrayList<TCListObject>();
		for (TCObject tco : l) {
			listitems.add(new TCListObject(tco, "id", "name", null, null,null));
		}

		setListAdapter(new TCListObjectAdapter(listitems, -1));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map straight onto listitems, since no filter changes what the adapter shows.
		Object o = listitems.get(position);
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, ExhibitorList.class);
			Bundle b = new Bundle();
			TCListObject tlo = (TCListObject) o;
			// ExhiCatsByExhi sends the same key, so both screens open ExhibitorList the same way.
			b.putString("categorieid", ""+tlo.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
	}

}
