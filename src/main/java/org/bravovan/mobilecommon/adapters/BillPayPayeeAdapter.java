package org.bravovan.mobilecommon.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Payee;

/**
 * A payee a row, by its nickname or name.
 */
public class BillPayPayeeAdapter extends ArrayAdapter<Payee> {

	public BillPayPayeeAdapter(Context context, ArrayList<Payee> items) {
		super(context, R.layout.listitemselectview, R.id.lblItemBody, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.lblItemBody)).setText(getItem(position).getHeaderText());
		return row;
	}
}
