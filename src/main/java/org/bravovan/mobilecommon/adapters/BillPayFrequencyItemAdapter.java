package org.bravovan.mobilecommon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.BillPayFrequencyItem;

/**
 * A bill-pay frequency a row, by its description, at least minHeight pixels high.
 */
public class BillPayFrequencyItemAdapter extends ArrayAdapter<BillPayFrequencyItem> {
	private final int _minHeight;

	public BillPayFrequencyItemAdapter(Context context, ArrayList<BillPayFrequencyItem> items, int minHeight) {
		super(context, R.layout.listitemselectview, R.id.lblItemBody, items);
		_minHeight = minHeight;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView body = (TextView) row.findViewById(R.id.lblItemBody);
		body.setText(getItem(position).getDescription());
		body.setMinHeight(_minHeight);
		return row;
	}
}
