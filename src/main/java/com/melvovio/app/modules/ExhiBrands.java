/*
 * Lists the exhibitor brands of the current event, App.curEventId, and opens ExhibitorList for the
 * tapped brand, passing its id as "brandid" and the fixed title "PRODUCT".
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
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class ExhiBrands extends TCListActivity {

	List<TCListObject> listitems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		
		List<TCObject> l = DB.getListFromDb("exhibitorbrands", "eventid", App.curEventId,"name");


		listitems = new ArrayList<TCListObject>();
		for (TCObject tco : l) {
			listitems.add(new TCListObject(tco, "id", "name", null, null,null));
		}

		setListAdapter(new TCListObjectAdapter(listitems, R.drawable.icon));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// listitems is indexed directly because the adapter shows it unfiltered, so list positions
		// match.
		Object o = listitems.get(position);
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, ExhibitorList.class);
			Bundle b = new Bundle();
			TCListObject tlo = (TCListObject) o;
			b.putString("title", "PRODUCT");
			// Concatenating with "" turns the id into a String for the bundle.
			b.putString("brandid", ""+tlo.getId());
			
			
			intent.putExtras(b);
			startActivity(intent);
		}
	}

}
