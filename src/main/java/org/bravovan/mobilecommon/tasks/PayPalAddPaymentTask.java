/*
 * Submits a new PayPal payment to the server on a background thread and reports success or failure
 * to the Activity as an android.os.Message. The constructor stores the payment and requires the
 * Activity to implement the add-payment, MFA challenge and session timeout listeners.
 * doInBackground makes one AddPayment call with the stored user token. onPostExecute closes the
 * progress dialog and sends MFA-required and expired-token codes to their listeners. Otherwise it
 * compares the code with the bill-pay "AddPaymentSucceeded" code to fill in the Message.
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

public class PayPalAddPaymentTask extends AsyncTask<Void, Void, TaskResultItem> 
{
	private Activity _activity;
	private ProgressDialog progDialog;
	/**
	 * The payment is fixed at construction and sent as is by doInBackground.
	 */
	private PayPalPayment paymentToAdd = null;
	private OnAddPaymentCompleteListener listener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	//sub-class methods
	public PayPalAddPaymentTask(Activity activity, PayPalPayment PayPalPayment)
	{
		_activity = activity;
		paymentToAdd = PayPalPayment;
		try
		{ listener = (OnAddPaymentCompleteListener)_activity; }
		catch (Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement OnAddPaymentCompleteListener to use this task."); }
		try
		{ mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity; }
		catch (Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task."); }
		try
		{ sessionTimeoutListener = (SessionTimeoutListener)_activity; }
		catch(Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task."); }
	}
	
	@Override
	protected void onPreExecute() 
	{
		ShowProgressDialog(
				_activity.getResources().getString(R.string.ui_ProgressTitle), 
				_activity.getResources().getString(R.string.ui_BillPayAddPaymentProgressDescription));
	}
	
	@Override
	protected TaskResultItem doInBackground(Void... params) 
	{
		TaskResultItem result = null;
		
		try
		{
			PayPalMethods m = new PayPalMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
			m.AddPayment(paymentToAdd);
			// AddPayment's return value is not used. Only the result code and info held by the
			// methods object reach onPostExecute, with null data.
			result = new TaskResultItem(m.getResult(), m.getInfo(), null);
		} 
		catch (NetworkConnectionException ex)
		{ result = new TaskResultItem(new Error(0L,ex.getMessage(), null)); }
		catch (Exception e)
		{ result = new TaskResultItem(new Error(0L,e.getMessage(), null)); }
		
		return result;
	}
	
	@Override
	protected void onPostExecute(TaskResultItem result) 
	{						
		HideProgressDialog();
		// The Message serves as a result holder: arg1 is 1 for success or 0 for failure, and obj
		// carries the info text only on failure.
		Message message = new Message();
		// An item with only an error shows it before the checks below.
		if(result != null && result.getResult() == null && result.getError() != null)
		{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
		// A null item only closes the dialog; no listener is called.
		if(result != null && result.getResult() != null)
		{
			// MFA is checked before an expired token here. Both comparisons ignore case.
			if(result.getResult().equalsIgnoreCase("MFAREQUIRED")) { mfaChallengeRequestListener.onMFAChallengeRequest(); }
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN")) { sessionTimeoutListener.onSessionTimeout(); }
			else
			{
				// Success needs a non-empty code equal, ignoring case, to the value GetBillPayCode
				// returns for "AddPaymentSucceeded". An empty code therefore counts as failure
				// whatever that lookup returns.
				if(!result.getResult().equalsIgnoreCase("") && result.getResult().equalsIgnoreCase(Enums.BillPayCodes.GetBillPayCode(_activity.getApplicationContext(), "AddPaymentSucceeded")))
				{ message.arg1 = 1; }
				else
				{
					message.arg1 = 0;
					//only adding the info if there is any
					if(result.getInfo().equalsIgnoreCase("") == false) { message.obj = result.getInfo(); }
				}
				
				if(listener != null) 
				{ 
					// An error is shown in a dialog instead of notifying the listener, so the
					// Message built above is not delivered in that case.
					if(result.getError() != null)
					{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
					else { listener.OnAddPaymentComplete(message); } 
				}
			}
		}
	}
	
	private void ShowProgressDialog(String Title, String Message){ progDialog = ProgressDialog.show(_activity, Title, Message, true, false); }
	private void HideProgressDialog(){ if(progDialog != null && progDialog.isShowing()){ progDialog.dismiss(); } }
	
	@Override
	protected void onCancelled(){ HideProgressDialog(); }
	
	public interface OnAddPaymentCompleteListener { public void OnAddPaymentComplete(Message result); }
}
