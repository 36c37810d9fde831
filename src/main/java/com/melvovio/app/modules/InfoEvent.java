package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;


/**
 * An event's info (the "eventid" extra, else the current event; layout infoevent): its name, logo
 * and dates, its description, cells that call, mail and open its website, its venue's address,
 * which navigates there, its metadata, and its venue on the map.
 */
public class InfoEvent extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every screen here sets its layout before super.onCreate runs.
		setContentView(R.layout.infoevent);
		super.onCreate(savedInstanceState);

		// An "eventid" extra wins; without it the screen shows App.curEventId.
		String id = getIntent().hasExtra("eventid") ? getIntent().getStringExtra("eventid") : App.curEventId;
		final TCObject event = DB.getObject("events", "id", id);
		// An event without a venueid looks up a venue with id "", and the address cell and map
		// below depend only on what that row holds.
		final TCObject venue = DB.getObject("venues", "id", event.get("venueid", ""));

		UI.setText(R.id.naamEvent, event.get("name"));
		UI.setText(R.id.fromtoDate, Converter.datesToString(event.get("datefrom"), event.get("dateto")));
		new ImageLoader().DisplayImage(event.get("eventlogo"), (ImageView) findViewById(R.id.icon), R.drawable.l_def_events);
		UI.setText(R.id.description, event.get("description"));

		// The contact cells are added before the navigate cell here, whereas InfoVenue adds the
		// navigate cell first.
		InfoVenue.contactCells(event);
		if (venue.has("address")) {
			UI.addCell(venue.get("address"), new View.OnClickListener() {
				public void onClick(View v) {
					Actions.doNavigate(venue.get("address"));
				}
			}, R.drawable.icon_navigate_white).setBackgroundDrawable(UI.getBackground());
		}

		UI.AddMetaData("event", id);

		// Hides the map when the venue has no lat and lon.
		InfoVenue.venueMap(venue);
	}
}
