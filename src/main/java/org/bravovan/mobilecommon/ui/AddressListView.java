/*
 * Shows the address strings passed in the launching intent and returns the tapped one as an extra
 * on that same intent. Static Settings control the title image and title bar. Analytics sessions
 * bracket onStart and onStop when the API key resource is non-empty. Certain result codes from
 * child activities are relayed back up before this list finishes.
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

public class AddressListView extends ListActivity {
	
	public static class Settings {
		/**
		 * Static flags read in SetupView; set them before starting the activity.
		 */
		public static boolean HideImageTitle = false;
		public static boolean ShowTitleBar = false;
	}
	
	private ImageView imgTitle = null;
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SetupView();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		// An empty key resource turns analytics off; start and end use the same test, so sessions
		// stay paired.
		if (!this.getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")){
			FlurryAgent.onStartSession(this, this.getResources().getString(R.string.appdata_FlurryAPIKey));
		}
	}
    
    @Override
	public void onStop() {
		super.onStop();
		if (!this.getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")){
			FlurryAgent.onEndSession(this);
		}
	}    
	
	
	private void SetupView(){
		setContentView(R.layout.addresslistview);
		setTitle(R.string.ui_AddressListViewTitle);
		
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);		
		
		//set the top image visibility
		if (imgTitle != null && Settings.HideImageTitle){
			imgTitle.setVisibility(View.GONE);
		}		
		
		//set the title bar visibility
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}
		
		//set the button click listeners
		if (btnCloseWindow != null) {
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close button returns RESULT_CANCELED with no data.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}		
		
		//set the text of the titlebar
		if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar){
			txtTitle.setText(R.string.ui_AddressListViewTitle);
		}
		
		Intent intent = getIntent();
		if (intent != null){
			// A missing extra yields null, which is handed to AddressAdapter as it is.
			ArrayList<String> arrStr = intent.getStringArrayListExtra("org.bravovan.ibranch.ADDRESSLIST");
			// Read before the adapter is set; -1 means no rows are laid out yet, which becomes 0
			// below.
			int posVisible = getListView().getLastVisiblePosition();
			
			setListAdapter(new AddressAdapter(this, arrStr));
			getListView().setSelection(posVisible > -1 ? posVisible : 0);
		} else {
			finish();
		}
	}
	
    @Override
	public void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);
    	
    	String selectedItem = null;
    	Intent intent = getIntent();
    	
    	selectedItem = (String)l.getItemAtPosition(position);
    	
    	// The selection goes back on the launching intent under its own key; a null row or missing
    	// intent cancels instead.
    	if (selectedItem != null && intent != null) {
            intent.putExtra("org.bravovan.ibranch.ADDRESSSELECTEDITEM", selectedItem);
            setResult(RESULT_OK, intent);
			finish();
    	} else {
    		setResult(RESULT_CANCELED, intent);
			finish();
    	}
    }

    @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {    	
	        super.onActivityResult(requestCode, resultCode, data);
	        
	        // Codes 201, 2 and 3 from a child are relayed unchanged and close this list, so they
	        // pass further up the activity stack; any other code leaves the list open.
	        if (resultCode == 201){
	        	setResult(201);
	        	finish();
	        } else if (resultCode == 2){
	        	setResult(2);
	        	finish();
	        } else if (resultCode == 3){
	        	setResult(3);
	        	finish();
	        }
    }
}
