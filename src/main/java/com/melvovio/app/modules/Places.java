/*
 * Lists the places under one parent id, both as a list that can be sorted and as points on a
 * clustered map. onCreate resolves the parent id, loads the places with their first image, draws
 * the list alphabetically, puts every place with non-zero coordinates on the map and fits the
 * view. With exactly one place it opens that place's screen directly and finishes. Otherwise it
 * asks the network and GPS providers for a location, and the first fix rebuilds the list with
 * distances and shows the sort toggle. Rows and map labels open a further Places level when the
 * place has children, and a PlaceDetail otherwise.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCMapActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.FilterActivity;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.ClusteredMapView;
import com.melvovio.app.views.OverlayItemOnTapListener;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places extends TCMapActivity implements
		OverlayItemOnTapListener {
	MapController mapController;
	ClusteredMapView mapView;
	
	String parentid;
	/**
	 * Filter selections: sent to FilterActivity and replaced only when that activity returns
	 * RESULT_OK.
	 */
	ArrayList<String> checkeditems = new ArrayList<String>();

	/**
	 * Microdegree points of the places with non-zero coordinates; Zoom uses them to fit the map.
	 */
	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	
	/**
	 * The list rows, each a TCListObject; the first location fix replaces the whole list.
	 */
	List<Object> list;
	
	/**
	 * True while the list is in title order; switchexhisessions reads it to flip the order.
	 */
	boolean listalfa = true;

	LocationManager manager;
    LocationListener locationlistener = new LocationListener(){
		@Override
		public void onLocationChanged(Location location) {
	        // The listener removes itself first, because one listener is registered with both
	        // providers; only the first fix from either provider rebuilds the list.
	        manager.removeUpdates(this);
	        findViewById(R.id.titloader).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_radar, LO.navigationColor));
			// The sort toggle starts with the radar icon, which offers distance order while the
			// list is alphabetical.
			UI.show(R.id.showexhibitors);
			List<TCObject> places = DB.getListFromDb("places", "parentId", Places.this.parentid);
			list = new ArrayList<Object>();
			for(TCObject place: places){
            	// Only the first image metavalue of each place is used, and quotes in the id are
            	// doubled to keep it inside the SQL literal.
            	List<TCObject> img = DB.getQueryFromDb("SELECT value FROM metavalues WHERE parentId = '"+String.valueOf(place.get("id")).replace("'", "''")+"' AND type = 'image'");
            	String image = null;
            	if(img.size()>0){
            		image = img.get(0).get("value");
            	}
            	
            	// A missing coordinate defaults to "0", which the check below treats as having no
            	// position.
            	String[] coordinates = new String[]{
    					place.get("lat", "0"),
    					place.get("lng", "0")
    			};
            	
            	String distance = "";
            	double lat = Double.parseDouble(coordinates[0]);
            	double lng = Double.parseDouble(coordinates[1]);
            	
        		// If latitude or longitude is exactly zero the distance stays "", and distsort
        		// puts such rows after those that have a distance.
        		if(lat != 0 && lng != 0){
	            	Location l = new Location((String)null);
	            	l.setLongitude(lng);
	            	l.setLatitude(lat);
	            	// distanceTo gives metres, which are rounded to tenths of a kilometre: 2345 m
	            	// gives 23.45, which rounds to 23 and divides to 2.3, so the text is "2.3km".
	            	distance = Math.round(location.distanceTo(l)/100f)/10.0 +"km";
            	}
        		
				list.add(new TCListObject(place.get("id"), place.get("title"), null, distance, image));
			}
			// The rebuilt list is shown in title order, matching the radar icon set above.
			drawListAlfa();
		}

		@Override public void onProviderDisabled(String provider) {}
		@Override public void onProviderEnabled(String provider) {}
		@Override public void onStatusChanged(String provider, int status, Bundle extras) {}};
	
		AdapterView.OnItemClickListener listviewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
			Object obj = adapter.getItemAtPosition(position);
			// Only rows whose class is exactly TCListObject respond to clicks.
			if(obj.getClass()==TCListObject.class){
				TCListObject tlo = (TCListObject) obj;
				// A place that is itself a parent of other places opens another Places screen
				// titled with its name; otherwise its detail opens under the generic detail title.
				if(DB.getSize("places", "parentId", tlo.getId()) > 0){
					Intent i = new Intent(Places.this,Places.class);
					i.putExtra("parentid", tlo.getId());
					i.putExtra("title", tlo.getText());
					startActivity(i);
				} else {
					Intent i = new Intent(Places.this,PlaceDetail.class);
					i.putExtra("id", tlo.getId());
					i.putExtra("title", getString(R.string.detail));
					startActivity(i);
				}
			}
		}};
		

	@Override
	protected void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_listview);
		
		// The loader stays visible until the first location fix hides it.
		findViewById(R.id.titloader).setVisibility(View.VISIBLE);
		
		UI.getColorOverlay(R.drawable.filter, LO.navigationColor);
		((ImageView)findViewById(R.id.searchbtn)).setImageResource(R.drawable.filter);
		
		if(getIntent().hasExtra("title")){
			UI.setTitle(getIntent().getStringExtra("title"));
		}
		
		parentid = "0";
		// A parentid extra (a level down, a launcher's group) wins; else the eventid, then the
		// venueid, and otherwise the current event id.
		if(getIntent().hasExtra("parentid")) parentid = getIntent().getStringExtra("parentid");
		else if(getIntent().hasExtra("eventid")) parentid = getIntent().getStringExtra("eventid");
		else if (getIntent().hasExtra("venueid")) parentid = getIntent().getStringExtra("venueid");
		else parentid = App.curEventId;
		
		
		// Get places
		
		List<TCObject> places = DB.getListFromDb("places", "parentId", parentid, "title");
		list = new ArrayList<Object>();
		for(TCObject place: places){
        	List<TCObject> img = DB.getQueryFromDb("SELECT value FROM metavalues WHERE parentId = '"+String.valueOf(place.get("id")).replace("'", "''")+"' AND type = 'image'");
        	String image = null;
        	if(img.size()>0){
        		image = img.get(0).get("value");
        	}
			list.add(new TCListObject(place.get("id"), place.get("title"), null, null, image));
			
        	// Each record's title is copied to "name" and its "lng" to "lon"; the coordinate loop
        	// below reads "lon", so places lacking "lng" get 0 there and are left off the map.
        	place.vars.put("name", place.get("title", ""));
        	place.vars.put("lon", place.get("lng", "0"));
		}
		drawListAlfa();
		
		
		
		// Setup map and zoom around points
		mapView = (ClusteredMapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		// This starting zoom is replaced by Zoom() once the points are known.
		mapController.setZoom(14); // Zoom 1 is world view
		
		List<TCObject> toshow = new ArrayList<TCObject>();
		for(TCObject tco: places){
			String[] coordinates = new String[]{
					tco.get("lat", "0"),
					tco.get("lon", "0")
			};
			
			double lat = Double.parseDouble(coordinates[0]);
			double lng = Double.parseDouble(coordinates[1]);
			
			// Places at exactly zero latitude or longitude are left off both the map and the
			// bounding box.
			if(lat != 0 && lng!= 0){
				GeoPoint pointer = new GeoPoint((int) (lat*1E6), (int) (lng*1E6));
				points.add(pointer);
				toshow.add(tco);
			}
		}
		
		// A point passed in through the lat and lon extras is shown on the map but not added to
		// points; Zoom centres on it instead of fitting the places.
		if(getIntent().hasExtra("lat") && getIntent().hasExtra("lon")){
			TCObject tco = new TCObject();
			tco.vars.put("tags", "basefeed");
			tco.vars.put("lat", String.valueOf(getIntent().getDoubleExtra("lat", 0d)));
			tco.vars.put("lon", String.valueOf(getIntent().getDoubleExtra("lon", 0d)));
			tco.vars.put("name", getIntent().getStringExtra("title"));
			tco.vars.put("id", getIntent().getStringExtra("id"));
			toshow.add(tco);
		}


		mapView.putPoints(toshow);
		mapView.setOnTapListener(this);
		
		// Zoom must run after points is filled, since its bounding box comes from that list.
		Zoom();
		
		
		// An empty list and a list of two or more both take this branch and wait for a location.
		if(list.size()!=1){
			manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			
			// Updates come at most every 5000 ms and only after a move of 100 metres.
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
		            5000, // 5-second interval.
		            100,
		            locationlistener);
		
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
		            5000, // 5-second interval.
		            100,
		            locationlistener);
		} else {
			// With exactly one place this opens that place's next screen straight away, keeping
			// the incoming title when it goes to the detail.
			TCListObject tlo = (TCListObject) list.get(0);
			if(DB.getSize("places", "parentId", tlo.getId()) > 0){
				Intent i = new Intent(Places.this,Places.class);
				i.putExtra("parentid", tlo.getId());
				i.putExtra("title", tlo.getText());
				startActivity(i);
			} else {
				Intent i = new Intent(Places.this,PlaceDetail.class);
				i.putExtra("id", tlo.getId());
				i.putExtra("title", getIntent().getStringExtra("title"));
				startActivity(i);
			}
			
			// finish() takes this one-entry screen off the back stack, so Back skips it.
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// no fix came: the listener is still registered with both providers
		if(manager != null) manager.removeUpdates(locationlistener);
		super.onDestroy();
	}
	
	/**
	 * Sorts list in place, then sets a new adapter and reattaches the click listener, so each
	 * redraw reflects the current order.
	 */
	public void drawListAlfa(){
		Collections.sort(list, alfasort);
		TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(list, 0);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listviewClickListener);
		listalfa = true;
	}
	
	public void drawListDist(){
		Collections.sort(list, distsort);
		TCListObject.TCListObjectAdapter adapter = new TCListObject.TCListObjectAdapter(list, 0);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listviewClickListener);
		listalfa = false;
	}

	/**
	 * With lat and lon extras it centres on that point at zoom 15 and switches to the map tab;
	 * otherwise it fits the box around points. For example, latitudes 52000000 and 52100000 give a
	 * span of 100000 and a centre of 52050000.
	 */
	private void Zoom() {
		if(getIntent().hasExtra("lat") && getIntent().hasExtra("lon")){
			mapController.animateTo(new GeoPoint((int)(getIntent().getDoubleExtra("lat", 0d)*1E6), (int) (getIntent().getDoubleExtra("lon", 0d)*1E6)));
			mapController.setZoom(15);
			switchTab(findViewById(R.id.map_tab));
		} else {
			int minLat = Integer.MAX_VALUE;
			int maxLat = Integer.MIN_VALUE;
			int minLon = Integer.MAX_VALUE;
			int maxLon = Integer.MIN_VALUE;
		
			for (GeoPoint item : points) {
				int lat = item.getLatitudeE6();
				int lon = item.getLongitudeE6();
		
				maxLat = Math.max(lat, maxLat);
				minLat = Math.min(lat, minLat);
				maxLon = Math.max(lon, maxLon);
				minLon = Math.min(lon, minLon);
			}
		
			mapController.zoomToSpan(Math.abs(maxLat - minLat), Math.abs(maxLon - minLon));
			mapController.animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		}
	}
	
	/**
	 * The list tab only shows the list view and the map tab only hides it, and each swaps the two
	 * tab backgrounds; the map view itself is not changed here.
	 */
	public void switchTab(View v){
		switch (v.getId()) {
		case R.id.list_tab:
			UI.show(android.R.id.list);
			findViewById(R.id.map_tab).setBackgroundResource(
					R.drawable.tab2unsel);
			findViewById(R.id.list_tab).setBackgroundResource(
					R.drawable.tab1sel);
			break;
		case R.id.map_tab:
			UI.hide(android.R.id.list);
			findViewById(R.id.map_tab).setBackgroundResource(
					R.drawable.tab2sel);
			findViewById(R.id.list_tab).setBackgroundResource(
					R.drawable.tab1unsel);
			break;
		}
	}

	/**
	 * The tapped item's title is read as its id and its snippet as the label text, which is shown
	 * in the head view; tapping that view then opens the matching screen.
	 */
	public void onTap(OverlayItem item) {

        final String id = item.getTitle();
        final String text = item.getSnippet();
        
        TextView tv = (TextView) findViewById(R.id.maphead);
        tv.setVisibility(View.VISIBLE);
        UI.setText(R.id.maphead, text);
        ((TextView)findViewById(R.id.maphead)).setTextColor(Color.WHITE);
        

		if (tv.getText().equals("")) {
			TranslateAnimation a = new TranslateAnimation(0, 0, 0, 100);
			a.setDuration(1000);
			a.setFillAfter(true);
		}
		
       	tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // An id with no colon is a place id; "exhibitor:X" opens the exhibitor X, and any
		        // other prefix does nothing.
		        String[] ids = id.split(":");
		        if(ids.length == 1) {
		        	if(DB.getSize("places", "parentId", id) > 0){
						Intent i = new Intent(Places.this,Places.class);
						i.putExtra("parentid", id);
						i.putExtra("title", text);
						Places.this.startActivity(i);
					} else {
			        	Intent i = new Intent(Places.this,PlaceDetail.class);
			        	i.putExtra("id", id);
			        	i.putExtra("title", getString(R.string.detail));
			        	Places.this.startActivity(i);
					}
		        } else if(ids[0].equals("exhibitor")){
		        	Intent i = new Intent(Places.this,ExhibitorDetail.class);
		        	i.putExtra("id", ids[1]);
		        	i.putExtra("title", getString(R.string.detail));
		        	Places.this.startActivity(i);
		        }
			}
		});

	}

	public void search(View v) {
		ArrayList<String> categories = new ArrayList<String>();
		categories.add("Cat A");
		categories.add("Cat B");
		categories.add("Cat C");
		categories.add("Cat D");

		Intent intent = new Intent(this, FilterActivity.class);
		// The current selections go in so the filter screen starts from them; the reply arrives in
		// onActivityResult.
		intent.putStringArrayListExtra(FilterActivity.CHECKED, checkeditems);
		this.startActivityForResult(intent, FilterActivity.REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FilterActivity.REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			// A cancelled filter keeps the previous selections.
			checkeditems = data
					.getStringArrayListExtra(FilterActivity.RESULTS);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rows with distances compare by the number before "km", so "2.3km" comes before "10.0km",
	 * unlike plain string order. Two rows without a distance compare by text, and a row without a
	 * distance sorts after one that has one.
	 */
	public Comparator<Object> distsort = new Comparator<Object>(){
		public int compare(Object object1obj, Object object2obj) {
			TCListObject object1 = (TCListObject) object1obj;
			TCListObject object2 = (TCListObject) object2obj;
			
			if(!object1.getSub2().equals("") && !object2.getSub2().equals("")){
				return Double.valueOf(object1.getSub2().split("km")[0]).compareTo(Double.valueOf(object2.getSub2().split("km")[0]));
			} else {
				if(object1.getSub2().equals(object2.getSub2())){
					return object1.getText().compareTo(object2.getText());
				} else {
					if(object2.getSub2().equals("")){
						return -1;
					} else {
						return 1;
					}
				}
			}
			
		}
	};
	
	/**
	 * Orders rows by String.compareTo of their toString() values, which is case-sensitive, so
	 * uppercase letters sort before lowercase.
	 */
	public Comparator<Object> alfasort = new Comparator<Object>(){
		public int compare(Object object1obj, Object object2obj) {
			TCListObject object1 = (TCListObject) object1obj;
			TCListObject object2 = (TCListObject) object2obj;
			return object1.toString().compareTo(object2.toString());
		}
	};

	/**
	 * The icon always shows the other order: radar while the list is alphabetical, alpha while it
	 * is sorted by distance.
	 */
	public void switchexhisessions(View v) {
		if(listalfa){
			drawListDist();
			((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_alfa,LO.navigationColor));
		} else {
			drawListAlfa();
			((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_radar,LO.navigationColor));
		}
	}
}
