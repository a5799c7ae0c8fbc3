/*
 * Submits the front image of one remote deposit without blocking the UI thread, then reports the
 * outcome to the activity. onPreExecute shows a progress dialog, and doInBackground calls
 * RemoteDepositMethods with the stored user token and packs its result, info and deposit limit
 * into a TaskResultItem. Any exception becomes an error item with a null result. onPostExecute
 * hides the dialog, then sends the item to one place: an error dialog, the MFA listener, the
 * session-timeout listener, or the completion listener. The activity and the listeners are shared
 * state that every stage reads.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RemoteDepositDetail;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.RemoteDepositMethods;

public class RemoteDepositFrontImageTask extends AsyncTask<Void, Void, TaskResultItem>
{
	/**
	 * Passed unchanged to submitFrontImage; only the two-argument constructor or a subclass sets
	 * it.
	 */
	protected RemoteDepositDetail detail = null;
	/*
	 * PUBLIC LISTENERS / INTERFACES
	 */
	public interface OnFrontImageCompleteListener
	{
		public void onFrontImageComplete(String result, String info, String data);
	}
	
	/*
	 * PROTECTED LISTENER PLACEHOLDERS
	 */
	protected OnFrontImageCompleteListener frontImagelistener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/*
	 * PRIVATE FIELDS
	 */
	private ProgressDialog progDialog = null;
    private Activity _activity = null;
	
	/**
	 * Leaves the activity and every listener null, and onPreExecute dereferences the activity, so
	 * a subclass must call setActivity and assign the listeners before execute.
	 */
	public RemoteDepositFrontImageTask()
	{
		
	}
	
	public RemoteDepositFrontImageTask(Activity activity, RemoteDepositDetail detail)
	{
		//setup activity
		_activity = activity;
		
		//setup remote deposit detail
		this.detail = detail;
		
		/*
		 * For completeness set our listeners
		 */
        // Check to make sure it implements callback
        try 
        {
        	// A failed cast is rethrown as ClassCastException naming the activity, so a missing
        	// interface fails at construction and not at completion. A null activity passes all
        	// three casts and leaves the listeners null.
        	frontImagelistener = (OnFrontImageCompleteListener) _activity;
        } 
        catch (Exception e) 
        {
            throw new ClassCastException(_activity.toString() + " must implement OnFrontImageCompleteListener to use this task.");
        }
        
        // Check to make sure it implements callback
        try 
        {
        	mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
        } 
        catch (Exception e) 
        {
            throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task.");
        }
        
        // Check to make sure it implements callback
        try 
        {
        	sessionTimeoutListener = (SessionTimeoutListener) _activity;
        } 
        catch (Exception e) 
        {
            throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
        }
	}
	
	protected void setActivity(Activity activity)
	{
		_activity = activity;
	}
	
	protected void onPreExecute()
	{
        // Runs on the UI thread before doInBackground. The dialog is indeterminate and the user
        // cannot cancel it, so it stays up until onPostExecute or onCancelled hides it.
        ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), _activity.getResources().getString(R.string.ui_RemoteDepositFrontImageProgress)); 
	}
	
	protected TaskResultItem doInBackground(Void... params) 
	{
		TaskResultItem retval = null;
		
        try 
        {
        	RemoteDepositMethods method = new RemoteDepositMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
        	method.submitFrontImage(detail);
        	// The deposit limit fills the data slot, and onPostExecute casts it to String, so a
        	// value of any other type would fail there.
        	retval = new TaskResultItem(method.getResult(), method.getInfo(), method.getDepositLimit());
        } 
        catch (NetworkConnectionException nce)
        {
        	// Both catches build the same error-only item, whose result is null, so onPostExecute
        	// shows its message through the first check.
        	Error err = new Error(0, nce.getMessage(), null);
        	retval = new TaskResultItem(err);
        }
        catch (Exception e) 
        {
            //Return the error; the dialog is dismissed in onPostExecute
        	Error err = new Error(0, e.getMessage(), null);
        	retval = new TaskResultItem(err);
        }
        return retval;
	}
	
	protected void onPostExecute(TaskResultItem retval)
	{
		//close the dialog
		HideProgressDialog();
		
		//process the result / error
		if (retval != null && retval.getResult() == null && retval.getError() != null)
		{
			//display error message to user, get details
			DialogUtility.ShowNoReturnDialog(_activity, retval.getError().getMessage());
		}
		else if (retval != null && retval.getResult() != null)
		{
			// The match ignores case, so "mfarequired" also raises the challenge. Both status
			// checks run before the error check for items that carry a result.
			if (retval.getResult().equalsIgnoreCase("MFAREQUIRED"))
			{
				//MFA session expired, raise event to display challenge
				mfaChallengeRequestListener.onMFAChallengeRequest();
			}
			else if (retval.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
			{
				//User session expired, send notice back to parent activity
				sessionTimeoutListener.onSessionTimeout();
			}
			else
			{
				if (frontImagelistener != null)
				{
					// Items built in this class's doInBackground never pair a result with an
					// error, so this branch is reached only by items from an overriding subclass.
					if (retval.getError() != null)
					{
						//display error message to user, get details
						DialogUtility.ShowNoReturnDialog(_activity, retval.getError().getMessage());
					}
					else
					{
						//Inform the activity the front image was processed
						frontImagelistener.onFrontImageComplete(retval.getResult(), retval.getInfo(), (String)retval.getData());
					}
				}
			}
		}
	}
	
	private void ShowProgressDialog(String title, String message)
	{
		progDialog = ProgressDialog.show(_activity, title, message, true, false);
	}
	
	private void HideProgressDialog()
	{
		if ((progDialog != null) && progDialog.isShowing()) 
		{
			progDialog.dismiss();
		}
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel, so without it the dialog would
	 * stay on screen.
	 */
	protected void onCancelled()
	{
		HideProgressDialog();
	}
}
