/*
 * Lists the sessions of one session group for the current event, paging between groups with
 * prev/next buttons. showSessions reloads the groups (optionally limited to a tag from the
 * intent), puts a pseudo-group built from premium sessions in front when any exist, and fills the
 * shared sessions list that the adapter shows. The search box's TextWatcher filters sessions by
 * name and swaps in a new SessionAdapter. SessionAdapter draws session cells, separator strings
 * and a first-letter section index. Tapping a named session opens SessionDetail, and the speaker
 * button opens SpeakerList; both forward the analytics suffix.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class SessionsPerSessionGroup extends TCListActivity {
	/**
	 * True while the search box is shown; showSessions then reapplies the current filter text to
	 * the freshly loaded group.
	 */
	private boolean searchVisi = false;
	/**
	 * Index into groups of the group on screen; next and prev change it by one and rely on the
	 * hidden arrow buttons to stay within 0..groups.size()-1.
	 */
	private int selectedGroup = 0;
	List<TCObject> groups;
	/**
	 * sessions holds every entry of the selected group as loaded by showSessions; list is the
	 * filter's latest result and is rebuilt from sessions on each keystroke.
	 */
	List<Object> sessions, list;

	private EditText filterText = null;
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Case-insensitive substring match on the name field, always run against the full sessions
		// list, so deleting characters widens the result again. Entries without a name and
		// non-TCObject items are dropped. For example, typing "key" keeps "Keynote" and "Monkey"
		// but not a nameless separator row.
		public void onTextChanged(CharSequence str, int start, int before,
				int count) {
			// sessions is null until showSessions has run once.
			if (str == null || sessions == null)
				return;
			list = new ArrayList<Object>();
			for (int i = 0; i < sessions.size(); i++) {
				Object o = sessions.get(i);
				if (o.getClass() == TCObject.class) {
					TCObject s = (TCObject) sessions.get(i);
					if (s.vars.containsKey("name")
							&& s.get("name").toLowerCase()
									.contains(str.toString().toLowerCase()))
						list.add(s);
				}
			}
			if (list == null) {
				for (Object o : sessions) {
					if (o.getClass() == TCObject.class) {
						TCObject to = (TCObject) o;
						list.add(to);
					}
				}
			}
			// A new adapter is built on each keystroke, so the section index is rebuilt from the
			// filtered entries only.
			setListAdapter(new SessionAdapter(list, getListView(),
					R.drawable.icon));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessionoverview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		// showSessions runs before filterText is looked up below; this works only because
		// searchVisi is still false, so the branch that reads filterText is skipped.
		showSessions();

		// search
		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		Drawable spyglass = getResources().getDrawable(R.drawable.search_small);
		spyglass.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		// Fixed 30x30 bounds for the tinted search icon; the speaker icon below gets the same
		// size.
		spyglass.setBounds(0, 0, 30, 30);
		((ImageView) findViewById(R.id.searchbtn))
				.setImageDrawable(spyglass);
		findViewById(R.id.showexhibitors).setVisibility(View.VISIBLE);
		Drawable d = getResources().getDrawable(R.drawable.icon_speaker_small);
		d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		d.setBounds(0, 0, 30, 30);
		((ImageView) findViewById(R.id.showexhibitors)).setImageDrawable(d);

		findViewById(R.id.prevnext)
				.setBackgroundColor(LO.separatorTextColor);
		UI.setTextColor(R.id.group, LO.sessionHeaderTextColor);
		UI.getColorOverlay(R.drawable.arrow_next_white, LO.sessionHeaderTextColor);
		UI.getColorOverlay(R.drawable.arrow_prev_white, LO.sessionHeaderTextColor);
		findViewById(R.id.prevnext)
				.setBackgroundColor(LO.sessionHeaderColor);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
	}

	/**
	 * The speaker icon is re-tinted on every resume, before the page view is logged under
	 * /App/<app id><analytics>/sessions/list.
	 */
	@Override
	public void onResume() {
		// speakers
		Drawable d = getResources().getDrawable(R.drawable.icon_speaker_small);
		d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		d.setBounds(0, 0, 30, 30);
		((ImageView) findViewById(R.id.showexhibitors)).setImageDrawable(d);
		
		super.onResume();

		TCAnalytics
				.log(this, "/App/" + App.id + analytics + "/sessions/list", "1");
	}

	public void switchexhisessions(View v) {
		Intent intent = new Intent(this, SpeakerList.class);
		intent.putExtra("title", getString(R.string.speakers));

		// The analytics suffix is forwarded only when this screen received one itself.
		if (getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);

		startActivity(intent);
	}

	// Show Sessions
	private void showSessions() {

		// Calculate tag that was in the intent
		String tag = "";
		try{
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("tag"))
			tag = b.getString("tag");

		// Without a tag, all groups of the current event are loaded; with a tag, only the groups
		// joined to that tag, with the tag's quotes doubled for the SQL literal. Both sort by
		// order_value + 0 descending, which in SQLite compares the values as numbers.
		if (tag.equals(""))
			groups = DB.getListFromDb("sessiongroups",
					"eventid", App.curEventId, "order_value +0 DESC");
		else
			groups = DB
					.getQueryFromDb("SELECT sessiongroups.* FROM sessiongroups JOIN tags ON sessiongroups.id == tags.sessiongroupid WHERE tags.tag == '"
							+ tag.replace("'", "''")
							+ "' AND sessiongroups.eventid == '"
							+ App.curEventId + "' ORDER BY order_value +0 DESC");

		// rows ends up holding the raw entries for the selected group: the premium rows when group
		// 0 is the premium pseudo-group, otherwise that group's sessions ordered by date,
		// starttime, endtime.
		List<Object> rows = new ArrayList<Object>();
		sessions = new ArrayList<Object>();

		List<TCObject> premiums = DB
				.getQueryFromDb("SELECT * FROM premium INNER JOIN sessions ON premium.tableId == sessions.id WHERE tablename == 'session' AND sessions.eventid == ?",
						App.curEventId);
		
		// Add first the premium sessions
		if(premiums.size() > 0){
			// The premium pseudo-group has only a name, taken from the first premium row's title,
			// and shifts every real group up by one index. Because groups is re-queried on each
			// call, it is never inserted twice.
			TCObject prem = new TCObject();
			prem.vars.put("name", premiums.get(0).get("title"));
			groups.add(0, prem);

			// Premium rows are loaded only on group 0; on other groups rows stays empty and the
			// group's own sessions are queried below.
			if (selectedGroup == 0)
				rows.addAll(premiums);

			// Marks each premium row so the adapter paints it in the premium colours.
			for (Object pr : rows) {
				if (pr instanceof TCObject) {
					((TCObject) pr).vars.put("ispremium", "1");
					sessions.add(pr);
				}
			}
		}
		
		
		// Add other sessions by group

		if (rows.size() == 0)
			rows.addAll(DB.getListFromDb(
					"sessions", "sessiongroupid", groups
							.get(selectedGroup).get("id"), "date, starttime, endtime"));
		// Prev is hidden on the first group and next on the last; this is what keeps next and prev
		// from stepping past the ends of groups.
		if (selectedGroup == 0)
			findViewById(R.id.prev).setVisibility(View.INVISIBLE);
		else
			UI.show(R.id.prev);
		if (selectedGroup == (groups.size() - 1))
			findViewById(R.id.next).setVisibility(View.INVISIBLE);
		else
			UI.show(R.id.next);
		
		if(groups.size() == 1){
			UI.hide(R.id.prev);
			UI.hide(R.id.next);
		}

		UI.setText(R.id.group, groups.get(selectedGroup)
				.get("name"), false);

		// list points at rows until the filter replaces it.
		list = rows;

		// Skipped only when group 0 already got its premium rows above. Otherwise each session is
		// looked up in premium one at a time and replaced by its joined premium row when one
		// exists. For example, a group of three sessions where one has a premium entry shows two
		// plain rows and one premium row, in rows' order.
		if (!(selectedGroup == 0 && sessions.size() > 0))// add the group's sessions,
															// preferring their premium version
			for (Object sessionobj : rows) {
				TCObject session = (TCObject) sessionobj;
				List<TCObject> premium = DB
						.getQueryFromDb("SELECT * FROM premium INNER JOIN sessions ON premium.tableId == sessions.id WHERE tablename == 'session' AND sessions.id == '"
								+ session.get("id")
								+ "' ORDER BY starttime, endtime");
				if (premium.size() > 0) {
					sessions.add(premium.get(0));
				} else {
					sessions.add(session);
				}
			}

		// The adapter shows sessions, not list, so the unfiltered group appears until the filter
		// below is reapplied.
		setListAdapter(new SessionAdapter(sessions, getListView(),
				R.drawable.icon));

		// Set the filtername to the filter, so when drawing it the first time
		// the list is corrected.
		if (searchVisi)
			filterTextWatcher.onTextChanged(filterText.getText()
					.toString(), 0, 0, 0);
		
		}catch(Exception e){
			// Any failure, such as groups.get(selectedGroup) on an event with no groups, is only
			// printed; the previous adapter and header stay on screen.
			e.printStackTrace();
		}
	}

	public void next(View v) {
		selectedGroup++;
		showSessions();
	}

	public void prev(View v) {
		selectedGroup--;
		showSessions();
	}

	public void search(View v) {
		TextView tv = (TextView) findViewById(R.id.search_box);

		// Hiding slides the box up 100 pixels over 200 ms; showing slides it down from there.
		// Hiding does not clear the filter, so the filtered adapter stays until the text changes
		// or showSessions runs.
		if (searchVisi) {
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);

			searchVisi = false;
		} else {
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.VISIBLE);

			searchVisi = true;
		}
	}

	/**
	 * Builds its section index once in the constructor from the entries it was given, so each new
	 * list needs a new adapter.
	 */
	public static class SessionAdapter extends ArrayAdapter<Object> implements
			SectionIndexer {

		private HashMap<String, Integer> alphaIndexer;
		private LayoutInflater mInflater;
		private String[] sections;

		public SessionAdapter(List<Object> list, ListView listView,
				int defaultResource) {
			super(App.act, 0, list);

			alphaIndexer = new HashMap<String, Integer>();

			// Create an alphabetical list of all the names in the list
			// by adding all the first letters of the name to a map
			for (int i = list.size() - 1; i >= 0; i--) {
				Object o = list.get(i);
				if (o.getClass() == TCObject.class) {
					String element = ((TCObject) o).get("name");

					if (element != null && !element.equals("")) {
						alphaIndexer.put(element.substring(0, 1), i);
					}
				}
			}

			mInflater = LayoutInflater.from(App.act);

			Set<String> keys = alphaIndexer.keySet();

			ArrayList<String> keyList = new ArrayList<String>();

			// Convert the alphabet index to a list and sort it
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();
				keyList.add(key);
			}
			// Uses natural String order, so uppercase letters sort before lowercase ones.
			Collections.sort(keyList);

			// Create the list with all the sections like [a,b,c,..,y,z]
			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row; convertView is not reused.
			View view = null;
			Object o = getItem(position);
			if (o.getClass() == TCObject.class) {
				TCObject tlo = (TCObject) getItem(position);


				view = mInflater.inflate(R.layout.cell_session, null);

				Holder holder = new Holder();
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.sub1 = (TextView) view.findViewById(R.id.sub1);
				holder.sub2 = (TextView) view.findViewById(R.id.sub2);
				holder.t1 = (TextView) view.findViewById(R.id.t1);
				holder.t2 = (TextView) view.findViewById(R.id.t2);

				Drawable cell = App.act.getResources().getDrawable(
						R.drawable.sessiontijdcel);
				cell.setColorFilter(LO.sessionDateCellColor,
						PorterDuff.Mode.MULTIPLY);
				view.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(
						cell);

				Drawable separator = App.act.getResources().getDrawable(
						R.drawable.seperator_agendacell);
				separator.setColorFilter(LO.sessionDateCellTextColor,
						PorterDuff.Mode.MULTIPLY);
				((ImageView) view.findViewById(R.id.seperator_agendacell))
						.setImageDrawable(separator);

				UI.setFont(holder.text);
				UI.setFont(holder.sub1);
				UI.setFont(holder.sub2);

				UI.setFont(holder.t1);
				UI.setFont(holder.t2);

				// Any exception while filling the row is logged, and the partly filled row is
				// still returned.
				try {
					String extraline = tlo.get("extraline");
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

					// if the session does not have a name -> its just a
					// separator
					if (tlo.get("name") == null) {
						holder.text.setVisibility(View.GONE);
						holder.sub1.setText(tlo.get("description"));

						view.findViewById(R.id.arrow).setVisibility(View.GONE);
						view.findViewById(R.id.sessiontijdcel).setVisibility(
								View.GONE);
					} else {
						// Set title
						holder.text.setText(Converter.unicodeToString(tlo
								.get("name")));

						// Add speakers
						List<TCObject> speakers = DB
								.getQueryFromDb("SELECT name FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == '"
										+ tlo.get("id") + "';");
						// Speaker names are joined with ", ", skipping the comma after the entry
						// equal to the last one. With no speakers the subtitle is removed and the
						// title is padded down 6 pixels instead.
						if (speakers.size() > 0) {
							String sub1 = "";
							for (TCObject speaker : speakers) {
								sub1 += speaker.get("name");

								if (!speaker.equals(speakers.get(speakers
										.size() - 1)))
									sub1 += ", ";
							}
							holder.sub1.setText(sub1);
						} else {
							holder.text.setPadding(0, 6, 0, 0);
							holder.sub1.setVisibility(View.GONE);
						}

						// Add times
						if (tlo.get("starttime", "").equals(
								tlo.get("endtime", "")))
							holder.t2.setVisibility(View.INVISIBLE);

						// The end time is hidden above when it equals the start time. Each h
						// becomes a colon, so "14h30" becomes "14:30". A missing starttime or
						// endtime throws here and lands in the catch.
						holder.t1.setText(tlo.get("starttime").replace("h", ":"));
						holder.t1.setTextColor(LO.sessionDateCellTextColor);
						holder.t2.setText(tlo.get("endtime").replace("h", ":"));
						holder.t2.setTextColor(LO.sessionDateCellTextColor);
					}

				} catch (Exception e) {
					Log.d("MelvoVio", "CRASH class: " + String.valueOf(view.getTag()));
				}
			} else if (o.getClass() == String.class) {
				// SEPARATOR
				view = mInflater.inflate(R.layout.separator, null);
				// Plain String items render as separator rows that show the string itself.
				TextView tv = (TextView) view.findViewById(R.id.text);
				view.setTag(tv);
				tv.setText((String) o);
			} else {
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				view = new View(App.act);
			}

			return view;
		}

		@Override
		public int getPositionForSection(int section) {
			// Looks the sorted letter up in alphaIndexer, giving the first list position whose
			// name starts with that letter.
			String letter = sections[section];

			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.v("getSectionForPosition", "called");
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		private static class Holder {
			TextView text, sub1, sub2, t1, t2;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only named TCObject rows open SessionDetail; separators and String rows ignore taps.
		Object o = l.getAdapter().getItem(position);
		if (o.getClass() == TCObject.class) {
			TCObject to = (TCObject) o;
			if (to.get("name") != null) {
				Intent intent = new Intent(this, SessionDetail.class);

				Bundle b = new Bundle();
				if (getIntent().hasExtra("analytics"))
					b.putString("analytics", analytics);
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

		// Detaches the watcher registered in onCreate.
		filterText.removeTextChangedListener(filterTextWatcher);
	}
}
