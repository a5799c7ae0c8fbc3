package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.ixdevex.ibranch.R;

/**
 * Stand-in for the map-balloons overlay (no registry serves it): a tapped item gets the focus and
 * a balloon (balloon_overlay) with its title and snippet on the map; tapping the balloon calls
 * onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
	private final MapView mMapView;
	private View mBalloon;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
	}

	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(final int index) {
		final Item item = getItem(index);
		setFocus(item);
		if (mBalloon == null) {
			mBalloon = LayoutInflater.from(mMapView.getContext()).inflate(R.layout.balloon_overlay, mMapView, false);
			mMapView.addView(mBalloon);
		}
		((TextView) mBalloon.findViewById(R.id.balloon_item_title)).setText(item.getTitle());
		((TextView) mBalloon.findViewById(R.id.balloon_item_snippet)).setText(item.getSnippet());
		mBalloon.setVisibility(View.VISIBLE);
		mBalloon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(index, item);
			}
		});
		return true;
	}
}
