package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.RemoteDepositDetail;
import org.bravovan.mobilecommon.data.RemoteDepositInfo;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.RemoteDepositMethods;

/**
 * Fetches remote deposit info for the given detail in the background and hands it back as a
 * RemoteDepositInfo, unless the server asks for MFA or reports an expired token.
 */
public class RemoteDepositInfoTask extends AsyncTask<Void, Void, TaskResultItem>
{
	protected RemoteDepositDetail detail = null;
	
	/*
	 * PUBLIC LISTENERS / INTERFACES
	 */
	public interface OnInfoCompleteListener
	{
		public void onInfoComplete(String result, String info, RemoteDepositInfo rdi);
	}
	
	/*
	 * PROTECTED LISTENER PLACEHOLDERS
	 */
	protected OnInfoCompleteListener infoListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/*
	 * PRIVATE FIELDS
	 */
	private ProgressDialog progDialog = null;
    /**
     * This field is protected, unlike in the other tasks, so subclasses can read the activity
     * directly.
     */
    protected Activity _activity = null;
	
	/**
	 * Nothing is set here. onPreExecute dereferences _activity, so it must be assigned before
	 * execute.
	 */
	public RemoteDepositInfoTask()
	{
		
	}
	
	/**
	 * Fails fast with a ClassCastException unless the activity implements all three listeners.
	 */
	public RemoteDepositInfoTask(Activity activity, RemoteDepositDetail detail)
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
        	infoListener = (OnInfoCompleteListener) _activity;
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
	
	protected void onPreExecute()
	{
        ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), _activity.getResources().getString(R.string.ui_RemoteDepositInfoProgressMessage)); 
	}
	
	protected TaskResultItem doInBackground(Void... params) 
	{
		TaskResultItem retval = null;
		
        try 
        {
        	RemoteDepositMethods method = new RemoteDepositMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
        	method.submitInfoRequest(detail);
        	// The deposit info is stored as the data and cast back to RemoteDepositInfo in
        	// onPostExecute.
        	retval = new TaskResultItem(method.getResult(), method.getInfo(), method.getDepositInfo());
        } 
        catch (NetworkConnectionException nce)
        {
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
			// Session replies are matched ignoring case and take priority over both the error
			// dialog and the info listener.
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
				if (infoListener != null)
				{
					// This is reached only with a non-null result. An item built from an Error
					// alone has a null result and is handled by the first check.
					if (retval.getError() != null)
					{
						//display error message to user, get details
						DialogUtility.ShowNoReturnDialog(_activity, retval.getError().getMessage());
					}
					else
					{
						//Pass the deposit info back to the activity
						infoListener.onInfoComplete(retval.getResult(), retval.getInfo(), (RemoteDepositInfo)retval.getData());
					}
				}
			}
		}
	}
	
	private void ShowProgressDialog(String title, String message)
	{
		// The user cannot cancel this dialog; it stays until the task finishes or is cancelled.
		progDialog = ProgressDialog.show(_activity, title, message, true, false);
	}
	
	private void HideProgressDialog()
	{
		// Guarded so that a second call, or a call before the dialog was shown, does nothing.
		if ((progDialog != null) && progDialog.isShowing()) 
		{
			progDialog.dismiss();
		}
	}
	
	protected void onCancelled()
	{
		HideProgressDialog();
	}
}
