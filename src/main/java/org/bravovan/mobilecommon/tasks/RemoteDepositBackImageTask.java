/*
 * Submits the back image of a remote deposit in the background and reports the outcome to the
 * hosting activity. The constructor takes the deposit detail and the activity, and the activity
 * must implement the back image, MFA challenge and session timeout listeners. doInBackground
 * returns an item on every path, holding either the web service's code, info and a data value, or
 * only an error. onPostExecute hides the progress dialog and then shows the error, starts the MFA
 * or timeout flow, or calls the back image listener.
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
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.RemoteDepositMethods;

public class RemoteDepositBackImageTask extends AsyncTask<Void, Void, TaskResultItem>
{
	private ProgressDialog progDialog;
	private Activity _activity;
	protected RemoteDepositDetail detail;
	protected OnBackImageCompleteListener backImagelistener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;

	/**
	 * Leaves the activity, detail and listeners null. setActivity is needed before execute, and
	 * detail stays null unless set through its protected field.
	 */
	public RemoteDepositBackImageTask()
	{
	}
	
	/**
	 * Creates instance of RemoteDepositImageTask
	 * @param currentActivity - current Activity
	 * @param remoteDetail - RemoteDepositDetail with back image parameters
	 */
	public RemoteDepositBackImageTask(Activity currentActivity, RemoteDepositDetail remoteDetail)
	{
		_activity = currentActivity;
		detail = remoteDetail;
		try {
			backImagelistener  = (OnBackImageCompleteListener) _activity;		
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString() + " must implement OnBackImageCompleteListener to use this task.");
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
		ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), _activity.getResources().getString(R.string.ui_RemoteDepositBackImageProgress));
	}

	@Override
	protected TaskResultItem doInBackground(Void... params)
	{
		TaskResultItem result = null;
		try
		{
	    			
			RemoteDepositMethods beaRemoteDepositMethods;		
			beaRemoteDepositMethods = new RemoteDepositMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
			// Result, info and deposit limit are read from the method object after this call
			// returns.
			beaRemoteDepositMethods.submitBackImage(detail);
			// The deposit limit is the data value; onPostExecute casts it to String and passes it
			// as the listener's imageID argument.
			result = new TaskResultItem(beaRemoteDepositMethods.getResult(), beaRemoteDepositMethods.getInfo(), beaRemoteDepositMethods.getDepositLimit());
		} 
		catch (NetworkConnectionException e) {
    		// This item has no result code, so onPostExecute shows its error message and makes no
    		// callback.
    		TaskResultItem netErrorTask = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0l, e.getMessage(), null));
    		result = netErrorTask;
		} catch (Exception e) {
			// Other failures also become an error-only item, so no path returns null.
			result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0l, e.getMessage(), null));
		}
		
		return result;

	}

	@Override
	protected void onPostExecute(TaskResultItem result)
	{
		HideProgressDialog();
		// When the code is null but an error is present, only the error is shown, and the
		// listener is never called.
		if (result != null && result.getResult() == null && result.getError() != null)
		{
			DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
		}
		else if (result != null && result.getResult() != null)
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
				if(backImagelistener != null){
					if (result.getError() != null)
					{
						DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
					} 
					else 
					{
						backImagelistener.onBackImageComplete(result.getResult(), result.getInfo(), (String)result.getData());
					}
				}
			}
		}
	}
	
	/**
	 * Shows a task that is busy
	 */
	private void ShowProgressDialog(String title, String subtitle)
	{
		// Indeterminate and not cancelable; it closes only through HideProgressDialog.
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
		// Needed because onPostExecute is skipped for a cancelled task.
		HideProgressDialog();
	}
	
	/**
	 * Interface for OnBackImageCompleteListener
	 *
	 */
	public interface OnBackImageCompleteListener
	{
		void onBackImageComplete(String result, String info, String imageID);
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
