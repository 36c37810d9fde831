/*
 * Lists the news rows of the current venue, newest first, as a read-only list of title and text
 * cells.
 */
package com.melvovio.app.restoflavor;

import android.os.Bundle;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFeeds extends TCListActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_newsfeeds);

		super.onCreate(savedInstanceState);
		
		// Only rows whose venueid equals App.curVenueId are loaded, ordered by the datum column
		// descending so the latest entry comes first.
		List<TCObject> news = DB.getListFromDb("news", "venueid", App.curVenueId, "datum DESC");
		List<TCListObject2> tlo = new ArrayList<TCListObject2>();

		for(TCObject newsitem : news){
			// Each map ties a view id in the cell layout to the text shown there: the row's title
			// in R.id.title and its txt column in R.id.content.
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			map.put(R.id.title, newsitem.get("title"));
			map.put(R.id.content, newsitem.get("txt"));

			// Rows get an empty id because nothing in this screen looks up a news row again after
			// display.
			tlo.add(new TCListObject2("", map, R.layout.resto_cell_news, 0, null, false));
		}

		TCListObject2.TCListObjectAdapter2 adapter = new TCListObject2.TCListObjectAdapter2(tlo);
		setListAdapter(adapter);
	}

}
