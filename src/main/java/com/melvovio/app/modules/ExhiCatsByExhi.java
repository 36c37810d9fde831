/*
 * Lists exhibitor categories either for one exhibitor, given by an "id" extra, or for the whole
 * current event, and opens ExhibitorList for the tapped category. Both branches fill listitems the
 * same way and differ only in the query and the default icon passed to the adapter.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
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

public class ExhiCatsByExhi extends TCListActivity {

	List<TCListObject> listitems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		// Without extras (no "id") all categories of the current event are listed.
		final Bundle bb = getIntent().getExtras();
		
		UI.setTitle(getString(R.string.categorieen));
		
		// With an "id" extra, the exhicats link table maps that exhibitor to its categories; the
		// id is escaped as a SQL string literal, and a null id becomes the literal null.
		if(bb != null && bb.containsKey("id")){
			String id = bb.getString("id");
			
			List<TCObject> l = DB.getQueryFromDb("SELECT exhibitorcategories.* FROM exhibitorcategories LEFT JOIN exhicats ON categoryid == exhibitorcategories.id WHERE exhicats.exhibitorid == "+(id == null ? "null" : DatabaseUtils.sqlEscapeString(id)));

			listitems = new ArrayList<TCListObject>();
			for (TCObject tco : l) {
				listitems.add(new TCListObject(tco, "id", "name", null, null,null));
			}

			setListAdapter(new TCListObjectAdapter(listitems, -1));
		}else{
			// Same listing as ExhiCats: every category of App.curEventId.
			List<TCObject> l = DB.getListFromDb("exhibitorcategories", "eventid", App.curEventId,"name");

			listitems = new ArrayList<TCListObject>();
			for (TCObject tco : l) {
				listitems.add(new TCListObject(tco, "id", "name", null, null,null));
			}

			setListAdapter(new TCListObjectAdapter(listitems, R.drawable.icon));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Works for both branches because listitems is exactly what the adapter shows.
		Object o = listitems.get(position);
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, ExhibitorList.class);
			Bundle b = new Bundle();
			TCListObject tlo = (TCListObject) o;
			// Uses the same "categorieid" key as ExhiCats.
			b.putString("categorieid", ""+tlo.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
	}

}
