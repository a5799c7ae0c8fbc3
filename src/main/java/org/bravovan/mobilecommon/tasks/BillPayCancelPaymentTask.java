/*
 * Cancels a bill payment on a background thread and shows a blocking progress dialog meanwhile.
 * The bill-pay token is not passed in but read from DataCache under "BPTOKEN", so it must be
 * cached before execute. The user token comes from preferences. onPostExecute reports the outcome
 * to the activity as an android.os.Message whose arg1 is 0 on failure and 1 otherwise. Errors, MFA
 * requests and expired sessions go to a dialog or the other two listeners instead.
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
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class BillPayCancelPaymentTask extends AsyncTask<Void, Void, TaskResultItem> {

	private Activity _activity;
	private ProgressDialog progDialog;
	private Payment paymentToCancel;
	private onBillPayCancelListener _listener;
	
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * The activity must implement onBillPayCancelListener, MFAChallengeRequestListener and
	 * SessionTimeoutListener, or a ClassCastException is thrown here.
	 */
	public BillPayCancelPaymentTask(Activity activity, Payment paymentToCancel){
		_activity = activity;
		this.paymentToCancel = paymentToCancel;
		
		try{
			_listener = (onBillPayCancelListener)_activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(_activity.toString() + " must implement onBillPayCancelListener to use this task.");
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
    	ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), _activity.getResources().getString(R.string.ui_BillPayCancelPaymentProgressDescription));
    }
	
	@Override
	protected TaskResultItem doInBackground(Void... params) {
		TaskResultItem result = null;
		
		String bpToken = (String)DataCache.get("BPTOKEN");
		// Without a cached token the task makes no request and returns null, which onPostExecute
		// ignores apart from hiding the dialog.
		if(bpToken != null){
			
			try{
				// This changes the caller's own Payment object, since the same reference was
				// passed in, so its type stays "PENDING" after the task.
				paymentToCancel.setPaymentType("PENDING");
				BillPayMethods methods = new BillPayMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext())); 
				methods.CancelPayment(bpToken, paymentToCancel);
				result = new TaskResultItem(methods.getResult(), methods.getInfo(), null);
			}
			catch(NetworkConnectionException ex){
				result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
			}
			catch(Exception ex){
				result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
			}
		}
		// Exceptions are returned as an error result, the same way as NetworkConnectionException.
		return result;
	}

	@Override
	protected void onPostExecute(TaskResultItem result) {
		HideProgressDialog();
		
		Message returnMessage = new Message();
		
		if(result != null && (result.getResult() != null || result.getError() != null)){
			if(result.getError() != null)
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			else if(result.getResult().equalsIgnoreCase("MFAREQUIRED"))
				this.mfaChallengeRequestListener.onMFAChallengeRequest();
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
				this.sessionTimeoutListener.onSessionTimeout();
			else{
				// An empty result code, or one matching the bill-pay code looked up by the key
				// "AddPaymentFailed", counts as failure. Failure gives arg1 = 0, with obj holding
				// info when info is non-empty, and any other code gives arg1 = 1.
				if(result.getResult().equalsIgnoreCase("") || result.getResult().equalsIgnoreCase(Enums.BillPayCodes.GetBillPayCode(_activity.getApplicationContext(), "AddPaymentFailed")))
				{
					returnMessage.arg1 = 0;
					if(!result.getInfo().equalsIgnoreCase(""))
						returnMessage.obj = result.getInfo();
				}
				else
					returnMessage.arg1 = 1;
				
				if(this._listener != null){
					if(result.getError() != null)
						DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
					else
						this._listener.OnBillPayCancelPaymentComplete(returnMessage);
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
	 * Receives the Message built in onPostExecute. It is not called for errors, MFA requests or
	 * expired sessions.
	 */
	public interface onBillPayCancelListener {
		public void OnBillPayCancelPaymentComplete(Message result);
	}
	
}
