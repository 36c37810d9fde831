/*
 * Shows a list of groups, or of the items inside one group, read from the local database on a
 * background thread and passed to the UI thread through a Handler. onCreate takes the group id
 * from the "parentid" or "groupitemsid" extra and queries subgroups. Only when that yields nothing
 * does it turn each groupitems row into a list row through addListObject. addListObject fills the
 * shared listitems and premiumitems lists and records map state in hascoordinates, mapid and
 * multiplemaps. The handler then builds the final rows: an optional map entry, a premium section,
 * and alphabetically sorted rows with letter separators. A tap opens a subgroup, a detail screen
 * or a map screen, chosen by the row's id prefix and the map state.
 */
package com.melvovio.app.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.SearchBar;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupListNEW extends TCListActivity{
	/**
	 * listitems mixes one-letter separator Strings with TCListObject rows, while premiumitems
	 * holds only rows flagged premium. Both are filled on the loader thread and read by the
	 * handler only after the loaded message arrives.
	 */
	List<Object> listitems, premiumitems;
	/**
	 * mapid keeps the map id of the latest exhibitor with coordinates. multiplemaps becomes true
	 * once two such exhibitors name different maps, which makes the map entry open a map list
	 * instead of a single map.
	 */
	private String mapid;
	private boolean hascoordinates,multiplemaps;

	/**
	 * Strings and TCListObject rows are compared by their lowercased text, so a separator lands
	 * directly before the rows of its letter. Any exception is printed and the pair is treated as
	 * equal.
	 */
	Comparator<Object> alfaSort = new Comparator<Object>() {
		@Override
		public int compare(Object object1, Object object2) {
			int c=-1;
			try{	
				if((object1.getClass()==TCListObject.class || object1.getClass()==String.class) &&  (object2.getClass()==TCListObject.class || object2.getClass()==String.class)){
					String text1 = "",text2 = "";
					if(object1.getClass()==TCListObject.class)text1 = ((TCListObject)object1).getText();
					if(object2.getClass()==TCListObject.class) 	text2 = ((TCListObject)object2).getText();
					if(object1.getClass()==String.class) text1 = (String)object1;
					if(object2.getClass()==String.class) text2 = (String)object2;
					// Example: separator "B" against row "Bakery" compares "b" with "bakery"; the
					// prefix is smaller, so the separator comes first.
					c = text1.toLowerCase().compareTo(text2.toLowerCase());
				}else{
					// other objects (the map entry) sort before text entries
					c = (object1.getClass()==TCListObject.class || object1.getClass()==String.class) ? 1 : -1;
				}
			}catch(Exception e){e.printStackTrace(); c = 0;}
			return c;
		}
	};
	
	
	/**
	 * The Handler is created while the activity is built, so handleMessage runs on that thread's
	 * looper and may touch views after the loader thread finishes.
	 */
	private Handler loaded = new Handler(){
		public void handleMessage(Message msg) {
			getListView().setFastScrollEnabled(true);
			loading.dismiss();
			
			List<Object> rows = new ArrayList<Object>();
			// A bare Object stands for the map entry; onListItemClick recognises it as the only
			// row class that is neither TCListObject nor String.
			if(hascoordinates)	rows.add(0, new Object());//-1 mapobject
			// The premium header is added only when premium rows exist. Premium rows keep their
			// insertion order, and premium exhibitors with a name also appear again in the sorted
			// part.
			if(premiumitems.size()>0) rows.add(getString(R.string.premium));
			rows.addAll(premiumitems);
			
			// Sorting happens here, after the loader thread has stopped writing listitems, so
			// separators and rows are interleaved by letter.
			Collections.sort(listitems, alfaSort);
			rows.addAll(listitems);
			
			// The header is added before setListAdapter. Once a header exists, ListView wraps the
			// adapter, so getItem(position) in onListItemClick already accounts for the header's
			// offset.
			getListView().addHeaderView(new SearchBar(GroupListNEW.this));
			setListAdapter(new TCListObject.TCListObjectAdapter(rows,R.drawable.l_def_tag));
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		// Cancelling the loading dialog finishes the activity held in App.act instead of leaving a
		// half-loaded list.
		loading.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				App.act.finish();
			}});
		
		if(LO.dNavbg!=null)	findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		else	findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);

		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_exhibitors, LO.navigationColor));
		
		// The search button is shown only when the caller passes showexhi=true; otherwise it keeps
		// the layout's visibility.
		if(getIntent().getBooleanExtra("showexhi", false))UI.show(R.id.searchbtn);

		listitems = new ArrayList<Object>();
		premiumitems = new ArrayList<Object>();
		
		// A failure to show the dialog is ignored so that loading still starts.
		try	{loading.show();} catch (Exception e) {}

		
		// All database work runs off the UI thread. The message is sent only after every list and
		// map field is written.
		new Thread(new Runnable() {
			public void run() {
				String id = "0";
				// The id defaults to "0". When both extras are present, groupitemsid wins because
				// it is checked second.
				if(getIntent().hasExtra("parentid"))	id = getIntent().getStringExtra("parentid");
				if(getIntent().hasExtra("groupitemsid")) id = getIntent().getStringExtra("groupitemsid");
				
				List<TCObject> groups = new ArrayList<TCObject>();
				// children is the joined item count plus the subgroup count, so it is "0" only for
				// a group with neither. sqlEscapeString quotes the id as an SQL literal.
				if(getIntent().hasExtra("parentid"))	groups = DB.getQueryFromDb("SELECT g.id, g.name, g.imageurl, count(gi.id) + count(gc.id) AS children FROM groups g LEFT JOIN groups gc ON gc.parentid = g.id LEFT JOIN groupitems gi ON gi.groupid = g.id WHERE g.parentid = "+DatabaseUtils.sqlEscapeString(String.valueOf(id))+" GROUP BY g.id");
				// This query has no children column, so every group found here keeps its arrow;
				// with both extras present it replaces the parentid result.
				if(getIntent().hasExtra("groupitemsid")) groups = DB.getQueryFromDb("SELECT g.id, g.name, g.imageurl FROM groups g LEFT JOIN groupitems ON groupitems.groupid= g.id WHERE groupitems.itemid = "+DatabaseUtils.sqlEscapeString(String.valueOf(id))+" ORDER BY g.name COLLATE NOCASE");
				
				for (TCObject group : groups) {
					boolean arrow = true;
					if(group.has("children")){
						// Rows with no arrow are ignored by onListItemClick, so empty groups
						// cannot be opened.
						if(group.get("children").equals("0"))arrow = false;
					}
					if(group.has("name")){
						// The upper-cased first letter of the name becomes a separator. contains()
						// compares Strings by value, so each letter is added once.
						String newsep = group.get("name", "").substring(0,1).toUpperCase();
						if(!listitems.contains(newsep))	listitems.add(newsep);
					}
					// The "#" prefix marks group rows; onListItemClick strips it and opens the
					// group as a new parent.
					listitems.add(new TCListObject("#"+group.get("id"), group.get("name"), null, null, null, arrow));
				}
				// Items are loaded only when no group rows were produced, using the resolved id as
				// the groupid.
				if(listitems.size() == 0){
					final List<TCObject> items = DB.getListFromDb("groupitems", "groupid", id);
					for (TCObject item : items) {
						// A failing item is skipped so that the rest still load.
						try{addListObject(item);}catch(Exception e){}
					}
				}
				loaded.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Converts one groupitems row, given by itemtable and itemid, into a row whose id is
	 * "<type>%<itemid>". Only exhibitor and catalog rows look up premium data, and only exhibitors
	 * change the map state. An itemtable outside the listed names adds nothing.
	 */
	private void addListObject(TCObject item) {
		String table = item.get("itemtable");
		String id = item.get("itemid");
		String baseurl = getString(R.string.baseimgurl) + "upload/android/";
		
		if(table.equals("exhibitor")){
			final TCObject tco = DB.getObject("exhibitors", "id", id);
	
			TCObject premium = DB.getObject("premium", "tablename == 'exhibitor' AND tableId", id);
			
			// The location label gets a trailing space only when it is non-empty, so "Stand" and
			// booth "12" give "Stand 12". booth is null when the exhibitor has no booth value.
			String booth = getString(R.string.location) + (getString(R.string.location).length() == 0 ? "" : " ")	+ tco.get("booth", "");
			if (!tco.has("booth"))
				booth = null;
			
			// Coordinates count only when both x1 and y1 are present and differ from "0"; a
			// missing value defaults to "0".
			if(!tco.get("x1", "0").equals("0") && !tco.get("y1", "0").equals("0"))	{
				hascoordinates = true;
				// The new mapid is compared with the previous exhibitor's map before it is
				// overwritten.
				if(mapid != null){
					if(!mapid.equals(tco.get("mapid")))multiplemaps = true;
				}
				mapid = tco.get("mapid");
			}
			
			TCListObject row = new TCListObject("exhibitor%" + id, tco.get("name", ""), booth, premium.get("extraline"), tco.get("imageurl", ""), true);

			// A premium exhibitor goes into premiumitems here and, if it has a name, also into
			// listitems below.
			if(premium.get("ispremium", "0").equalsIgnoreCase("1")){
				row.ispremium = true;
				premiumitems.add(row);
			}
			// An exhibitor without a name gets no separator and no row in the alphabetical part.
			if(tco.has("name")){
				String newsep = tco.get("name", "").substring(0,1).toUpperCase();
				if(!listitems.contains(newsep))	listitems.add(newsep);
				listitems.add(row);
			}
		}

		if (table.equals("catalog")) {
			final TCObject tco = DB.getObject("catalog", "id", id);
			TCObject premium = DB.getObject("premium", "tablename == 'catalog' AND tableId", id);
			
			String img = baseurl + "i_tag.png";
			if (tco.has("imageurl"))	img = tco.get("imageurl");
			
			if(tco.has("name")){
				String newsep = tco.get("name", "").substring(0,1).toUpperCase();
				if(!listitems.contains(newsep))	listitems.add(newsep);
			}
			
			if(premium.get("ispremium", "0").equalsIgnoreCase("1")){
				// Premium catalog entries get their own row object, separate from the one added to
				// listitems on the next step.
				premiumitems.add(new TCListObject("catalog%" + id, premium.get("ispremium", "0").equalsIgnoreCase("1") , tco.get("name", ""), null, null, img));
			}
			listitems.add(new TCListObject("catalog%" + id, premium.get("ispremium", "0").equalsIgnoreCase("1") , tco.get("name", ""), null, null, img));
		}

		if (table.equals("event")) {
			final TCObject tco = DB.getObject("events", "id", id);

			String img = baseurl + "i_event.png";
			if (tco.has("thumblogo"))
				img = tco.get("thumblogo");

			listitems.add(new TCListObject("events%" + id, tco.get("name"), "",	"", img));
		}

		if (table.equals("newsitem")) {
			final TCObject tco = DB.getObject("news", "id", id);

			String img = baseurl + "i_tag.png";
			if (tco.has("image"))
				img = tco.get("image");
			listitems.add(new TCListObject("newsitem%" + id, tco.get("title"), "", "", img));
		}

		if (table.equals("session")) {
			final TCObject tco = DB.getObject("sessions", "id", id);

			String img = baseurl + "i_tag.png";
			if (tco.has("imagethumb"))
				img = tco.get("imagethumb");
			listitems.add(new TCListObject("session%" + id, tco.get("name"), "", "", img));
		}

		if (table.equals("attendee")) {
			final TCObject tco = DB.getObject("attendees", "id", id);
			String img = baseurl + "i_attendee.png";

			// Attendee rows always use the default attendee icon and join firstname and name with
			// a space.
			listitems.add(new TCListObject("attendees%" + id, tco.get("firstname") + " " + tco.get("name"), "", "", img));
		}

		if (table.equals("sponsor")) {
			final TCObject tco = DB.getObject("sponsors", "id", id);
			String img = baseurl + "i_sponsor.png";
			if (tco.has("image"))	img = tco.get("image");

			listitems.add(new TCListObject("sponsor%" + id, tco.get("name"), "", "", img));
		}
		
		if (table.equals("venue")) {
			final TCObject tco = DB.getObject("venues", "id", id);
			String img = baseurl + "i_venue.png";
			if (tco.has("image1"))	img = tco.get("image1");

			listitems.add(new TCListObject("venues%" + id, tco.get("name"), "", "", img));
		}
	}

	/**
	 * Three kinds of rows reach this method: TCListObject rows, separator Strings (which do
	 * nothing), and the map placeholder. Rows without an arrow do nothing, and any exception is
	 * swallowed.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long rowId) {
		try {
			if (l.getAdapter().getItem(position).getClass() == TCListObject.class) {
				TCListObject tlo = (TCListObject) l.getAdapter().getItem(position);

				if (tlo.showArrow()) {
					Intent i = null;

					String id = tlo.getId();
                    // Group rows open another GroupListNEW with the stripped id as parentid, which
                    // lists that group's subgroups or items.
                    if (id.startsWith("#")) {
						Intent groupIntent = new Intent(this, GroupListNEW.class);
						groupIntent.putExtra("title", tlo.getText());
						groupIntent.putExtra("parentid", id.replace("#", ""));
						startActivity(groupIntent);
					} else {
						// Example: "exhibitor%42" splits into type "exhibitor" and id "42".
						String[] parts = id.split("%");
						String type = parts[0];
						id = parts[1];

						if (type.equals("exhibitor"))
							i = new Intent(this, ExhibitorDetail.class);
						if (type.equals("newsitem"))
							i = new Intent(this, NewsDetail.class);
						if (type.equals("session"))
							i = new Intent(this, SessionDetail.class);
						if (type.equals("catalog"))
							i = new Intent(this, CatalogDetail.class);
						if (type.equals("sponsor"))
							i = new Intent(this, SponsorDetail.class);

						// Types without a matching detail screen leave i null, so nothing starts.
						if (i != null) {
							i.putExtra("title", tlo.getText());
							i.putExtra("id", id);
							startActivity(i);
						}
					}
				}
			} else if(l.getAdapter().getItem(position).getClass() != String.class){
				//geen string
				if(!multiplemaps){
					// With one map, Map opens with mapid and type "id", passing on the group
					// extras.
					Intent intent = new Intent(this, Map.class);
					if(getIntent().hasExtra("parentid")) intent.putExtra("parentid", getIntent().getStringExtra("parentid"));
					if(getIntent().hasExtra("groupitemsid")) intent.putExtra("groupitemsid", getIntent().getStringExtra("groupitemsid"));
					intent.putExtra("title", getIntent().getStringExtra("title"));
					intent.putExtra("id", mapid);
					intent.putExtra("type", "id");
					startActivity(intent);
				}else{
					// With several maps, MapList opens for the same group extras.
					Intent intent = new Intent(this, MapList.class);
					if(getIntent().hasExtra("parentid")) intent.putExtra("parentid", getIntent().getStringExtra("parentid"));
					if(getIntent().hasExtra("groupitemsid")) intent.putExtra("groupitemsid", getIntent().getStringExtra("groupitemsid"));
					intent.putExtra("title", "Maps");
					startActivity(intent);
				}
			}
		} catch (Exception e) {	}
	}
	
	/**
	 * Opens the exhibitor list, titled with the title of the launchers row whose moduletypeid is
	 * "2".
	 */
	public void search(View v){
		Intent intent = new Intent(this,ExhibitorList.class);
		intent.putExtra("title", DB.getFirstObject("launchers", "moduletypeid", "2").get("title"));
		startActivity(intent);
	}
}
