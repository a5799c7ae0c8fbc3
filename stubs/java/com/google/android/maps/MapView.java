package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1's map view; the map renderer is not rebuilt. It holds the overlays
 * and the controller's centre and zoom; its children are the balloons that overlays show.
 */
public class MapView extends FrameLayout {
	private final ArrayList<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() { return mOverlays; }
	public MapController getController() { return mController; }

	public void setBuiltInZoomControls(boolean on) {
	}
}
