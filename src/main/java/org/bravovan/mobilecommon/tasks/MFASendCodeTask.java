/*
 * Sends the user's chosen MFA delivery channel to the server on a background thread and routes the
 * outcome back to the hosting Activity. The constructor casts the Activity to both listener
 * interfaces. onPreExecute shows a modal progress dialog. doInBackground makes one MFAMethods call
 * and wraps its result code, info and returned code string in a TaskResultItem. onPostExecute
 * closes the dialog, then either shows an error, signals a session timeout, or passes the code
 * string and result code to the completion listener.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.MFASendCodeInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.webservice.methods.MFAMethods;

public class MFASendCodeTask extends AsyncTask<MFASendCodeInfo, Void, TaskResultItem> 
{		
	private Activity _activity;
	private ProgressDialog progDialog = null;
	protected OnMFASendCodeCompleteListener mfaSendCodeCompleteListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * subclasses methods 
	 *
	 */
	public MFASendCodeTask() { }
	/**
	 * Throws ClassCastException at once when the Activity lacks either listener, so a task built
	 * this way always has both listeners set. The no-argument constructor leaves the Activity and
	 * both listeners null for subclasses to fill in.
	 */
	public MFASendCodeTask(Activity activity) 
	{	
		_activity = activity;
		try { mfaSendCodeCompleteListener = (OnMFASendCodeCompleteListener)_activity; } 
		catch (Exception e) { throw new ClassCastException(_activity.toString() + " must implement OnMFASendCodeCompleteListener to use this task."); }
		try { sessionTimeoutListener = (SessionTimeoutListener)_activity; }
		catch(Exception e) { throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task."); }
	}
	/**
	 * Only the dialog and the context lookups follow the new Activity; both listeners still point
	 * at whatever the constructor cast.
	 */
	public void setActivity(Activity activity) { _activity = activity; }
	
	@Override
	protected void onPreExecute()
	{
		ShowProgressDialog(
				_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
				_activity.getApplicationContext().getResources().getString(R.string.ui_MFASendCodeProgress));
	}
	@Override
	protected void onPostExecute(TaskResultItem result)
	{
		HideProgressDialog();
		// A null result closes the dialog and does nothing else. That covers a wrong parameter
		// count and cancellation. The error is checked before the token
		// code, so an error result never triggers session timeout.
		if(result != null && (result.getResult() != null || result.getError() != null))
		{		
			if(result.getError() != null)
			{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
			else
			{
				// Codes are compared ignoring case, so "expiredtoken" also triggers the timeout.
				// Every other code, failure codes included, goes to the completion listener with
				// the item's data cast to String.
				if(sessionTimeoutListener != null && result.getResult().equalsIgnoreCase("EXPIREDTOKEN")) 
				{ sessionTimeoutListener.onSessionTimeout(); }
				else if(mfaSendCodeCompleteListener != null) 
				{ mfaSendCodeCompleteListener.onMFASendCodeComplete((String)result.getData(), result.getResult()); }
			}
		}
	}
	@Override
	protected TaskResultItem doInBackground(MFASendCodeInfo... params)
	{
		TaskResultItem result = null;
		// The single MFASendCodeInfo supplies both the token that authenticates the MFAMethods
		// call and the channel that is sent.
		if(params != null && params.length == 1 && !isCancelled())
		{
			try
			{
				MFAMethods m = new MFAMethods(_activity.getApplicationContext(), params[0].getToken());
				String code = m.SendMFAChannelSelection(params[0].getSelectedChannel());
				result = new TaskResultItem(m.getResult(), m.getInfo(), code);
			}
			catch(NetworkConnectionException ex) { result = new TaskResultItem(new Error(0L, ex.getMessage(), null)); }
			catch(Exception e){ result = new TaskResultItem(new Error(0L, e.getMessage(), null)); }
		}
		return result;
	}
	
	/**
	 * The dialog is indeterminate and not cancelable, so the user cannot close it; only
	 * HideProgressDialog, called from onPostExecute or onCancelled, removes it.
	 */
	private void ShowProgressDialog(String Title, String Message)
	{ progDialog = ProgressDialog.show(_activity, Title, Message, true, false); }
	private void HideProgressDialog()
	{ if(progDialog != null && progDialog.isShowing()) { progDialog.dismiss(); } }
	
	@Override
	protected void onCancelled() { HideProgressDialog(); }
	
	public interface OnMFASendCodeCompleteListener
	{ void onMFASendCodeComplete(String phone, String result); }
}
