/*
 * Map overlay that holds a list of markers, draws them through the balloon overlay base class and
 * passes balloon taps on to the hosting activity. Markers are added one at a time, and after each
 * add the overlay reads them back through size and createItem.
 */
package org.bravovan.mobilecommon30minus.shared;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;

import java.util.ArrayList;

public class LocationMarkers extends BalloonItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	protected OnBallonTapListener balloonTapListener;
	
	public LocationMarkers(Drawable defaultMarker, MapView mapView, Activity activity) {
		super(boundCenter(defaultMarker), mapView);
		// The activity must implement OnBallonTapListener or this cast throws ClassCastException;
		// a null activity leaves the listener null, which onBalloonTap allows for.
		this.balloonTapListener = (OnBallonTapListener) activity;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Always passes false for the shadow flag, so marker shadows are never drawn.
		super.draw(canvas, mapView, false);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return (overlayItems.get(i));
	}

	@Override 
	public int size() {
		return (overlayItems.size());
	}
	
	public void addOverlay(OverlayItem overlay) {
		overlayItems.add(overlay);
		// populate() has to follow each add so the overlay reads the new size and items again;
		// without it the new marker is not shown.
		populate();
	}
    
	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		if(this.balloonTapListener != null){
			this.balloonTapListener.onBalloonTap(index, item);
		}
		// Returns true even when no listener is set, so the tap always counts as handled.
		return true;
	}

	public interface OnBallonTapListener{
		void onBalloonTap(int index, OverlayItem item);
	}
}
