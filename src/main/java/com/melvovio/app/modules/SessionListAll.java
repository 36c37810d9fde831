/*
 * Shows every session of the current event in one list, grouped under session group name headers
 * or, when the event has no groups, sorted by name alone. Headers are plain Strings mixed among
 * TCListObject rows in listitems. The click handler opens a detail screen only for TCListObject
 * rows, so tapping a header does nothing. App.typeid decides both which detail screen opens and
 * whether analytics is logged.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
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
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SessionListAll extends TCListActivity{
	List<Object> listitems;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// The title bar appears only when the caller asks for it through "showtitle"; the speakers
		// button also needs no "viewtype" extra and at least one speaker row.
		if(getIntent().getBooleanExtra("showtitle", false)){
			UI.show(R.id.title);
			if(!getIntent().hasExtra("viewtype") && DB.getSize("speakers") > 0){
				((ImageView) findViewById(R.id.showsessions)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_speaker_small, LO.navigationColor));
				UI.show(R.id.showsessions);
			}
		} else
			UI.hide(R.id.title);

		// Any exception while applying these backgrounds is ignored, so the list still loads.
		try{findViewById(R.id.main).setBackgroundDrawable(LO.lineupBg);} catch (Exception e) {}
		try{findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);} catch (Exception e) {}

		listitems = new ArrayList<Object>();

		if(DB.getSize("sessiongroups", "eventid", App.curEventId) > 0){
			// Groups sort by order_value as a number, highest first, then by name ignoring case.
			List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0 DESC, name COLLATE NOCASE");

			for (TCObject group : groups) {

				List<TCObject> sessions = DB.getListFromDb("sessions", "sessiongroupid", group.get("id"), "name COLLATE NOCASE");

				// group name acts as a section header, only for non-empty groups
				if(sessions.size() > 0){
					listitems.add(group.get("name", ""));
				}

				for (TCObject session : sessions) {
					listitems.add(new TCListObject(session.get("id"), session.get("name"), null, null, null));
				}
			}
		} else {
			List<TCObject> sessions =  DB.getListFromDb("sessions", "eventid", App.curEventId, "name COLLATE NOCASE");
			for (TCObject session : sessions) {
				listitems.add(new TCListObject(session.get("id"), session.get("name"), null, null, null));
			}
		}
		
		getListView().setBackgroundColor(LO.backgroundColor);
		getListView().setDividerHeight(1);

		// When there is nothing to show, the list is hidden and the empty message is shown; the
		// adapter is still set below.
		if (listitems.size() == 0) {
			UI.hide(android.R.id.list);
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, R.string.noitems);
		}

		TCListObject.TCListObjectAdapter tca = new TCListObject.TCListObjectAdapter(listitems, 0, false);
		setListAdapter(tca);
	}

	@Override
	public void onResume() {
		super.onResume();
		UI.getColorOverlay(R.drawable.l_events, LO.placeholderOverlayColor);

		// Analytics is logged for every app type except "10", which is also the type that opens
		// FestivalSessionDetail on click.
		if(!App.typeid.equals("10"))
			TCAnalytics.log(this, "/App/" + App.id + "/sessions", "2");
	}

	/**
	 * The View parameter fits a layout onClick handler; the inherited analytics value is forwarded
	 * only when this screen was itself started with an "analytics" extra.
	 */
	public void switchexhisessions(View v){
		Intent intent = new Intent(this, SpeakerList.class);
		if(getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);


		intent.putExtra("title", getString(R.string.speakers));
		startActivity(intent);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		if(App.typeid.equals("10"))
			intent = new Intent(this, FestivalSessionDetail.class);
		else
			intent = new Intent(this, SessionDetail.class);

		Bundle b = new Bundle();

		Object o = l.getItemAtPosition(position);

		if(o instanceof TCListObject){
			TCListObject tco = (TCListObject) o;
			b.putString("id", tco.getId());

			b.putString("title", getString(R.string.detail));
			intent.putExtras(b);
			startActivity(intent);
		}
	}
}
