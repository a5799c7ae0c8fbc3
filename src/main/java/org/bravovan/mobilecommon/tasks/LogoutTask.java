/*
 * Sends a logout request in the background and clears local session state, then finishes the
 * logout on the UI thread whatever the outcome was. doInBackground clears the stored token and
 * full name, resets the timeout length to 0 and deletes a SOAP log file from external storage when
 * storage is available. If the request throws, only the name and token are cleared. onPostExecute
 * forces the login timeout, clears the DataCache and calls onLogoutComplete even when the item is
 * null.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.LoginMethods;

/**
 * A task that runs the logout request in the background
 * and clears the cached session data.
 *
 */
public class LogoutTask extends AsyncTask<Void, Void, TaskResultItem>
{
  private Activity _activity;
  private ProgressDialog progDialog = null;
  
  /**
   * Despite its name, this field holds the activity cast to OnLogoutCompleteListener.
   */
  OnLogoutCompleteListener loginCompleteListener;
  
  public LogoutTask(Activity activity)
  {
    this._activity = activity;
    
    try 
    { 
      loginCompleteListener = (OnLogoutCompleteListener) _activity;
    } 
    catch (Exception e) 
    { 
      throw new ClassCastException(_activity.toString() + " must implement OnLogoutCompleteListener to use this task.");
    }
  }
  
  @Override
  protected void onPreExecute()
  {
    ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
                       _activity.getApplicationContext().getResources().getString(R.string.ui_LogoutText));
  }
  
  @Override
  protected TaskResultItem doInBackground(Void... params)
  {
    TaskResultItem item = null;
    
    // Exactly one argument is required, for example execute((Void) null); with execute() no
    // request is sent, yet onPostExecute still clears the cache and forces the timeout.
    if (params.length == 1 && !isCancelled())
    {
    	// The token has to be read here, before the success path below overwrites it with an empty
    	// string.
    	String token = PreferenceUtility.GetUserToken(_activity.getApplicationContext());
    	
    	LoginMethods loginMethods = new LoginMethods(_activity.getApplicationContext(), token);
        
        try
        {
        	loginMethods.Logout();
        	
			// Only reset cached variables if logout successfully completes
        	PreferenceUtility.SetUserToken(_activity.getApplicationContext(), ""); // clear the token
            PreferenceUtility.SetUserFullName(_activity.getApplicationContext(), ""); // clear the name
            
            LoginUtility.SetTimeOutLength(0);
             
            String state = Environment.getExternalStorageState();
            
            // The log file is deleted only when the external storage state is mounted, bad removal
            // or checking, compared case-insensitively.
            if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) ||
                state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL) ||
                state.equalsIgnoreCase(Environment.MEDIA_CHECKING))
            {
              // The file name is built from the app_name resource, for example SOAP_LOG_ followed
              // by that name and .xml.
              File logFile = new File(Environment.getExternalStorageDirectory(), "SOAP_LOG_" + _activity.getResources().getString(R.string.app_name) + ".xml");
              logFile.delete();
            }
        }
        catch (Exception ex)
        {
			// Clear the session even if the logout request fails
        	try
    		{
    			// In this path the timeout length and the log file are left as they were; only the
    			// name and token are cleared.
    			PreferenceUtility.SetUserFullName(_activity.getApplicationContext(), "");
    			PreferenceUtility.SetUserToken(_activity.getApplicationContext(), "");
    		}
    		catch(Exception ex2)
    		{
    			ex2.printStackTrace();
    		}    	
        }
    	
    	// If the task was cancelled while the request ran, no item is built and null is returned.
    	if (!isCancelled()) 
    	{
    		item = new TaskResultItem(loginMethods.getResult(),
    		                          loginMethods.getInfo(),
    		                          null);
    	}
    }
    
    return item;
  }
  
  @Override
  protected void onCancelled()
  {
    HideProgressDialog();
  }
  
  @Override
  protected void onPostExecute(TaskResultItem result)
  {
    HideProgressDialog();
    
    // Runs for every result, including null, so the session ends locally even if the server call
    // failed.
    LoginUtility.ForceTimeOut();
    
    DataCache.clearAll();
    
    if (loginCompleteListener != null) loginCompleteListener.onLogoutComplete();
  }
  
  private void ShowProgressDialog(String titleText, String progressText)
  {
    progDialog = ProgressDialog.show(_activity, titleText, progressText, true, false);
  }
  
  private void HideProgressDialog()
  {
    if (progDialog != null)
    {
      if (progDialog.isShowing()) progDialog.dismiss();
    } 
  }
  
  public interface OnLogoutCompleteListener { void onLogoutComplete(); }
}
