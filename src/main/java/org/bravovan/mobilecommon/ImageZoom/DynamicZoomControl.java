package org.bravovan.mobilecommon.ImageZoom;

/**
 * Changes a ZoomState by zoom and pan steps, keeping the zoom between 1 and MAX_ZOOM and the pan
 * inside the image.
 */
public class DynamicZoomControl {
	private static final float MAX_ZOOM = 16f;
	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient = new AspectQuotient();

	public ZoomState getZoomState() { return mState; }

	public void setAspectQuotient(AspectQuotient aspectQuotient) { mAspectQuotient = aspectQuotient; }

	/**
	 * Zooms by the factor around the point (x, y), given as fractions of the view.
	 */
	public void zoom(float factor, float x, float y) {
		float aq = mAspectQuotient.get();
		float prevZoomX = mState.getZoomX(aq);
		float prevZoomY = mState.getZoomY(aq);
		mState.setZoom(Math.max(1f, Math.min(MAX_ZOOM, mState.getZoom() * factor)));
		float newZoomX = mState.getZoomX(aq);
		float newZoomY = mState.getZoomY(aq);
		mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / newZoomX));
		mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / newZoomY));
		limitPan();
		mState.notifyObservers();
	}

	/**
	 * Moves by (dx, dy), given as fractions of the view.
	 */
	public void pan(float dx, float dy) {
		float aq = mAspectQuotient.get();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aq));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aq));
		limitPan();
		mState.notifyObservers();
	}

	private void limitPan() {
		float aq = mAspectQuotient.get();
		float halfX = .5f / mState.getZoomX(aq);
		float halfY = .5f / mState.getZoomY(aq);
		mState.setPanX(Math.max(Math.min(halfX, .5f), Math.min(Math.max(1f - halfX, .5f), mState.getPanX())));
		mState.setPanY(Math.max(Math.min(halfY, .5f), Math.min(Math.max(1f - halfY, .5f), mState.getPanY())));
	}
}
