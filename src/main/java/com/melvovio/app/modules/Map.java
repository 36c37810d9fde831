package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.tcanalytics.R;

/**
 * A floor plan (layout floorplan): the image1 of a row of the map table, shown at its own size, with
 * a marker at the "x" / "y" extras (pixels of the image) and one on each exhibitor of the group in
 * the "parentid" or "groupitemsid" extra that lies on this map; a marker's tap shows its name. The
 * row is the one whose "type" column (the detail screens send "id") holds the "id" extra, or from
 * a launcher the first map of its event, venue or app. Without a plan it says R.string.nomap.
 */
public class Map extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.floorplan);
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		String type = i.getStringExtra("type");
		String id = i.getStringExtra("id");
		// Only the first extra found, in the order eventid, venueid, appid, sets the column, and
		// only when no "type" extra was given.
		for (String t : new String[] { "eventid", "venueid", "appid" }) {
			if (type == null && i.hasExtra(t)) {
				type = t;
				id = i.getStringExtra(t);
			}
		}
		// "type" names the map table's column to match against id, e.g. "eventid" for a launcher
		// or "id" from MapList.
		TCObject map = DB.getObject("map", type, id);
		// Without an image there is nothing to place markers on, so it stops here.
		if (!map.has("image1")) {
			UI.show(R.id.nomap);
			return;
		}
		new FastImageLoader().DisplayImage(map.get("image1"), (ImageView) findViewById(R.id.floorplan));

		// The point marker needs both x and y.
		if (i.hasExtra("x") && i.hasExtra("y"))
			addMarker(i.getStringExtra("x"), i.getStringExtra("y"), i.getStringExtra("title"));

		// "groupitemsid" is preferred to "parentid", as in MapList.
		String group = i.hasExtra("groupitemsid") ? i.getStringExtra("groupitemsid") : i.getStringExtra("parentid");
		for (TCObject item : DB.getListFromDb("groupitems", "groupid", group)) {
			TCObject exhibitor = DB.getObject("exhibitors", "id", item.get("itemid"));
			// Only exhibitor items on this plan are marked. An x1 that is missing counts as "0",
			// which means no position.
			if (item.equals("itemtable", "exhibitor") && exhibitor.equals("mapid", map.get("id"))
					&& !exhibitor.get("x1", "0").equals("0"))
				addMarker(exhibitor.get("x1"), exhibitor.get("y1"), exhibitor.get("name"));
		}
	}

	/**
	 * Puts a marker with its point (the bottom centre) on x / y of the plan.
	 */
	private void addMarker(String x, String y, final String name) {
		ImageView marker = new ImageView(this);
		marker.setImageResource(R.drawable.floorplanmarker);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The marker's bottom centre lands on the point. E.g. a 40×60 marker at x 100.4, y 200
		// gets margins 80 and 140. The plan is shown at its own size, so image pixels and margins
		// agree.
		lp.leftMargin = Math.round(Float.parseFloat(x)) - marker.getDrawable().getIntrinsicWidth() / 2;
		lp.topMargin = Math.round(Float.parseFloat(y)) - marker.getDrawable().getIntrinsicHeight();
		marker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UI.setText(R.id.markername, name);
			}
		});
		((ViewGroup) findViewById(R.id.markerscontainer)).addView(marker, lp);
	}
}
