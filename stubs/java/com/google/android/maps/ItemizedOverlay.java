package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Stand-in for Google Maps v1: markers for a list of items that the subclass supplies through
 * size and createItem, read again on each populate. A tap on an item's point taps the item.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	/**
	 * The default marker is ignored here, unlike Google Maps v1, which draws it for items without
	 * their own.
	 */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected static Drawable boundCenter(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight() / 2,
				marker.getIntrinsicWidth() / 2, marker.getIntrinsicHeight() / 2);
		return marker;
	}

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	public final Item getItem(int position) { return mItems.get(position); }
	public Item getFocus() { return mFocus; }
	public void setFocus(Item item) { mFocus = item; }

	public int getLatSpanE6() {
		return span(GeoPoint::getLatitudeE6);
	}

	public int getLonSpanE6() {
		return span(GeoPoint::getLongitudeE6);
	}

	private int span(java.util.function.ToIntFunction<GeoPoint> coordinate) {
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : mItems) {
			min = Math.min(min, coordinate.applyAsInt(item.getPoint()));
			max = Math.max(max, coordinate.applyAsInt(item.getPoint()));
		}
		return mItems.isEmpty() ? 0 : max - min;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		for (int i = 0; i < mItems.size(); i++) {
			GeoPoint p = mItems.get(i).getPoint();
			// Taps need an exact point match here; Google Maps v1 hit-tests the marker instead.
			if (p.getLatitudeE6() == point.getLatitudeE6() && p.getLongitudeE6() == point.getLongitudeE6())
				return onTap(i);
		}
		return false;
	}
}
