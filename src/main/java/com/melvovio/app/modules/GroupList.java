/*
 * Lists catalog rows whose type matches the lowercased "module" extra, sorted by order_value
 * descending, and opens CatalogDetail for the tapped row. onCreate sets module and listitems,
 * which onResume and onListItemClick then read.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends TCListActivity{

	List<TCListObject> listitems;
	String module;
	String tag = "";
	List<TCObject> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_listview);
		super.onCreate(savedInstanceState);

		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		UI.setTitle("img");
		String title = getIntent().getStringExtra("title");
		// The title extra must be present and non-empty; "hOTELS" becomes "Hotels".
		UI.setText(R.id.name, title.substring(0,1).toUpperCase() + title.substring(1).toLowerCase());
		TextView n = (TextView) findViewById(R.id.name);
		// lowers the alpha byte of the title colour by 0x22
		n.setBackgroundColor(LO.titleBackgroundColor - 570425344);
		n.setTextColor(LO.titleFontColor);

		listitems = new ArrayList<TCListObject>();

		// The "module" extra is required.
		module = getIntent().getStringExtra("module").toLowerCase();
		// Adding 0 sorts order_value as a number, so 10 precedes 9 instead of following it as
		// text.
		items = DB.getListFromDb("catalog","type", module,"order_value +0 DESC");

		// listitems keeps the adapter's order, so a clicked position indexes it directly.
		for(TCObject e : items)
			listitems.add(new TCListObject(e, "id", "name", null, null, null));
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0));
	}

	@Override
	public void onResume() {
		// Logs a view on every resume, not just on creation.
		TCAnalytics.log(this,"/App/"+App.id+"/catalog/"+ module + "/list","1");
		super.onResume();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent(this, CatalogDetail.class);
		i.putExtra("id", listitems.get(position).getId());
		// The analytics extra is forwarded only if this screen received one.
		i.putExtra("module", module);
		if(getIntent().hasExtra("analytics"))
			i.putExtra("analytics", analytics);
		i.putExtra("title", getString(R.string.detail));
		startActivity(i);
	}
}
