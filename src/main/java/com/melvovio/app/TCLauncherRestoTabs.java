/*
 * Lists all of the app's venues from the local database, both as rows in a ListView and as markers
 * on a MapView, and two tab handlers switch a ViewSwitcher between its two children. With exactly
 * one venue it skips this screen and opens TCLauncherV2 for that venue directly, then finishes.
 * Tapping a row or the header of a tapped marker calls loadVenue. When online, loadVenue refreshes
 * that venue's data from the server on a background thread, then the startDetail handler closes
 * the progress dialog and opens TCLauncherV2 with the venue id.
 */
package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TCLauncherRestoTabs extends TCMapActivity {

	private MapView mapView;

	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venuetabs);

		// VenueAdapter and the progress dialog take App.act as their context, so it has to be set
		// before the adapter is built below.
		App.act = this;

		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}

		try {
			findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		} catch (Exception e) {
		}

		if (getIntent().hasExtra("title"))
			UI.setTitle(getIntent().getStringExtra("title"));
		else
			UI.setTitle("img");
		
		if (getIntent().hasExtra("analytics")) analytics = getIntent().getStringExtra("analytics");
		TCAnalytics.log(this, "/App/"+App.id+analytics+"/launcher/list", "1");

		Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);

		// Adding 0 to order_value makes SQLite sort it as a number, so "10" comes after "9" when
		// sorted ascending; here the order is descending.
		List<TCObject> venues = DB.getListFromDb("venues", "appid", App.id, "order_value +0 DESC");

		// Zero venues also take this branch and show an empty list.
		if (venues.size() != 1) {
			List<TCListObject> listitems = new ArrayList<TCListObject>();
			for (TCObject venue : venues) {

				String imgurl = "";
				if (venue.has("image1"))
					imgurl = venue.get("image1");

				// An empty imgurl makes VenueAdapter draw the tinted default venue image instead
				// of loading a URL.
				listitems.add(new TCListObject(venue.get("id"), venue.get("name"), null, null, null, imgurl,R.drawable.l_def_venues));

				// Only venues with both coordinates get a marker and take part in Zoom.
				if (venue.has("lat") && venue.has("lon")) {
					String[] coordinates = new String[] { venue.get("lat"), venue.get("lon") };
					double lat = Double.parseDouble(coordinates[0]);
					double lng = Double.parseDouble(coordinates[1]);
					// GeoPoint takes microdegrees: a latitude of 52.1 becomes 52100000.
					GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					points.add(point);
					// The title carries the venue id and the snippet its name; onTap reads both
					// back.
					OverlayItem overlayitem = new OverlayItem(point, venue.get("id"), venue.get("name"));
					itemizedoverlay.addOverlay(overlayitem);
				}

			}

			ListView lv = (ListView) findViewById(android.R.id.list);

			lv.setAdapter(new VenueAdapter(listitems,lv));

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

					String id = ((TCListObject) parent.getAdapter().getItem(position)).getId();

					loadVenue(id);
				}
			});

			mapView = (MapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);
			// This fixed zoom is replaced right after by Zoom, which fits all markers.
			mapView.getController().setZoom(14);
			mapView.getOverlays().add(itemizedoverlay);
			Zoom();
		} else {
			Intent intent = new Intent(this, TCLauncherV2.class);
			// With a single venue, it is at index 0.
			intent.putExtra("venueid", venues.get(0).get("id"));
			
			if (getIntent().hasExtra("analytics")) 
				intent.putExtra("analytics", analytics);
			
			intent.putExtra("title", "img");
			intent.putExtra("homebutton", false);
			startActivity(intent);
			// Finishing removes this screen, so Back from the venue launcher does not return to a
			// one-item list.
			finish();
		}

	}

	private ProgressDialog dialog;

	private void loadVenue(final String id) {
		String title = DB.getObject("venues", "id", id).get("name");
		// The message carries the venue id to startDetail whether or not a download happens.
		final Message m = new Message();
		m.obj = id;

		if (Check.isConnectedToInternet()) 
		{
			final String msg = getString(R.string.loading);
			// The dialog can be cancelled by the user, and startDetail closes it if it is still
			// showing.
			dialog = ProgressDialog.show(App.act, title, msg, false, true);
			new Thread(new Runnable() {
				public void run() {
					try 
					{
						List<NameValuePair> pars = new ArrayList<NameValuePair>();
						pars.add(new BasicNameValuePair("appid", App.id));
						pars.add(new BasicNameValuePair("venueid", id));

						// The venue's rows are written to the database with the filter "venueid ==
						// id". Any exception is swallowed, so the venue still opens with whatever
						// data the database already holds.
						DB.jsonToDB(Internet.request("getVenue", pars), "venueid == " + id);
					} 
					catch (Exception e) {}

					// Posting through the handler lets the activity start on the thread that
					// created startDetail, not on this worker thread.
					startDetail.sendMessage(m);
				}
			}).start();
		} 
		else startDetail.sendMessage(m);
	}

	/**
	 * Created as a field initializer, so it is bound to the thread that built the activity; it
	 * overrides dispatchMessage, so every message goes straight here.
	 */
	private Handler startDetail = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			String id = (String) msg.obj;

			if (dialog != null && dialog.isShowing()) dialog.dismiss();

			Intent i = new Intent(TCLauncherRestoTabs.this, TCLauncherV2.class);
			i.putExtra("venueid", id);
			
			if (getIntent().hasExtra("analytics")) 
				i.putExtra("analytics", analytics);
			
			i.putExtra("title", DB.getObject("venues", "id", id).get("name"));
			i.putExtra("homebutton", false);
			startActivity(i);
		}
	};

	public static class VenueAdapter extends ArrayAdapter<TCListObject> {

		private LayoutInflater li;
		private ImageLoader il;

		public VenueAdapter(List<TCListObject> list, ListView lv) {
			super(App.act, 0, list);
			li = LayoutInflater.from(App.act);
			il = new ImageLoader();
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			TCListObject tlo;
			Holder holder;

			Object o = getItem(position);


			// Any item that is not exactly a TCListObject is drawn as an empty View.
			if (o.getClass() == TCListObject.class) {
				tlo = getItem(position);

				if (convertView == null) {
					convertView = li.inflate(R.layout.cell_venue, null);
					holder = new Holder();

					holder.text = ((TextView) convertView.findViewById(R.id.text));
					holder.icon = ((ImageView) convertView.findViewById(R.id.icon));

					convertView.findViewById(R.id.distance).setVisibility(View.GONE);
					convertView.findViewById(R.id.tagline).setVisibility(View.GONE);
					convertView.findViewById(R.id.date).setVisibility(View.GONE);

					convertView.setTag(holder);
				} else {
					// A reused view whose tag is not a Holder fails the cast here and is replaced
					// by a newly inflated cell.
					try {
						holder = (Holder) convertView.getTag();
					} catch (Exception e) {
						convertView = li.inflate(R.layout.cell_venue, null);
						holder = new Holder();

						holder.text = ((TextView) convertView.findViewById(R.id.text));
						holder.icon = ((ImageView) convertView.findViewById(R.id.icon));

						convertView.findViewById(R.id.distance).setVisibility(View.GONE);
						convertView.findViewById(R.id.tagline).setVisibility(View.GONE);
						convertView.findViewById(R.id.date).setVisibility(View.GONE);

						convertView.setTag(holder);
					}
				}


				try {

					// A null text or image hides that widget, while an empty image string shows
					// the default resource tinted with LO.placeholderOverlayColor.
					if (tlo.getText() == null) holder.text.setVisibility(View.GONE); else
						holder.text.setText(tlo.getText());

					if (tlo.getImg() == null) {
						holder.icon.setVisibility(View.GONE);
					} else {
						holder.icon.setVisibility(View.VISIBLE);
						if (tlo.getImg().equals(""))
							holder.icon.setImageDrawable(UI.getColorOverlay(tlo.getDefaultresource(), LO.placeholderOverlayColor));
						else
							il.DisplayImage(tlo.getImg(), holder.icon, tlo.getDefaultresource());
					}

				} catch (Exception e) {
					Log.d("MelvoVio", "CRASH class: " + convertView.getTag().getClass());
				}
				view = convertView;
			} else {
				view = new View(App.act);
			}

			return view;
		}

		private static class Holder {
			TextView text;
			ImageView icon;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		@SuppressWarnings("deprecation")
		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom anchors each marker image at its bottom centre, so the pointer's
			// tip sits on the coordinate.
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// ItemizedOverlay reads size() and createItem() again only when populate() runs, so it
			// must follow every add.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {
			final OverlayItem item = mOverlays.get(index);

			// The snippet is the venue name set in onCreate, shown in the map header.
			String text = item.getSnippet();

			TextView tv = (TextView) findViewById(R.id.maphead);
			tv.setVisibility(View.VISIBLE);
			UI.setText(R.id.maphead, text);
			tv.setTextColor(Color.WHITE);

			if (tv.getText().equals("")) {
				TranslateAnimation slide = new TranslateAnimation(0, 0, 0, 100);
				slide.setDuration(1000);
				slide.setFillAfter(true);
			}

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item title holds the venue id, so tapping the header opens the marked
					// venue.
					String id = item.getTitle();
					loadVenue(id);
				}
			});

			return true;
		}
	}

	private void Zoom() {
		// Computes the bounding box of all marker points in microdegrees: points at latitudes
		// 52000000 and 52100000 give a span of 100000 and a centre of 52050000.
		int maxLatitude = Integer.MIN_VALUE;
		int minLatitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;

		for (GeoPoint p : points) {
			int latitude = p.getLatitudeE6();
			int longitude = p.getLongitudeE6();

			maxLatitude = Math.max(latitude, maxLatitude);
			minLatitude = Math.min(latitude, minLatitude);
			maxLongitude = Math.max(longitude, maxLongitude);
			minLongitude = Math.min(longitude, minLongitude);
		}

		// zoomToSpan picks a zoom level that fits the spans, and the map is then moved to the box
		// centre.
		mapView.getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
		mapView.getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2));
	}


	/**
	 * Marks the first tab selected and steps the switcher back to child 0 only when it is not
	 * already showing it.
	 */
	public void clickTab1(View v) {
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);

		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() > 0)
			sw.showPrevious();
	}

	/**
	 * Marks the second tab selected and advances the switcher to child 1 only when it is showing
	 * child 0, so repeated taps do not go past it.
	 */
	public void clickTab2(View v) {
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);

		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() == 0)
			sw.showNext();
	}

}
