package com.google.android.maps;

import android.content.Context;

/** Stand-in for Google Maps v1: the device's position on the map, shown while enabled. */
public class MyLocationOverlay extends Overlay {
	private boolean mEnabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() { mEnabled = true; return true; }
	public void disableMyLocation() { mEnabled = false; }
	public boolean isMyLocationEnabled() { return mEnabled; }
}
