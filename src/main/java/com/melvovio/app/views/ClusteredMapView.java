package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.TCObject;
import com.melvovio.tcanalytics.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A map of points (rows with lat, lon, id, name and tags): a marker each, titled with its id and
 * named by its snippet, drawn as its tags say (bulk, basefeed, else premium). Markers that would
 * overlap at the current zoom level are drawn as one cluster, with their count; a tap on a
 * cluster zooms in on it, a tap on a marker goes to the tap listener.
 */
public class ClusteredMapView extends MapView {
	private List<TCObject> points = new ArrayList<TCObject>();
	private OverlayItemOnTapListener listener;
	/**
	 * -1 matches no zoom level, so the first onDraw always clusters.
	 */
	private int clusteredAt = -1;
	private List<Markers> made = new ArrayList<Markers>();

	public ClusteredMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void putPoints(List<TCObject> points) {
		this.points = points;
		cluster();
	}

	public void setOnTapListener(OverlayItemOnTapListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// the zoom level changed since the markers were clustered
		if (getZoomLevel() != clusteredAt)
			cluster();
		super.onDraw(canvas);
	}

	/**
	 * Groups the points greedily: a point joins the first cluster whose first point lies within a
	 * marker's width of it, in pixels at the current zoom level.
	 */
	private void cluster() {
		clusteredAt = getZoomLevel();
		Markers bulk = new Markers(getResources().getDrawable(R.drawable.marker_bulk)),
				basefeed = new Markers(getResources().getDrawable(R.drawable.marker_basefeed)),
				premium = new Markers(getResources().getDrawable(R.drawable.marker_premium)),
				clusters = new Markers(getResources().getDrawable(R.drawable.cluster));
		// Two points join when both their x and y pixel distances are under the cluster drawable's
		// width: at 40 px wide, points 30 px apart in x and 10 in y join.
		int near = clusters.marker.getIntrinsicWidth();
		List<List<OverlayItem>> groups = new ArrayList<List<OverlayItem>>();
		List<String> tags = new ArrayList<String>();
		Point p = new Point(), q = new Point();
		for (TCObject tco : points) {
			// Degrees to microdegrees, as GeoPoint takes them: 51.442 becomes 51442000. A lat or
			// lon that is not a number throws here.
			OverlayItem item = new OverlayItem(new GeoPoint((int) (Double.parseDouble(tco.get("lat")) * 1E6),
					(int) (Double.parseDouble(tco.get("lon")) * 1E6)), tco.get("id"), tco.get("name"));
			getProjection().toPixels(item.getPoint(), p);
			List<OverlayItem> group = null;
			// Compares only with each group's first point, so a group can spread wider than one
			// marker; the first matching group wins.
			for (List<OverlayItem> g : groups) {
				getProjection().toPixels(g.get(0).getPoint(), q);
				if (group == null && Math.abs(p.x - q.x) < near && Math.abs(p.y - q.y) < near)
					group = g;
			}
			if (group == null) {
				groups.add(group = new ArrayList<OverlayItem>());
				// A group keeps its first point's tags; they choose the marker only when the point
				// stays alone.
				tags.add(tco.get("tags", ""));
			}
			group.add(item);
		}
		for (int i = 0; i < groups.size(); i++) {
			List<OverlayItem> g = groups.get(i);
			if (g.size() > 1)
				clusters.add(new OverlayItem(g.get(0).getPoint(), null, String.valueOf(g.size())));
			else if (tags.get(i).contains("bulk"))
				bulk.add(g.get(0));
			else if (tags.get(i).contains("basefeed"))
				basefeed.add(g.get(0));
			else
				premium.add(g.get(0));
		}
		// replaces only the markers made here; overlays that others added stay
		getOverlays().removeAll(made);
		made = Arrays.asList(bulk, basefeed, premium, clusters);
		getOverlays().addAll(made);
		invalidate();
	}

	/**
	 * The markers of one drawable; a cluster's snippet is its count, drawn on it.
	 */
	class Markers extends ItemizedOverlay<OverlayItem> {
		final Drawable marker;
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Paint count = new Paint(Paint.ANTI_ALIAS_FLAG);

		Markers(Drawable marker) {
			super(boundCenterBottom(marker));
			this.marker = marker;
			count.setColor(Color.WHITE);
			count.setTextAlign(Paint.Align.CENTER);
			count.setTextSize(getResources().getDisplayMetrics().density * 12);
		}

		void add(OverlayItem item) {
			items.add(item);
			// populate must follow every change to items, before the overlay draws or takes taps.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Point p = new Point();
			for (OverlayItem item : items) {
				if (item.getTitle() != null)
					continue;
				getProjection().toPixels(item.getPoint(), p);
				// The marker is bound with its bottom centre on the point, so half its height up
				// puts the count on its middle.
				canvas.drawText(item.getSnippet(), p.x, p.y - marker.getIntrinsicHeight() / 2, count);
			}
		}

		@Override
		protected boolean onTap(int index) {
			OverlayItem item = items.get(index);
			if (item.getTitle() == null) {
				getController().animateTo(item.getPoint());
				// Two levels in; the next onDraw sees the new level and clusters again.
				getController().setZoom(getZoomLevel() + 2);
			} else if (listener != null) {
				listener.onTap(item);
			}
			// Every tap is taken, so overlays below get none.
			return true;
		}
	}
}
