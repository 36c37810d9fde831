package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.views.ClusteredMapView;
import com.melvovio.tcanalytics.R;

import java.util.Collections;

/**
 * A venue's info (the venue of the "id" extra, layout infovenue): its name, address and image,
 * cells that navigate to it, call, mail and open its website, a cell to its pictures (image
 * metavalues) in Gallery, its info and metadata, and its marker on the map.
 */
public class InfoVenue extends TCActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.infovenue);
		super.onCreate(savedInstanceState);

		// There is no fallback: the "id" extra must name a venue.
		final String id = getIntent().getStringExtra("id");
		final TCObject venue = DB.getObject("venues", "id", id);

		UI.setText(R.id.naamEvent, venue.get("name"));
		UI.setText(R.id.address, venue.get("address"));
		new ImageLoader().DisplayImage(venue.get("image1"), (ImageView) findViewById(R.id.icon), R.drawable.l_def_venues);
		UI.setText(R.id.description, venue.get("info"));

		if (venue.has("address")) {
			UI.addCell(venue.get("address"), new View.OnClickListener() {
				public void onClick(View v) {
					Actions.doNavigate(venue.get("address"));
				}
			}, R.drawable.icon_navigate_white).setBackgroundDrawable(UI.getBackground());
		}
		// Added after the navigate cell, the reverse of InfoEvent's order.
		contactCells(venue);

		// The image urls are joined with a comma after each one, e.g. two images give
		// "a.jpg,b.jpg,", and Gallery receives that whole string.
		String urls = "";
		for (TCObject image : DB.getListFromDb("metavalues", "type == 'image' AND parentType == 'venue' AND parentId", id))
			urls += image.get("value") + ",";
		// A final copy, so the click listener below can capture it.
		final String images = urls;
		// The pictures cell appears only when the venue has at least one image metavalue.
		if (urls.length() > 0) {
			UI.addCell(getString(R.string.showmorepics), new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(InfoVenue.this, Gallery.class);
					i.putExtra("urls", images);
					startActivity(i);
				}
			}, R.drawable.frame).setBackgroundDrawable(UI.getBackground());
		}

		UI.AddMetaData("venue", id);

		venueMap(venue);
	}

	/**
	 * The call, mail and website cells of an event or venue row, for those it has.
	 */
	static void contactCells(final TCObject o) {
		if (o.has("telephone")) {
			UI.addCell(o.get("telephone"), new View.OnClickListener() {
				public void onClick(View v) {
					Actions.doCall(o.get("telephone"));
				}
			}, R.drawable.icon_tel).setBackgroundDrawable(UI.getBackground());
		}
		if (o.has("email")) {
			UI.addCell(o.get("email"), new View.OnClickListener() {
				public void onClick(View v) {
					Actions.doMail(o.get("email"));
				}
			}, R.drawable.icon_email).setBackgroundDrawable(UI.getBackground());
		}
		if (o.has("website")) {
			UI.addCell(o.get("website"), new View.OnClickListener() {
				public void onClick(View v) {
					Actions.openWebview(o.get("website"));
				}
			}, R.drawable.icon_website).setBackgroundDrawable(UI.getBackground());
		}
	}

	/**
	 * The venue's marker on the screen's small map (R.id.mapviewtje), hidden when it has no place.
	 */
	static void venueMap(TCObject venue) {
		if (venue.has("lat") && venue.has("lon")) {
			// The map is found through App.act, so that screen's layout must hold R.id.mapviewtje.
			ClusteredMapView map = (ClusteredMapView) App.act.findViewById(R.id.mapviewtje);
			map.putPoints(Collections.singletonList(venue));
			map.getController().setZoom(14);
			// GeoPoint takes micro-degrees, e.g. 52.37 becomes 52370000, and the cast truncates. A
			// lat or lon that is not a number throws NumberFormatException.
			map.getController().animateTo(new GeoPoint((int) (Double.parseDouble(venue.get("lat")) * 1E6),
					(int) (Double.parseDouble(venue.get("lon")) * 1E6)));
		} else {
			UI.hide(R.id.mapviewtje);
		}
	}
}
