package org.bravovan.mobilecommon.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;

/**
 * A list of strings (addresses, phone numbers or e-mail addresses), a row each.
 */
public class AddressAdapter extends ArrayAdapter<String> {
	public AddressAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.addresslistviewitem, R.id.lblItemBody, items);
	}
}
