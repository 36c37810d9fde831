/*
 * Location screen that listens to GPS only between onResume and onPause. Each fix is kept in here,
 * replaces the single map marker and recentres the map. Tapping the header builds a maps query
 * link from the last fix and offers it through the share chooser.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

/**
 * Find friends: shows the user's place on the map once a fix is found; the header then sends that
 * place to friends, so they can find the user.
 */
public class FindFriends extends TCActivity implements LocationListener {
	private LocationManager lm;
	private MapView map;
	private Location here;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.findfriends);
		super.onCreate(savedInstanceState);
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		map = (MapView) findViewById(R.id.mapview);
		// The zoom is set once; only the centre moves with each fix.
		map.getController().setZoom(16);

		findViewById(R.id.maphead).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, "http://maps.google.com/maps?q=" + here.getLatitude() + "," + here.getLongitude());
				startActivity(Intent.createChooser(i, getString(R.string.mylocation)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks for updates at most every 5 seconds and every 10 metres, and only when location is
		// on.
		if (Check.isLocationOn())
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lm.removeUpdates(this);
	}

	public void onLocationChanged(Location loc) {
		here = loc;
		// GeoPoint takes integer microdegrees, so a latitude of 52.37 becomes 52370000.
		GeoPoint p = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
		// Clearing first keeps a single marker, at the newest fix.
		map.getOverlays().clear();
		map.getOverlays().add(new Marker(p));
		map.getController().animateTo(p);
		UI.setText(R.id.maphead, R.string.locationfound);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/** The user's place on the map. */
	private class Marker extends ItemizedOverlay<OverlayItem> {
		private OverlayItem item;

		Marker(GeoPoint p) {
			super(boundCenterBottom(getResources().getDrawable(R.drawable.pointercurrent)));
			item = new OverlayItem(p, getString(R.string.mylocation), "current");
			// populate has to run after item is set, because it calls size and createItem to build
			// the overlay.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return item;
		}

		@Override
		public int size() {
			// There is always one item, and createItem returns it for any index.
			return 1;
		}
	}
}
