/*
 * Callback that ClusteredMapView calls with a tapped single marker.
 */
package com.melvovio.app.views;

import com.google.android.maps.OverlayItem;

public interface OverlayItemOnTapListener {
	void onTap(OverlayItem item);
}
