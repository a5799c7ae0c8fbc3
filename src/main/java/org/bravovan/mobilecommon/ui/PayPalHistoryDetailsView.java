/*
 * Shows one PayPal payment passed in the "org.bravovan.ibranch.PayPalHistoryItem" extra and lets
 * the user cancel it while it is pending. onCreate runs SetupView, which inflates the layout and
 * finds the views, and then WireUpListeners, which deserializes the payment and fills them, so
 * that order is required. Cancelling asks for confirmation, runs PayPalCancelPaymentTask and
 * reports back through OnPayPalCancelPaymentComplete. On success that callback clears the cached
 * history for the payment's month and finishes with result 7. ActiveTaskName and ActivePayment
 * record the running task so onMFACodeCheckComplete can start it again after a code check.
 */
package org.bravovan.mobilecommon.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.Formatters;
import org.bravovan.mobilecommon.shared.PayPalUtility;
import org.bravovan.mobilecommon.tasks.PayPalCancelPaymentTask;

public class PayPalHistoryDetailsView extends BaseView implements View.OnClickListener, PayPalCancelPaymentTask.onPayPalCancelListener {
	
	private TextView txtAccount = null;
	private TextView txtRecipient = null;
	private TextView txtAmount = null;
	private TextView txtDate;
	private TextView txtType;
	private TextView txtId = null;
	private Button btnCancelPayment = null;
	//titlebar
	private ImageView imgTitle = null;
	private RelativeLayout TitleBar = null;
	private ImageButton btnCloseWindow = null;
	private TextView txtTitle = null;
	//end titlebar
	
	private PayPalPayment _payment = null;
	
	/**
	 * Both are set just before the cancel task starts and are read only in onMFACodeCheckComplete.
	 */
	private String ActiveTaskName;
	private PayPalPayment ActivePayment;
	
	public static class Settings { 
				public static boolean HideImageTitle = false;
		//added for titlebar
				public static boolean ShowTitleBar = false;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetupView();
	    
	    WireUpListeners();
		
	}

