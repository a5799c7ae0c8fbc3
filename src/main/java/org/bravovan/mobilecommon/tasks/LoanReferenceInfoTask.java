/*
 * Loads loan reference information from the web service on a background thread while a progress
 * dialog that cannot be cancelled covers the activity, then sends the outcome back to that
 * activity. The activity given to the constructor has to implement three listener interfaces, and
 * the casts are kept in fields that onPostExecute uses. doInBackground wraps the service's result
 * string, info string and data in a TaskResultItem, or wraps an Error when any exception occurs.
 * onPostExecute dismisses the dialog first. It then shows an error dialog, asks for an MFA
 * challenge, signals a session timeout or calls the completion listener, depending on that item.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.LoanReferenceInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.LoanMethods;

public class LoanReferenceInfoTask extends AsyncTask<Void, Void, TaskResultItem>
{
  private Activity _activity;
  
  /**
   * Stays null until onPreExecute shows the dialog, so HideProgressDialog checks for null before
   * touching it.
   */
  private ProgressDialog progDialog = null;
  
  protected OnLoanReferenceInfoTaskCompleteListener loanReferenceCompleteListener;
  protected MFAChallengeRequestListener mfaChallengeRequestListener;
  protected SessionTimeoutListener sessionTimeoutListener;
  
  /**
   * Each cast is wrapped so that a missing interface surfaces as a ClassCastException naming the
   * activity; the first cast that fails stops construction.
   */
  public LoanReferenceInfoTask(Activity activity)
  {
    this._activity = activity;
    
    try 
    { 
      loanReferenceCompleteListener = (OnLoanReferenceInfoTaskCompleteListener) _activity;
    } 
    catch (Exception e) 
    { 
      throw new ClassCastException(_activity.toString() + " must implement OnTransactionListTaskCompleteListener to use this task.");
    }
    
    try
    {
        mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
    }
    catch (Exception e)
    {
        throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task.");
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
   * Leaves _activity and all three listener fields unset; setActivity has to be called before
   * execute, because onPreExecute dereferences _activity.
   */
  public LoanReferenceInfoTask()
  {
  }
  
  protected void setActivity(Activity activity)
  {
      this._activity = activity;
  }
  
  @Override
  protected void onCancelled()
  {
    HideProgressDialog();
  }
  
  @Override
  protected void onPreExecute()
  {
    // Both strings come from the application's resources, but the dialog itself is attached to the
    // activity in ShowProgressDialog.
    ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
                       _activity.getApplicationContext().getResources().getString(R.string.ui_LoanReferenceLoadingProgress));
  }
  
  private void ShowProgressDialog(String titleText, String progressText)
  {
    // Indeterminate is true and cancelable is false, so the back key does not dismiss the dialog
    // while the request runs.
    progDialog = ProgressDialog.show(_activity, titleText, progressText, true, false);
  }
  
  private void HideProgressDialog()
  {
    if (progDialog != null)
    {
      // The isShowing check stops a second dismiss when the dialog is already gone, for example
      // after onCancelled.
      if (progDialog.isShowing()) progDialog.dismiss();
    } 
  }
  
  /**
   * Returns null if cancelled before starting. Any failure is returned as an error item.
   */
  @Override
  protected TaskResultItem doInBackground(Void... params)
  {
    // Exit early if the task has been cancelled.
    if (isCancelled()) return null;
    
    TaskResultItem item = null;
    
    // The token is read from preferences when the background work starts, so the request uses
    // whatever token is stored at that moment.
    LoanMethods loanMethods = new LoanMethods(_activity.getApplicationContext(), PreferenceUtility.GetUserToken(_activity.getApplicationContext()));
    
    LoanReferenceInfo refInfo;
    try
    {
       refInfo = loanMethods.GetLoanReferenceInfo();
       // The result and info strings are read from loanMethods after the call; onPostExecute
       // matches status values such as MFAREQUIRED against this result string.
       item = new TaskResultItem(loanMethods.getResult(),
                                 loanMethods.getInfo(),
                                 refInfo);
    }
    catch (NetworkConnectionException ex)
    {
      // Network failures carry code 0 and the exception message, with no data, and onPostExecute
      // shows them in a dialog.
      item = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
    }
    catch(Exception ex)
    {
      // Any other failure also becomes an error item, shown by onPostExecute in a dialog.
      item = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
    }
    return item;
  }
  
  @Override
  protected void onPostExecute(TaskResultItem result)
  {
    HideProgressDialog();
    // An error takes priority, and then the result string is compared case-insensitively, so a
    // result of "ExpiredToken" still triggers the session timeout.
    if (result != null)
    {
      if (result.getError() != null)
      { 
        DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
      }
      else if (result.getResult().equalsIgnoreCase("MFAREQUIRED"))
      {
          mfaChallengeRequestListener.onMFAChallengeRequest();
      }      
      else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
      {
          sessionTimeoutListener.onSessionTimeout();
      }
      else
      {
        // The cast matches the LoanReferenceInfo object that doInBackground stored as the item's
        // data.
        if (loanReferenceCompleteListener != null) loanReferenceCompleteListener.onLoanReferenceInfoComplete(result.getResult(), 
                                                                                                             result.getInfo(), 
                                                                                                             (LoanReferenceInfo) result.getData());
      }
    }
    else // pretend task was cancelled
    {
      // A null item only comes from the early cancellation check, and the listener receives empty
      // strings and null data for it.
      loanReferenceCompleteListener.onLoanReferenceInfoComplete("", "", null);
    }
  }
  
  public interface OnLoanReferenceInfoTaskCompleteListener { void onLoanReferenceInfoComplete(String result, String info, LoanReferenceInfo data); }
}
