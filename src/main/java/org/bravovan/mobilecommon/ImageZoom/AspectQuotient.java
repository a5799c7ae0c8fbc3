package org.bravovan.mobilecommon.ImageZoom;

import java.util.Observable;

/**
 * The content's aspect ratio divided by the view's.
 */
public class AspectQuotient extends Observable {
	private float mAspectQuotient = 1f;

	public float get() { return mAspectQuotient; }

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0)
			return;
		float quotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (quotient != mAspectQuotient) {
			mAspectQuotient = quotient;
			setChanged();
			notifyObservers();
		}
	}
}
