/*
 * Shows the outcome of a remote check deposit: front and back thumbnails taken from
 * RemoteDepositGlobal, a reference number when the deposit completed, and per-side tables of error
 * and warning rows. onCreate reads a pipe-separated message string ("errors") and a "complete"
 * flag from the intent extras, then SetupView builds the whole screen from those two fields.
 * onConfigurationChanged calls SetupView again, so the layout, the rows and the activity result
 * are rebuilt from the stored fields. The result starts as DEPOSIT_INCOMPLETE, and parsing may
 * change it to DEPOSIT_COMPLETE or DEPOSIT_BLUEPOINT_ERROR. onDestroy detaches background
 * drawables and empties every view group under the root.
 */
package org.bravovan.mobilecommon.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.webservices.utilities.RemoteDepositGlobal;

public class RemoteDepositStatusView extends BaseView{
	/**
	 * Result codes handed to setResult so the calling screen can tell how the deposit ended.
	 */
	public final static int DEPOSIT_COMPLETE = 0;
	public final static int DEPOSIT_BLUEPOINT_ERROR = 1;
	public final static int DEPOSIT_INCOMPLETE = 2;
	
	/**
	 * Raw pipe-separated message string from the "errors" extra; when it is null, no rows, summary
	 * or reference number are shown.
	 */
	private String webError;
	private TableLayout frontErrors = null;
	private TableLayout backErrors = null;
	private RelativeLayout rowRDCComplete = null;
	private TextView txtRDCReferenceNumber = null;
	/**
	 * Value of the "complete" extra; when true, the message string is read for a reference number
	 * instead of vendor-specific error handling.
	 */
	private boolean complete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        Bundle extras = getIntent().getExtras();
            
        if(extras != null){
	    	if(extras.containsKey("errors")){
	    		webError = extras.getString("errors");
	    	}
	
	    	if(extras.containsKey("complete")){
	    		complete = extras.getBoolean("complete");
	    	}
        }
    	
