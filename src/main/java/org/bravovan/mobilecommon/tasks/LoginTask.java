/*
 * Performs a login on a background thread and then, on the UI thread, saves the resulting session
 * into preferences and the DataCache before telling the activity. The single Login passed to
 * execute goes to LoginMethods.Login, and that same object comes back as the item's data, from
 * which the token, names, email and configuration are read. onPostExecute clears the cache and
 * stores serialized configuration and remote deposit info for every non-null result. It then
 * branches three ways: a PASSEDLOGIN result starts the session timer, an MFA-required login stores
 * the session without the timer, and any other outcome shows a failure message.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Login;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.shared.ConfigurationInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.shared.RemoteDepositInfoUtility;
import org.bravovan.mobilecommon.shared.SSOUtility;
import org.bravovan.mobilecommon.webservice.methods.LoginMethods;

/**
 * A task that runs the login request in the background
 * and stores the resulting session data.
 *
 */
public class LoginTask extends AsyncTask<Login, Void, TaskResultItem>
{
  private Activity _activity;
  private ProgressDialog progDialog = null;
  
  /**
   * Package-private and set only by the constructor's cast; onPostExecute still checks it for null
   * before each call.
   */
  OnLoginCompleteListener loginCompleteListener;
  
  public LoginTask(Activity activity)
  {
    this._activity = activity;
    try 
    { 
      loginCompleteListener = (OnLoginCompleteListener) _activity;
    } 
    catch (Exception e) 
    { 
      throw new ClassCastException(_activity.toString() + " must implement OnLoginCompleteListener to use this task.");
    }
  }
  
