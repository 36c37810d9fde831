/*
 * Shows one stored place by the "id" extra: its title, address and description, a gallery cell, a
 * navigate cell, its metadata and, when it has coordinates, a single map marker. onCreate reads
 * the "places" row and its image metavalues, then builds the cells and hands the coordinates to
 * setMarker. The urls field is filled in onCreate and read later by the gallery cell's click
 * handler. setMarker converts the location to a GeoPoint, places it through the inner overlay
 * class and centres the map on it.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetail extends MapActivity { 
	
	FastImageLoader fil = new FastImageLoader();

	/**
	 * Comma-separated image URLs, each followed by a comma; for example an imageurl "a" plus one
	 * image metavalue "b" gives "a,b,". It is a field so the gallery click listener can read it.
	 */
	String urls="";
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Records this activity in the shared App.act field each time it returns to the front,
		// before the UI calls below.
		App.act = this;
		// Pending notification text in App.notify is shown in its stored colour; an empty string
		// hides the notification instead.
		if (App.notify.length() > 0) UI.notify(App.notify, App.notifycolor);
		else UI.hideNotification(false);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infovenue);
		App.act = this;
		
		// Setting the background colour is best effort, and any exception here is ignored so the
		// screen still opens.
		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}
		UI.setTitle(getIntent().getStringExtra("title"));
		
		final String id = getIntent().getStringExtra("id");
		final TCObject place = DB.getFirstObject("places", "id", id);
		 
		final ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setVisibility(View.GONE);
		
		// The "" defaults fill these fields with empty text when a key is absent.
		UI.setText(R.id.naamEvent, place.get("title", ""));
		UI.setText(R.id.address, place.get("addr", ""));
		UI.setText(R.id.description, place.get("info", ""));
		
		
		
		
		findViewById(R.id.header).setBackgroundColor(LO.titleBackgroundColor);
		((TextView)findViewById(R.id.naamEvent)).setTextColor(LO.titleFontColor);
		((TextView)findViewById(R.id.address)).setTextColor(LO.titleFontColor);
		
		// Cleared before it is rebuilt, so the value always comes from this place's data only.
		urls = "";
		
		if(place.has("imageurl")){
			urls += place.get("imageurl")+",";
		}
		
		// Quotes in the id are doubled so it stays inside the SQL string literal
		List<TCObject> metastrings = DB.getQueryFromDb("SELECT value FROM metavalues WHERE type == 'image' AND  parentType == 'place' AND parentId == '" + String.valueOf(id).replace("'", "''") +"'");
		
		for (TCObject meta : metastrings) {
			urls += meta.get("value") + ",";
		}
		
		// The string is non-empty only when at least one image URL was found, so the gallery cell
		// appears only then and receives every URL at once.
		if(urls.length() > 0){
			Cell c = UI.addCell(getString(R.string.showmorepics), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(PlaceDetail.this,Gallery.class);
					i.putExtra("urls", urls);
					startActivity(i);
				}
				
			}, UI.getColorOverlay(R.drawable.frame,LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		// The navigate cell reuses the address as its label and passes the same text to
		// Actions.doNavigate on tap.
		if(place.has("addr")){
			Cell c = UI.addCell(place.get("addr"), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Actions.doNavigate(place.get("addr"));
				}
			}, UI.getColorOverlay(R.drawable.icon_navigate_white,LO.actionImageOverlayColor));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		UI.AddMetaData("place", id);
		
		// Location is built only as a holder for the coordinates; no provider name is needed.
		// A place without "lat" or "lng" gets no marker.
		Location location = null;
		if(place.has("lat") && place.has("lng")){
			location = new Location((String)null);
			location.setLongitude(Double.valueOf(place.get("lng")));
			location.setLatitude(Double.valueOf(place.get("lat")));
		}
		setMarker(location);
		
	}
	
	/**
	 * A null location does nothing, so the map keeps its default view.
	 */
	public void setMarker(Location location) { 
		if(location != null) {
			MapView mapview = (MapView) findViewById(R.id.mapviewtje);
			List<Overlay> mapOverlays = mapview.getOverlays();
			HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(getResources().getDrawable(R.drawable.marker_bulk), this);
			// GeoPoint takes microdegrees; a latitude of 52.37 becomes 52370000, and the int cast
			// truncates any further decimals.
			GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			OverlayItem overlayitem = new OverlayItem(point,null,null);
			
			
			itemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlay);
			mapview.getController().animateTo(point);
			// Zoom level 14 is applied after the animation toward the point starts, so the map
			// both centres on the marker and zooms in.
			mapview.getController().setZoom(14);
		}
	}
	
	/**
	 * Holds the overlay items in its own list and serves them to ItemizedOverlay through size and
	 * createItem.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
			
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		
		public HelloItemizedOverlay(Drawable defaultMarker, Context cntx) {
			// boundCenterBottom anchors the marker drawable so its bottom centre sits on the
			// point.
			super(boundCenterBottom(defaultMarker));
		}
		
		public void addOverlay(OverlayItem overlay) {
		    mOverlays.add(overlay);
		    // populate() makes ItemizedOverlay read size() and createItem() again, so it must
		    // follow every add or the new item is not drawn.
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
		  // Returning true consumes the tap, and nothing else happens when the marker is touched.
		  return true;
		}

	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; no route is ever drawn on this screen.
		return false;
	}
	
}
