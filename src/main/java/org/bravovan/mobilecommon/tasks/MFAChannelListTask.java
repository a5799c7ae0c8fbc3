/*
 * Fetches the MFA channels available to the user, using the token given to the constructor or to
 * setToken, behind a progress dialog. With the two-argument constructor the activity has to
 * implement both listener interfaces. The no-argument constructor plus setActivity and setToken
 * leaves both listeners null, and onPostExecute then only shows error dialogs. doInBackground
 * turns every exception into an error item, and onPostExecute routes that item to an error dialog,
 * a session timeout or the channel list callback.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.webservice.methods.MFAMethods;

public class MFAChannelListTask extends AsyncTask<Void, Void, TaskResultItem>
{
	private Activity _activity;
	/**
	 * Defaults to an empty string, and the value held when doInBackground runs is the one sent to
	 * the service.
	 */
	private String _token = "";
	private ProgressDialog progDialog = null;
	
	protected OnMFAChannelListTaskCompleteListener mfaChannelListTaskCompleteListener;
	protected SessionTimeoutListener sessionTimeoutListener;

	public MFAChannelListTask(Activity activity, String token)
	{
		this._activity = activity;
		this._token = token;

		try 
		{
			mfaChannelListTaskCompleteListener = (OnMFAChannelListTaskCompleteListener) _activity;
		}
		catch (Exception e) 
		{ 
			throw new ClassCastException(_activity.toString() + " must implement OnMFAChannelListTaskCompleteListener to use this task.");
		}

		try
		{
			sessionTimeoutListener = (SessionTimeoutListener) _activity;
		}
		catch (Exception e)
		{
			throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
		}

	}

	/**
	 * Leaves _activity null; setActivity has to be called before execute, because onPreExecute and
	 * doInBackground both dereference it.
	 */
	public MFAChannelListTask()
	{
	}

	public void setActivity(Activity activity)
	{
		this._activity = activity;
	}

	public void setToken(String token)
	{
		this._token = token;
	}

	@Override
	protected void onPreExecute()
	{
		this.ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
				_activity.getApplicationContext().getResources().getString(R.string.ui_MFAChannelListProgress));
	}

	@Override
	protected void onPostExecute(TaskResultItem result)
	{
		this.HideProgressDialog();
		
		// A null result, or one with neither a result string nor an error, produces no dialog and
		// no callback, so the listener is never told.
		if (result != null && (result.getResult() != null || result.getError() != null))
		{
			// Errors come first; an EXPIREDTOKEN result goes to the session timeout only when that
			// listener is set, and otherwise falls through to the channel list callback.
			if (result.getError() != null)
			{ 
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			}
			else if (sessionTimeoutListener != null && result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
			{
				sessionTimeoutListener.onSessionTimeout();
			}
			else
			{
				// Unchecked cast of the data that doInBackground stored from GetMFAChannels.
				if (mfaChannelListTaskCompleteListener != null) mfaChannelListTaskCompleteListener.onMFAChannelListTaskComplete((ArrayList<MFAChannel>) result.getData());
			}
		}
	}

	@Override
	protected TaskResultItem doInBackground(Void... params) 
	{
		// Exit early if the task has been cancelled.
		if (isCancelled()) return null;

		TaskResultItem item = null;
			
		try
		{
			// Built on each run, so a token changed through setToken before execute is the one
			// used.
			MFAMethods mfaMethods = new MFAMethods(this._activity.getApplicationContext(), _token);
			ArrayList<MFAChannel> channels = mfaMethods.GetMFAChannels();
			
			item = new TaskResultItem(mfaMethods.getResult(),
					mfaMethods.getInfo(),
					channels);
		}
		catch(NetworkConnectionException ex)
		{
			// Network failures become error items with code 0 and the exception message, which
			// onPostExecute shows in a dialog.
			item = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
		}
		catch (Exception e) 
		{
			// Any other failure also becomes an error item so onPostExecute() can report it.
			item = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, e.getMessage(), null));
		}
		
		return item;
	}
	
	private void ShowProgressDialog(String titleText, String progressText)
	{
		progDialog = ProgressDialog.show(_activity, titleText, progressText, true, false);
	}

	/**
	 * The null check covers onCancelled being called before onPreExecute has created the dialog.
	 */
	private void HideProgressDialog()
	{
		if (progDialog != null)
		{
			if (progDialog.isShowing()) progDialog.dismiss();
		} 
	}

	@Override
	protected void onCancelled() 
	{
		HideProgressDialog();
	}

	public interface OnMFAChannelListTaskCompleteListener { 
		void onMFAChannelListTaskComplete(ArrayList<MFAChannel> mfaChannels); 
	}
}
