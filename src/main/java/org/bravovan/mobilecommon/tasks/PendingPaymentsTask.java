/*
 * Loads the user's pending bill payments in the background and hands them to the hosting activity.
 * The two-argument constructor stores the bill pay token and requires the activity to implement
 * the pending-payment, MFA challenge and session timeout listeners. The one-argument constructor
 * sets only the activity, which leaves the token to setBillPayToken. The payment list is
 * serialized to a string inside doInBackground and deserialized again in onPostExecute before it
 * reaches the listener.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PaymentUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class PendingPaymentsTask extends AsyncTask<Void, Void, TaskResultItem>
{
	private ProgressDialog progDialog;
	private Activity _activity;
	private String bpToken;
	protected OnPendingTaskCompleteListener onCompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * Constructor for the pending payments task
	 * @param currentActivity - Current Activity
	 */
	public PendingPaymentsTask(Activity currentActivity)
	{
		// Listeners stay null with this constructor, so the completion callbacks are skipped, and
		// bpToken must be set through setBillPayToken before execute.
		_activity = currentActivity;
	}
	
	/**
	 * Constructor for the pending payments task
	 * @param currentActivity - Current Activity
	 * @param userToken - Bill Pay Token Id
	 */
	public PendingPaymentsTask(String userToken, Activity currentActivity)
	{
		_activity = currentActivity;
		bpToken = userToken;
		try
		{
			onCompleteListener = (OnPendingTaskCompleteListener) _activity;
		}
		catch(Exception e)
		{
			throw new ClassCastException(_activity.toString()+ " must implement OnPendingTaskCompleteListener to use this task.");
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
	
	/**
	 * Method to put the activity in the class
	 * @param currentActivity - activity
	 */
	protected void setActivity(Activity currentActivity)
	{
		_activity = currentActivity;
	}

	/**
	 * Method to put the Bill Pay Token into the class
	 * @param bpToken
	 */
	protected void setBillPayToken(String bpToken)
	{
		this.bpToken = bpToken;
	}
	
	/**
	 * Get bill pay token
	 */
	protected String getBillPayToken()
	{
		return this.bpToken;
	}

	@Override
	protected void onPreExecute()
	{
		// Reads resources straight from the activity, so an activity must be set before execute.
		ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), _activity.getResources().getString(R.string.ui_BillPayPendingPaymentListProgressDescription));
	}

	@Override
	protected TaskResultItem doInBackground(Void... params)
	{
		TaskResultItem result = null;
		try
		{
			
			BillPayMethods beaBillPayMethods = new BillPayMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
			// Sends the token set at construction or through setBillPayToken, along with a fixed
			// timestamp string.
			ArrayList<Payment> pendingPaymentList = beaBillPayMethods.GetPendingPayments(bpToken, "0001-01-01T00:00:00");
			// The list travels to onPostExecute as a string made by PaymentUtility, and
			// DeserializePaymentList rebuilds it there.
			result = new TaskResultItem(beaBillPayMethods.getResult(), beaBillPayMethods.getInfo(), PaymentUtility.SerializePaymentList(pendingPaymentList));
		} 
		catch (NetworkConnectionException e) {
    		// This item has no result code, so onPostExecute shows the error instead of calling the
    		// listener.
    		TaskResultItem netErrorTask = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0l, e.getMessage(), null));
    		result = netErrorTask;
		} catch (Exception e) {
			// Any other failure also becomes an error-only item, so every path through this method
			// returns a non-null item.
			result = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0l, e.getMessage(), null));
		}
		return result;
	}

	@Override
	protected void onPostExecute(TaskResultItem result)
	{
		HideProgressDialog();
		// An attached error is checked before the result code, so an item carrying an error shows
		// a dialog even when it also has a code. Only an item with neither a code nor an error
		// reports null to the listener.
		if (result == null || (result.getResult() == null && result.getError() == null))
		{
			if(onCompleteListener != null)
			{
				onCompleteListener.OnPendingTaskComplete(null);
			}
		}
		else
		{
			if (result.getError() != null)
			{
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			}
			else if(result.getResult().equalsIgnoreCase("MFAREQUIRED")){
				mfaChallengeRequestListener.onMFAChallengeRequest();
			}
			else if(result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
			{
				sessionTimeoutListener.onSessionTimeout();
			}
			else
			{
				ArrayList<Payment> list = PaymentUtility.DeserializePaymentList((String) result.getData());
				
				if(onCompleteListener != null)
				{
					onCompleteListener.OnPendingTaskComplete(list);
				}
			}
		}
	}
	
	/**
	 * Shows a task that is busy
	 */
	private void ShowProgressDialog(String title, String subtitle)
	{
		// Indeterminate and not cancelable; only onPostExecute or onCancelled dismisses it.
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
		// onPostExecute does not run for a cancelled task, so the dialog is closed here.
		HideProgressDialog();
	}
	
	/**
	 * Interface for OnPendingTaskCompleteListener
	 *
	 */
	public interface OnPendingTaskCompleteListener
	{
		void OnPendingTaskComplete(ArrayList<Payment> payList);
	}
}
