/*
 * Adds a bill payment through the bill-pay web service on a background thread and shows a blocking
 * progress dialog meanwhile. The bill-pay token and the payment come in through the constructor,
 * and doInBackground reads the user token from preferences. onPostExecute turns the outcome into
 * an android.os.Message for the activity: arg1 is 0 for failure, with any info text in obj, and 1
 * for success. Errors, MFA requests and expired sessions go to a dialog or the other two listeners
 * instead.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class BillPayAddPaymentTask extends AsyncTask<Void, Void, TaskResultItem> {

	private Activity _activity;
	private ProgressDialog progDialog;
	private Payment paymentToAdd;
	private String bpToken;
	private OnAddPaymentCompleteListener listener;
	
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * The activity must implement OnAddPaymentCompleteListener, MFAChallengeRequestListener and
	 * SessionTimeoutListener, otherwise a ClassCastException is thrown here.
	 */
	public BillPayAddPaymentTask(String bpToken, Activity activity, Payment paymentToAdd){
		this.bpToken = bpToken;
		_activity = activity;
		this.paymentToAdd = paymentToAdd;
		
		try{
			listener = (OnAddPaymentCompleteListener)_activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(_activity.toString() + " must implement OnAddPaymentCompleteListener to use this task.");
		}
		
		try{
			mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity;
		}
		catch(ClassCastException ex){
			throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task.");
		}
		
		try{
			sessionTimeoutListener = (SessionTimeoutListener)_activity;
		}
		catch(ClassCastException ex){
			throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
		}
	}
	
	protected void onPreExecute() {
    	// show a progress dialog.
    	ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), _activity.getResources().getString(R.string.ui_BillPayAddPaymentProgressDescription));
    }
	
	
	protected TaskResultItem doInBackground(Void... arg0) {
		TaskResultItem result = null;
		// With a null bpToken no request is made and null is returned, so onPostExecute only hides
		// the dialog and tells no listener.
		if(bpToken != null){
			try{
				BillPayMethods methods = new BillPayMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext())); 
				methods.AddPayment(bpToken, paymentToAdd);
				result = new TaskResultItem(methods.getResult(), methods.getInfo(), null);
			}
			catch(NetworkConnectionException ex){
				result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
			}
			catch(Exception ex){
				result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
			}
		}
		// Any exception is returned as an error result.
		return result;
	}
	
	protected void onPostExecute(TaskResultItem result) {
		HideProgressDialog();
		
		Message returnMessage = new Message();
		
		// Proceeds when there is a result code or an error. The error is checked first, so the
		// result code is read only when no error is set.
		if(result != null && (result.getResult() != null || result.getError() != null)){
			if(result.getError() != null){
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			}
			else if(result.getResult().equalsIgnoreCase("MFAREQUIRED"))
				this.mfaChallengeRequestListener.onMFAChallengeRequest();
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
				this.sessionTimeoutListener.onSessionTimeout();
			else{
				// Failure is an empty result code or one equal to the AddPaymentFailed bill-pay
				// code, compared ignoring case. For example, "" gives arg1 = 0, with obj set only
				// when info is non-empty, and any other code gives arg1 = 1.
				if(result.getResult().equalsIgnoreCase("") || result.getResult().equalsIgnoreCase(Enums.BillPayCodes.GetBillPayCode(_activity.getApplicationContext(), "AddPaymentFailed")))
				{
					returnMessage.arg1 = 0;
					if(!result.getInfo().equalsIgnoreCase(""))
						returnMessage.obj = result.getInfo();
				}
				else
					returnMessage.arg1 = 1;
				
				if(this.listener != null){
					if(result.getError() != null)
						DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
					else
						listener.OnAddPaymentComplete(returnMessage);
				}
			}
		}
	}

	/**
	 * The dialog is indeterminate and not cancelable, so it stays until HideProgressDialog runs
	 * from onPostExecute or onCancelled.
	 */
	@SuppressWarnings("deprecation")
	private void ShowProgressDialog(String title, String message){
		progDialog = ProgressDialog.show(_activity, title, message, true, false);
	}
	
	private void HideProgressDialog(){
		if(progDialog != null && progDialog.isShowing())
        	progDialog.dismiss();
	}
	
	protected void onCancelled() {
    	HideProgressDialog();
    }
	
	/**
	 * Receives the Message built in onPostExecute. arg1 gives success or failure, and obj may
	 * carry the service's info text.
	 */
	public interface OnAddPaymentCompleteListener{
		public void OnAddPaymentComplete(Message resultMessage);
	}
	
}
