/*
 * Lists the sessions of the current event, or of one speaker when a "speakerid" extra is given, as
 * a mixed list of String headers and TCObject session rows shown by the nested SessionAdapter.
 * setupList builds that list from the database: a block of premium sessions first, then each
 * session group's sessions under the group name. Both parts pass through filtered, which applies
 * the dates and group names ticked in FilterActivity. thirdButtonClick opens that filter, and
 * onActivityResult stores its ticks in checkeditems and rebuilds the list. The search box watcher
 * narrows the built list by session name without querying again, and tapping a session row opens
 * SessionDetail.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.FilterActivity;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SessionsPerSeparator extends TCListActivity{

	/**
	 * Ticked filter entries returned by FilterActivity, holding date strings and group names
	 * together; empty means no filter. It is sent back to FilterActivity so the filter reopens
	 * with the same ticks.
	 */
	ArrayList<String> checkeditems = new ArrayList<String>();
	/**
	 * Null when the activity was started without a "speakerid" extra; when set, the queries below
	 * limit sessions to those linked to this speaker through speaker_session.
	 */
	String speakerid;
	/**
	 * The full list last built by setupList: String headers, each followed by its TCObject rows.
	 * The search watcher reads it but never changes it, so clearing the search restores it.
	 */
	List<Object> list;
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		// Narrows in two passes. The first keeps every header and each session whose name contains
		// the text, ignoring case; the second drops each header not directly followed by a
		// session. Example: [A, s1, B, s2] with text matching only s2 gives [A, B, s2] after the
		// first pass and [B, s2] after the second, since A is followed by B. Empty text shows the
		// full list again.
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.length() != 0){
				List<Object> buffer = new ArrayList<Object>();
				List<Object> newlist = new ArrayList<Object>();
				for (Object listitem : list) {
					if(listitem.getClass() == TCObject.class){
						String name = ((TCObject) listitem).get("name");
						if (name.toLowerCase().contains(s.toString().toLowerCase())) {
							buffer.add(listitem);
						}
					}else{
						buffer.add(listitem);
					}
				}

				// Keep separators only when a matching session follows them
				int len = buffer.size();
				for (int i = 0; i < len; i++) {
					Object item = buffer.get(i);
					if(item.getClass() == TCObject.class)
						newlist.add(item);
					else{
						// A header in last position has nothing after it and is dropped.
						if(i+1 < len){
							Object nextitem = buffer.get(i+1);
							if(nextitem.getClass() == TCObject.class){
								newlist.add(item);
							}
						}
					}
				}
				
				setListAdapter(new SessionAdapter(newlist, R.drawable.l_def_events));
			}else{
				setListAdapter(new SessionAdapter(list, R.drawable.l_def_events));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics")) {
			analytics = getIntent().getStringExtra("analytics");
		}

		((ImageView) findViewById(R.id.searchbtn)).setImageDrawable(UI
				.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);

		((ImageView) findViewById(R.id.thirdImgButton)).setImageDrawable(UI
				.getColorOverlay(R.drawable.filter, LO.navigationColor));
		UI.show(R.id.thirdImgButton);
		
		speakerid = (getIntent().hasExtra("speakerid")) ? getIntent().getStringExtra("speakerid") : null;		

		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		// a search that matches nothing shows the empty message
		getListView().setEmptyView(findViewById(R.id.emptycontainer));
		setupList();
	}
	
	/**
	 * Rebuilds list from scratch and replaces the adapter, so it can run again after the filter
	 * changes. Groups come highest order_value first, with the +0 making SQLite compare it as a
	 * number, and ties are ordered by name ignoring case.
	 */
	public void setupList(){
		List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId,
				"order_value +0 DESC, name COLLATE NOCASE");
		list = new ArrayList<Object>();
		
		String where = "";
		List<TCObject> premiumsessions;
		
		// Quotes in the speaker id are doubled so it stays inside the SQL string literal.
		if(speakerid != null)
			premiumsessions = DB.getQueryFromDb("SELECT * FROM premium " + "INNER JOIN sessions ON premium.tableId == sessions.id "
					+ "WHERE tablename == 'session' AND " + "sessions.id IN "
					+ "(SELECT sessionid FROM speaker_session WHERE speakerid == '" + speakerid.replace("'", "''") + "') " + where + " ORDER BY "
					+ "premium.sortorder +0 DESC, date ASC, starttime, endtime");
		else
			premiumsessions = DB.getQueryFromDb("SELECT * FROM premium " + "INNER JOIN sessions ON premium.tableId == sessions.id "
					+ "WHERE tablename == 'session' AND " + "sessions.eventid == '" + App.curEventId + "' " + where + " ORDER BY "
					+ "premium.sortorder +0 DESC, date ASC, starttime, endtime");
		
		premiumsessions = filtered(premiumsessions, groups);
		// The premium block's header is the title column of its first joined row; the block is
		// left out when no premium session passes the filter.
		if(premiumsessions.size() > 0) {
			list.add(premiumsessions.get(0).get("title"));
			list.addAll(premiumsessions);
		}
			
		for (TCObject group : groups) {
			List<TCObject> sessions;
			if(speakerid != null)
				sessions = DB.getQueryFromDb("SELECT * FROM speaker_session "+
						"LEFT JOIN sessions ON sessions.id == speaker_session.sessionid WHERE "+
						"sessions.sessiongroupid == '"+group.get("id")+"' AND "+
						"speaker_session.speakerid == '"+speakerid.replace("'", "''")+"' "+where+" ORDER BY "+
						"order_value +0 DESC, date ASC, starttime, endtime");
			else
				sessions = DB.getQueryFromDb("SELECT * FROM sessions WHERE sessiongroupid == '"+group.get("id")+"' "+ where + " ORDER BY " + 
						"order_value +0 DESC, date ASC, starttime, endtime");
			sessions = filtered(sessions, groups);
			// Groups with no sessions after filtering get no header; a group without a name adds
			// its sessions under the previous header.
			if(sessions.size() > 0){
				if(group.has("name")){
					list.add(group.get("name"));
				}				
				for (TCObject session : sessions) {					
						// A session that also has a premium row is shown as that joined row, so
						// the row carries the premium table's columns too. Such a session appears
						// both in the premium block and under its group.
						List<TCObject> premium = DB.getQueryFromDb("SELECT * FROM premium " + "INNER JOIN sessions ON premium.tableId == sessions.id "
								+ "WHERE tablename == 'session' AND " + "sessions.id == '" + session.get("id") + "' ORDER BY "
								+ "date ASC, starttime, endtime");
						if(premium.size() > 0)list.add(premium.get(0));
						else list.add(session);
				}
				
			}
		}

		// With nothing to show, the list view is hidden and the empty container shows the no-items
		// text.
		if(list.size() == 0){
			UI.hide(android.R.id.list);
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, R.string.noitems);
		}
		
		SessionAdapter adapter = new SessionAdapter(list, R.drawable.icon);
		setListAdapter(adapter);
	}

	/**
	 * The filter's result (checkeditems, ticked dates and group names): the sessions of a ticked
	 * date and a ticked group, where a kind with nothing ticked keeps all of it.
	 */
	private List<TCObject> filtered(List<TCObject> sessions, List<TCObject> groups) {
		// Group names are turned into ids because sessions store sessiongroupid, not the group
		// name. Since checkeditems mixes dates and names, equal sizes mean no date is ticked, and
		// the date test is skipped. Example: ticks [Talks, a date] with Talks as group 7 keep only
		// group-7 sessions on that date; ticks [Talks] alone keep every group-7 session.
		List<String> tickedgroups = new ArrayList<String>();
		for (TCObject group : groups)
			if (checkeditems.contains(group.get("name")))
				tickedgroups.add(group.get("id"));
		List<TCObject> out = new ArrayList<TCObject>();
		for (TCObject session : sessions)
			if ((tickedgroups.isEmpty() || tickedgroups.contains(session.get("sessiongroupid")))
					&& (checkeditems.size() == tickedgroups.size() || checkeditems.contains(session.get("date"))))
				out.add(session);
		return out;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The speaker button is offered only when no "viewtype" extra is passed and the speakers
		// table has rows.
		if (!getIntent().hasExtra("viewtype")) {
			if (DB.getSize("speakers") > 0) {
				((ImageView) findViewById(R.id.toLeftOfSearch))
						.setImageDrawable(UI.getColorOverlay(R.drawable.icon_speaker_small, LO.navigationColor));
				UI.show(R.id.toLeftOfSearch);
			}
		}

		// Logs a page view whose path includes the analytics suffix passed in the intent.
		TCAnalytics.log(this, "/App/" + App.id + analytics + "/sessions/list", "1");
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// The item is read from the adapter currently set, so positions also match the
		// search-narrowed list. Header strings are ignored on tap.
		Object clicked = l.getAdapter().getItem(position);
		
		if (clicked.getClass() == TCObject.class) {
			TCObject tco = ((TCObject) clicked);

			Intent intent = new Intent(this, SessionDetail.class);
			Bundle b = new Bundle();
			if (getIntent().hasExtra("analytics")) {
				b.putString("analytics", analytics);
			}
			b.putString("id", tco.get("id"));
			b.putString("title", getResources().getString(R.string.detail));
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * Called with the tapped view, which it does not use, and toggles between the search bar and
	 * the relsearch bar. Clearing the text on close makes the watcher restore the full list.
	 */
	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);
		if (search.getVisibility() == View.VISIBLE) {
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			UI.show(R.id.relsearch);
		} else {
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			UI.hide(R.id.relsearch);
		}
		// Whichever way it toggles, relsearch gets the navigation background drawable when one is
		// set, and the title colour otherwise.
		if (LO.dNavbg != null)
			findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		else
			findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);
	}

	@Override
	public void onBackPressed() {
		View search = findViewById(R.id.search);
		// Back first closes an open search bar instead of leaving; search ignores its argument, so
		// a new blank View is enough.
		if (search.getVisibility() == View.VISIBLE) {
			search(new View(this));
		} else
			super.onBackPressed();
	}
	
	/**
	 * Opens SpeakerList, passing on the analytics suffix when this activity got one.
	 */
	public void showlist(View v){
		Intent intent = new Intent(this, SpeakerList.class);
		if (getIntent().hasExtra("analytics")) {
			intent.putExtra("analytics", analytics);
		}
		intent.putExtra("title", getString(R.string.speakers));
		startActivity(intent);
	}

	/**
	 * Gathers the choices FilterActivity offers: the distinct dates of the event's or the
	 * speaker's sessions, and the event's group names in order_value order. The current ticks go
	 * along so they show as checked, and the result arrives in onActivityResult.
	 */
	public void thirdButtonClick(View v){
		
		ArrayList<String> dates = new ArrayList<String>();
		List<TCObject> tcdates;
		
		// Dates are taken from the event's sessions when no speaker is set, and from only that
		// speaker's sessions otherwise.
		if(speakerid == null)
			tcdates = DB.getQueryFromDb("SELECT DISTINCT date FROM sessions " + "WHERE eventid == '" + App.curEventId + "' ORDER BY date");
		else
			tcdates = DB.getQueryFromDb("SELECT DISTINCT sessions.date FROM speaker_session "
				+ "LEFT JOIN sessions ON sessions.id == speaker_session.sessionid WHERE "
				+ "speaker_session.speakerid == '" + speakerid.replace("'", "''") + "' ORDER BY " + "date");
		
		for (TCObject object : tcdates) {
			dates.add(object.get("date"));
		}

		ArrayList<String> sessiongroups = new ArrayList<String>();
		List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0 DESC");
		for (TCObject object : groups) {
			sessiongroups.add(object.get("name"));
		}
		
		ArrayList<String> locations = new ArrayList<String>();
		List<TCObject> locs;
		if(speakerid == null)
			locs = DB.getQueryFromDb("SELECT DISTINCT location FROM sessions " + "ORDER BY date");
		else
			locs = DB.getQueryFromDb("SELECT DISTINCT sessions.location FROM speaker_session "
				+ "LEFT JOIN sessions ON sessions.id == speaker_session.sessionid WHERE "
				+ "speaker_session.speakerid == '" + speakerid.replace("'", "''") + "' ORDER BY " + "date");
		
		for (TCObject object : locs) {
			locations.add(object.get("location"));
		}

		Intent intent = new Intent(this, FilterActivity.class);
		intent.putStringArrayListExtra("Dates", dates);
		intent.putStringArrayListExtra("Groups", sessiongroups);
		intent.putStringArrayListExtra(FilterActivity.CHECKED, checkeditems);

		startActivityForResult(intent, FilterActivity.REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode == FilterActivity.REQUEST_CODE){
			if(resultCode == RESULT_OK){
				
				// Only an OK result from the filter replaces the ticks and rebuilds; a cancelled
				// filter keeps the previous ticks. The rebuilt list is shown in full until the
				// search text next changes.
				checkeditems = data.getStringArrayListExtra(FilterActivity.RESULTS);
				
				setupList();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);		

	}	
	/**
	 * Renders the mixed list, with TCObject items as session cells and String items as header
	 * rows. A new row is inflated on every call, so rows of the two kinds never share a view.
	 */
	public static class SessionAdapter extends ArrayAdapter<Object> {

		public SessionAdapter(List<Object> list, int defaultResource) {
			super(App.act, 0, list);
			mInflater = LayoutInflater.from(App.act);
		}

		private LayoutInflater mInflater;

		private static class Holder {
			TextView text, sub1, sub2, t1, t2;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view = null;
			Object o = getItem(position);

			if (o.getClass() == TCObject.class) {

				TCObject tlo = (TCObject) getItem(position);

				view = mInflater.inflate(R.layout.cell_session, null);

				holder = new Holder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.sub1 = (TextView) view.findViewById(R.id.sub1);
				holder.sub2 = (TextView) view.findViewById(R.id.sub2);
				holder.t1 = (TextView) view.findViewById(R.id.t1);
				holder.t2 = (TextView) view.findViewById(R.id.t2);

				view.findViewById(R.id.sessiontijdcel).
					setBackgroundDrawable(UI.getColorOverlay(R.drawable.sessiontijdcel, LO.sessionDateCellColor));
				
				((ImageView) view.findViewById(R.id.seperator_agendacell)).setImageDrawable(UI.getColorOverlay(R.drawable.seperator_agendacell,
						LO.sessionDateCellTextColor));
				
				try {
					String extraline = tlo.get("extraline");
	
					// ispremium defaults to "0" when absent, so only rows with it equal to "1" get
					// the premium colours.
					if (tlo.get("ispremium", "0").equals("1")) {
						holder.text.setTextColor(LO.premiumCellTextColor);
						holder.sub1.setTextColor(LO.premiumCellTextColor);
						holder.sub2.setTextColor(LO.premiumCellTextColor);
						view.setBackgroundColor(LO.premiumCellBgColor);
					}
	
					if (extraline != null) {
						holder.sub2.setVisibility(View.VISIBLE);
						holder.sub2.setText(extraline);
					}
					
					// The name is parsed as HTML, so markup in it shows as styling.
					holder.text.setText(Html.fromHtml(tlo.get("name")));
	
					// One query per row fetches the session's speaker names, which are joined with
					// ", " after every name but the last; with no speakers, the sub1 line is
					// removed.
					List<TCObject> speakers = DB.getQueryFromDb("SELECT name FROM speakers "
							+ "INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE "
							+ "speaker_session.sessionid == '" + tlo.get("id") + "';");
					if (speakers.size() > 0) {
						String sub1 = "";
						for (TCObject speaker : speakers) {
							sub1 += speaker.get("name");
							if (!speaker.equals(speakers.get(speakers.size() - 1)))
								sub1 += ", ";
						}
						holder.sub1.setText(sub1);
					} else
						holder.sub1.setVisibility(View.GONE);
					
					
					// Times have each h turned into a colon, so 9h30 shows as 9:30.
					holder.t1.setText(tlo.get("starttime").replace("h", ":"));
					holder.t1.setTextColor(LO.sessionDateCellTextColor);
					holder.t2.setText(tlo.get("endtime").replace("h", ":"));
					holder.t2.setTextColor(LO.sessionDateCellTextColor);
	
					// Equal start and end times hide the end time but keep its space, since
					// INVISIBLE still takes layout room.
					if (tlo.get("starttime").equals(tlo.get("endtime")))
						holder.t2.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					// Any exception while filling is logged, and the partly filled row is still
					// returned.
					Log.d("MelvoVio", "CRASH class: " + String.valueOf(view.getTag()));
				}
			} else if (o.getClass() == String.class) {
				view = mInflater.inflate(R.layout.separator, null);
				TextView tv = ((TextView) view.findViewById(R.id.text));
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);
				view.setTag(tv);
				tv.setText((String) o);
			} else {
				// Items of any other type show as an empty View.
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				view = new View(App.act);
			}
			return view;
		}

	}
}
