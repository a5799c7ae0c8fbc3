package org.bravovan.mobilecommon.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.shared.Formatters;

/**
 * A PayPal payment a row: date, recipient, amount and status.
 */
public class PayPalListItemAdapter extends ListItemAdapter {

	public PayPalListItemAdapter(Activity activity, int resourceId, ArrayList<PayPalPayment> items) {
		super(activity, resourceId, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getActivity()).inflate(getResourceId(), parent, false);
		PayPalPayment payment = (PayPalPayment) getItem(position);
		((TextView) row.findViewById(R.id.lblPayPalDate)).setText(payment.getFormattedDate());
		((TextView) row.findViewById(R.id.lblPayPalDescription)).setText(payment.getRecipient());
		((TextView) row.findViewById(R.id.lblPayPalItemAmount)).setText(Formatters.FormatCurrency(payment.getAmount()));
		((TextView) row.findViewById(R.id.lblPayPalItemStatus)).setText(payment.getTransactionStatusDecription());
		return row;
	}
}
