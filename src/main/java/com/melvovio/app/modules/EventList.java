/*
 * Shows the events of the app, or the children of one parent event, as a sectioned list and opens
 * the chosen event. showEvents queries the local database once in onCreate and splits events into
 * current, permanent, future and past groups. It fills listitems with a header string before each
 * group's TCListObject rows. The search box filters listitems through filterTextWatcher, and the
 * now, permanent and futur handlers jump to header positions saved in the pos fields. A tap stores
 * the event id, LoadDataTask downloads that event's data in the background, and startNextActivity
 * then opens its launcher screen.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCLauncherListV2;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCListObject.TCListObjectAdapter;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EventList extends TCListActivity{

	/**
	 * Id of the tapped event; onListItemClick sets it before LoadDataTask and startNextActivity
	 * read it.
	 */
	String eventid = App.curEventId;
	private boolean searchVisi = false;
	/**
	 * Header indexes in listitems, saved by showEvents; a section that is absent leaves its field
	 * at 0, so its jump button scrolls to the top.
	 */
	int posnow = 0;
	int posperm = 0;
	int posfutur = 0;
	int pospast = 0;
	private Drawable defaultIcon;
	Activity act;
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
			// Filtering makes two passes over listitems: the first keeps matching rows and every
			// header, and the second drops headers not directly followed by a row. For the order
			// H1 A B H2 C, a search matching only A buffers H1 A H2 and shows H1 A.
			if(str.length() != 0) {
				List<Object> buffer = new ArrayList<Object>();
				List<Object> newlist = new ArrayList<Object>();
				for (Object listitem : listitems) {
					if(listitem.getClass() == TCListObject.class){
						TCListObject tlo = (TCListObject) listitem;
						String name = tlo.getText();
						// Case-insensitive substring match on the row's text.
						if(name.toLowerCase().contains(str.toString().toLowerCase()))buffer.add(listitem);
					}else buffer.add(listitem);
				}
				int len = buffer.size();
				for(int i=0;i<len;i++){
					Object item = buffer.get(i);
					if(item.getClass() == TCListObject.class)newlist.add(item);
					else if(i+1 < len){
						Object nextitem = buffer.get(i+1);
						if(nextitem.getClass() == TCListObject.class)newlist.add(item);						
					}
				}
				setListAdapter(new TCListObjectAdapter(newlist,R.drawable.l_def_events));
			} else {
				setListAdapter(new TCListObjectAdapter(listitems,R.drawable.l_def_events));
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The app row's apptypeid chooses the layout; type "4" also gets the styled name bar set
		// up further down.
		TCObject app = DB.getObject("app", "id", App.id);
		if(app.get("apptypeid").equals("4")) setContentView(R.layout.bus_listview);
		else setContentView(R.layout.listview);
		
		super.onCreate(savedInstanceState);
		act = this;
		
		if(getIntent().hasExtra("analytics"))analytics = getIntent().getStringExtra("analytics");
		
		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		

		// Tints the search icon with the navigation color by multiplying its pixels.
		Drawable d = getResources().getDrawable(R.drawable.search_small);
		d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(d);		
		
		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		
		filterText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the soft keyboard while the search box has focus and hides it when focus
				// leaves, which search() triggers through clearFocus.
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
				}else{
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		// Requires a non-empty "title" extra: the first letter is upper-cased and the rest
		// lower-cased, so "bOOTH list" becomes "Booth list".
		if(app.get("apptypeid").equals("4")){
			UI.setTitle("img");
			String title = getIntent().getStringExtra("title");
			UI.setText(R.id.name	, 
					new StringBuilder(title.substring(0,1).toUpperCase()).append(title.substring(1).toLowerCase()).toString());
			
			TextView n = (TextView)findViewById(R.id.name);
			// Subtracting 0xDE000000 lowers the alpha byte, so an opaque FF alpha becomes 21 and
			// the name bar is mostly transparent.
			n.setBackgroundColor(LO.titleBackgroundColor-0xDE000000);
			n.setTextColor(LO.titleFontColor);
		}
		
		showEvents();
		
	}

	@Override
	public void onResume(){
		super.onResume();
		// Logs a list view under a path built from the app id and the analytics prefix taken from
		// the intent.
		TCAnalytics.log(EventList.this, "/App/"+App.id+analytics + "/events/list", "1");
	}
	
	/**
	 * Mixed list of section header Strings and TCListObject rows; the filter and the click handler
	 * tell them apart by class.
	 */
	List<Object> listitems;
	
	private void showEvents(){
		listitems = new ArrayList<Object>();
		// Builds today's date as year-month-day, adding 1900 to getYear and 1 to the zero-based
		// getMonth and zero-padding month and day (month 3 becomes "03"), so the queries below can
		// compare it as text.
		Date d = new Date();
		String dnow = (d.getYear() + 1900) + "-";
		if ((d.getMonth() + 1) < 10) dnow += "0";
		dnow += (d.getMonth() + 1) + "-";
		if (d.getDate() < 10) dnow += "0";
		dnow += d.getDate();

		String where = "";
		// With an "eventid" extra only children of that parent are listed; the appid condition is
		// used only when that extra is absent.
		if (getIntent().hasExtra("eventid")) {
			String parentid = getIntent().getStringExtra("eventid");
			where = " AND events.parentid == " + (parentid == null ? "null" : DatabaseUtils.sqlEscapeString(parentid));
		}
		// In every query below, order_value +0 makes SQLite sort that column numerically, highest
		// first, before the date order.
		if(where.equals(""))where = " AND events.appid == "+App.id;
		/*
		 * Now list
		 */
		List<TCObject> now 		=  	DB.getQueryFromDb("select * from events where datefrom <= '"+dnow+"' AND dateto >= '"+dnow+"'"+where+" ORDER BY order_value +0 DESC, datefrom ASC, dateto ASC");
		/*
		 * Future event
		 */
		List<TCObject> futur 	= 	DB.getQueryFromDb("select * from events where datefrom > '"+dnow+"'"+where+" ORDER BY order_value +0 DESC, datefrom ASC");
		/*
		 * Past
		 */
		List<TCObject> past 	= 	DB.getQueryFromDb("select * from events where dateto < '"+dnow+"' AND datefrom != '1970-01-01'"+where+" ORDER BY order_value +0 DESC, datefrom DESC, dateto DESC");
		
		// A start date of 1970-01-01 marks the permanent group: this query selects only those
		// events and the past query excludes them.
		List<TCObject> ongoing 	= 	DB.getQueryFromDb("select * from events where datefrom == '1970-01-01'"+where+" ORDER BY order_value +0 DESC");
		
		// A "tag" extra (EventTagsList, a launcher's tag) keeps the events that carry the tag; "all"
		// keeps every event.
		String tag = getIntent().getStringExtra("tag");
		// Ids of events carrying the tag, compared case-insensitively, go into a set, and each of
		// the four lists is trimmed in place through its iterator so removal during the walk does
		// not throw.
		if (tag != null && !tag.equalsIgnoreCase("all")) {
			Set<String> tagged = new HashSet<String>();
			for (TCObject t : DB.getListFromDb("tags", "tag COLLATE NOCASE", tag)) tagged.add(t.get("eventid"));
			for (List<TCObject> l : Arrays.asList(now, futur, past, ongoing))
				for (Iterator<TCObject> it = l.iterator(); it.hasNext();)
					if (!tagged.contains(it.next().get("id"))) it.remove();
		}

		// Each non-empty group adds its header first, and its pos field records that header's
		// index; the display order is current, permanent, future, past.
		if (now.size() > 0) {
			listitems.add(getString(R.string.eventsnow));
			posnow = listitems.size()-1;
			for (TCObject tco : now) {
				listitems.add(new TCListObject(tco.get("id"),
						tco.get("name"),
						Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),
						"","",tco.get("eventlogo",""),R.drawable.l_def_events));
			}

		}
		
		if (ongoing.size() > 0) {
			listitems.add(getString(R.string.permanentevents));
			posperm = listitems.size()-1;
			for (TCObject tco : ongoing) {
				// Permanent events show the "permanent" label instead of a date range.
				listitems.add(new TCListObject(tco.get("id"),
						tco.get("name"), 
						getString(R.string.permanent),
						"","",tco.get("eventlogo",""),R.drawable.l_def_events));
			}

		}

		if (futur.size() > 0) {
			listitems.add(getString(R.string.futurevents));
			posfutur = listitems.size()-1;
			for (TCObject tco : futur) {
				listitems.add(new TCListObject(tco.get("id"),
						tco.get("name"), 
						Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),
						"","",tco.get("eventlogo",""),R.drawable.l_def_events));
			}
		}

		// A "displaytype" extra containing "-past" hides the past group.
		boolean showpast = true;
		if (getIntent().hasExtra("displaytype")
				&& getIntent().getStringExtra("displaytype").contains("-past")) {
			showpast = false;
		} 

		if (showpast && past.size() > 0) {
			listitems.add(getString(R.string.pastevents));
			pospast = listitems.size()-1;
			for (TCObject tco : past) {
				listitems.add(new TCListObject(tco.get("id"),
						tco.get("name"), 
						Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),
						"","",tco.get("eventlogo",""),R.drawable.l_def_events));
			}
		}
		defaultIcon = getResources().getDrawable(R.drawable.l_def_events);
		defaultIcon.setColorFilter(LO.actionImageOverlayColor, PorterDuff.Mode.MULTIPLY);
        setListAdapter(new TCListObjectAdapter(listitems,R.drawable.l_def_events,false));
	}
	
	public void now(View v){
		getListView().setSelection(posnow);
	}
	public void permanent(View v){
		getListView().setSelection(posperm);
	}
	public void futur(View v){
		getListView().setSelection(posfutur);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
				
		// The item is read from the shown adapter, which may hold a filtered list, so positions
		// stay right; header strings are ignored.
		Object o = l.getAdapter().getItem(position);

		if(o.getClass() == TCListObject.class){
		
		
			TCListObject tlo = (TCListObject) o;
	
			eventid = tlo.getId();
			// App.curEventId is global state that ExhiBrands, ExhiCats and ExhiCatsByExhi read as
			// the current event.
			App.curEventId = eventid;
	
			new LoadDataTask().execute();
		
		}
	}
	
	private void startNextActivity() {
		// More than one launcher opens TCLauncherListV2 when the app's launcherview is "list",
		// else TCLauncherV2. Otherwise the first launcher's own intent is started, and nothing
		// opens when LauncherUtil returns null.
		int size = DB.getSize("launchers", "eventid", eventid);
		if (size > 1) {
			Intent i = null;
			if(DB.getFirstObject("app", "id", App.id).equals("launcherview", "list")){
				i = new Intent(App.act,TCLauncherListV2.class);				
			}else{
				i = new Intent(App.act,TCLauncherV2.class);
			}
			i.putExtra("eventid", eventid);
			// The analytics path extends this screen's prefix with the event id.
			i.putExtra("analytics", analytics+"/event/"+App.curEventId);
			act.startActivity(i);
		} else {
			Intent i = LauncherUtil.getIntent(DB.getFirstObject("launchers", "eventid",
					eventid));
			if (i != null) {
				i.putExtra("analytics", analytics+"/event/"+App.curEventId);
				act.startActivity(i);
			}
		}
	}
	
    /**
     * Toggles the search panel; closing it clears the text, which through filterTextWatcher
     * restores the full list, and drops focus, which hides the keyboard.
     */
    public void search(View v) {

    	EditText tv = (EditText)findViewById(R.id.search_box);
    	View search = findViewById(R.id.search);
    	
    	if (searchVisi) {
    		tv.setText("");
    		tv.clearFocus();
    		search.setVisibility(View.GONE);
    		searchVisi = false;
    	} else {
    		tv.requestFocus();
    		
    		
    		
    		search.setVisibility(View.VISIBLE);
    		UI.hide(R.id.search_cat);
    		searchVisi = true;
    	}
    	
    }
    
    @Override
	public void onBackPressed() {
		// Back closes an open search panel before leaving the screen.
		if(searchVisi)search(null);
		else super.onBackPressed();
	}
    
	/**
	 * Fetches the tapped event's data while a progress dialog is up, then navigates.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Replaced by the dialog that onPreExecute shows.
		 */
		private ProgressDialog dialog = new ProgressDialog(App.act);
	    
	    protected void onPreExecute() {
	        
	    	String name = DB.getObject("app", "id", App.id).get("name");
	    	String text = getString(R.string.loading);
	    	
	        // The last argument makes the dialog cancelable, so the user can dismiss it while
	        // loading.
	        dialog = ProgressDialog.show(act, name, text, false, true);
	    }
		
		@Override
		protected Void doInBackground(Void... args) {
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("eventid",eventid));
			postparams.add(new BasicNameValuePair("bundleid",App.act.getPackageName()));

			// Sends the app id, event id and package name as the "getEvent" request and stores the
			// reply, passing a condition scoped to this event id.
			DB.jsonToDB(Internet.request("getEvent",postparams), "eventid == "+eventid);
			
			//preload maps
			List<TCObject> maps = DB.getListFromDb("map", "eventid", eventid);
			// Requests image1 through image4 of every map row of the event while the dialog is
			// still up.
			for(TCObject to : maps){
				FastImageLoader fil = new FastImageLoader();
				fil.downloadIfNotExists(to.get("image1"));
				fil.downloadIfNotExists(to.get("image2"));
				fil.downloadIfNotExists(to.get("image3"));
				fil.downloadIfNotExists(to.get("image4"));
			}
						
			return null;
		}
		
	    protected void onPostExecute(Void unused) {
	    	// Navigation follows only if the dialog is still showing; a dialog cancelled during
	    	// loading keeps the event from opening, though the fetched data has already been
	    	// stored.
	    	if (dialog.isShowing()) {
				dialog.dismiss();
				
				startNextActivity();
			}
	    }
	}
	
}
