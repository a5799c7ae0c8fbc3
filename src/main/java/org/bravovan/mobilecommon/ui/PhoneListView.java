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

/**
 * Shows the phone numbers passed in the calling Intent. A tap returns the chosen number as extra
 * "org.bravovan.ibranch.PHONESELECTEDITEM" with RESULT_OK.
 */
public class PhoneListView extends ListActivity{

	/**
	 * Read only in SetupView during onCreate, so set these before the activity is launched.
	 */
	public static class Settings {
		public static boolean HideImageTitle = false;
		public static boolean ShowTitleBar = false;
	}
	
	private ImageView imgTitle;
	private RelativeLayout TitleBar;
	private ImageButton btnCloseWindow;
	private TextView txtTitle;	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imgTitle = null;
		TitleBar = null;
		btnCloseWindow = null;
		txtTitle = null;
		
		SetupView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//Start the Flurry session event
		if (!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")) {
		FlurryAgent.onStartSession(this, getResources().getString(R.string.appdata_FlurryAPIKey));
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		//Stop the Flurry session event
		
		if (!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")) {
		FlurryAgent.onEndSession(this);
		}
	}
	
	private void SetupView() {
		setContentView(R.layout.addresslistview);
		setTitle(R.string.ui_PhoneListViewTitle);
		
		//Setup local objects
		imgTitle = (ImageView)findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout)findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton)findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView)findViewById(R.id.txtTitle);

		//Hide the title image if requested
		if (imgTitle != null && Settings.HideImageTitle){
			imgTitle.setVisibility(View.GONE);
		}
		
		//Check to see if the Title Bar should be displayed or not.
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else {
			if (TitleBar != null) {
				TitleBar.setVisibility(View.GONE);
			}
		}
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
			txtTitle.setText(R.string.ui_PhoneListViewTitle);
		}
		
		//Load the phone list...
		//Get the calling Intent
		final Intent intent = getIntent();
		
		ArrayList<String> addressList;
		if (intent != null) {
			//Pull out phone list
			addressList = intent.getStringArrayListExtra("org.bravovan.ibranch.PHONELIST");		
			int index = getListView().getLastVisiblePosition();
			// addressList is null when the extra is absent, and it is passed on as is.
			this.setListAdapter(new AddressAdapter(this, addressList));
			getListView().setSelection((index > -1 ? index : 0));
		} else {
			//Nothing else to do...
			finish();
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);	
		Intent intent = getIntent();
		final String addr = (String)l.getItemAtPosition(position);
		if (addr != null && intent != null) {
			//Add the selected item to the intent and return to the calling activity
			intent.putExtra("org.bravovan.ibranch.PHONESELECTEDITEM", addr);			
			setResult(RESULT_OK, intent);
			finish();
		} else {
			//Cancel
			setResult(RESULT_CANCELED, intent);
			finish();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//Pass these results back to the caller
		if (resultCode == 201) {
			setResult (201);
			finish();
		} else if (resultCode == 2) {
			setResult (2);
			finish();
		} else if (resultCode == 3) {
			setResult (3);
			finish();
		}
	}
}
