/*
 * Shows a tappable list of speakers, either those linked to one session or all speakers of the
 * current event, and opens SpeakerDetail for the one tapped. onCreate queries the database, turns
 * each speaker row into a TCListObject2 cell keyed by the speaker id and installs the adapter.
 * onItemClick reads that id back from the adapter item and passes it on, along with the analytics
 * suffix when one was given.
 */
package com.melvovio.app.modules;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeakerList extends TCListActivity implements OnItemClickListener {

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		// The optional analytics extra is kept in the inherited field, which goes into the path
		// logged in onResume and is forwarded to the detail screen.
		if(getIntent().hasExtra("analytics"))
			analytics = getIntent().getStringExtra("analytics");

		List<TCObject> speakers;

		if (getIntent().hasExtra("sessionid")) {
			// Session mode reaches speakers through the speaker_session link table, with the
			// session id quoted by sqlEscapeString. Adding 0 makes SQLite sort order_value as a
			// number, so in descending order 10 comes before 9 instead of after it as text does,
			// and name breaks ties.
			String query = "SELECT * FROM speaker_session LEFT JOIN speakers ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == "
					+ DatabaseUtils.sqlEscapeString(getIntent().getStringExtra("sessionid")) + " ORDER BY speakers.order_value +0 DESC, speakers.name";
			speakers = DB.getQueryFromDb(query);
		} else {
			// Without a session id, every speaker of the current event is listed in the same
			// order.
			speakers = DB.getListFromDb("speakers", "eventid", App.curEventId, "order_value +0 DESC, name");
		}

		List<TCListObject2> list = new ArrayList<TCListObject2>();

		for (TCObject speaker : speakers){
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			map.put(R.id.text, speaker.get("name"));
			map.put(R.id.sub1, speaker.get("company"));
			map.put(R.id.sub2, null);
			// The speaker id becomes the row id that onItemClick sends as the "id" extra.
			list.add(new TCListObject2(speaker.get("id"), map, R.layout.cell_tcobject, R.drawable.l_def_exhibitors, speaker.get("imagethumb"), true));
		}	UI.getColorOverlay(R.drawable.l_def_exhibitors, LO.placeholderOverlayColor);

		setListAdapter(new TCListObject2.TCListObjectAdapter2(list));
		getListView().setOnItemClickListener(this);

		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.l_events, LO.navigationColor));
	} 

	@Override
	public void onResume(){

		UI.getColorOverlay(R.drawable.icon_speaker_small, LO.navigationColor);

		TCAnalytics.log(this, "/App/"+ App.id + analytics + "/speakers", "1");
		super.onResume();
	}

	/**
	 * Only closes this screen.
	 */
	public void search(View v){ finish(); }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {

		TCListObject2 tco = (TCListObject2) parent.getAdapter().getItem(position);

		Intent intent = new Intent(this, SpeakerDetail.class);

		// The analytics value is forwarded only if this screen itself received one.
		if(getIntent().hasExtra("analytics"))
			intent.putExtra("analytics", analytics);

		intent.putExtra("title", "detail");
		intent.putExtra("id", tco.id);
		startActivity(intent);
	}

}
