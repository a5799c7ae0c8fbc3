package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** Stand-in for Google Maps v1: a marked point with a title, a snippet and its own marker. */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() { return mPoint; }
	public String getTitle() { return mTitle; }
	public String getSnippet() { return mSnippet; }
	public void setMarker(Drawable marker) { mMarker = marker; }
}
