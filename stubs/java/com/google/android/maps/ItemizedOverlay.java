// Stand-in for Google Maps v1's ItemizedOverlay (com.google.android.maps), which is not served: an
// overlay of items read through size() and createItem() on populate(), each drawn with the default
// marker at its point; a tap on a marker, or tapItem(index), reaches onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Half the side of the square that counts as a hit when the marker has no size. */
	private static final int TAP_SLOP = 12;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(); call after every change. */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/** The item at position, as read by the last populate(). */
	public final Item getItem(int position) {
		return items.get(position);
	}

	/** Sets the bounds so the bottom centre of the drawable sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = Math.max(d.getIntrinsicWidth(), 0);
			int h = Math.max(d.getIntrinsicHeight(), 0);
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	/** Called when the item at index is tapped; returns true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Simulates a tap on the item at index, as a tap on its marker would do. */
	public boolean tapItem(int index) {
		return onTap(index);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), at);
			Rect hit = defaultMarker == null ? new Rect() : new Rect(defaultMarker.getBounds());
			if (hit.isEmpty()) hit.set(-TAP_SLOP, -TAP_SLOP, TAP_SLOP, TAP_SLOP);
			if (hit.contains(tap.x - at.x, tap.y - at.y)) return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Nothing is drawn on the shadow pass, unlike Maps v1, which draws the marker's shadow
		// there.
		if (shadow || defaultMarker == null) return;
		Projection projection = mapView.getProjection();
		Point at = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
