/*
 * Checks the device state through App.act: whether a network is connected, whether GPS is on, and
 * whether a text parses as a number. When GPS is off, isLocationOn also offers the location
 * settings screen.
 */
package com.melvovio.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.melvovio.tcanalytics.R;

public class Check {

	@SuppressWarnings("deprecation")
	public static boolean isConnectedToInternet() {
		// The application context is used to look up the connectivity service, not the activity
		// itself.
		ConnectivityManager cm = (ConnectivityManager) App.act.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isNumeric(String s) {
		try {
			// Any parse failure, including a null text, is caught and gives false.
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when location (GPS) is on; else asks the user to turn it on in the settings.
	 */
	public static boolean isLocationOn() {
		LocationManager lm = (LocationManager) App.act.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked, so network-only location still counts as off.
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
			return true;
		// The dialog is shown without waiting for it, so the method returns false at once and the
		// caller has to ask again after the user comes back.
		new AlertDialog.Builder(App.act).setMessage(R.string.enablegps)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						App.act.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return false;
	}
}
