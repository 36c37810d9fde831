/*
 * A map screen for the current venue. It pins the venue's lat/lon on a MapView, shows the name and
 * the address broken into lines, and, when the venue has travel info, offers a row that opens
 * Webview with that text as the "html" extra. App.act and the notification state are set in both
 * onCreate and onResume, so a return to this screen refreshes them too.
 */
package com.melvovio.app.modules.business;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCMapActivity;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class Location extends TCMapActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_location);
		// Webview's title check compares against App.act, and the travel-info intent below uses it
		// as its context.
		App.act = this;
		// A non-empty App.notify is shown; Webview.onDestroy empties it so that it is hidden here.
		if (App.notify.length() > 0) {
			UI.notify(App.notify, App.notifycolor);
		} else {
			UI.hideNotification(false);
		}

		// Each of these lookups is wrapped on its own, so a layout without one of the views still
		// loads.
		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}
		try {
			findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		} catch (Exception e) {
		}

		Bundle b = getIntent().getExtras();
		// The extras may be null here, so the bundle is checked before use.
		if (b != null) {
			if (b.containsKey("title")) {
				try {
					final TextView title = (TextView) findViewById(R.id.title).findViewById(
					R.id.textview_header_title);
					title.setText(b.getString("title"));
					title.setTextColor(Color.WHITE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		final TCObject o = DB.getObject("venues", "id", App.curVenueId);

		// If either coordinate is missing, the map stays visible with no marker; a value that
		// fails to parse hides the map.
		if (o.has("lat") && o.has("lon")) {
			// The location is only a holder for the coordinates, so no provider name is given.
			final android.location.Location venue = new android.location.Location((String) null);
			try {
				venue.setLatitude(Double.parseDouble(o.get("lat")));
				venue.setLongitude(Double.parseDouble(o.get("lon")));
				setMarker(venue);
			} catch (Exception e) {
				UI.hide(R.id.mapview);
			}
		}

		UI.setTitle("img");
		String title = getIntent().getStringExtra("title");
		// An empty or null title leaves the name view unchanged, which keeps substring within
		// bounds.
		if (!TextUtils.isEmpty(title))
			UI.setText(R.id.name, title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());

		// Apply backgroud color with opacity
		TextView n = (TextView) findViewById(R.id.name);
		n.setBackgroundColor(LO.titleBackgroundColor - (18 * 0x1000000));
		n.setTextColor(LO.titleFontColor);

		// Each ", " becomes a line break: "1 Main St, Springfield" shows as two lines, and a
		// missing address gives "".
		UI.setText(R.id.text, o.get("name") + "\n" + o.get("address", "").replace(", ", "\n"));

		if (o.has("travelinfo")) {
			((TextView) findViewById(R.id.lbltravinfo)).setCompoundDrawablesWithIntrinsicBounds(UI.getColorOverlay(
			R.drawable.icon_info_black, LO.actionImageOverlayColor), null, null, null);

			UI.setColor(R.id.lbltravinfo, 1);
			UI.show(R.id.travinfo);
			findViewById(R.id.travinfo).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(App.act, Webview.class);
					String travinfo = o.get("travelinfo");
					if (travinfo != null) {
						// Decoding twice removes both escaped and real markup:
						// "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>" and then "x". htmlEncode then
						// escapes what is left, so Webview shows it as literal text.
						travinfo = TextUtils.htmlEncode(Html.fromHtml(Html.fromHtml(travinfo).toString()).toString());
						i.putExtra("html", travinfo);
						startActivity(i);
					}
				}
			});
		}
	}

	public void setMarker(android.location.Location location) {
		if (location != null) {
			MapView mapview = (MapView) findViewById(R.id.mapview);
			mapview.setBuiltInZoomControls(true);

			List<Overlay> mapOverlays = mapview.getOverlays();
			MeMarker mine = new MeMarker(getResources().getDrawable(R.drawable.marker_basefeed));
			// GeoPoint takes integer microdegrees, so a latitude of 52.37 becomes 52370000.
			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			final OverlayItem myOverlayItem = new OverlayItem(point, null, null);
			mine.addOverlay(myOverlayItem);

			mapOverlays.add(mine);
			mapview.getController().animateTo(point);
			mapview.getController().setZoom(14);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Holds the overlay items for the venue marker; boundCenterBottom anchors the bottom centre of
	 * the drawable at the point.
	 */
	public class MeMarker extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

		public MeMarker(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));

		}

		public void addOverlay(OverlayItem overlay) {
			overlays.add(overlay);
			// populate() must run after each add so the overlay reads size() and createItem()
			// again; without it the new item is not drawn.
			this.populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}

		@Override
		public int size() {
			return overlays.size();
		}
	}

	@Override
	public void onResume() {
		// Returning from another screen, such as Webview, makes this the current activity again
		// and shows or hides the notification.
		super.onResume();
		App.act = this;
		if (App.notify.length() > 0) {
			UI.notify(App.notify, App.notifycolor);
		} else {
			UI.hideNotification(false);
		}
	}

}
