/*
 * Binds a list of PayPalPaymentType items to rows of the listitemselectview layout, and each row
 * shows only a localized label. The label is the service string when the type equals "SERVICE"
 * ignoring case, and the personal string for any other value. getView reuses a recycled row when
 * it gets one; otherwise it wraps a freshly inflated layout in a new LinearLayout. It then sets
 * text, minimum height and left gravity on the lblItemBody text view.
 */
package org.bravovan.mobilecommon.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.PayPalPaymentType;

public class PayPalPaymentTypeItemAdapter extends ArrayAdapter<PayPalPaymentType> {

	ArrayList<PayPalPaymentType> _items = null;

	/**
	 * Minimum row height in pixels, as TextView.setMinHeight takes it; the three-argument
	 * constructor replaces this default of 35.
	 */
	private int _minHeight = 35;

	public PayPalPaymentTypeItemAdapter(Context context, ArrayList<PayPalPaymentType> items) {
		super(context, R.layout.listitemselectview, R.id.lblItemBody, items);
		_items = items;
	}

	public PayPalPaymentTypeItemAdapter(Context context, ArrayList<PayPalPaymentType> items, int minHeight) {
		super(context, R.layout.listitemselectview, R.id.lblItemBody, items);
		_items = items;
		_minHeight = minHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout itemView;

		if (convertView == null) {
			itemView = new LinearLayout(getContext());

			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(R.layout.listitemselectview, itemView, true);
		} else {
			// The cast holds only when convertView is a row this method built, which is always a
			// LinearLayout.
			itemView = (LinearLayout) convertView;
		}

		PayPalPaymentType payPalPaymentType = _items.get(position);

		TextView tvBody;

		String itemType;

		if (payPalPaymentType.getType().equalsIgnoreCase("SERVICE")) {
			itemType = getContext().getResources().getString(R.string.ui_PayPalPaymentTypeService);
		} else {
			itemType = getContext().getResources().getString(R.string.ui_PayPalPaymentTypePersonal);
		}

		tvBody = (TextView) itemView.findViewById(R.id.lblItemBody);
		tvBody.setText(itemType);

		// Height and gravity are set on every bind, not only on creation, so a recycled row gets
		// this adapter's values again.
		tvBody.setMinHeight(_minHeight);
		tvBody.setGravity(Gravity.LEFT);

		return itemView;
	}

}
