/*
 * Static help screen that inflates its layout and applies the shared title-bar settings, with no
 * data of its own.
 */
package org.bravovan.mobilecommon.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.bravovan.mobilecommon.R;

public class PayPalHowView extends BaseView {
	
	private ImageView imgTitle;
	private RelativeLayout TitleBar;
	private ImageButton btnCloseWindow;
	
	public static class Settings {
	public static boolean HideImageTitle = false;
	
	//added for titlebar
	public static boolean ShowTitleBar = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.paypalhowview);
	    
	    //titlebar
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		
		// Both flags are static and read only here, so they must be set before the activity
		// starts.
		if (imgTitle != null && Settings.HideImageTitle) {
			imgTitle.setVisibility(View.GONE);
		}
		// The title bar is shown only when enabled and hidden otherwise. Layouts without these
		// views skip the step because of the null checks.
		if (TitleBar != null && Settings.ShowTitleBar) {
			TitleBar.setVisibility(View.VISIBLE);
		} else if (TitleBar != null) {
			TitleBar.setVisibility(View.GONE);
		}
		// The close button finishes with RESULT_CANCELED, as the other views in this package do.
		if (btnCloseWindow != null)
			btnCloseWindow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
				
			});
		//end titlebar
	}
}
