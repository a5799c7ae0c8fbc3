/*
 * Fetches one kind of static content, chosen by a StaticTaskTypes value, on a background thread
 * and passes the text to a completion listener. The type and the hidden-dialog flag must be set
 * before execute, because onPreExecute and doInBackground read them. doInBackground sends the type
 * to the matching StaticMethods call and wraps the result, the info and the returned string. A
 * network failure becomes an error item, and any other exception becomes null. onPostExecute
 * routes status codes to the MFA and session listeners. A null item, a null result or an error
 * item reaches the completion listener as empty strings, and no dialog is shown.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.StaticMethods;

public class StaticTask extends AsyncTask<Void, Void, TaskResultItem>
{
	/*
	 * PUBLIC LISTENERS / INTERFACES
	 */
	public interface OnStaticTaskCompleteListener
	{
		public void onStaticTaskComplete(String result, String info, String aboutResult, StaticTaskTypes type);
	}

	/*
	 * PROTECTED LISTENER PLACEHOLDERS
	 */
	protected OnStaticTaskCompleteListener staticTaskCompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	
	/*
	 * PRIVATE FIELDS
	 */
	private StaticTaskTypes _statictaskType = StaticTaskTypes.None;
	private ProgressDialog progDialog = null;
	/**
	 * When true, onPreExecute shows no dialog, and HideProgressDialog then finds progDialog null
	 * and does nothing.
	 */
	private boolean _forceHiddenProgressDialog = false;
	
    private Activity _activity = null;

    /**
     * Leaves the type as None and the activity null, so setActivity is needed before execute: both
     * onPreExecute (unless the dialog is hidden) and doInBackground use the activity.
     */
    public StaticTask()
    {
    	
    }
    
    public StaticTask(Activity activity, StaticTaskTypes statictasktype)
    {
    	_activity = activity;
    	_statictaskType = statictasktype;
    	
        // Listeners are optional; they can also be set through the setters
        try 
        {
        	// Unlike the other tasks, a failed cast is swallowed and leaves that listener null.
        	// The setters can then supply it, and a setter called later replaces what the
        	// constructor found.
        	staticTaskCompleteListener = (OnStaticTaskCompleteListener) _activity;
        } 
        catch (Exception e) 
        {
        }
        
        try 
        {
        	mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
        } 
        catch (Exception e) 
        {
        }
        
        try 
        {
        	sessionTimeoutListener = (SessionTimeoutListener) _activity;
        } 
        catch (Exception e) 
        {
        }
    }
    
    protected void setActivity(Activity activity)
    {
    	_activity = activity;
    }
    
    /**
     * Read again in onPostExecute to tag the callback, so changing it while the task runs changes
     * the type reported back.
     */
    public void setStaticTaskType(StaticTaskTypes statictasktype)
    {
    	_statictaskType = statictasktype;
    }
    
    public void setForceHiddenProgressDialog(boolean flag)
    {
    	_forceHiddenProgressDialog = flag;
    }
    
    public void setStaticTaskCompleteListener(OnStaticTaskCompleteListener listener)
    {
    	this.staticTaskCompleteListener = listener;
    }
    
    public void setOnMFAChallengeRequestListener(MFAChallengeRequestListener listener)
    {
    	this.mfaChallengeRequestListener = listener;
    }
    
    public void setOnSessionTimeoutListener(SessionTimeoutListener listener)
    {
    	this.sessionTimeoutListener = listener;
    }
    
    protected void onCancelled()
	{
		HideProgressDialog();
	}
    
	protected void onPreExecute() 
	{
		if (_forceHiddenProgressDialog == false)
			ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), GetProcessMessage());
	}

	/**
	 * Display the progress dialog.
	 */
	private void ShowProgressDialog(String title, String message)
	{
		progDialog = ProgressDialog.show(_activity, title, message, true, false);
	}

	/**
	 * Hide the progress dialog
	 */
	private void HideProgressDialog()
	{
		if ((progDialog != null) && progDialog.isShowing()) 
		{
			progDialog.dismiss();
		}
	}

	/**
	 * Builds the dialog message from the type. With no activity it returns "". None and
	 * NonProcessingDates fall to default and also give "".
	 */
	private String GetProcessMessage()
	{
		String msg = "";
		
		if (_activity != null)
		{
			switch (_statictaskType)
			{
				case About:
					msg = _activity.getResources().getString(R.string.ui_AboutProgressDescription);
					break;
				case FAQs:
					msg = _activity.getResources().getString(R.string.ui_FAQProgressDescription);
					break;
				case PopUp:
				case Promotions:
				case PayPalEULA:
					msg = _activity.getResources().getString(R.string.ui_PayPalEULAProgressMessage);
					break;
				default:
					break;
			}
		}
		
		return msg;
	}
	
	protected TaskResultItem doInBackground(Void... params) 
	{
		TaskResultItem retval = null;
		
		// Checked only once, before the request. A cancel makes the task return null, and
		// AsyncTask then calls onCancelled instead of onPostExecute.
		if (isCancelled() == false)
		{
	        try 
	        {
	        	StaticMethods sgm = new StaticMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
	        	String staticResult = "";
	        	
	        	switch (_statictaskType)
	        	{
	        		case About:
	        			staticResult = sgm.getAboutInformation();
	        			break;
	        		case FAQs:
	        			staticResult = sgm.getFAQInformation();
	        			break;
	        		case PopUp:
	        			staticResult = sgm.getPopUpInformation();
	        			break;
	        		case NonProcessingDates:
	        			staticResult = sgm.getNonProcessingDates();
	        			break;
	        		case Promotions:
	        			staticResult = sgm.getPromotions();
	        			break;
	        		case PayPalEULA:
	        			staticResult = sgm.getPayPalEULA();
	        			break;
	        		default:
	        			break;
	        	}
	        	// For None no StaticMethods getter runs, so the data is the initial "".
	        	retval = new TaskResultItem(sgm.getResult(), sgm.getInfo(), staticResult);
	        } 
	        catch (NetworkConnectionException nce)
	        {
	        	Error err = new Error(0, nce.getMessage(), null);
	        	retval = new TaskResultItem(err);
	        }
	        catch (Exception e) 
	        {
	            // Unlike a network failure, this drops the message: a null item makes
	            // onPostExecute report empty strings.
	            retval = null;
	        }
		}

        return retval;
	}
	
	protected void onPostExecute(TaskResultItem result) 
	{
		HideProgressDialog();
		
		if (result != null && result.getResult() != null)
		{
			
			// An error here can only come from a network failure, because the other items are
			// built with the three-argument constructor, which leaves the error null.
			if (result.getError() == null)
			{				
				// Each listener is null-checked because the constructor may leave it unset. A
				// status is handled only when its listener is present.
				if (sessionTimeoutListener != null && result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
				{
					//User session expired, send notice back to parent activity
					sessionTimeoutListener.onSessionTimeout();
				}
				
				if (mfaChallengeRequestListener != null && result.getResult().equalsIgnoreCase("MFAREQUIRED"))
				{
					//MFA Session expired, send notice back
					mfaChallengeRequestListener.onMFAChallengeRequest();
				}
				else  
				{
					if (staticTaskCompleteListener != null)
						staticTaskCompleteListener.onStaticTaskComplete(result.getResult(), result.getInfo(), result.getData().toString(), _statictaskType);
				}
			}
			else
			{
				//No error message needed this is common result
				if (staticTaskCompleteListener != null)
					staticTaskCompleteListener.onStaticTaskComplete("", "", "", _statictaskType);
			}
		}
		else
		{
			//No error message needed this is common result
			if (staticTaskCompleteListener != null)
				staticTaskCompleteListener.onStaticTaskComplete("", "", "", _statictaskType);
		}
	}
}
