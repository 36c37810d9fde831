/*
 * Lists the current event's sessions for one location at a time, with prev and next buttons that
 * step through the event's distinct locations and a search box that filters by session name.
 * onCreate loads the locations, and showSessions queries the selected location's sessions and
 * builds a mixed list of String group headers and TCObject rows, kept as allsessions. The text
 * watcher filters from allsessions. The adapter draws Strings as separators and TCObjects as
 * session cells, and builds a first-letter section index. Tapping a session row opens
 * SessionDetail with that session's id.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionsPerLocation extends TCListActivity  {

	/**
	 * One row per distinct location; selectedlocation indexes into this list.
	 */
	List<TCObject> locations;
	// sessions: the rows shown; allsessions: the location's rows, which the filter starts from
	List<Object> sessions, allsessions;

	private boolean searchVisi = false;
	/**
	 * Changed by exactly one in next and prev, which do no bounds check; the range is kept only by
	 * showSessions hiding the button at each end.
	 */
	private int selectedlocation = 0;

	private EditText filterText = null;
    private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			
	    	// The filtered list is rebuilt from allsessions on every change, so narrowing and
	    	// widening the query both work. Only TCObject rows with a "name" are kept, compared
	    	// case-insensitively, so "key" matches "Keynote". The String group headers are
	    	// dropped, so a filtered list has no headers.
	    	if(str != null && allsessions != null) {
	    		sessions = new ArrayList<Object>();
	    		for(int i = 0;i<allsessions.size();i++) {
	    			Object o = allsessions.get(i);
	    			// An exact class match, so a subclass of TCObject would not count as a session
	    			// here.
	    			if(o.getClass() == TCObject.class) {
		    			TCObject s = (TCObject) allsessions.get(i);
		    			if(s.vars.containsKey("name") && s.get("name").toLowerCase().contains(str.toString().toLowerCase())){
		    				sessions.add(s);
		    			}
	    			}
	    		}
				// no text: every row again, with its group headers
				if(str.length() == 0) {
					sessions = allsessions;
				}
	    			
	    		// sessions is replaced and the adapter rebuilt from it, so click positions in
	    		// onListItemClick index the same list the view shows.
	    		setListAdapter(new SessionAdapter(sessions, getListView(), R.drawable.icon));
			}

		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessionoverview);
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");
		
		// The query has no ORDER BY, so prev and next walk the locations in whatever order the
		// database returns them.
		locations = DB.getQueryFromDb("SELECT DISTINCT location FROM sessions WHERE eventid == "+App.curEventId);

		// Needs locations loaded first, since it reads locations.get(selectedlocation).
		showSessions();

		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);
    	
    	UI.hide(R.id.search);

    	findViewById(R.id.prevnext).setBackgroundColor(LO.sessionHeaderColor);
        ((TextView)findViewById(R.id.group)).setTextColor(LO.sessionHeaderTextColor);
        
        // The listener is attached after showSessions, so allsessions is already filled when the
        // first text arrives.
        filterText = (EditText) findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);

    	UI.getColorOverlay(R.drawable.arrow_next_white,LO.sessionHeaderTextColor);
    	UI.getColorOverlay(R.drawable.arrow_prev_white,LO.sessionHeaderTextColor);

        // The speaker button appears only when no "viewtype" extra was passed and the speakers
        // table has rows.
        if(!getIntent().hasExtra("viewtype") && DB.getSize("speakers") > 0){
        	ImageView iv = (ImageView) findViewById(R.id.toLeftOfSearch);
        	iv.setImageDrawable(UI.getColorOverlay(R.drawable.icon_speaker, LO.navigationColor));
			UI.show(R.id.toLeftOfSearch);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page path joins the app id and analytics suffix, e.g. id "12" and suffix "/x" give
		// "/App/12/x/sessions/list".
		TCAnalytics.log(this, "/App/" + App.id+analytics+"/sessions/list", "1");
	}
	
	public void showlist(View v) {
    	Intent intent = new Intent(this, SpeakerList.class);
    	if(getIntent().hasExtra("analytics")) intent.putExtra("analytics", analytics);
    	intent.putExtra("title", getString(R.string.speakers));
 		startActivity(intent);
    }
	
	/**
	 * Any exception while building the list is caught and printed, and the previous adapter stays
	 * in place.
	 */
	private void showSessions() {
		try {
		// INVISIBLE keeps the button's layout space, so the location title does not shift. With a
		// single location, both buttons are hidden.
		if(selectedlocation==0)	findViewById(R.id.prev).setVisibility(View.INVISIBLE);
		else UI.show(R.id.prev);
		if(selectedlocation==locations.size()-1) findViewById(R.id.next).setVisibility(View.INVISIBLE);
		else UI.show(R.id.next);
		
		String location = locations.get(selectedlocation).get("location", "");
		
		((TextView)findViewById(R.id.group)).setText(location);
		
		sessions = new ArrayList<Object>();
		
		// quotes in the location name are escaped for the SQL literal
		List<TCObject> rows = DB.getQueryFromDb("SELECT sessions.*, sessiongroups.name AS groupname FROM sessions LEFT JOIN sessiongroups on " +
				"sessiongroupid = sessiongroups.id WHERE sessions.eventid == '"+App.curEventId+"' AND sessions.location = '"+location.replace("'", "''")+"' ORDER BY sessions.order_value +0 DESC, sessions.date, sessions.starttime;");
		// A header is added whenever the group name differs, ignoring case, from the previous
		// row's. Rows are sorted by order_value, date and time, not by group, so groups A, B, A
		// give headers A, B, A. Leading rows with an empty group name get no header, since
		// prevgroup starts empty.
		String prevgroup = "";
		
		for(TCObject tco : rows) {
			if(!tco.get("groupname", "").equalsIgnoreCase(prevgroup)){
				prevgroup = tco.get("groupname", "");
				sessions.add(prevgroup);
			}
			sessions.add(tco);
		}
		// This is the same list object, not a copy. The filter assigns a new list to sessions, so
		// allsessions keeps the full set.
		allsessions = sessions;
		
		setListAdapter(new SessionAdapter(sessions, getListView(), 0));
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text in the search box is not reapplied, so the new location shows its full list.
	 */
	public void next(View v) {
		selectedlocation++;
		showSessions();
	}

	public void prev(View v) {
		selectedlocation--;
		showSessions();

	}
	
	/**
	 * searchVisi tracks the box's state. Each tap slides it 100 pixels over 200 ms and flips the
	 * visibility and flag together.
	 */
	public void search(View v) {
		TextView tv = (TextView)findViewById(R.id.search_box);
		if(searchVisi) {
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);
			searchVisi = false;
		}
		else {
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.VISIBLE);
			searchVisi = true;
		}
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
    	// Group header Strings sit in the list too, so the class check below is what makes header
    	// taps do nothing.
    	Object o = sessions.get(position);
    	
    	if(o.getClass() == TCObject.class ) {
    		TCObject to = (TCObject) o;
    		if(to.get("name")!=null) {
		    	Intent intent = new Intent(this, SessionDetail.class);
		    	Bundle b = new Bundle();
		    	if(getIntent().hasExtra("analytics")) b.putString("analytics", analytics);
		    	b.putString("id", to.get("id"));
		    	b.putString("title", getResources().getString(R.string.detail));
		    	intent.putExtras(b);
		    	startActivity(intent);
    		}
    	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the watcher so it no longer refers to this activity's lists.
		filterText.removeTextChangedListener(filterTextWatcher);
	}
	
	public static class SessionAdapter extends ArrayAdapter<Object> implements SectionIndexer {
        private LayoutInflater mInflater;

        private static class Holder {
            TextView text;
            TextView sub1;
            TextView t1;
            TextView t2;
        }

        private HashMap<String, Integer> alphaIndexer; //stores the positions for the start of each letter
    	private String[] sections;

        public SessionAdapter(List<Object> list, ListView listView, int defaultResource) {
            super(App.act, 0, list);
            mInflater = LayoutInflater.from(App.act);
            alphaIndexer = new HashMap<String,Integer>();
            // Walking from the end means each letter ends up mapped to its lowest index. For
            // example, "Art" at 7 and "Alpha" at 3 give A→7, then A→3. Letters are case-sensitive,
            // so "a" and "A" are separate sections.
            for(int i = list.size()-1; i >=0; i -- ) {
            	Object o = list.get(i);
            		if(o.getClass() == TCObject.class) {
            		TCObject session = (TCObject) o;
	            	String element = session.get("name");
	            	if(element != null && !element.equals("")) {
	            		alphaIndexer.put(element.substring(0,1), i);
	            	}

            	}
            }
            Set<String> keys = alphaIndexer.keySet();
            //create a list from that Set
            ArrayList<String> keyList = new ArrayList<String>();
            Iterator<String> it = keys.iterator();
            while(it.hasNext()) {
	            String key = it.next();
	            keyList.add(key);
            }
            //and sort it
            Collections.sort(keyList);
            // Sorted by String natural order, so uppercase letters come before lowercase ones.
            sections = new String[keyList.size()]; //simple conversion to an array
            keyList.toArray(sections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            Object o = this.getItem(position);
            if (o.getClass() == TCObject.class) {
            	
            	TCObject tlo = (TCObject) getItem(position);
            	// A fresh view is inflated for every row; convertView is not reused and the holder
            	// is not stored as a tag.
            	convertView = mInflater.inflate(R.layout.cell_session, null);
                holder = new Holder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
                holder.t1 = (TextView) convertView.findViewById(R.id.t1);
                holder.t2 = (TextView) convertView.findViewById(R.id.t2);           	
            	convertView.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(UI.getColorOverlay(R.drawable.sessiontijdcel, LO.sessionDateCellColor));

            	((ImageView)convertView.findViewById(R.id.seperator_agendacell)).setImageDrawable(
            			UI.getColorOverlay(R.drawable.seperator_agendacell, LO.sessionDateCellTextColor));

            	try {
	            	
	            	// A row without a name shows only its description, with the time cell and
	            	// arrow hidden.
	            	if(tlo.get("name")==null) {
	            		holder.text.setVisibility(View.GONE);
	            		holder.sub1.setText(tlo.get("description"));
	            		convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
	            		convertView.findViewById(R.id.sessiontijdcel).setVisibility(View.GONE);
	            	}
	            	else {
	            		holder.text.setText(Converter.unicodeToString(tlo.get("name")));
	            		holder.sub1.setVisibility(View.GONE);
	            		// Equal start and end times, e.g. both "10h00", show an info icon instead
	            		// of a time range. Otherwise "10h00" is shown as "10:00".
	            		if(tlo.get("starttime", "").equals(tlo.get("endtime", ""))) {
	            			((ImageView)convertView.findViewById(R.id.seperator_agendacell)).setImageResource(R.drawable.l_info);
	            		}
	            		else {
	            			holder.t1.setText(tlo.get("starttime").replace("h", ":"));
		            		holder.t1.setTextColor(LO.sessionDateCellTextColor);
		            		holder.t2.setText(tlo.get("endtime").replace("h", ":"));
		            		holder.t2.setTextColor(LO.sessionDateCellTextColor);
	            		}
	            	}
            	} catch(Exception ex) {
            		Log.d("MelvoVio", "CRASH class: " + String.valueOf(convertView.getTag()));
            	}
            }
            else if (o.getClass() == String.class)
            {
            	// Group header rows use the separator layout, with the header text stored as the
            	// view's tag.
            	convertView = mInflater.inflate(R.layout.separator, null);
                final TextView tv = (TextView) convertView.findViewById(R.id.text);
            	tv.setBackgroundColor(LO.seperatorBackgroundColor);
            	tv.setTextColor(LO.separatorTextColor);
            	convertView.setTag(tv);
            	tv.setText((String)o);
            }
            else
            {
            	Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
            	// Any type other than TCObject or String gets an empty view, so the list can still
            	// draw.
            	convertView = new View(App.act);	// Prevent crashing
            }
            return convertView;
        }


		@Override
		public int getPositionForSection(int section) {
			// Maps a section, from the sorted letters, to the first list position whose session
			// name starts with that letter.
			String letter = sections[section];
			   return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.v("getSectionForPosition", "called");
			// Always returns 0, whatever the position.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
    }

}
