/*
 * Lists sponsors for a venue (when a "venueid" extra is present) or otherwise for the current
 * event. If that scope has sponsor groups, the list interleaves upper-cased group-name strings
 * with TCListObject sponsor rows. If it has no groups, it shows a flat sponsor list. Both kinds of
 * item live in listitems, which onListItemClick indexes by position to open SponsorDetail for
 * sponsor rows only. An empty result hides the list and shows an empty-state message instead.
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
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class Sponsors extends TCListActivity{

	/**
	 * Holds both header strings and TCListObject rows, so the click handler has to check each
	 * item's type.
	 */
	List<Object> listitems;
	List<TCObject> items;

	@Override
	public void onCreate(Bundle savedInstanceState){

		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		String type, typeid;
		
		// The extra decides which column scopes both the group and sponsor queries.
		if (getIntent().hasExtra("venueid")) {
			type = "venueid";
			typeid = getIntent().getStringExtra("venueid");
		} else {
			type = "eventid";
			typeid = App.curEventId;
		}

		// Adding 0 sorts order_value numerically, and COLLATE NOCASE sorts names
		// case-insensitively.
		List<TCObject> groups = DB.getListFromDb("sponsorgroups", type, typeid, "order_value +0 DESC, name COLLATE NOCASE");
		listitems = new ArrayList<Object>();

		if( groups.size() > 0 ){

			for( TCObject group : groups ){

				List<TCObject> sponsors = DB.getListFromDb("sponsors", "sponsorgroupid", group.get("id"), "order_value +0 DESC, name");

				// A group with no sponsors gets no header, so empty groups never appear.
				if(sponsors.size() > 0){	
					listitems.add(group.get("name").toUpperCase());

					for( TCObject sponsor: sponsors )
					{
						boolean arrow = false;

						// The arrow marks rows that lead somewhere. SponsorDetail shows a screen
						// for a description, or opens the website when only a website exists.
						if( sponsor.has("website") || sponsor.has("description") )
							arrow = true;

						// Missing fields default to empty strings here instead of null.
						listitems.add(new TCListObject(sponsor.get("id", ""), sponsor.get("name", ""), null, null, sponsor.get("imagethumb", ""), arrow));
					}
				}
			}

			// If every group turned out empty, the empty-state message is shown even though groups
			// exist.
			if(listitems.size() > 0){
				setListAdapter( new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon, false));
			}else{
				UI.hide(android.R.id.list);
				UI.show(R.id.emptycontainer);
				UI.setText(R.id.empty, R.string.no_items);
			}
		}else{
			List<TCObject> sp = DB.getListFromDb("sponsors", type, typeid, "order_value +0 DESC, name COLLATE NOCASE");

			for(TCObject tco: sp){
				// The full image is preferred over the thumbnail, and the value stays "" when
				// neither is present.
				String img = "";
				if(tco.has("image"))
					img = tco.get("image");
				else if(tco.has("imagethumb"))
					img = tco.get("imagethumb");

				boolean arrow = false;
				if( tco.has("website") || tco.has("description") )
					arrow = true;

				listitems.add(new TCListObject(tco.get("id"), tco.get("name"), "", "", img, arrow) );

			}

			if(listitems.size() > 0){
				setListAdapter( new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon, false));
			}else{
				UI.hide(android.R.id.list);
				UI.show(R.id.emptycontainer);
				UI.setText(R.id.empty, R.string.noitems);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		TCAnalytics.log(this, "/App/"+ App.id + analytics + "/sponsors/list", "1");
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){

		// The position maps straight onto listitems, since the adapter was built from the same
		// list in the same order.
		Object o = listitems.get(position);

		// Group headers are plain strings and fail this check, so tapping them does nothing.
		if(o.getClass() == TCListObject.class){
			TCListObject tlo =  (TCListObject)o;

			Intent intent = new Intent(this, SponsorDetail.class);

			if(getIntent().hasExtra("analytics"))
				intent.putExtra("analytics", analytics);

			intent.putExtra("title", getString(R.string.detail));
			intent.putExtra("id", tlo.getId());
			startActivity(intent);
		}

	}
}
