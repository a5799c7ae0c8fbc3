/*
 * Cancels an existing PayPal payment on the server on a background thread behind a modal progress
 * dialog, then reports the outcome to the Activity as an android.os.Message. The constructor
 * stores the payment and requires the cancel, MFA challenge and session timeout listeners.
 * doInBackground makes one CancelPayment call with the stored user token and keeps only the result
 * code and info. onPostExecute sends MFA-required and expired-token codes to their listeners.
 * Otherwise it fills the Message and passes it on, unless the item also carries an error.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.PayPalMethods;

public class PayPalCancelPaymentTask extends AsyncTask<Void, Void, TaskResultItem>
{	
	private Activity _activity;
	private ProgressDialog progDialog;
	/**
	 * The payment is fixed at construction and sent as is by doInBackground.
	 */
	private PayPalPayment paymentToCancel = null;
	private onPayPalCancelListener _listener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	//sub-class methods
	public PayPalCancelPaymentTask(Activity activity, PayPalPayment PayPalPayment)
	{ 
		_activity = activity; 
		paymentToCancel = PayPalPayment;		
		try
		{_listener = (onPayPalCancelListener)_activity; }
		catch (Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement onBillPayCancelListener to use this task."); }
		try { mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity; }
		catch (Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task."); }
		try { sessionTimeoutListener = (SessionTimeoutListener)_activity; }
		catch(Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task."); }
	}
	
	@Override
	protected void onPreExecute() 
	{
		ShowProgressDialog(
				_activity.getResources().getString(R.string.ui_ProgressTitle), 
				_activity.getResources().getString(R.string.ui_BillPayCancelPaymentProgressDescription));
	}
	
	@Override
	protected TaskResultItem doInBackground(Void... params) 
	{
		TaskResultItem result = null;
		
		try
		{
			PayPalMethods m = new PayPalMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
			m.CancelPayment(paymentToCancel);
			result = new TaskResultItem(m.getResult(), m.getInfo(), null);
		} 
		catch (NetworkConnectionException ex)
		{ result = new TaskResultItem(new Error(0L,ex.getMessage(), null)); }
		catch (Exception e) { result = new TaskResultItem(new Error(0L,e.getMessage(), null)); }
		
		return result;
	}
	
	@Override
	protected void onPostExecute(TaskResultItem result) 
	{						
		HideProgressDialog();
		// The Message serves as a result holder: arg1 is 1 for success or 0 for failure, and obj
		// carries the info text only on failure.
		Message message = new Message();
		// A null result closes the dialog and notifies no listener. An item with only an error
		// shows it and notifies no listener either.
		if(result != null && result.getResult() == null && result.getError() != null)
		{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
		if(result != null && result.getResult() != null)
		{
			// MFA is checked before an expired token. Both comparisons ignore case.
			if(result.getResult().equalsIgnoreCase("MFAREQUIRED")) { mfaChallengeRequestListener.onMFAChallengeRequest(); }
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN")) { sessionTimeoutListener.onSessionTimeout(); }
			else
			{
				// Failure is decided by exclusion. An empty code, or one equal ignoring case to
				// the bill-pay code looked up for "AddPaymentFailed", sets arg1 to 0. Every other
				// code, including ones not recognised here, sets arg1 to 1.
				if(result.getResult().equalsIgnoreCase("") || result.getResult().equalsIgnoreCase(Enums.BillPayCodes.GetBillPayCode(_activity.getApplicationContext(), "AddPaymentFailed")))
				{
					message.arg1 = 0;
					//only adding the info if there is any
					if(result.getInfo().equalsIgnoreCase("") == false) { message.obj = result.getInfo(); }
				}
				else { message.arg1 = 1; }
				
				if(_listener != null) 
				{ 
					// An error is shown in a dialog instead of calling the listener, so the
					// Message is not delivered in that case.
					if(result.getError() != null)
					{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
					else
					{ _listener.OnPayPalCancelPaymentComplete(message); } 
				}
			}
		}
	}
	
	private void ShowProgressDialog(String Title, String Message){ progDialog = ProgressDialog.show(_activity, Title, Message, true, false); }
	private void HideProgressDialog(){ if(progDialog != null && progDialog.isShowing()){ progDialog.dismiss(); } }
	
	@Override
	protected void onCancelled(){ HideProgressDialog(); }
	
	public interface onPayPalCancelListener { public void OnPayPalCancelPaymentComplete(Message result); }
}
