/*
 * Sends one loan application to the web service in the background and reports the outcome to the
 * activity. The activity constructor requires the activity to implement the completion, MFA and
 * session-timeout callbacks, and casts it once for each. onPreExecute shows a blocking progress
 * dialog, and doInBackground submits the application with the stored user token. onPostExecute
 * closes the dialog and routes the result to an error dialog, an MFA challenge, a session timeout
 * or the completion listener. A null task result is reported through both listener overloads with
 * empty values.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.LoanApplication;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.LoanMethods;

public class LoanApplicationTask extends AsyncTask<LoanApplication, Void, TaskResultItem> {
	private Activity _activity;
	
	private ProgressDialog progDialog = null;
	
	protected OnLoanApplicationTaskCompleteListener loanAppCompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * Leaves the activity and all listeners null; setActivity must be called before execute,
	 * because onPreExecute and doInBackground use the activity.
	 */
	public LoanApplicationTask(){
		
	}
	
	public LoanApplicationTask(Activity activity){
		this._activity = activity;
		
		try {
			// If the activity lacks an interface, the ClassCastException is caught and rethrown
			// with a message, so construction fails; the same holds for the two casts below.
			loanAppCompleteListener = (OnLoanApplicationTaskCompleteListener) _activity;
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString()
					+ " must implement OnTransactionListTaskCompleteListener to use this task.");
		}
		try {
			mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
		} catch (Exception e2) {
			throw new ClassCastException(_activity.toString()
					+ " must implement OnMFAChallengeRequestListener to use this task.");
		}
		try{
			sessionTimeoutListener = (SessionTimeoutListener) _activity;
		} catch (Exception e3){
			throw new ClassCastException(_activity.toString()
					+ " must implement SessionTimeoutListener to use this task.");
		}
	}
	
	protected void setActivity(Activity activity){
		this._activity = activity;
	}
	
	/*
	 * Triggered when a task has been cancelled.
	 */
	@Override
	protected void onCancelled(){
		// AsyncTask calls this instead of onPostExecute once the task has been cancelled, so the
		// dialog is closed here.
		HideProgressDialog();
	}
	
	/*
	 * onPreExecute is executed on the UI thread before the task is started 
	 * on the background thread.
	 */
	@Override
	protected void onPreExecute(){
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle),
				_activity.getApplicationContext().getResources().getString(R.string.ui_LoanAppProgressDescription));
	}	
	
	private void ShowProgressDialog(String title, String message) {
		progDialog = ProgressDialog.show(_activity, title, message,
				true, false);
	}
	
	private void HideProgressDialog(){
		if(progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
	
	@Override
	protected TaskResultItem doInBackground(LoanApplication... params) {
		TaskResultItem taskResult = null;
		
		// Exactly one application is accepted; zero or several, or a cancel before starting,
		// return null without any web call.
		if(!isCancelled() && params.length == 1){
			try{
				LoanApplication loanApp = params[0];

				LoanMethods loanMethods = new LoanMethods(_activity, PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
				String response = loanMethods.SendLoanApplication(loanApp);
				// The service's response string is stored as the data, and onPostExecute casts it
				// back to String.
				taskResult = new TaskResultItem(loanMethods.getResult(), loanMethods.getInfo(), response);
			}catch(NetworkConnectionException ex1){
				taskResult = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex1.getMessage(), null));
			}catch(Exception ex2){}
		}
		// Exceptions other than network ones are swallowed and leave this null.
		return taskResult;
	}

	@Override
	protected void onPostExecute(TaskResultItem taskResult){
		
		HideProgressDialog();
		
		if(taskResult != null){
			if(taskResult.getError() != null){
				DialogUtility.ShowNoReturnDialog(_activity, taskResult.getError().getMessage());
			} else {
				// MFAREQUIRED and EXPIREDTOKEN take precedence; any other result string goes to
				// the completion listener together with its info and data.
				if(taskResult.getResult().equalsIgnoreCase("MFAREQUIRED")){
					mfaChallengeRequestListener.onMFAChallengeRequest();
				} else if(taskResult.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
					sessionTimeoutListener.onSessionTimeout();
				} else {
					if(loanAppCompleteListener != null){
						loanAppCompleteListener.onLoanAppComplete(taskResult.getResult(),
							taskResult.getInfo(), 
							(String) taskResult.getData());
					}
				}
			}
		} else {
			// Both overloads are called in turn: the one-argument form with an empty string, then
			// the three-argument form with empty result and info and null data.
			loanAppCompleteListener.onLoanAppComplete("");
			loanAppCompleteListener.onLoanAppComplete("", "", null);
		}
	}
	
	/*
	 * Interface definition for callback when this Loan Application Task is complete.
	 */
	public interface OnLoanApplicationTaskCompleteListener {
		/**
		 * In this class it is called only with an empty string, when the task produced no result
		 * item.
		 */
		public void onLoanAppComplete(String results);
		public void onLoanAppComplete(String result, String info, String data);
	}
}
