package org.bravovan.mobilecommon.ImageZoom;

import java.util.Observable;

/**
 * Pan (the image point at the view's centre, 0 to 1 on each axis) and zoom of an image.
 * Observers hear of a change when notifyObservers is called.
 */
public class ZoomState extends Observable {
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;
	private float mZoom = 1f;

	public float getPanX() { return mPanX; }
	public float getPanY() { return mPanY; }
	public float getZoom() { return mZoom; }

	public void setPanX(float panX) {
		if (panX != mPanX) { mPanX = panX; setChanged(); }
	}

	public void setPanY(float panY) {
		if (panY != mPanY) { mPanY = panY; setChanged(); }
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) { mZoom = zoom; setChanged(); }
	}

	/** Horizontal zoom for the content's aspect relative to the view's. */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
