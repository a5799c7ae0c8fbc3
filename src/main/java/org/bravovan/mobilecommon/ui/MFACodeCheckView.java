/*
 * Shows a screen for entering a verification code and returns it to the caller that launched this
 * activity. Submitting puts the field's text into the extra
 * "org.bravovan.ibranch.MFASubmittedCode" on the launching intent and finishes with RESULT_OK; the
 * close and cancel buttons finish with RESULT_CANCELED. If the launching intent carries an error
 * extra, that message is shown in a dialog. Otherwise an SMS receiver is registered so that
 * incoming text fills the code field. The receiver is unregistered in onPause and onDestroy and
 * registered again in onResume.
 */
package org.bravovan.mobilecommon.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.listeners.MFASMSListener;
import org.bravovan.mobilecommon.receivers.MFASMSReceiver;
import org.bravovan.mobilecommon.shared.DialogUtility;

public class MFACodeCheckView extends BaseView implements MFASMSListener {

	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	private Button btnSubmitCode = null;
	private EditText txtMFACode = null;
	private Button btnCancelCode = null;

	/**
	 * Created here so the lifecycle methods always have a receiver to unregister or register;
	 * SetupView may replace it with one that has this view attached as listener.
	 */
	private MFASMSReceiver receiver = new MFASMSReceiver();
		
	/**
	 * The static flag is shared by every instance and read each time SetupView runs.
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

       SetupView();
		
		
	}
	
	public void SetupView() {
		setContentView(R.layout.mfacodecheckview);
		
		TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
		btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnSubmitCode = (Button) findViewById(R.id.btnSubmitCode);
		txtMFACode = (EditText) findViewById(R.id.txtMFACode);
		btnCancelCode = (Button) findViewById(R.id.btnCancelCode);
		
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
			txtTitle.setText(R.string.ui_MFACodeCheckTitle);
		}
		
		this.setTitle(R.string.ui_MFACodeCheckTitle);
		
		//Retrieve the launching intent
		Intent zIntent = getIntent();
		
		if (zIntent == null) {
			finish();			
		}
		
		// Empty text is returned as is; the launching intent is reused as the result, so the
		// caller reads the extra from the data it gets back.
		btnSubmitCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			
				Intent tIntent = getIntent();
				
				tIntent.putExtra("org.bravovan.ibranch.MFASubmittedCode", txtMFACode.getText().toString());
				setResult(RESULT_OK,tIntent);
				finish();
			}
			
		});
		
		if (btnCancelCode != null) {
			btnCancelCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
					
				}
				
			});
		}
		
		// The extra holds a string resource id, not text; if the id cannot be read, the
		// failed-code message id is used as the default.
		if (zIntent.hasExtra("org.bravovan.ibranch.MFACodeCheckError")) {
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(zIntent.getIntExtra("org.bravovan.ibranch.MFACodeCheckError", R.string.ui_MFACodeCheckFailedMessage)));
		}
		else {
			//Set up SMS receiver
			try {
				 
				// The listener is set before registration so the first broadcast already reaches
				// onMFASMSReceived.
				receiver = new MFASMSReceiver();		
				receiver.setMFSSMSListener(this);
		        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		        registerReceiver(receiver, filter);
	       
	        }
	        catch (Exception tException) {
	        	//Can't use this feature, ignore
	        	
	        }
		}



	}


	@Override
	public void onMFASMSReceived(String aSMS) {
		// Null or empty text is skipped, so anything the user has typed is kept.
		if ((txtMFACode != null) && (aSMS != null) && (!aSMS.equalsIgnoreCase(""))) {
			txtMFACode.setText(aSMS);
		}
		
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already unregistered the receiver by now, and Android throws for an
        // unregistered receiver, so the catch is expected here.
        try {
        if ( receiver != null ) {
            unregisterReceiver(receiver);
            }
        }
        catch (Exception tException) {
        	//can't unregister because never registered
        }
    }
    
    
    @Override
    public void onPause(){
        super.onPause(); 
    	try {
            if ( receiver != null ) {
            unregisterReceiver(receiver);
            }
        }
        catch (Exception tException) {
        	//can't unregister because never registered
        }
    }
    
    
    /**
     * Registering again after each pause limits SMS capture to the time the screen is in the
     * foreground.
     */
    @Override
    public void onResume(){
        super.onResume(); 
    	try {
        if ( receiver != null ) {
	        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	        registerReceiver(receiver, filter);
        }
    	}
        catch (Exception tException) {
        	//can't register
        }
    }

}
