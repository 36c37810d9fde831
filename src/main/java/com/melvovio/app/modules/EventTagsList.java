/*
 * Lists the distinct tags of one parent event's children, with an "ALL" entry first, and opens
 * EventList filtered by the chosen tag. onCreate builds listitems from a tags-events join,
 * filterTextWatcher narrows the shown adapter as the user types, and onListItemClick passes the
 * parent id, title and tag on as intent extras.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCListObject.TCListObjectAdapter;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class EventTagsList extends TCListActivity{

	/**
	 * Holds only TCListObject rows, so the filter can cast every element.
	 */
	List<Object> listitems;
	private boolean searchVisi = false;
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
			
			// Empty text matches every row, since every string contains "", so clearing the box
			// restores the full list; the ALL entry is filtered like any tag.
			if(str != null && listitems != null){
				List<TCListObject> newitems = new ArrayList<TCListObject>();
				for(int i=0;i<listitems.size();i++){
					TCListObject o = (TCListObject) listitems.get(i);
					if(o.getText().toLowerCase().contains(str.toString().toLowerCase())){
						newitems.add(o);
					}
				}
				setListAdapter(new TCListObjectAdapter(newitems,R.drawable.l_def_tag));
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		
		if(getIntent().hasExtra("analytics"))analytics = getIntent().getStringExtra("analytics");
		
		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		
		filterText.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);	
				}else{
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		
		String parentid = getIntent().getStringExtra("eventid");
		// Grouping by tag with NOCASE yields one row per tag whatever its letter case, so "Music"
		// and "music" appear once.
		List<TCObject> list = DB.getQueryFromDb("SELECT * FROM tags LEFT JOIN events ON events.id == tags.eventid WHERE parentid == "+(parentid == null ? "null" : DatabaseUtils.sqlEscapeString(parentid))+" GROUP BY tags.tag COLLATE NOCASE");
		
		listitems = new ArrayList<Object>();
		
		// The id "all" makes EventList skip its tag filtering.
		listitems.add(new TCListObject("all", "ALL", null, null, null));
		
		for (TCObject tco : list) {
			listitems.add(new TCListObject(tco.get("tag"), tco.get("tag"), null, null, null));
		}
		
		setListAdapter(new TCListObjectAdapter(listitems,0));
		
	}

	@Override
	public void onResume() {
		super.onResume();
		 TCAnalytics.log(EventTagsList.this, "/App/"+App.id+analytics + "/events/list", "1");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// the shown adapter may hold a filtered list
		Object o = l.getAdapter().getItem(position);

		if(o.getClass() == TCListObject.class){
			TCListObject tlo = (TCListObject) o;
			
			Intent i = new Intent(this,EventList.class);
			// The parent id passes on unchanged, so EventList lists the same children; analytics
			// is forwarded only when this screen received it.
			i.putExtra("eventid", getIntent().getStringExtra("eventid"));
			if (getIntent()!= null && getIntent().hasExtra("analytics")) {
				i.putExtra("analytics", analytics);
			}
			// Choosing ALL keeps this screen's title; a tag uses its own text as the next title.
			if(tlo.getText().equalsIgnoreCase("all")){
				i.putExtra("title", getIntent().getExtras().getString("title"));
			}else{
				i.putExtra("title", tlo.getText());
			}
			// The row id carries the tag text, or "all", into EventList's tag filter.
			i.putExtra("tag", tlo.getId());
			startActivity(i);
		}
	}
	
    /**
     * Toggles the search panel and hides the relsearch bar while the panel is open; clearing the
     * text on close restores the full list.
     */
    public void search(View v) {
    	EditText tv = (EditText)findViewById(R.id.search_box);
    	View search = findViewById(R.id.search);
    	if (searchVisi) {
    		tv.setText("");
    		tv.clearFocus();
    		search.setVisibility(View.GONE);
    		UI.show(R.id.relsearch);
    		searchVisi = false;
    	} else {
    		tv.requestFocus();
    		search.setVisibility(View.VISIBLE);
    		UI.hide(R.id.search_cat);
    		UI.hide(R.id.relsearch);
    		searchVisi = true;
    	}
    	
		// The relsearch background is reapplied on each toggle, from the navigation background
		// drawable when set, else from the title color.
		if (LO.dNavbg != null) {
			findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		} else {
			findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);
		}
    	
    }
	
}
