/*
 * Builds an HTML transaction listing for one account and month in the background and returns the
 * generated output to the hosting activity. The activity given to the constructor must implement
 * the print completion listener. onPreExecute shows a modal progress dialog, and doInBackground
 * prepares the output directory and calls TransactionUtility. onPostExecute hides the dialog and
 * passes the request object and the output on.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.TransactionUtility;

public class PrintTransactionListTask extends AsyncTask<TransactionListAccountData, Void, TaskResultItem>
{
	private ProgressDialog progDialog = null;
	private Activity _activity;
	/**
	 * Print Transaction Task Complete Listener
	 */
	protected OnPrintTransactionListTaskCompleteListener printTransactionListTaskCompleteListener;
	
	/**
	 * Empty Default constructor
	 */
	public PrintTransactionListTask(){
	}
	
	/**
	 * Constructor for the print transaction list task
	 * @param currentActivity
	 */
	public PrintTransactionListTask(Activity currentActivity) {
		// The cast throws ClassCastException when the activity lacks the listener, and the catch
		// rethrows it with a message naming the interface.
		_activity = currentActivity;
		try {
			printTransactionListTaskCompleteListener = (OnPrintTransactionListTaskCompleteListener) _activity;
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString() + " must implement OnPrintTransactionListTaskCompleteListener to use this task.");
		}
	}

	
	/**
	 * Method to put the activity in the class
	 * @param currentActivity - activity
	 */
	protected void setActivity(Activity currentActivity) {
		_activity = currentActivity;
	}

	@Override
	protected void onCancelled() {
		HideProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), _activity.getApplicationContext().getResources().getString(R.string.print_TransactionListProgress));
	}

	@Override
	protected TaskResultItem doInBackground(TransactionListAccountData... params) {
		TaskResultItem doInBGtaskItem = null;
		
		try {
			if (isCancelled())
			{
				return null;
			}

			if (params.length == 1)
			{
		    	String packageName = _activity.getPackageName();
		    	File externalPath = Environment.getExternalStorageDirectory();
		    	// Output goes under the app's own Android/data folder on external storage. mkdirs
		    	// leaves an existing directory as it is, and its return value is not checked.
		    	File filePath = new File(externalPath.getAbsolutePath() + "/Android/data/" + packageName + "/files");
		    	filePath.mkdirs();
		    	
		    	// Year and month are joined with no separator or padding, so month 3 appends just
		    	// "3" after the year digits.
		    	String filterText = String.valueOf(params[0].getTransactionYear()) + String.valueOf(params[0].getTransactionMonth());
		    	String printOutput = TransactionUtility.CreateHtmlTransactionList(_activity.getApplicationContext(), filePath, params[0].getSelectedAccount(), params[0].getTransactions(), filterText);
		    	// The output travels in the info slot with an empty result code, and onPostExecute
		    	// hands getInfo to the listener as printResults.
		    	doInBGtaskItem = new TaskResultItem("", printOutput, params[0]);
		    	
		    	return doInBGtaskItem;
			}

	    	// Reached when the parameter count is not one, or when an exception was logged.
	    	// Both return null.
	    	return doInBGtaskItem;
		} catch (Exception e) {
			Log.e("PrintTransactionListTask", "Failed to create the transaction list output", e);
		}
		return doInBGtaskItem;
	}
	
	/**
	 * Shows a task that is busy
	 */
	private void ShowProgressDialog(String title, String subtitle)
	{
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
	protected void onPostExecute(TaskResultItem results) {
		HideProgressDialog();
		// A null item, from a wrong parameter count or a logged exception, still triggers the
		// listener, with null data and an empty string.
		if (results != null  ) 
		{
			if(printTransactionListTaskCompleteListener != null)
			{
				printTransactionListTaskCompleteListener.onPrintTransactionListComplete((TransactionListAccountData) results.getData(), results.getInfo());
			} 
		}
		else if(printTransactionListTaskCompleteListener != null)
		{
			printTransactionListTaskCompleteListener.onPrintTransactionListComplete(null, "");
		}
	}

	/**
	 * Interface for OnPrintTransactionListTaskCompleteListener
	 *
	 */
	public interface OnPrintTransactionListTaskCompleteListener
	{
		void onPrintTransactionListComplete(TransactionListAccountData param, String printResults);
	}
}
