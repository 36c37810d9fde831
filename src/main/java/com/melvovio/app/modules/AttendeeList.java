/*
 * Lists the current event's attendees and opens AttendeeDetail for a tapped one. ListThread builds
 * the rows off the UI thread: premium attendees first, then all attendees in the chosen sortOrder.
 * Plain strings act as section headers between TCListObject rows. The finished list is posted to
 * the adapter and kept in active, and the text watcher filters from active. checkData decides
 * whether the company and country sort options exist.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import java.util.Comparator;
import java.util.List;

public class AttendeeList extends TCListActivity {
	TCListObject.TCListObjectAdapter adapter;
	/**
	 * Last complete list from ListThread; null until the first load finishes.
	 */
	List<Object> active;
	ListThread listthread;
	boolean showsections, showcountry = true, showcompany = true;
	/**
	 * 0 = alphabetical, 1 = company, 2 = country; these equal the context menu item ids.
	 */
	int sortOrder = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// Runs alongside ListThread and only sets showcompany and showcountry.
		new checkData().execute();
		
		if(getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");
		
		UI.show(R.id.filterbtn);
		  ((ImageView) findViewById(R.id.filterbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.filter, LO.navigationColor));
		  
			  EditText et = (EditText) findViewById(R.id.search_box);
			  et.addTextChangedListener(filter);
		
		// The header is added before setListAdapter; older ListView versions do not accept a
		// header after the adapter is set.
		getListView().addHeaderView(new SearchBar(this));
		
		List<Object> list = new ArrayList<Object>();
		adapter = new TCListObject.TCListObjectAdapter(list,R.drawable.icon_attendee,showsections);
		setListAdapter(adapter);

		UI.show(R.id.titloader);
		listthread = new ListThread();
	  	listthread.start();
	}

	// Analytics
	@Override
	public void onResume(){
		super.onResume();
		TCAnalytics.log(AttendeeList.this, "/App/" + App.id + analytics + "/attendees/list", "1");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = l.getAdapter().getItem(position);
		// Only attendee rows open the detail screen; section header strings are ignored.
		if(o.getClass() == TCListObject.class){
			Intent i=new Intent(this,AttendeeDetail.class);
			TCListObject clicked = (TCListObject)o;
			if(getIntent().hasExtra("analytics")) i.putExtra("analytics", analytics);
			// AttendeeDetail reads the "id" extra to load the record.
			i.putExtra("id", clicked.getId());
			i.putExtra("title", "Detail");
			startActivity(i);	
		}
	}
	
	public void search(View v) {  	
		if(findViewById(R.id.search).getVisibility() == View.GONE) UI.show(R.id.search);
		else UI.hide(R.id.search);
	}  
	
	/**
	 * Registering and opening the context menu on the button shows the sort choices from
	 * onCreateContextMenu.
	 */
	public void filter(View v){
		registerForContextMenu(v);
		openContextMenu(v);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Choosing the order already in use does not rebuild the list.
		if(sortOrder == item.getItemId()) return super.onContextItemSelected(item);
		
		sortOrder = item.getItemId();
		UI.show(R.id.titloader);
		
		// The old thread keeps running, but its result is not posted. The new thread reads the
		// updated sortOrder.
		if(listthread.isAlive()) listthread.setInterrupted(true);
		listthread = new ListThread();
	  	listthread.start();

		return super.onContextItemSelected(item);
	}
	
	public void updateData(List<Object> items){
		// The section flag is passed on each update, since ListThread sets it per sort order.
		adapter.showSections = showsections;
		adapter.clear();
		adapter.addAll(items);
		adapter.notifyDataSetChanged();
	}
	

	private class ListThread extends Thread{
		/**
		 * A plain flag rather than Thread.interrupt(); it is checked only once the list is built.
		 */
		boolean interrupted = false;
		
		public void setInterrupted(boolean interrupted) {
			this.interrupted = interrupted;
		}
		
		@Override
		public void run() {
			final List<Object> listitems = new ArrayList<Object>();
			
			// "+0" makes SQLite compare order_value as a number, so 10 sorts above 9 rather than
			// below it as text.
			final List<TCObject> premiums = DB.getQueryFromDb("SELECT * FROM premium INNER JOIN attendees ON premium.tableId == attendees.id WHERE tablename == 'attendees' ORDER BY order_value +0 DESC");
			if(premiums.size()>0) listitems.add(getString(R.string.premium));
			
			if(sortOrder == 0){
				// Premium attendees appear in the top block and again in their sorted place,
				// flagged there by the per-row premium count.
				final List<TCObject> items = DB.getListFromDb("attendees", "eventid",App.curEventId,"name COLLATE NOCASE");
				for(TCObject tco: premiums){
					listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname")+" "+tco.get("name"),tco.get("company",null),null,tco.get("imagethumb","")));
				}
				for(TCObject tco: items){
					// an attendee without a name gets no letter header
					if(tco.has("name") && !listitems.contains(tco.get("name").substring(0,1).toUpperCase())) listitems.add(tco.get("name").substring(0,1).toUpperCase());
					listitems.add(new TCListObject(tco.get("id"), DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =='"+tco.get("id")+"'") > 0, tco.get("firstname","")+" "+tco.get("name",""),tco.get("company",null),null,tco.get("imagethumb","")));
				}
				showsections = true;
			}
			
			if(sortOrder == 1){
				String prevcomp = "";
				final List<TCObject> items = DB.getListFromDb("attendees", "eventid",App.curEventId,"attendees.company COLLATE NOCASE, attendees.name COLLATE NOCASE");
				for(TCObject tco: premiums){
					listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname")+" "+tco.get("name"),tco.get("company",null),null,tco.get("imagethumb","")));
				}
				for(TCObject tco: items){
					// prevcomp starts as "", so attendees with no company at the top get no
					// header. A header is added each time the company value changes.
					if(!tco.get("company","").equals(prevcomp)){ 
						prevcomp = tco.get("company","");
						listitems.add(prevcomp); 
					}
					listitems.add(new TCListObject(tco.get("id"), DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =='"+tco.get("id")+"'") > 0 , tco.get("firstname","")+" "+tco.get("name","") ,tco.get("company",null),null,tco.get("imagethumb","")));
				}
				showsections = false;
			}
			
			if(sortOrder == 2){
				String prevcomp = "";
				// Unlike the other orders, country is sorted without NOCASE, so the case of
				// country names affects the order.
				final List<TCObject> items = DB.getListFromDb("attendees", "eventid",App.curEventId,"attendees.country, attendees.name COLLATE NOCASE");
				for(TCObject tco: premiums){
					listitems.add(new TCListObject(tco.get("id"), true, tco.get("firstname")+" "+tco.get("name"),tco.get("company",null),null,tco.get("imagethumb","")));
				}
				for(TCObject tco: items){
					if(!tco.get("country","").equals(prevcomp)){ 
						prevcomp = tco.get("country","");
						listitems.add(prevcomp); 
					}
					// The company is left out in the country view.
					listitems.add(new TCListObject(tco.get("id"), DB.getSizeForQuery("SELECT * FROM premium WHERE tablename == 'attendees' AND premium.tableId =='"+tco.get("id")+"'") > 0, tco.get("firstname","")+" "+tco.get("name","") ,null,null,tco.get("imagethumb","")));
				}
				showsections = false;
			}
			
			// the loaded list stays the one the text filter filters from
			if(!interrupted)
			runOnUiThread(new Runnable() { public void run() { active = listitems; updateData(listitems); UI.hide(R.id.titloader); } });
			// Thread.run() does nothing here, since no Runnable was given to the constructor.
			super.run();
		}
		
	}
	
	private class checkData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Each attendee is checked; one with a company or country is enough to enable that
			// sort.
			List<TCObject> attendees = DB.getListFromDb("attendees", "eventid",App.curEventId);
			boolean hascomp = false, hascountry = false;
			for(TCObject attendee: attendees){
				if(attendee.has("company")) hascomp = true;
				if(attendee.has("country")) hascountry = true;
			}
			showcompany = hascomp;
			showcountry = hascountry;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The filter button is hidden only when neither option exists, since "Alphabetically"
			// alone needs no menu.
			if(!showcompany && !showcountry) UI.hide(R.id.filterbtn);
			super.onPostExecute(result);
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Order:");
		// Item ids 0, 1 and 2 become the new sortOrder in onContextItemSelected.
		menu.add(0,0,0,"Alphabetically");
		if(showcompany) menu.add(0,1,0,"Company");
		if(showcountry) menu.add(0,2,0,"Country");
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	
	/**
	 * Compares surnames upper-cased, with a missing name treated as "".
	 */
	Comparator<TCObject> alfa = new Comparator<TCObject>() {
		@Override
		public int compare(TCObject lhs, TCObject rhs) {
			String lhsName = lhs.get("name", "").toUpperCase();
			String rhsName = rhs.get("name", "").toUpperCase();
			return lhsName.compareTo(rhsName);
		}
	};
	
	private TextWatcher filter = new TextWatcher() {
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Typing before the first load finishes is ignored.
	    	if(active == null) return;
	    	// Clearing the box restores the full list, headers included.
	    	if(s.length() == 0){ 
	    		updateData(active);
	    		return;
	    	}
	    	List<Object> newlist = new ArrayList<Object>();
	    	
	    	for(Object o: active){
	    		if(o.getClass() == TCListObject.class){
	    			TCListObject listitem = (TCListObject) o;
					String name = listitem.getText();
					// Case-insensitive substring match on the shown "firstname name" text, e.g.
					// "an" matches "Jan Smith". Header strings are left out of filtered results.
					if(name.toLowerCase().contains(s.toString().toLowerCase())) newlist.add(listitem);
	    		}
	    	}
	    	
	    	updateData(newlist);
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	
	    }

	    public void afterTextChanged(Editable s) {
	    	
	    }
	};
	
}
