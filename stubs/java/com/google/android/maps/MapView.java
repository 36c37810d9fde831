// Stand-in for Google Maps v1's MapView (com.google.android.maps), which is not served: a plain
// FrameLayout that works in any Activity, keeps its overlays, centre and zoom level, draws the
// overlays and passes taps to them. No map tiles are fetched or drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	/** View size assumed for zoomToSpan and the projection before the view is laid out. */
	private static final int UNMEASURED_SIZE = 256;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private ZoomControls zoomControls;

	/**
	 * No API key is needed; the real MapView needs one and a MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public MapController getController() {
		return controller;
	}

	/** The live list of overlays, drawn in order; taps go to the last one first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Shows or hides zoom in/out buttons at the bottom of the map. */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setZoomLevel(zoomLevel + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setZoomLevel(zoomLevel - 1);
				}
			});
			addView(zoomControls, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	/** Converts between map points and view pixels for the current centre and zoom level. */
	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint p, Point out) {
				if (out == null) out = new Point();
				double scale = pixelsPerE6(zoomLevel);
				out.x = (int) Math.round(viewWidth() / 2.0 + (p.getLongitudeE6() - (double) center.getLongitudeE6()) * scale);
				out.y = (int) Math.round(viewHeight() / 2.0 - (p.getLatitudeE6() - (double) center.getLatitudeE6()) * scale);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				double scale = pixelsPerE6(zoomLevel);
				return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - viewHeight() / 2.0) / scale),
						(int) Math.round(center.getLongitudeE6() + (x - viewWidth() / 2.0) / scale));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP counts as a tap; dragging never pans the map, unlike the real view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			List<Overlay> current = new ArrayList<Overlay>(overlays);
			for (int i = current.size() - 1; i >= 0; i--) {
				if (current.get(i).onTap(p, this)) return true;
			}
		}
		return super.onTouchEvent(event);
	}

	int setZoomLevel(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
		return zoomLevel;
	}

	void setMapCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : UNMEASURED_SIZE;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : UNMEASURED_SIZE;
	}

	/** Microdegrees that fit in the given number of pixels at a zoom level. */
	static double spanE6(int zoom, int pixels) {
		return pixels / pixelsPerE6(zoom);
	}

	/** Zoom level 1 shows the 360 degrees of longitude in 256 pixels; each level doubles that. */
	private static double pixelsPerE6(int zoom) {
		return 256.0 * Math.pow(2, zoom - 1) / 360e6;
	}
}
