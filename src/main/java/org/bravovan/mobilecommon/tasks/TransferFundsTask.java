/*
 * Runs one funds transfer off the UI thread and reports the outcome to the hosting activity. The
 * constructor casts the activity to three listener interfaces. onPreExecute shows a progress
 * dialog. doInBackground temporarily swaps each account's type for a generic category label, calls
 * the transfer web method, then restores the original types. onPostExecute hides the dialog and
 * sends the result to an error dialog, the MFA listener, the session-timeout listener or the
 * completion listener. The activity field is read in every phase, so it must be set before
 * execute.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountTransfer;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.TransferMethods;

public class TransferFundsTask extends AsyncTask<AccountTransfer, Void, TaskResultItem> {
	
	/**
	 * On a normal or empty outcome both overloads are called back to back, so an implementer is
	 * notified twice: once with the bare result and once with info and the transfer.
	 */
	public interface OnTransferTaskCompleteListener {
	    public void onTransferComplete (String result);
	    public void onTransferComplete (String result, String info, AccountTransfer data);
	}
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onCancelled; stays null until
	 * first shown.
	 */
	private ProgressDialog progDialog = null;	
	private Activity _activity = null;
	protected OnTransferTaskCompleteListener transferCompleteListener = null;
	protected MFAChallengeRequestListener mfaChallengeRequestListener = null;
	protected SessionTimeoutListener sessionTimeoutListener = null;
	
	/**
	 * Leaves the activity and all listeners null, so setActivity must be called before execute or
	 * onPreExecute fails on the null activity.
	 */
	public TransferFundsTask(){ }
	
	/**
	 * Each cast throws ClassCastException with a message when the activity lacks that interface,
	 * so a wrong host fails at construction rather than at callback time.
	 */
	public TransferFundsTask(Activity activity){

		_activity = activity;
		
		try{
			transferCompleteListener = (OnTransferTaskCompleteListener)_activity;
		} catch (Exception ex){
			throw new ClassCastException(_activity.toString() + " must implement OnTransactionListTaskCompleteListener to use this task.");
		}	
		
		try{
			mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity;
		} catch (Exception ex){
			throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task.");
		}	
		
		try{
			sessionTimeoutListener = (SessionTimeoutListener)_activity;
		} catch (Exception ex){
			throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
		}
		
	}
	
	/**
	 * Replaces only the activity used for dialogs and resources; the listeners bound by the
	 * constructor stay as they were.
	 */
	protected void setActivity(Activity activity){
		_activity = activity;
	}
	
	/**
	 * Only the dialog is cleaned up; no listener hears about a cancelled transfer.
	 */
	@Override
	protected void onCancelled() {
		//hide the progress bar dialog
		HideProgressDialog();
	}
	
	@Override
	protected void onPreExecute(){
		//show a progress bar dialog
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), _activity.getApplicationContext().getResources().getString(R.string.ui_TransferringProgressDescription));
	}
	
	private void ShowProgressDialog(String title, String msg){
		// Indeterminate and not cancelable, so the user cannot dismiss it while the transfer runs.
		progDialog = ProgressDialog.show(_activity, title, msg, true, false);
	}
	
	private void HideProgressDialog(){
		// Does nothing when no dialog was created or it is already gone.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
	
	@Override
	protected TaskResultItem doInBackground(AccountTransfer... params) {
		TaskResultItem returnValue = null;
		TransferMethods methods = null;
		AccountTransfer accountTransfer = null;
		String fromSaveType = null, toSaveType = null;
		
		try {
			
			// Zero or several transfers leave the result null, which onPostExecute reports as an
			// empty-string completion.
			if (!this.isCancelled() && params.length == 1){
				
				accountTransfer = params[0];
				methods = new TransferMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
				
				//key off the account types and swap them out with something generic
				fromSaveType = accountTransfer.getFromAccount().getType(); 
				// Both originals are captured before any change so the finally block can restore
				// them even if the web call throws.
				toSaveType = accountTransfer.getToAccount().getType();
				
				// The upper-cased type is tested against the share, credit card, loan and mortgage
				// sets in that order; the first match wins, and a type in none of them is sent
				// unchanged.
				if (Enums.AccountType.ShareTypes.contains(accountTransfer.getFromAccount().getType().toUpperCase())){
					accountTransfer.getFromAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_Share));
				} else if (Enums.AccountType.CreditCardTypes.contains(accountTransfer.getFromAccount().getType().toUpperCase())){
					accountTransfer.getFromAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_CreditCard));
				} else if (Enums.AccountType.LoanTypes.contains(accountTransfer.getFromAccount().getType().toUpperCase())){
					accountTransfer.getFromAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_Loan));
				} else if (Enums.AccountType.MortgageTypes.contains(accountTransfer.getFromAccount().getType().toUpperCase())){
					accountTransfer.getFromAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_Mortgage));
				}
				
				// Same mapping for the destination account.
				if (Enums.AccountType.ShareTypes.contains(accountTransfer.getToAccount().getType().toUpperCase())){
					accountTransfer.getToAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_Share));
				} else if (Enums.AccountType.CreditCardTypes.contains(accountTransfer.getToAccount().getType().toUpperCase())){
					accountTransfer.getToAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_CreditCard));
				} else if (Enums.AccountType.LoanTypes.contains(accountTransfer.getToAccount().getType().toUpperCase())){
					accountTransfer.getToAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_Loan));
				} else if (Enums.AccountType.MortgageTypes.contains(accountTransfer.getToAccount().getType().toUpperCase())){
					accountTransfer.getToAccount().setType(_activity.getApplicationContext().getResources().getString(R.string.AccountCategories_Mortgage));
				}			
				
				//try to transfer the funds
				try {
					// Sends the category-substituted accounts; the outcome is read afterwards from
					// the methods object's result and info.
					methods.TransferFunds(accountTransfer.getFromAccount(), accountTransfer.getToAccount(), accountTransfer.getAmount());
				} finally {
					//reset the saved account types
					accountTransfer.getFromAccount().setType(fromSaveType);
					// The caller's account objects are changed in place, so this restore keeps
					// their visible types as they were before the call.
					accountTransfer.getToAccount().setType(toSaveType);
				}
				
				// params[0] is the same object as accountTransfer, so the listener receives the
				// transfer with its original types restored.
				returnValue = new TaskResultItem(methods.getResult(), methods.getInfo(), params[0]);
			}
		
		} catch ( NetworkConnectionException ex) {
			returnValue = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null) );
		} catch (Exception ex) { }
		
		return returnValue;
	}
	
	@Override
	protected void onPostExecute(TaskResultItem result) {
		//hide the progress bar dialog
		HideProgressDialog();
		
		// A null item or null result string goes to the empty-completion branch. Otherwise the
		// error check runs before the MFA and expired-token codes, so an error wins over any
		// result code.
		if (result != null && result.getResult() != null){	
		
			if (result.getError() != null){
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			} else if (result.getResult().equalsIgnoreCase("MFAREQUIRED")){
				mfaChallengeRequestListener.onMFAChallengeRequest();
			} else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
				sessionTimeoutListener.onSessionTimeout();
			} else {
				// The simple overload fires first, then the detailed one.
				if (transferCompleteListener != null) {
					transferCompleteListener.onTransferComplete(result.getResult());
					transferCompleteListener.onTransferComplete(result.getResult(), result.getInfo(), (AccountTransfer)result.getData());
				}
			}
		
		} else {
			// Empty strings and null data signal a transfer that produced no result.
			if (transferCompleteListener != null) {
				transferCompleteListener.onTransferComplete( "");
				transferCompleteListener.onTransferComplete("", "", null);
			}
		}
	}
}
