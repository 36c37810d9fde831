/*
 * Lists exhibitors as rows for a list adapter, choosing one of three queries from the intent
 * extras: a category id, a brand id, or an event (the given "eventid" extra or else the current
 * event). In the event case, premium exhibitors come first under a title header, followed by the
 * event's full exhibitor list, optionally split by first-letter separators. setList fills the
 * shared static listitems, which becomes the adapter's data. A tap resolves its row through the
 * ListView, and the search key opens the category browser.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists exhibitors filtered by a category id, a brand id or the current event; extras decide which
 * query runs, and without extras the current event's exhibitors are listed.
 */
public class ExhibitorList extends TCListActivity{

	/**
	 * items holds the raw query rows plus an optional String header; list is the same object as
	 * listitems once setList has run.
	 */
	List<Object> items,list;
	/**
	 * Static, so every instance shares it; each setList call replaces it with a fresh list.
	 */
	static List<Object> listitems;
	/**
	 * img is set when any row has an image URL; showSeparators is set only in the event case, when
	 * no exhibitor sorts above order_value 0.
	 */
	boolean img, showSeparators;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs.
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");
		// Counts the child groups of this event's "exhibitorcategories" group, so the category
		// button only appears when there is at least one category to browse.
		int size = DB.getSize("groups", "parentid", DB.getObject("groups", "eventid == "+App.curEventId+" AND name", "exhibitorcategories").get("id"));
		if(size > 0)UI.show(R.id.searchbtn);
		UI.getColorOverlay(R.drawable.icon_categories, LO.navigationColor);
		((ImageView)findViewById(R.id.searchbtn)).setImageResource(R.drawable.icon_categories);
		// The title comes from the launchers row whose moduletypeid is "2", with "img" as the
		// fallback value passed to get.
		UI.setTitle(DB.getObject("launchers", "moduletypeid", "2").get("title", "img"));
		setList();
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/exhibitors/list", "1");
	}
	
	public void setList()
	{
		Bundle b = getIntent().getExtras();
		items = new ArrayList<Object>();
		
		int numpremium = 0;
		
		// Both id branches escape the extra as a SQL string and cast it to NUMERIC to compare it
		// with the numeric id column; GROUP BY name collapses exhibitors that share a name.
		if(b != null && b.containsKey("categorieid"))
		{
			items.addAll(DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhicats ON exhibitors.id == exhicats.exhibitorid" +
					" WHERE exhicats.categoryid == CAST("+DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("categorieid")))+" AS NUMERIC) GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE"));

		}
		else if(b != null && b.containsKey("brandid"))
		{
			items.addAll(DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors JOIN exhibrands ON exhibitors.id == exhibrands.exhibitorid" +
					" WHERE exhibrands.brandid == CAST("+DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("brandid")))+" AS NUMERIC) GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE"));
		}
		else
		{
			// With no category or brand extra, an explicit "eventid" extra overrides the current
			// event.
			String eventid= App.curEventId ;
			if(getIntent().hasExtra("eventid"))
				eventid = getIntent().getStringExtra("eventid");

			// The "+0" forces numeric ordering of text columns, so "10" sorts above "9"; premium
			// sortorder decides first, then order_value, then the name without regard to case.
			items.addAll(DB.getQueryFromDb("SELECT * FROM premium INNER JOIN exhibitors ON exhibitors.id == premium.tableId " +
					"WHERE premium.tablename == 'exhibitor' AND premium.eventid == "+DatabaseUtils.sqlEscapeString(String.valueOf(eventid))+" ORDER BY premium.sortorder +0 DESC, exhibitors.order_value + 0 DESC, exhibitors.name COLLATE NOCASE" ));
			if(items.size() == 0)items.clear(); else{
				// The first premium row's "title" becomes a String header at index 0; the row loop
				// later renders Strings as separator rows.
				String title = ((TCObject) items.get(0)).get("title", "");	
				items.add(0,title);	
			} 
			
			// numpremium counts the header plus the premium rows, e.g. two premium rows give 3, so
			// the first three loop positions get no letter separators.
			numpremium = items.size();
			// This query is not restricted to non-premium exhibitors, so premium exhibitors appear
			// again in the main block.
			List<TCObject> exhis = DB.getQueryFromDb("SELECT * FROM exhibitors WHERE eventid == "+DatabaseUtils.sqlEscapeString(String.valueOf(eventid))+" " +
				"ORDER BY order_value +0 DESC, name COLLATE NOCASE");
			// Rows are sorted by order_value descending, so a first row of "0" means no exhibitor
			// has a higher order value; only then is the alphabetic index shown.
			if(exhis.size()>0&&exhis.get(0).get("order_value","0").equals("0")) showSeparators=true;
			items.addAll(exhis);
		}
		
		listitems = new ArrayList<Object>();
		
		for (Object o : items) {
			if(o.getClass()==TCObject.class && ((TCObject)o).has("imageurl"))img = true;
		}
		
		int i = 0;
		// i is 1-based and counts the header String too, which matches how numpremium was counted.
		for (Object o : items) {
			i++;
			if(o.getClass()==TCObject.class){
				TCObject tco = (TCObject) o;
				String booth = "";
				if(tco.has("booth"))
					booth = getString(R.string.location)+tco.get("booth", ""); 
				
				//exhibitors found in the premium table are flagged and get their extra line
				boolean premium = false;
				String extraline = null;
				// One premium lookup runs per exhibitor row; in the event case this also flags
				// premium exhibitors again in the main block.
				TCObject premiumRow = DB.getObject("premium", "tablename == 'exhibitor' AND tableId", tco.get("id"));
				if(premiumRow.has("ispremium")){
					premium = true;	
					extraline = premiumRow.get("extraline");
				}
				
				if(tco.has("name")){
					// String.equals is false for any non-String, so contains only matches earlier
					// letter separators; e.g. "apple" and "Avocado" share the single separator
					// "A".
					if(!listitems.contains(new StringBuilder().append(tco.get("name").charAt(0)).toString().toUpperCase()) && i>numpremium && showSeparators)
						listitems.add(new StringBuilder().append(tco.get("name").charAt(0)).toString().toUpperCase());
					TCListObject row = new TCListObject(	tco.get("id"), 
							   								tco.get("name"),
															   booth, extraline, 
															   tco.get("imageurl", ""),
															   true);
					row.ispremium = premium;
					listitems.add(row);
				}
			}else if(o.getClass() == String.class&&showSeparators){
				listitems.add(o);
			}
		}
		
		list = listitems;
		
		UI.getColorOverlay(R.drawable.l_def_exhibitors, LO.placeholderOverlayColor);
		// The header is added before the adapter is set, as older Android versions require.
		getListView().addHeaderView(new SearchBar(ExhibitorList.this));
		// The placeholder drawable is passed only when some row has an image; 0 means no
		// placeholder.
		this.setListAdapter(new TCListObject.TCListObjectAdapter (list, (img?R.drawable.l_def_exhibitors:0), showSeparators));
	}
	
	/**
	 * Opens the category group browser under this event's "exhibitorcategories" group, with
	 * "showexhi" asking it to show exhibitors.
	 */
	public void search(View v)
	{
		Intent i = new Intent(this, GroupListNEW.class);
		i.putExtra("parentid", DB.getObject("groups", "eventid == "+App.curEventId+" AND name", "exhibitorcategories").get("id"));
		i.putExtra("title", getString(R.string.categorieen));
		i.putExtra("showexhi", true);
		startActivity(i);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			// getItemAtPosition accounts for the search bar header at position 0; separator
			// Strings fail the class check, and any exception is swallowed, so such taps do
			// nothing.
			Object o = l.getItemAtPosition(position);
			if(o.getClass()==TCListObject.class)
			{
				TCListObject tlo = (TCListObject)o;
				Intent intent = new Intent(this, ExhibitorDetail.class);
				Bundle b;
				b = new Bundle();
				if(getIntent().hasExtra("analytics"))
					b.putString("analytics", analytics);
				b.putString("title", getString(R.string.detail));
				b.putString("id", tlo.getId());
				intent.putExtras(b);
				startActivity(intent);
			}
		}catch(Exception e){}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		list = listitems;
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The search key opens the category browser and consumes the event; all other keys go to
		// the base class.
		if(keycode == KeyEvent.KEYCODE_SEARCH){
			search(null);}
		else
			return super.onKeyDown(keycode, event);
		
		return true;
	}
}