  @Override
  protected void onPreExecute()
  {
    ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
                       _activity.getApplicationContext().getResources().getString(R.string.ui_LoginProgressDescription));
  }
  
  @Override
  protected TaskResultItem doInBackground(Login... loginData)
  {
    TaskResultItem item = null;
    
    // Any exception other than a network failure is swallowed here, which leaves item null, so
    // onPostExecute treats the run as cancelled and calls onLoginComplete(null).
    try
    {
      // Exactly one Login is handled; calling execute with none or with several also produces a
      // null item.
      if (loginData.length == 1)
      {
        Login loginDataLocal  = loginData[0];
        LoginMethods loginMethods = new LoginMethods(_activity.getApplicationContext());
        try 
        {
        	loginMethods.Login(loginDataLocal);
        }
        catch (NetworkConnectionException ex)
        {
        	// Network failures return at once as an error item with code 0 and the exception
        	// message.
        	return new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
        }
        item = new TaskResultItem(loginMethods.getResult(),
                                  loginMethods.getInfo(),
                                  loginDataLocal);
      }
    }
    catch (Exception ex) { }
    
    return item;
  }
  
  @Override
  protected void onCancelled()
  {
    HideProgressDialog();
  }
  
  @Override
  protected void onPostExecute(final TaskResultItem result)
  {
    HideProgressDialog();
    
    // Cleared before any branching, so cached data from an earlier session is dropped even when
    // this login fails.
    DataCache.clearAll();
    
    // A null item and an item without a result string both fall to the final else branch.
    if (result != null && result.getResult() != null)
    {
      if (result.getError() != null)
      {
        DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
      }
      else
      {
        Login loginInfo = (Login) result.getData();
        
        // Stored before the PASSEDLOGIN check, so configuration and remote deposit info are cached
        // for MFA and failed logins as well.
        DataCache.set("ConfigurationInfo", ConfigurationInfoUtility.SerializeConfigurationInfo(loginInfo.getConfigurationInformation()), 0);
        DataCache.set("RemoteDepositInfo", RemoteDepositInfoUtility.SerializeInfo(loginInfo.getRemoteDepositInformation()), 0);
        
        if (loginInfo != null && result.getResult().equalsIgnoreCase("PASSEDLOGIN"))
        {
        	try
        	{
	            // The timeout length comes from a string resource; a non-numeric value throws
	            // NumberFormatException, which the catch below turns into the standard error
	            // dialog.
	            LoginUtility.SetTimeOutLength(Integer.parseInt(_activity.getApplicationContext().getResources().getString(R.string.appdata_timeoutLength)));
	            LoginUtility.SetStartTime();
	            // The save-username preference is read before any preference is written in this
	            // block.
	            boolean saveUN = PreferenceUtility.GetSaveUN(_activity.getApplicationContext());
	            PreferenceUtility.SetUserFullName(_activity.getApplicationContext(), loginInfo.getFullName());
	            PreferenceUtility.SetUserToken(_activity.getApplicationContext(), loginInfo.getToken());
	            
	            PreferenceUtility.SetEmail(_activity.getApplicationContext(), loginInfo.getEmail());
	            
	            // Boolean.parseBoolean is true only for "true" in any case, so any other resource
	            // value skips the SSO caching.
	            boolean bEnableGeezeo = Boolean.parseBoolean(_activity.getApplicationContext().getResources().getString(R.string.appdata_EnableGeezeo));
	            
	            if (bEnableGeezeo) {
	            	SSOUtility.cacheLogin(_activity.getApplicationContext(), loginInfo.getUserName(), loginInfo.getToken());
	            }
	            
	            
	            // When the user has not chosen to save the username, an empty string overwrites
	            // any name saved earlier.
	            if (saveUN) PreferenceUtility.SetUserName(_activity.getApplicationContext(), loginInfo.getUserName());
	            else        PreferenceUtility.SetUserName(_activity.getApplicationContext(), "");
	            
	            // The listener is called only after every session value has been stored, so it can
	            // read them from preferences.
	            if (loginCompleteListener != null) loginCompleteListener.onLoginComplete(loginInfo);
        	}
        	catch (Exception ex)
        	{
        		DialogUtility.ShowNoReturnDialog(_activity, _activity.getApplicationContext().getResources().getString(R.string.ui_StandardErrorMessage));
        	}
        }
        else if (loginInfo != null && loginInfo.getMFARequired() == true)
         {
             // This MFA branch stores the token, name and email but does not set the timeout
             // length or start time, which the PASSEDLOGIN branch does.
             boolean saveUN = PreferenceUtility.GetSaveUN(_activity.getApplicationContext());
             PreferenceUtility.SetUserFullName(_activity.getApplicationContext(), loginInfo.getFullName());
             PreferenceUtility.SetUserToken(_activity.getApplicationContext(), loginInfo.getToken());
             PreferenceUtility.SetEmail(_activity.getApplicationContext(), loginInfo.getEmail());

		    	boolean bEnableGeezeo = Boolean.parseBoolean(_activity.getApplicationContext().getResources().getString(R.string.appdata_EnableGeezeo));
		            
		    	if (bEnableGeezeo) {
	            	SSOUtility.cacheLogin(_activity.getApplicationContext(), loginInfo.getUserName(), loginInfo.getToken());
	            }
             
             if (saveUN) PreferenceUtility.SetUserName(_activity.getApplicationContext(), loginInfo.getUserName());
             else        PreferenceUtility.SetUserName(_activity.getApplicationContext(), "");
             
             if (loginCompleteListener != null) loginCompleteListener.onLoginComplete(loginInfo);
         }
         else
         {
           // An empty info string gets the generic login-failed message; otherwise the server's
           // info text is shown as it is.
           if (result.getInfo().equalsIgnoreCase(""))
           {
             DialogUtility.ShowNoReturnDialog(_activity, _activity.getApplicationContext().getResources().getString(R.string.ui_LoginFailedMessage));
           }
           else
           {
              DialogUtility.ShowNoReturnDialog(_activity, result.getInfo());
           }
         }
      }
    }
    else // pretend task was cancelled
    {
      if (loginCompleteListener != null) loginCompleteListener.onLoginComplete(null);
    }
  }
  
  private void ShowProgressDialog(String titleText, String progressText)
  {
    progDialog = ProgressDialog.show(_activity, titleText, progressText, true, false);
  }
  
  private void HideProgressDialog()
  {
    // Unlike the other tasks, this skips the dismiss when the activity is finishing or null.
    if (_activity != null)
    {
      if (!_activity.isFinishing())
      {
        if (progDialog != null)
        {
          if (progDialog.isShowing()) progDialog.dismiss();
        } 
      }
    }
  }
  
  public interface OnLoginCompleteListener { void onLoginComplete(Login newLoginData); }
}