    	SetupView();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		SetupView();
	}
    
    private void SetupView(){
    	
        setContentView(R.layout.remotedepositstatusview);
        // Default result, set again on every rebuild; only the message loop below can replace it.
        this.setResult(DEPOSIT_INCOMPLETE);
		
    	rowRDCComplete = (RelativeLayout)findViewById(R.id.rowRDCCompleteInfo);
        txtRDCReferenceNumber = (TextView)findViewById(R.id.lblReferenceNumber);
        
        if(RemoteDepositGlobal.smallFront != null){
        	ImageView frontImage = (ImageView)findViewById(R.id.frontImage);
        	frontImage.setImageBitmap(RemoteDepositGlobal.smallFront);
        }
        if(RemoteDepositGlobal.smallBack != null){
        	ImageView backImage = (ImageView)findViewById(R.id.backImage);
        	backImage.setImageBitmap(RemoteDepositGlobal.smallBack);
        }
        
        frontErrors = (TableLayout)findViewById(R.id.tblFrontError);
        backErrors = (TableLayout)findViewById(R.id.tblBackError);
        
        // These flags test the whole webError string, not the current token, and are set only once
        // a FRONT or BACK marker token is reached.
        Boolean containsError = false;
        Boolean containsWarning = false;
        // frontSide records which section the loop is in: a FRONT token sets it and a BACK token
        // clears it, so tokens before any marker count as back side.
        Boolean frontSide = false;

        	if(this.webError != null){
	        	// Example: "FRONT|Error:Blurry|BACK|Warning:Dark" gives four tokens; "Blurry"
	        	// becomes an error row in frontErrors and "Dark" a warning row in backErrors.
	        	String[] messages = webError.split("\\|");
	        	
	        	for(int i = 0; i < messages.length; i++){
	        		if(messages[i].equalsIgnoreCase("FRONT"))
	        		{
	        			frontSide = true;
		        		
		        		if(this.webError.contains("Error"))
		        			containsError = true;
		        		if(this.webError.contains("Warning"))
		        			containsWarning = true;
	        		}
	        		if(messages[i].equalsIgnoreCase("BACK"))
	        		{
	        			frontSide = false;
	        			
		        		if(this.webError.contains("Error"))
		        			containsError = true;
		        		if(this.webError.contains("Warning"))
		        			containsWarning = true;
	        		}
	        		
	    			// For a completed deposit, token index 1, trimmed, is shown as the reference
	    			// number; for "OK|12345" the label reads 12345 and the result becomes
	    			// DEPOSIT_COMPLETE.
	    			if(complete){
			        	String refNumber = messages[1].trim();
	        			txtRDCReferenceNumber.setText(refNumber);
	        			rowRDCComplete.setVisibility(View.VISIBLE);
	        			this.setResult(DEPOSIT_COMPLETE);
	        		}else if(this.getResources().getString(R.string.appdata_RDCVendor).equalsIgnoreCase("bluepoint")){
	        			if(!frontSide){
	        				Log.d("RDStatus", "Set Result");
	        				this.setResult(DEPOSIT_BLUEPOINT_ERROR);
	        			}
	        		}
	    			
		        	// Only tokens starting with Error or Warning make rows; the row text is the
		        	// piece between the first and second colon, and the icon follows the prefix,
		        	// so "Warning:Dark" shows "Dark" with the warning icon.
		        	if(frontSide && (messages[i].startsWith("Error") || messages[i].startsWith("Warning"))){
		        		Log.d("RDSV", messages[i]);
			        	View rowView = this.getLayoutInflater().inflate(R.layout.remotedeposit_error_row,null);
			    			TextView errorText = (TextView)rowView.findViewById(R.id.rdcText);
		        			errorText.setText(messages[i].split(":")[1]);
			    			ImageView errorImage = (ImageView)rowView.findViewById(R.id.rdcImage);
		        			if(messages[i].startsWith("Error")){
			        			errorImage.setImageDrawable(this.getResources().getDrawable(R.drawable.remotedepositerror));
		        			}else{
			        			errorImage.setImageDrawable(this.getResources().getDrawable(R.drawable.remotedepositwarning));			        				
		        			}
		        			
			        	this.frontErrors.addView(rowView);
		        	}
		        	// Same row construction as the front side, but the row goes into the back
		        	// table.
		        	if(!frontSide && (messages[i].startsWith("Error") || messages[i].startsWith("Warning"))){
			        	View rowView = this.getLayoutInflater().inflate(R.layout.remotedeposit_error_row,null);
			    			TextView errorText = (TextView)rowView.findViewById(R.id.rdcText);
		        			errorText.setText(messages[i].split(":")[1]);
			    			ImageView errorImage = (ImageView)rowView.findViewById(R.id.rdcImage);
		        			if(messages[i].startsWith("Error")){
			        			errorImage.setImageDrawable(this.getResources().getDrawable(R.drawable.remotedepositerror));
		        			}else{
			        			errorImage.setImageDrawable(this.getResources().getDrawable(R.drawable.remotedepositwarning));			        				
		        			}
		        			
			        	this.backErrors.addView(rowView);
		        	}
	        	}
	        	
	        	// After the individual rows, each side whose marker appears gets one summary row,
	        	// with the error text taking priority over the warning text.
	        	if(this.webError.contains("FRONT")){
	        		View row2View = this.getLayoutInflater().inflate(R.layout.remotedeposit_error_row,null);
	        		TextView errorText = (TextView)row2View.findViewById(R.id.rdcText);
	    			ImageView errorImage = (ImageView)row2View.findViewById(R.id.rdcImage);
	    			if(containsError)
	    				errorText.setText(this.getResources().getString(R.string.ui_RemoteDepositStatusError));
	    			else if(containsWarning)
	    				errorText.setText(this.getResources().getString(R.string.ui_RemoteDepositStatusWarning));
	            	
	    			if(containsError || containsWarning)
	    				this.frontErrors.addView(row2View);
	        	}
	        	if(this.webError.contains("BACK")){
	        		View rowView = this.getLayoutInflater().inflate(R.layout.remotedeposit_error_row,null);
	        		TextView errorText = (TextView)rowView.findViewById(R.id.rdcText);
	    			ImageView errorImage = (ImageView)rowView.findViewById(R.id.rdcImage);
	    			if(containsError)
	    				errorText.setText(this.getResources().getString(R.string.ui_RemoteDepositStatusError));
	    			else if(containsWarning)
	    				errorText.setText(this.getResources().getString(R.string.ui_RemoteDepositStatusWarning));
	            	
	    			if(containsError || containsWarning)
	    				this.backErrors.addView(rowView);
	        	}
        	}
        }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
          
        // Starts the drawable cleanup from the layout's RootView.
        unbindDrawables(findViewById(R.id.RootView));     
        System.gc();
    }

    /**
     * Depth-first walk: each view's background callback is cleared, and a group's children are
     * processed before removeAllViews detaches them.
     */
    private void unbindDrawables(View view) 
    {            
    	if (view.getBackground() != null) 
    	{
    		view.getBackground().setCallback(null);
    	}
    	
    	if (view instanceof ViewGroup) 
    	{
    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
    		{
    			unbindDrawables(((ViewGroup) view).getChildAt(i));
    		}
    		
    		((ViewGroup) view).removeAllViews();
    	}
    }
}
