/*
 * Records on the server that the user accepted the PayPal EULA, behind a modal progress dialog,
 * and passes the server's result code to the Activity. The constructor requires the completion,
 * MFA challenge and session timeout listeners. doInBackground calls EULAAccepted with the stored
 * user token and always returns an item built from the methods object's result code and info.
 * onPostExecute sends MFA-required and expired-token codes to their listeners and every other code
 * to the completion listener.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.PayPalMethods;

public class PayPalEULAAcceptedTask extends AsyncTask<Void, Void, TaskResultItem> 
{
	protected OnEULAAcceptedTaskCompleteListener taskCompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	private Activity _activity;
	private ProgressDialog progDialog = null;
	
	//sub-class methods
	public PayPalEULAAcceptedTask() { }
	public PayPalEULAAcceptedTask(Activity activity)
	{
		_activity = activity;
		try { taskCompleteListener = (OnEULAAcceptedTaskCompleteListener)_activity; }
		catch(Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement OnEULAAcceptedTaskCompleteListener to use this task."); }
		try {mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity; }
		catch (Exception e)
		{ throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task."); }
		try { sessionTimeoutListener = (SessionTimeoutListener)_activity; }
		catch(Exception e) { throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task."); }
	}
	
	@Override
	protected void onPreExecute() 
	{
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
				_activity.getApplicationContext().getResources().getString(R.string.ui_PayPalEULAProgressMessage));
	}
	
	@Override
	protected TaskResultItem doInBackground(Void... params) 
	{		
		String token = PreferenceUtility.GetUserToken(_activity.getApplicationContext());
		// The methods object gets the Activity itself, while the token is read through the
		// application context.
		PayPalMethods m = new PayPalMethods(_activity, token);
		
		try { m.EULAAccepted(); }
		catch (NetworkConnectionException e) { e.printStackTrace(); }
		
		if(isCancelled()) { }
		
		// The call's result code and info are passed on for onPostExecute to route.
		return new TaskResultItem(m.getResult(), m.getInfo(), null);
	}
	
	@Override
	protected void onPostExecute(TaskResultItem result) 
	{						
		HideProgressDialog();		
		// Routing needs both a listener and a non-null item. Codes are compared ignoring case,
		// with MFA checked first.
		if(taskCompleteListener != null && result != null)
		{	
			if(result.getResult().equalsIgnoreCase("MFAREQUIRED")) { mfaChallengeRequestListener.onMFAChallengeRequest(); }
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN")) { sessionTimeoutListener.onSessionTimeout(); }
			else { taskCompleteListener.onEULAAcceptedComplete(result.getResult()); } 
		}
		else { taskCompleteListener.onEULAAcceptedComplete(null); }
	}
	
	private void ShowProgressDialog(String Title, String Message)
	{ progDialog = ProgressDialog.show(_activity, Title, Message, true, false); }
	private void HideProgressDialog()
	{ if(progDialog != null && progDialog.isShowing()) { progDialog.dismiss(); } }
	
	@Override
	protected void onCancelled() { HideProgressDialog(); }
		
	/**
	 * Replaces only the Activity used for the dialog and the calls; the listeners keep the values
	 * the constructor cast.
	 */
	protected void setActivity(Activity activity){ _activity = activity; }
		
	public interface OnEULAAcceptedTaskCompleteListener { public void onEULAAcceptedComplete(String result); }
}
