package org.bravovan.mobilecommon.ImageZoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two fingers: pinching zooms around their midpoint. One finger: a drag pans.
 */
public class PinchZoomListener implements View.OnTouchListener {
	private DynamicZoomControl mZoomControl;
	private float mX, mY, mSpan;

	public PinchZoomListener(Context context) {
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mX = x;
				mY = y;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mSpan = span(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() > 1) {
					float span = span(event);
					if (mSpan > 0 && span > 0)
						mZoomControl.zoom(span / mSpan, (event.getX(0) + event.getX(1)) / 2 / v.getWidth(),
								(event.getY(0) + event.getY(1)) / 2 / v.getHeight());
					mSpan = span;
				} else {
					mZoomControl.pan((mX - x) / v.getWidth(), (mY - y) / v.getHeight());
				}
				mX = x;
				mY = y;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int other = event.getActionIndex() == 0 ? 1 : 0;
				mX = event.getX(other);
				mY = event.getY(other);
				break;
			default:
				break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
