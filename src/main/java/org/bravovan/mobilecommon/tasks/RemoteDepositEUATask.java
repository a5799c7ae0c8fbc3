/*
 * Sends the remote deposit EUA submission for the given deposit detail in the background and
 * reports the result code and info to the hosting activity. The constructor takes the activity,
 * which must implement the EUA completion, MFA challenge and session timeout listeners, and the
 * detail to submit. onPreExecute shows a modal progress dialog. onPostExecute hides it and then
 * starts the MFA or session timeout flow or calls the completion listener, which also receives
 * nulls when no code came back.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RemoteDepositDetail;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.RemoteDepositMethods;

public class RemoteDepositEUATask extends AsyncTask<Void, Void, TaskResultItem>
{
	private ProgressDialog progDialog;
	private Activity _activity;
	protected RemoteDepositDetail detail;
	protected OnRemoteDepositEUACompleteListener remoteEUACompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * Leaves the activity, detail and listeners null; an activity has to be set through
	 * setActivity before execute.
	 */
	public RemoteDepositEUATask()
	{
	}

	/**
	 * Creates instance of RemoteDepositEUATask
	 * @param currentActivity - current Activity
	 * @param remoteDetail - remoteDepositDetail
	 */
	public RemoteDepositEUATask(Activity currentActivity, RemoteDepositDetail remoteDetail)
	{
		_activity = currentActivity;
		detail = remoteDetail;
		try {
			remoteEUACompleteListener  = (OnRemoteDepositEUACompleteListener) _activity;		
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString() + " must implement OnRemoteDepositEUACompleteListener to use this task.");
		}
		try {
			mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;		
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task.");
		}
		try {
			sessionTimeoutListener = (SessionTimeoutListener) _activity;		
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
		}
	}

	@Override
	protected void onPreExecute()
	{
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), _activity.getApplicationContext().getResources().getString(R.string.ui_RemoteDepositEUAProgressMessage));
	}

	@Override
	protected TaskResultItem doInBackground(Void... params)
	{
		// Created outside the try, so a failure building it is not caught here; the catch below
		// handles only NetworkConnectionException from the submit.
		RemoteDepositMethods remoteDepositMethod = new RemoteDepositMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
		try{
			remoteDepositMethod.submitEUA(detail);
			// No data value is carried; the listener gets only the code and the info.
			TaskResultItem taskItem = new TaskResultItem(remoteDepositMethod.getResult(), remoteDepositMethod.getInfo(), null);
			return taskItem;
		}catch (NetworkConnectionException e) {
			// Both branches after the stack trace return null whether or not the task was
			// cancelled, so a network failure reaches the listener as a null code and null info.
			e.printStackTrace();
			if (isCancelled())
			{
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(TaskResultItem result)
	{
		HideProgressDialog();
		if (result == null || result.getResult() == null)
		{
			if(remoteEUACompleteListener != null){
				// A null item sends two nulls; an item with a null code sends null and whatever
				// info it holds.
				remoteEUACompleteListener.onRemoteDepositEUAComplete(result == null ? null : result.getResult(), result == null ? null : result.getInfo());
			}
		}
		else
		{
			if(result.getResult().equalsIgnoreCase("MFAREQUIRED")){
				mfaChallengeRequestListener.onMFAChallengeRequest();
			}
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
			{
				sessionTimeoutListener.onSessionTimeout();
			}
			else 
			{
				if(remoteEUACompleteListener != null){
					remoteEUACompleteListener.onRemoteDepositEUAComplete(result.getResult(), result.getInfo());
				}
			}
		}
	}
	
	/**
	 * Shows a task that is busy
	 */
	private void ShowProgressDialog(String title, String subtitle)
	{
		// Indeterminate and not cancelable, so it stays until onPostExecute or onCancelled
		// dismisses it.
		progDialog = ProgressDialog.show(_activity, title, subtitle, true, false);
	}

	/**
	 * Hides the progress dialog
	 */
	private void HideProgressDialog()
	{
		if (progDialog != null && progDialog.isShowing())
			progDialog.dismiss();
	}
	
	@Override
	protected void onCancelled() {
		HideProgressDialog();
	}
	
	/**
	 * Interface for OnRemoteDepositEUACompleteListener
	 *
	 */
	public interface OnRemoteDepositEUACompleteListener
	{
		void onRemoteDepositEUAComplete(String result, String info);
	}

	/**
	 * Method to put the activity in the class
	 * @param currentActivity - activity
	 */
	protected void setActivity(Activity currentActivity)
	{
		_activity = currentActivity;
	}
}
