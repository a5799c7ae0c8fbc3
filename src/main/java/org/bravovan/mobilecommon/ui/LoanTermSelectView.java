/*
 * Shows the rate/term options of one loan type, passed in serialized, and returns the one the user
 * taps. onCreate decodes the loan type and shows or hides the optional title bar according to the
 * static Settings flag. It then lists a copy of the rates through ListItemAdapter. Any decode or
 * setup failure shows a standard error dialog and closes the screen. A row tap serializes that
 * RateTermInfo into the launching intent and returns RESULT_OK.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.LoanType;
import org.bravovan.mobilecommon.data.RateTermInfo;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoanInfoUtility;

public class LoanTermSelectView extends BaseListView {

	public static class Settings {
		/**
		 * Static and shared by every instance; it must be set before the screen is created to take
		 * effect.
		 */
		public static boolean ShowTitleBar = false;
	}

	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	private LoanType loanType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listselectview);
		// Uses the same extra key under which LoanTypeSelectView returns its serialized pick.
		loanType = LoanInfoUtility.DeserializeLoanType(getIntent().getExtras().getString("org.bravovan.ibranch.LoanTypeItem"));
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// The title bar widgets may be absent from the layout, hence the null checks throughout.
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Closing returns no data, so the caller sees a plain cancellation.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
			txtTitle.setText(R.string.ui_LoanTermSelectTitle);
		}
		if (loanType != null) {
			try {
				// If getRates returns null, the ArrayList constructor throws, and the catch below
				// shows the error dialog.
				List<RateTermInfo> rate = new ArrayList<RateTermInfo>(loanType.getRates());
				setTitle(getResources().getString(R.string.ui_LoanTermSelectTitle));
				// With no adapter attached yet this can be -1, which the clamp below turns into 0
				// so setSelection gets a valid index.
				int temp = getListView().getLastVisiblePosition();
				ListItemAdapter adapter = new ListItemAdapter(this, R.layout.listitemselectview, R.id.lblItemBody, rate);
				setListAdapter(adapter);
				if (temp <= -1) {
					temp = 0;
				}
				getListView().setSelection(temp);
			} catch (Exception e) {
				DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage));
				finish();
			}
		} else {
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_StandardErrorMessage));
			finish();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent data = getIntent();
		// The cast holds because the adapter was built from RateTermInfo items.
		RateTermInfo item = (RateTermInfo) l.getItemAtPosition(position);
		if (item != null && data != null) {
			data.putExtra("org.bravovan.ibranch.LoanTermItem", LoanInfoUtility.SerializeRateTerminfo(item));
			data.putExtra("org.bravovan.ibranch.IntentType", "org.bravovan.ibranch.LoanTermItem");
			setResult(RESULT_OK, data);
			finish();
		} else {
			// With no item, the result is a cancellation carrying the unchanged launching intent.
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}
}
