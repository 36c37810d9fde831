// Stand-in for Google Maps v1's MapController (com.google.android.maps), which is not served: moves
// and zooms its MapView at once (no animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Sets the zoom level, kept between 1 (whole world) and 21, and returns the level set. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** Centres the map on point; there is no animation, the map is there at once. */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** Picks the closest zoom level at which both spans (microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (latSpanE6 > MapView.spanE6(zoom, mapView.viewHeight())
				|| lonSpanE6 > MapView.spanE6(zoom, mapView.viewWidth()))) {
			zoom--;
		}
		mapView.setZoomLevel(zoom);
	}
}
