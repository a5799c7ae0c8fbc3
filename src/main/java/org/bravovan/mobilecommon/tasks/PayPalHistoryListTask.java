/*
 * Fetches one page or one calendar month of PayPal payment history off the UI thread and reports
 * it to the hosting activity. The activity passed to the constructor must implement the
 * completion, MFA challenge and session timeout listeners. onPreExecute shows a modal progress
 * dialog. doInBackground turns the request object's page number, or its month and year, into a
 * date range and calls the PayPal web service. onPostExecute hides the dialog and routes on the
 * result code, and the same PayPalHistoryData instance returns to the listener with its history
 * list filled in.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.PayPalPayment;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.PayPalMethods;

public class PayPalHistoryListTask extends AsyncTask<PayPalHistoryData, Void, TaskResultItem>
{
	private ProgressDialog progDialog = null;
	private Activity _activity;
	/**
	 * OnPayPalHistoryTask Complete Listener
	 */
	protected OnPayPalHistoryTaskCompleteListener _onPayPalHistoryTaskCompleteListener;
	/**
	 * MFA Challenge Request Task Complete Listener
	 */
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	/**
	 * Session Timeout Listener
	 */
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * Empty Default constructor
	 */
	public PayPalHistoryListTask(){
	}
	
	/**
	 * Constructor for the PayPal History list task
	 * @param currentActivity
	 */
	public PayPalHistoryListTask(Activity currentActivity) {
		// Each cast below throws ClassCastException when the activity lacks that interface, and
		// the catch rethrows it with a message naming the interface, so construction fails before
		// the task can run.
		_activity = currentActivity;
		try {
			_onPayPalHistoryTaskCompleteListener = (OnPayPalHistoryTaskCompleteListener) _activity;
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString() + " must implement OnTransactionListTaskCompleteListener to use this task.");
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
	protected void setActivity(Activity currentActivity) {
		// Instances built with the empty constructor need an activity set here before execute,
		// because onPreExecute and doInBackground read resources through it; their listeners stay
		// null.
		_activity = currentActivity;
	}

	@Override
	protected void onCancelled() {
		// onPostExecute is not called for a cancelled task, so the dialog has to be dismissed
		// here.
		HideProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), _activity.getApplicationContext().getResources().getString(R.string.ui_TransactionsProgressDescription));
	}

	private void ShowProgressDialog(String title, String message) {
		progDialog = ProgressDialog.show(_activity, title, message, true, false);
	}

	/**
	 * Hides the progress dialog
	 */
	private void HideProgressDialog() {
		if (progDialog != null && progDialog.isShowing())
			progDialog.dismiss();
	}
	
	@Override
	protected TaskResultItem doInBackground(PayPalHistoryData... params) {
		try {
			if (isCancelled())
			{
				return null;
			}

			// Exactly one request object is expected; any other count yields null, which
			// onPostExecute reports to the listener as a null result.
			if (params.length != 1)
			{
				return null;
			} 
			
			Date startDate;
			Date endDate;
			
			//Determine the start and end dates, limited to the configured maximum number of days
			if (params[0].getPageNumber() > 0)
			{
				// Each page covers the configured maximum number of days, counting back from today
				long millisInDay = 86400000;
				// With a MaxTransactionDays of 30, page 1 starts now and ends 30 days earlier.
				// Page 2 steps back (30+1)*(2-1)=31 days to its start, and its end falls 30 days
				// before that, at 61 days. startDate is therefore the later bound of each window.
				startDate = new Date(System.currentTimeMillis() - (((Long.parseLong(_activity.getApplicationContext().getResources().getString(R.string.MaxTransactionDays))+1) * (params[0].getPageNumber() - 1)) * millisInDay));
				endDate = new Date(startDate.getTime() - (Long.parseLong(_activity.getApplicationContext().getResources().getString(R.string.MaxTransactionDays))) * millisInDay);
			}
			else
			{
				// Calendar must use server's time zone, as set in resource file. This
				//   ensures our calendar results in an accurate service request for
				//   the start and end dates of the requested transactions
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(_activity.getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
				// Months are zero-based here and in the java.sql.Date constructor below, so a
				// month value of 1 means February. The calendar only finds that month's length,
				// which is 28 or 29 for February depending on the year.
				cal.set(params[0].getTransactionYear(), params[0].getTransactionMonth(), 1);
				int MaxDaysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	
				startDate = new Date(params[0].getTransactionYear()-1900, params[0].getTransactionMonth(), 1);
				endDate = new Date(params[0].getTransactionYear()-1900, params[0].getTransactionMonth(), MaxDaysInMonth);
			}
			
			int MaxTransactions = Integer.parseInt(_activity.getApplicationContext().getResources().getString(R.string.MaxTransactions));
	    	PayPalMethods beaPayPalMethods = new PayPalMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));	    	
	    	ArrayList<PayPalPayment> payPalHistoryList = beaPayPalMethods.GetTransactions(MaxTransactions, startDate, endDate, false, false, false);
	    	// Cancellation is checked again because the web call may have run long; a cancelled
	    	// task returns before storing anything in the request object.
	    	if (isCancelled())
	    	{
	    		return null;
	    	}
	    	
	    	params[0].setHistory(payPalHistoryList);
	    	TaskResultItem doInBGtaskItem = new TaskResultItem(beaPayPalMethods.getResult(), beaPayPalMethods.getInfo(), params[0]);
	    	return doInBGtaskItem;
		} catch (NetworkConnectionException e) {
    		// The result code is null here, so onPostExecute takes its first branch and calls the
    		// listener with null instead of showing this error's message.
    		TaskResultItem result = new TaskResultItem(null, null, params[0], new org.bravovan.mobilecommon.data.Error(0l, e.getMessage(), null));
    		return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(TaskResultItem result) {
		HideProgressDialog();
		// A missing item or code reports null to the listener, and MFAREQUIRED and EXPIREDTOKEN
		// (matched ignoring case) go to their own listeners. An attached error shows a dialog with
		// no callback, and anything else delivers the filled request object.
		if (result == null || result.getResult() == null)
		{
			if(_onPayPalHistoryTaskCompleteListener != null)
			{
				_onPayPalHistoryTaskCompleteListener.onPayPalHistoryTaskComplete(null);
			}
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
			if (result.getError() != null)
			{
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			}
			else
			{
				if(_onPayPalHistoryTaskCompleteListener != null)
				{
					_onPayPalHistoryTaskCompleteListener.onPayPalHistoryTaskComplete((PayPalHistoryData) result.getData());
				}
			}
		}
	}
	
	/**
	 * Interface for OnPayPalHistoryTaskCompleteListener
	 *
	 */
	public interface OnPayPalHistoryTaskCompleteListener
	{
		void onPayPalHistoryTaskComplete(PayPalHistoryData results);
	}
}
