package org.bravovan.mobilecommon.ImageZoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One finger: a drag pans; holding still for the long-press time first, then dragging up or
 * down, zooms in or out.
 */
public class LongPressZoomListener implements View.OnTouchListener {
	private final int mTouchSlop;
	private final long mLongPressTimeout;
	private DynamicZoomControl mZoomControl;
	private float mDownX, mDownY, mX, mY;
	private long mDownTime;
	private boolean mMoved, mZooming;

	public LongPressZoomListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mX = x;
				mDownY = mY = y;
				mDownTime = event.getEventTime();
				mMoved = mZooming = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
					mMoved = true;
					mZooming = event.getEventTime() - mDownTime >= mLongPressTimeout;
				}
				if (mMoved) {
					float dx = (x - mX) / v.getWidth(), dy = (y - mY) / v.getHeight();
					if (mZooming)
						mZoomControl.zoom((float) Math.pow(20, -dy), mDownX / v.getWidth(), mDownY / v.getHeight());
					else
						mZoomControl.pan(-dx, -dy);
				}
				mX = x;
				mY = y;
				break;
			default:
				break;
		}
		return true;
	}
}
