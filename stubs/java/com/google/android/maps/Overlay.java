package com.google.android.maps;

import android.graphics.Canvas;

/** Stand-in for Google Maps v1: something drawn on the map that may take taps. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
