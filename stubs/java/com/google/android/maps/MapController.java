package com.google.android.maps;

/** Stand-in for Google Maps v1: keeps the map's centre and zoom level. */
public class MapController {
	private GeoPoint mCenter;
	private int mZoom = 1;

	public void setCenter(GeoPoint point) { mCenter = point; }
	public GeoPoint getCenter() { return mCenter; }
	public int setZoom(int zoomLevel) { mZoom = Math.max(1, Math.min(21, zoomLevel)); return mZoom; }
	public int getZoom() { return mZoom; }

	/** The zoom level at which the span, in micro-degrees, fills about the map. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int span = Math.max(Math.max(latSpanE6, lonSpanE6), 1);
		setZoom((int) Math.floor(Math.log(360e6 / span) / Math.log(2)));
	}
}
