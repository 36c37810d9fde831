package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;
import com.melvovio.app.utils.TCObject;

import java.util.List;

// SKELETON: to be written
public class ClusteredMapView extends MapView {
	public ClusteredMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void putPoints(List<TCObject> points) {
	}

	public void setOnTapListener(OverlayItemOnTapListener l) {
	}
}
