/*
 * Tent screen whose state lives in the MelvoVio preferences (tentlat and tentlon), the latest fix
 * in here, the compass heading, and the waiting and finding flags. Every input (a GPS fix, a
 * sensor reading or a button) ends in show, which redraws the find button, the arrow panel and the
 * distance from the current values. set asks before it overwrites a stored tent. store then either
 * uses the fix at hand or shows the progress dialog until onLocationChanged saves the next fix.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.R;

/**
 * Find my tent: stores the current location as the tent's (asking before it replaces a stored
 * one), then shows the direction to the tent (an arrow turned by the compass) and the distance.
 */
@SuppressWarnings("deprecation")
public class FindMyTent extends TCActivity implements LocationListener, SensorEventListener {
	private LocationManager lm;
	private SensorManager sm;
	private SharedPreferences prefs;
	private Location here;
	private float heading;
	// waiting: a fix is awaited to store; finding: the arrow and distance are shown
	private boolean waiting, finding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.findmytent);
		super.onCreate(savedInstanceState);
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		prefs = getSharedPreferences("MelvoVio", MODE_PRIVATE);

		// Cancelling the dialog clears waiting, so a later fix is not stored as the tent.
		loading.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				waiting = false;
				Toast.makeText(FindMyTent.this, R.string.cancelled, Toast.LENGTH_SHORT).show();
			}
		});
		show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Check.isLocationOn())
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
		// If the device has no orientation sensor, heading stays 0 and the arrow shows the bearing
		// as if the device faced north.
		Sensor compass = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (compass != null)
			sm.registerListener(this, compass, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		lm.removeUpdates(this);
		sm.unregisterListener(this);
	}

	public void set(View v) {
		if (!Check.isLocationOn())
			return;
		// A stored tentlat means a tent already exists, so only then is the user asked before it
		// is replaced.
		if (prefs.contains("tentlat")) {
			new AlertDialog.Builder(this).setMessage(R.string.overridecurrentloc)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							store();
						}
					}).setNegativeButton(R.string.no, null).show();
		} else
			store();
	}

	/** The next fix (or the one at hand) becomes the tent's place. */
	private void store() {
		waiting = true;
		if (here != null)
			onLocationChanged(here);
		else
			loading.show();
	}

	public void find(View v) {
		finding = !finding;
		show();
	}

	public void onLocationChanged(Location loc) {
		here = loc;
		if (waiting) {
			waiting = false;
			loading.dismiss();
			prefs.edit().putFloat("tentlat", (float) loc.getLatitude())
					.putFloat("tentlon", (float) loc.getLongitude()).commit();
			Toast.makeText(this, R.string.locationfound, Toast.LENGTH_SHORT).show();
		}
		show();
	}

	public void onSensorChanged(SensorEvent event) {
		// degrees from north the device points to
		heading = event.values[0];
		show();
	}

	private void show() {
		Button find = (Button) findViewById(R.id.find);
		// The find button appears only once a tent is stored.
		find.setVisibility(prefs.contains("tentlat") ? View.VISIBLE : View.GONE);
		find.setText(finding ? R.string.stopsearch : R.string.wheresmy);
		findViewById(R.id.rl2).setVisibility(finding ? View.VISIBLE : View.GONE);
		// Without a fix, the distance and the arrow are left as they were.
		if (finding && here != null) {
			// Rotation example: a bearing of 90 to the tent with a heading of 90 gives 90 - 90 -
			// 90 = -90. That turns the east-pointing arrow straight up the screen, the way the
			// device faces.
			Location tent = new Location("tent");
			tent.setLatitude(prefs.getFloat("tentlat", 0));
			tent.setLongitude(prefs.getFloat("tentlon", 0));
			// Metres are rounded, so 123.6 shows as "124 m".
			UI.setText(R.id.tent, Math.round(here.distanceTo(tent)) + " m");
			// the arrow image points east, a quarter turn from north
			findViewById(R.id.compass).setRotation(here.bearingTo(tent) - heading - 90);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
