// Stand-in for Google Maps v1's Projection (com.google.android.maps), which is not served: converts
// between map points and view pixels for a MapView's current centre and zoom level.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Fills out (or a new Point when out is null) with the view pixel of p and returns it. */
	Point toPixels(GeoPoint p, Point out);

	GeoPoint fromPixels(int x, int y);
}
