/*
 * Shows one venue, looked up in the database by App.curVenueId, as a details page: name, address,
 * logo, contact cells, info text, and a map centred on the venue with a tappable marker. onCreate
 * builds the whole page. onResume points App.act back at this activity, refreshes the notification
 * bar and logs a page view. The inner overlay holds the marker items. Tapping a marker opens a
 * dialog that can start navigation to the venue address, which it reads from the outer venue
 * field.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCMapActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.R;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class InfoMap extends TCMapActivity {

	/**
	 * Venue position in microdegrees, set only when the venue has both lat and lon.
	 */
	private GeoPoint	 point;
	private MapView	 mapView;
	private MapController mapController;
	/**
	 * Loaded in onCreate and read later by the click listeners and the overlay's onTap, so those
	 * handlers use the record as it was loaded at creation.
	 */
	TCObject venue;

	
	
	@Override
	public void onResume(){
		super.onResume();
		// UI helpers and the overlay's dialog go through App.act, so it is set again here to aim
		// them at this activity once it is back in front.
		App.act=this;
		if(App.notify.length()>0){
			UI.notify(App.notify,App.notifycolor);
		}
		else{
			UI.hideNotification(false);
		}
		// Runs on every resume, so the first display after onCreate is counted too.
		TCAnalytics.log(this,"/App/"+App.id+"/venueinfo","2");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_map);
		App.act = this;
		UI.show(R.id.infopage);
		
		// Top bar
		UI.setTitle("img");
		if(App.notify.length()>0){
			UI.notify(App.notify,App.notifycolor);
		}
		else{
			UI.hideNotification(false);
		}
		// Einde topbar

		venue=DB.getObject("venues", "id", App.curVenueId);

		UI.setText(R.id.naamEvent, venue.get("name"));
        UI.setText(R.id.address, venue.get("address"));

		ImageView logo = (ImageView) findViewById(R.id.icon);
		String logosrc = venue.get("image1");
		ImageLoader im = new ImageLoader();// Laad logo
		im.DisplayImage(logosrc, logo,R.drawable.icon);


		// Fax is not part of this test, so a venue that has only a fax number gets its fax cell
		// without a contact separator.
		if(venue.get("telephone") != null || venue.get("email") != null || venue.get("website") != null){
			UI.addSep(getString(R.string.sepContact));
		}
		
		UI.addCell(venue.get("telephone"), new View.OnClickListener() {
			public void onClick(View v) {
				TCAnalytics.log(InfoMap.this,"/App/"+App.id+"/venueinfo/call","5");
				Actions.doCall(venue.get("telephone"));
			}
		}, UI.getColorOverlay(R.drawable.icon_tel,LO.actionImageOverlayColor)).setBackgroundDrawable(UI.getBackground());

		UI.addCell(venue.get("email"), new View.OnClickListener() {
			public void onClick(View v) {
				TCAnalytics.log(InfoMap.this,"/App/"+App.id+"/venueinfo/email","5");
				Actions.doMail(venue.get("email"));
			}
		}, UI.getColorOverlay(R.drawable.icon_email,LO.actionImageOverlayColor)).setBackgroundDrawable(UI.getBackground());
		
		// A null listener gives a fax cell that only displays the number and starts no action.
		UI.addCell(venue.get("fax"), null, UI.getColorOverlay(R.drawable.icon_fax,LO.actionImageOverlayColor)).setBackgroundDrawable(UI.getBackground());

		UI.addCell(venue.get("website"), new View.OnClickListener() {
			public void onClick(View v) {
				TCAnalytics.log(InfoMap.this,"/App/"+App.id+"/venueinfo/website","2");
				Intent intent = new Intent(InfoMap.this, Webview.class);
				intent.putExtra("url", venue.get("website"));
				startActivity(intent);
			}
		}, UI.getColorOverlay(R.drawable.icon_website,LO.actionImageOverlayColor)).setBackgroundDrawable(UI.getBackground());

		// Only the separator depends on info being present; setText below runs either way.
		if(venue.get("info") != null){
			UI.addSep(getString(R.string.sepInfo));
		}

		
		UI.setText(R.id.info, venue.get("info"));
		
		// Map
		mapView = (MapView) findViewById(R.id.mapviewtje);
		mapView.setBuiltInZoomControls(true);
    	mapController = mapView.getController();
    	// Zoom is set before the coordinate check, so a venue without lat or lon shows zoom 14 and
    	// is never re-centred.
    	mapController.setZoom(14);
				
				if(venue.has("lon") && venue.has("lat")){
					String[] coordinates = new String[]{venue.get("lat"),venue.get("lon") };
			    	
			    	   	// GeoPoint expects microdegrees
			    	   	double eventLat=1000000*Double.parseDouble(coordinates[0]);
			    	   	double eventLong=1000000*Double.parseDouble(coordinates[1]);
			    	   	
			    	   	
				    	point = new GeoPoint((int)eventLat,(int) eventLong) ;
				    	mapController.animateTo(point);
						mapView.invalidate();
					
						List<Overlay> mapOverlays = mapView.getOverlays();
				        
					 	  Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
					 	  // A configured navigation marker image replaces the default pointer
					 	  // drawable.
					 	  if(LO.navigationMarker != null){
								FastImageLoader fil = new FastImageLoader();
								drawable = fil.getDrawable(LO.navigationMarker);
							}
				        HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable,this);
					    point = new GeoPoint((int)(eventLat),(int)(eventLong));
					    // The item's title is the venue id and its snippet is the venue name.
					    OverlayItem overlayitem = new OverlayItem(point, App.curVenueId, venue.get("name"));
					    itemizedoverlay.addOverlay(overlayitem);
				        mapOverlays.add(itemizedoverlay);
				}

	    
	    	   
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Items live in mOverlays. addOverlay calls populate after each add so that ItemizedOverlay
	 * reads size and createItem again and draws the new item.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		
		public HelloItemizedOverlay(Drawable defaultMarker,Context context) {
			// boundCenterBottom anchors the marker's bottom centre on the geo point.
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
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

			// The dialog is built on App.act, not on the context passed to the constructor.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(App.act);
			alertbox.setMessage(App.act.getString(R.string.startnavigation));
			
			alertbox.setPositiveButton(App.act.getString(R.string.donavigate), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Navigation target is the address text, not the map coordinates.
					Actions.doNavigate(venue.get("address"));
					
				}
			});
			
			alertbox.setNegativeButton(App.act.getString(R.string.no), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			alertbox.show();
		
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
	}

}
