/*
 * Loads the signed-in user's account list on a background thread and hands it back to the owning
 * activity. onPreExecute shows a blocking progress dialog, and doInBackground calls the account
 * web-service methods with the stored user token. onPostExecute hides the dialog and routes the
 * result: an error goes to a dialog, an MFA or expired-token result goes to the matching listener,
 * and anything else goes to onAccountListComplete. With the one-argument constructor, the activity
 * serves as all three listeners.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.AccountMethods;

public class AccountListTask extends AsyncTask<Void, Void, TaskResultItem> {
	
	private Activity _activity;
	private ProgressDialog progDialog = null;
	
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	protected OnAccountListTaskCompleteListener accountListTaskCompleteListener;
	
	/**
	 * Leaves the activity and all listeners null. setActivity later supplies only the activity, so
	 * every listener call in onPostExecute is skipped.
	 */
	public AccountListTask(){
		
	}

	/**
	 * The activity must implement OnAccountListTaskCompleteListener, MFAChallengeRequestListener
	 * and SessionTimeoutListener. If one is missing, construction fails with a ClassCastException
	 * that names it.
	 */
	public AccountListTask(Activity activity){
		_activity = activity;
		
		try{
			this.accountListTaskCompleteListener = (OnAccountListTaskCompleteListener)_activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(_activity.toString() + " must implement OnAccountListTaskCompleteListener to use this task.");
		}
		
		try{
			mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity;
		}
		catch(ClassCastException ex){
			throw new ClassCastException(_activity.toString() + " must implement MFAChallengeRequestListener to use this task.");
		}
		
		try{
			sessionTimeoutListener = (SessionTimeoutListener)_activity;
		}
		catch(ClassCastException ex){
			throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
		}
		
	}
	
	protected void setActivity(Activity activity) {
		this._activity = activity;
	}
	
    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the dialog has to be
     * dismissed here or it stays on screen.
     */
    protected void onCancelled() {
    	HideProgressDialog();
    }
	
    protected void onPreExecute() {
    	// show a progress dialog.
    	ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), _activity.getApplicationContext().getResources().getString(R.string.ui_AccountListProgressDescription));
    }
    
	/**
	 * The dialog is indeterminate and not cancelable, so the user cannot dismiss it with Back.
	 * Only HideProgressDialog removes it.
	 */
	@SuppressWarnings("deprecation")
	private void ShowProgressDialog(String title, String message){
		progDialog = ProgressDialog.show(_activity, title, message, true, false);
	}
	
	private void HideProgressDialog(){
		if(progDialog != null && progDialog.isShowing())
        	progDialog.dismiss();
	}	

	/**
	 * Returns null without any network call if the task was already cancelled. Otherwise any
	 * exception becomes an error result with code 0 and the exception's message.
	 */
	@SuppressWarnings("deprecation")
	protected TaskResultItem doInBackground(Void... arg0) {
		TaskResultItem result = null;
		if(isCancelled())
			return result;
		else{
			try{
				
				AccountMethods methods = new AccountMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
				ArrayList<AccountInfo> accounts = methods.GetAccounts();
				result = new TaskResultItem(methods.getResult(), methods.getInfo(), accounts);

			}
			catch(NetworkConnectionException ex){
				result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
			}
			catch(Exception ex){
				result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
			}
		}
		
		return result;
	}
	
	@SuppressWarnings("unchecked")
	protected void onPostExecute(TaskResultItem result) {
		
		this.HideProgressDialog();
		
		// A null result, or one with no result code, reaches the completion listener with a null
		// list, so the activity must handle null.
		if(result != null && result.getResult() != null){
			
			if(result.getError() != null){
				DialogUtility.ShowNoReturnDialog(this._activity, result.getError().getMessage());
			}
			else if(mfaChallengeRequestListener != null && result.getResult().equalsIgnoreCase("MFAREQUIRED"))
				mfaChallengeRequestListener.onMFAChallengeRequest();
			else if(sessionTimeoutListener != null && result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
				sessionTimeoutListener.onSessionTimeout();
			else if(accountListTaskCompleteListener != null){
				if(result.getError() != null)
					DialogUtility.ShowNoReturnDialog(this._activity, result.getError().getMessage());
				
				// getData is cast to a list of AccountInfo, which matches the accounts list that
				// doInBackground stored.
				accountListTaskCompleteListener.onAccountListComplete((ArrayList<AccountInfo>)result.getData());
			}
			
		}
		else{
			
			if(this.accountListTaskCompleteListener != null)
				this.accountListTaskCompleteListener.onAccountListComplete(null);
			
		}

	}
	
	public interface OnAccountListTaskCompleteListener {

		public void onAccountListComplete(ArrayList<AccountInfo> accountList);

	}

}
