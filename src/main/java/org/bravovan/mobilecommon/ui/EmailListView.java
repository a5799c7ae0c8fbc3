/*
 * Shows a list of email addresses passed in the intent and returns the tapped one to the caller.
 * The addresses come from a string array-list extra and are displayed through AddressAdapter. A
 * tap puts the chosen address into the calling intent and returns it with RESULT_OK. Flurry
 * session tracking starts and ends with the activity only when the API key resource is non-empty.
 * Result codes 201, 2 and 3 from child activities are forwarded upward.
 */
package org.bravovan.mobilecommon.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.AddressAdapter;

public class EmailListView extends ListActivity {

	private ImageView imgTitle = null;
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;

	public static class Settings {
		public static boolean HideImageTitle = false;
		public static boolean ShowTitleBar = false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetupView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop uses the same key test, so each started Flurry session is matched by an end.
		if (!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")) {
			FlurryAgent.onStartSession(this, getResources().getString(R.string.appdata_FlurryAPIKey));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")) {
			FlurryAgent.onEndSession(this);
		}
	}

	private void SetupView() {
		setContentView(R.layout.addresslistview);
		setTitle(R.string.ui_EmailListViewTitle);

		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		// Set title image visibility
		if (imgTitle != null && Settings.HideImageTitle)
			imgTitle.setVisibility(View.GONE);

		// Set title bar visibility
		if (TitleBar != null && Settings.ShowTitleBar)
			TitleBar.setVisibility(View.VISIBLE);
		else if (TitleBar != null)
			TitleBar.setVisibility(View.GONE);

		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}

		// Set the custom title for the Activity
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar)
			txtTitle.setText(R.string.ui_EmailListViewTitle);

		Intent callingIntent = getIntent();
		if (callingIntent != null) {
			ArrayList<String> emails = callingIntent.getStringArrayListExtra("org.bravovan.ibranch.EMAILLIST");
			// Read before the adapter is set. With no rows laid out it is -1, and the selection
			// below falls back to 0.
			int lastVisible = getListView().getLastVisiblePosition();

			// Set the adapter for the list view
			setListAdapter(new AddressAdapter(this, emails));

			// Set the last visible so it does not move the list
			getListView().setSelection((lastVisible > -1) ? lastVisible : 0);
		} else
			finish();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent callingIntent = getIntent();
		// A null item leads to RESULT_CANCELED instead of a selection.
		String selectedEmail = (String) l.getItemAtPosition(position);
		if (selectedEmail != null && callingIntent != null) {
			// The calling intent itself is returned as the result data, so the caller gets its own
			// extras back along with the selected address.
			callingIntent.putExtra("org.bravovan.ibranch.EMAILSELECTEDITEM", selectedEmail);
			setResult(RESULT_OK, callingIntent);
			finish();
		} else {
			setResult(RESULT_CANCELED, callingIntent);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After the base class runs, codes 201, 2 and 3 are passed to the caller and this screen
		// closes. Any other code leaves the screen open.
		super.onActivityResult(requestCode, resultCode, data);

		// Pass these result codes back to the caller
		if (resultCode == 201) {
			setResult(201);
			finish();
		} else if (resultCode == 2) {
			setResult(2);
			finish();
		} else if (resultCode == 3) {
			setResult(3);
			finish();
		}
	}

}
