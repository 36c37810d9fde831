// Stand-in for Google Maps v1's Overlay (com.google.android.maps), which is not served: something a
// MapView draws on top of the map and offers taps to, top-most overlay first.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when this overlay handled the tap at p. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
