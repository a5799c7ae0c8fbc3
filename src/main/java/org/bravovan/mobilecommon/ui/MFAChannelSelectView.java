package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.adapters.ListItemAdapter;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.shared.MFAUtility;

/**
 * Lists the MFA channels passed by LoginView. It returns the chosen channel, serialized under
 * MFASelectedChannel, with RESULT_OK. Close, or accept with no valid selection, returns
 * RESULT_CANCELED.
 */
public class MFAChannelSelectView extends BaseListView {

	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	private Button btnAccept = null;
	
	/**
	 * Static, so the value applies to every instance. It is read in SetupView and must be set
	 * before the activity starts.
	 */
	public static class Settings {
		/**
		 * Whether to show the Title Bar including Close Button, Title, and Submit Button
		 */
		public static boolean ShowTitleBar = false;
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       // Be sure to call the super class.
       super.onCreate(savedInstanceState);

       //Set up the list & the view
       SetupView();
      
	}
	


	
	public void SetupView() {
		//Inflate the list view itself
		//Find the required UI elements
		setContentView(R.layout.mfachannellistview);
		
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnAccept = (Button) findViewById(R.id.btnAccept);
		
		// Layouts without a TitleBar are allowed. Each use of it is null-checked.
		if ((TitleBar != null) && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		}
		else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}
		
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
					
				}
				
			});
		}
		
		if ((txtTitle != null) && (TitleBar != null) && Settings.ShowTitleBar) {
			txtTitle.setText(R.string.ui_MFAChannelListDialogTitle);
		}
		
		this.setTitle(R.string.ui_MFAChannelListDialogTitle);
		
		//Retrieve a list of MFAChannel objects from the intent extras
		Intent zIntent = getIntent();
		
		// finish() does not leave this method, so the accept button below is still wired.
		if (zIntent == null) {
			finish();			
		}
		else {
			String tRawData = zIntent.getStringExtra("org.bravovan.ibranch.MFAChannelList");
			// Needs a non-null list from the extra, since the ArrayList copy below would throw on
			// null.
			ArrayList<MFAChannel> tData = MFAUtility.DeserializeAccountInfoList(tRawData);
			
			//Copy the input list of items to the data list for this class
			ArrayList<MFAChannel> _data = new ArrayList<MFAChannel>(tData);
			
			//Create a list item adapter to render channel items with
			ListItemAdapter mAdapter = new ListItemAdapter(this, R.layout.listviewitem, R.id.lblItemBody, _data);
			mAdapter.setBoldHeader(true);
			mAdapter.setShowHeader(true);
			mAdapter.setDisplayMethod(0);
			mAdapter.setMoreIconVisibility(View.INVISIBLE);
			// Keeps the tapped row selected so getSelectedItem works in the accept handler.
			mAdapter.setMaintainSelectState(true);
			
			this.setListAdapter(mAdapter);
		}
		
		
		
		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListItemAdapter tAdapter = (ListItemAdapter) getListView().getAdapter();
				// A negative position means nothing is selected, which cancels. The exact class
				// check rejects rows that are not MFAChannel itself.
				int tSelectedItemPos = tAdapter.getSelectedItem();
				
				if ((tAdapter != null) && (tSelectedItemPos >=0) && (getListView().getItemAtPosition(tSelectedItemPos).getClass() == MFAChannel.class)) {
					MFAChannel tSelectedItem = (MFAChannel) getListView().getItemAtPosition(tSelectedItemPos);
					// The launching intent is reused as the result, so it also carries the channel
					// list back.
					Intent tIntent = getIntent();
					if ((tIntent != null) && (tSelectedItem != null)) {
						tIntent.putExtra("org.bravovan.ibranch.MFASelectedChannel", MFAUtility.SerializeMFAChannel(tSelectedItem));
						setResult(RESULT_OK, tIntent);
						finish();
					}
				}
				else {
					setResult(RESULT_CANCELED);
					finish();
				}
				
			}
			
		});
		
		
	}


}