	private void SetupView() {
			setContentView(R.layout.paypalhistorydetails);
			
			//titlebar
			imgTitle = (ImageView) findViewById(R.id.imgTitle);
			TitleBar = (RelativeLayout) findViewById(R.id.TitleBar);
			btnCloseWindow = (ImageButton) findViewById(R.id.btnCloseWindow);
			txtTitle = (TextView) findViewById(R.id.txtTitle);
			
			if(imgTitle != null && Settings.HideImageTitle) {
				imgTitle.setVisibility(View.GONE);
			}

			if (TitleBar != null && Settings.ShowTitleBar) {
				TitleBar.setVisibility(View.VISIBLE);
			} else if (TitleBar != null) {
				TitleBar.setVisibility(View.GONE);
			}
			if (btnCloseWindow != null)
				btnCloseWindow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setResult(RESULT_CANCELED);
						finish();
					}
					
				});
			if (txtTitle != null && TitleBar != null && Settings.ShowTitleBar) {
				txtTitle.setText(R.string.ui_BillPayHistoryDetailsLabel);
			}
			//end titlebar

			txtAccount = (TextView)findViewById(R.id.txtPayPalHistoryAccount);
			txtRecipient = (TextView)findViewById(R.id.txtPayPalHistoryRecipient);
			txtAmount = (TextView)findViewById(R.id.txtPayPalHistoryAmount);
			txtDate = (TextView)findViewById(R.id.txtPayPalHistoryDate);
			txtType = (TextView)findViewById(R.id.txtPayPalHistoryType);
			txtId = (TextView)findViewById(R.id.txtPayPalHistoryId);
			
			btnCancelPayment = (Button)findViewById(R.id.btnPayPalCancelPayment);
			
			// The cancel button starts hidden; WireUpListeners shows it and attaches the listener
			// only for a pending payment.
			btnCancelPayment.setVisibility(View.GONE);	
	}
	
	private void WireUpListeners() {	
	    try {
	    	
	    	setTitle(getResources().getString(R.string.ui_BillPayHistoryDetailsLabel));
	    	
	    	Intent intent = getIntent();
    	
	    	// Without a launching intent there is nothing to show, so the screen closes.
	    	if(intent != null) {
				_payment = PayPalUtility.DeserializePayPalInfo(intent.getStringExtra("org.bravovan.ibranch.PayPalHistoryItem"));
				
				if( _payment != null ) {
					if (_payment.isPending()) {
						btnCancelPayment.setVisibility(View.VISIBLE);	
						btnCancelPayment.setOnClickListener(this);
					} 
					
					// A payment with no source account is handled as a session timeout. The
					// remaining fields are still filled, even though onSessionTimeout finishes the
					// activity.
					if( _payment.getFromAccount() != null) {
						txtAccount.setText(_payment.getFromAccount().getDisplayName());
					} else {
						onSessionTimeout();
					}
	
					txtAmount.setText(Formatters.FormatCurrency(_payment.getAmount()));
					txtRecipient.setText(_payment.getRecipient());
					txtDate.setText(_payment.getFormattedDate());
					txtType.setText(_payment.getTransactionType().getType());
					txtId.setText(Integer.toString(_payment.getId()));
				}
			} else {
				finish();	
			}
		} catch (Exception e) {	    
		    // Any exception while reading or displaying the payment ends in the standard error
		    // dialog instead of a partly filled screen.
		    DialogUtility.ShowNoReturnDialog(this, GetStandardErrorMessage(), "FINISH");	    
		}	
	}

	@Override
	public void onSessionTimeout() {
		DialogUtility.ShowNoReturnDialog(this,getApplicationContext().getResources().getString(R.string.ui_SessionTimeoutMessage));
		// Result code 201 tells the caller that the session timed out.
		setResult(201); //SessionTimeout;
		finish(); 
	}

	public void onClick(View v) {
		// The session is checked here and again in the positive button's handler, because the
		// confirmation dialog can stay open while the session lapses.
		if (HasSessionTimedOut()) {
			onSessionTimeout();
		} else if(v.getId() == R.id.btnPayPalCancelPayment ) {
			
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
			confirmDialog.setTitle(getResources().getString(R.string.ui_BillPayConfirmCancelTitle));
			// A null listener makes the negative button only dismiss the dialog.
			confirmDialog.setNegativeButton(getResources().getString(R.string.ui_ConfirmationNegativeLabel),	null);
			
			confirmDialog.setPositiveButton(getResources().getString(R.string.ui_ConfirmationPositiveLabel),
				new DialogInterface.OnClickListener() {
		     		public void onClick(DialogInterface dialog, int whichButton) {
						if (HasSessionTimedOut()) {
							onSessionTimeout();
						} else {
							// The task name and payment are recorded before the task starts so
							// that a later code-check callback can recognise it.
							ActiveTaskName = PayPalCancelPaymentTask.class.getName();
							ActivePayment = _payment;
							new PayPalCancelPaymentTask(PayPalHistoryDetailsView.this, _payment).execute();
						}
		     		}
		     	});
			confirmDialog.show();
		}
	}

	@Override
	public void onMFACodeCheckComplete(boolean IsGood, String Value) {

		
		if (HasSessionTimedOut()) {
			onSessionTimeout();
		} else {
			// The cancel task is started again only when the code was accepted and the last task
			// recorded was the cancel task.
			if (IsGood && (ActiveTaskName == PayPalCancelPaymentTask.class.getName()) ) {
				if(ActivePayment != null) {
					new PayPalCancelPaymentTask(this, _payment).execute();
				} else {
					DialogUtility.ShowNoReturnDialog(this,getResources().getString(R.string.ui_BillPayAddPaymentFailedMessage));
				}	
			}
		}		
	}

	@Override
	public void OnPayPalCancelPaymentComplete(Message msg) {
		// arg1 of 0 means the cancel failed; any text in msg.obj is added on a new line after the
		// standard failure message.
		if (msg.arg1 == 0) {
		   	String msgText = getResources().getString(R.string.ui_BillPayCancelPaymentFailedMessage);
			if(msg.obj != null)
			{
				msgText = msgText + "\n" + msg.obj;
			}
	   		DialogUtility.ShowNoReturnDialog(this, msgText);
		}
		else
		{
			// Clear the cached history
			
			Date paymentDate = new Date(_payment.getFormattedDate());
			
			// Date.getMonth is zero-based and Date.getYear counts years since 1900, so 1900 is added
			// to match the calendar year of the history list's key: a March 2012 payment gives
			// "mobilecommonPayPalHistory_22012".
			int month =  paymentDate.getMonth();
			int year =  paymentDate.getYear() + 1900;
			
			String cacheKey = "mobilecommonPayPalHistory_" + String.valueOf(month) + String.valueOf(year);
			// Removing this month's entry means the next history read for that month is not served
			// from the cache.
			DataCache.clear(cacheKey);
			
			
			AlertDialog.Builder removeDialog = new AlertDialog.Builder(this);
	    	removeDialog.setTitle(getResources().getString(R.string.ui_BillPayCancelPaymentSuccessMessage));
	    	// The dialog cannot be dismissed, so pressing Ok is the only way on, and it is the
	    	// only path that returns result 7.
	    	removeDialog.setCancelable(false);
	    	
	    	removeDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		if (HasSessionTimedOut()) {
			    			onSessionTimeout();
			    		} else {
			    			// Result code 7 tells the caller the payment was cancelled.
			    			setResult(7);
			    			finish();
			    		}
			    	}
			    });
	    	
	    	removeDialog.show();

		}
	}

}
