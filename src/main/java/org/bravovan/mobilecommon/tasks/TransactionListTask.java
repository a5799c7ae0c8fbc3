package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.TransactionMethods;

/**
 * Fetches one account's transactions, either by page counting back from now or for a whole
 * calendar month. The same TransactionListAccountData comes back with the list filled in.
 */
public class TransactionListTask extends AsyncTask<TransactionListAccountData, Void, TaskResultItem>
{
	/*
	 * PUBLIC LISTENERS / INTERFACES
	 */
	public interface OnTransactionListTaskCompleteListener
	{
		public void onTransactionListComplete(TransactionListAccountData transactionListData);
	}
	
	/*
	 * PROTECTED LISTENER PLACEHOLDERS
	 */
	protected OnTransactionListTaskCompleteListener transactionListTaskCompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	private ProgressDialog progDialog = null;
    private Activity _activity = null;
    
    /*--------------------------------------------------
     * public constructors
     *--------------------------------------------------*/
    
    public TransactionListTask()
    {
    	
    }
    
    /**
     * Throws a ClassCastException unless the activity implements all three listener interfaces.
     */
    public TransactionListTask(Activity activity)
	{
    	//setup activity
		_activity = activity;
		
		/*
		 * For completeness set our listeners
		 */
        // Check to make sure it implements callback
        try 
        {
        	transactionListTaskCompleteListener = (OnTransactionListTaskCompleteListener) _activity;
        } 
        catch (Exception e) 
        {
            throw new ClassCastException(_activity.toString() + " must implement OnTransactionListTaskCompleteListener to use this task.");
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
    
    /*--------------------------------------------------
     * protected methods
     *--------------------------------------------------*/
    
    protected void setActivity(Activity activity)
    {
    	_activity = activity;
    }
    
    /*--------------------------------------------------
     * async task methods
     *--------------------------------------------------*/
    
	protected void onCancelled()
	{
		HideProgressDialog();
	}
    
	protected void onPreExecute() 
	{
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), _activity.getApplicationContext().getResources().getString(R.string.ui_TransactionsProgressDescription));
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
	
	@Override
	protected TaskResultItem doInBackground(TransactionListAccountData... params) 
	{
		TaskResultItem retval = null;
		
        try 
        {
        	// A cancel before or after the network call yields null; AsyncTask then runs
        	// onCancelled instead of onPostExecute.
        	if (isCancelled())
        		retval = null;
        	else
        	{
	        	//make sure we have exactly one parameter
	    		if (params.length != 1)
	    			retval = null;
	    		else
	    		{
	    			// Only params[0] is used; any other argument count returns null.
	    			AccountInfo account = params[0].getSelectedAccount();
	        		Date datefrom = null;
	        		Date dateto = null;
	        		
	    			if (params[0].getPageNumber() > 0)
	    			{
	    				//get from date of paging
	    				long latestTimeInMS = System.currentTimeMillis();
	    				// Page p starts (MaxTransactionDays + 1) * (p - 1) days before now;
	    				// 86400000 is the number of ms in a day. With 30 days, page 1 starts now,
	    				// and page 2 starts 31 days back. Page 0 takes the month instead.
	    				long dateFromInMS = (latestTimeInMS - ((Long.parseLong(_activity.getApplicationContext().getResources().getString(R.string.MaxTransactionDays)) + 1) * (params[0].getPageNumber() - 1) * 86400000));  //Timespan in MS of max days to retrieve as long value

	    				// The end lies MaxTransactionDays before the start, so datefrom is the
	    				// later date. With 30 days, page 2 spans 31 to 61 days back.
	    				long dateToInMS = dateFromInMS - (Long.parseLong(_activity.getApplicationContext().getResources().getString(R.string.MaxTransactionDays)) * 86400000); //timespan in MS of max days from our number as a long value

	    				datefrom = new Date(dateFromInMS);
	        			dateto = new Date(dateToInMS);
	    			}
	    			else
	    			{
		    			// This calendar, in the server time zone, is used only to get the length
		    			// of the month.
		    			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(_activity.getApplicationContext().getResources().getString(R.string.webservice_ServerTimeZone)));
		    	        cal.set(params[0].getTransactionYear(), params[0].getTransactionMonth(), 1);
		    	        // The month is zero-based, so month 1 is February and gives 28 or 29 days.
		    	        int selDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		    	        
		    	    	                	
		        		//To simplify we'll just set to the month and year as of the 1st...of selected month/year for the date from
		        		datefrom = new Date(params[0].getTransactionYear() - 1900, params[0].getTransactionMonth(), 1);
		        		// The java.sql.Date constructor used here takes years since 1900 and a
		        		// zero-based month, and interprets them in the device time zone.
		        		dateto = new Date(params[0].getTransactionYear() - 1900, params[0].getTransactionMonth(), selDays);
	    			}
	    			
	        		// A non-numeric MaxTransactions or MaxTransactionDays string throws
	        		// NumberFormatException, which the generic catch below turns into a null
	        		// result.
	        		int maxTransactions = Integer.parseInt(_activity.getApplicationContext().getResources().getString(R.string.MaxTransactions));

	        		TransactionMethods tm = new TransactionMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
	        		ArrayList<TransactionInfo> transactions = tm.GetTransactions(account, maxTransactions, datefrom, dateto, params[0].getPendingTransactions()); 
	        		
	        		if (isCancelled())
	        			retval = null;
	        		else
	        		{
	        			// The input object is updated and returned as the data, so the caller gets
	        			// back the same instance it passed in.
	        			params[0].setTransactions(transactions);
	        		
			        	retval = new TaskResultItem(tm.getResult(), tm.getInfo(), params[0]);
	        		}
	        	
	    		} //end else params.length != 1
        	} //end else isCancelled
        } 
        catch (NetworkConnectionException nce)
        {
        	Error err = new Error(0, nce.getMessage(), null);
        	retval = new TaskResultItem(null, null, params[0], err);
        }
        catch (Exception e) 
        {
            //Return no result; the dialog is dismissed in onPostExecute
        	retval = null;
        }
        return retval;
	}
	
	protected void onPostExecute(TaskResultItem result) 
	{
		HideProgressDialog();
		
		// A null item, or a null result with no error, reaches the listener as null data.
		if (result != null && (result.getResult() != null || result.getError() != null))
		{
			// Unlike in the remote deposit tasks, the error is checked before MFAREQUIRED and
			// EXPIREDTOKEN.
			if (result.getError() != null)
			{
				DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
			}
			else if (result.getResult().equalsIgnoreCase("MFAREQUIRED"))
			{
				//MFA session expired, raise event to display challenge
				mfaChallengeRequestListener.onMFAChallengeRequest();
			}
			else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
			{
				//User session expired, send notice back to parent activity
				sessionTimeoutListener.onSessionTimeout();
			}
			else
			{
				if (transactionListTaskCompleteListener != null)
				{
					transactionListTaskCompleteListener.onTransactionListComplete((TransactionListAccountData) result.getData());
				}
			}
		}
		else
		{
			if (transactionListTaskCompleteListener != null)
			{
				transactionListTaskCompleteListener.onTransactionListComplete(null);
			}
		}
	}
}
