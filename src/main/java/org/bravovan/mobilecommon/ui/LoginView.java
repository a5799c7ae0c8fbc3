package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Login;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.data.MFACodeCheckInfo;
import org.bravovan.mobilecommon.data.MFASendCodeInfo;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.AccountInfoUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.MFAUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.tasks.LoginTask;
import org.bravovan.mobilecommon.tasks.MFAChannelListTask;
import org.bravovan.mobilecommon.tasks.MFACodeCheckTask;
import org.bravovan.mobilecommon.tasks.MFASendCodeTask;

/**
 * Login screen: validates the fields, runs LoginTask, then walks the MFA flow (channel list, send
 * code, check code, log in again). It returns to the caller with result 4 on success, 6 on cancel
 * and 201 on session timeout.
 */
public class LoginView extends Activity implements View.OnClickListener, LoginTask.OnLoginCompleteListener, MFAChannelListTask.OnMFAChannelListTaskCompleteListener, MFASendCodeTask.OnMFASendCodeCompleteListener, MFACodeCheckTask.OnMFACodeCheckCompleteListener, SessionTimeoutListener {
	protected Button btnSubmit = null;
	protected EditText txtUserName = null;
	private EditText txtPassword = null;
	private EditText txtPIN = null;
	protected Button btnCancel = null;
	private ToggleButton btnToggleUN = null;
	
	private LoginTask _loginTask = null;
	private MFAChannelListTask _mfaChannelListTask = null;
	private MFACodeCheckTask _mfaCodeCheckTask = null;
	private MFASendCodeTask _mfaSendCodeTask = null;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Be sure to call the super class.
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onStart(){
    	super.onStart();
		// Analytics sessions start only when a key is configured. onStop makes the same check, so
		// start and end calls stay paired.
		if (!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")) {
			FlurryAgent.onStartSession(this, getResources().getString(R.string.appdata_FlurryAPIKey));
		};

    };
    
    @Override
    public void onStop(){
    	super.onStop();
    	if (!getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")) {
    		FlurryAgent.onEndSession(this);
		}

    };
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	  // Only tasks in the RUNNING state are cancelled. PENDING or FINISHED tasks are left as they
	  // are. A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the user has to
	  // submit again.
	  if ((_loginTask != null) && (_loginTask.getStatus() == AsyncTask.Status.RUNNING)) _loginTask.cancel(true);
	  if ((_mfaChannelListTask != null) && (_mfaChannelListTask.getStatus() == AsyncTask.Status.RUNNING)) _mfaChannelListTask.cancel(true);
	  if ((_mfaCodeCheckTask != null) && (_mfaCodeCheckTask.getStatus() == AsyncTask.Status.RUNNING)) _mfaCodeCheckTask.cancel(true);
	  if ((_mfaSendCodeTask != null) && (_mfaSendCodeTask.getStatus() == AsyncTask.Status.RUNNING)) _mfaSendCodeTask.cancel(true);
	  
	}
	
	/*
	 * 
	 * Sets up the view. Any setup required to inflate and show 
	 * the view should be done here.
	 * 
	 */
	protected void SetupView() {
		// onCreate here does not call this method. The fields and getters stay null until a
		// subclass calls it, and Login() depends on them.
		setContentView(R.layout.loginview);
		
		boolean tSaveUN = PreferenceUtility.GetSaveUN(getApplicationContext());
		
		//Find the required UI elements
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		txtUserName = (EditText) findViewById(R.id.txtUserName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtPIN = (EditText) findViewById(R.id.txtPin);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnToggleUN = (ToggleButton) findViewById(R.id.btnToggleUN);
		this.setTitle(getText(R.string.ui_LoginTitle));
		
		// The saved user name is restored only while the save preference is on.
		if (tSaveUN == true) {
			txtUserName.setText(PreferenceUtility.GetUserName(getApplicationContext()));
		};
		
		btnToggleUN.setChecked(tSaveUN);
		btnToggleUN.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preference is written on every toggle, not when the user logs in.
				PreferenceUtility.SetSaveUN(getApplicationContext(), btnToggleUN.isChecked());	
			}
			
		});
		
	}
	
	protected EditText getUserNameField() {
		return (this.txtUserName);
	}
	protected EditText getPasswordField() {
		return (this.txtPassword);
	}
	protected EditText getPINField() {
		return (this.txtPIN);
	}
	
	protected Button getSubmitButton() {
		return (this.btnSubmit);
	}
	
	
	/*
	 * 
	 * Listener for when the user clicks the button
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	
	@Override
	public void onClick(View aView) {
		//Attempt to login
		if (aView.getId() == R.id.btnSubmit) {
			Login();
			
		} else if (aView.getId() == R.id.btnCancel) {
			
			// Result code 6 tells the caller the user cancelled.
			setResult(6);
			finish();
		}
		
		
		
	};
	
	
	/*
	 * 
	 * If a login is completed without an exception, then this will be called with the result of the login.
	 * 
	 */
	
	@Override
	public void onLoginComplete(Login aLogin) {
		
			// Without MFA, the account list is cached for the session timeout and result 4 is
			// returned with the launching intent. A null login matches neither branch and does
			// nothing.
			if ((aLogin != null) && (aLogin.getMFARequired() == false)) {
				//If no MFA required, then cache the account list & return
				DataCache.set("ACCOUNTLIST", AccountInfoUtility.SerializeAccountInfoList(aLogin.getAccounts()), LoginUtility.GetTimeOut());
				setResult(4,getIntent());
				finish();
			}
			else if (aLogin != null) {
				//If MFA is required, then either:
				//Check the stored code (if one was sent already) - onMFACodeCheckComplete will show channel list if necessary
				//Get Channel List (if no code sent yet)
				
				String tStoredToken = PreferenceUtility.GetStoredMFACode(getApplicationContext());
				
				// An empty stored code means no code has been sent yet.
				if (tStoredToken.equalsIgnoreCase("")) {
					//Get the channel list if no token sent already
					_mfaChannelListTask = new MFAChannelListTask(this, aLogin.getToken());
					_mfaChannelListTask.execute();
				}
				else	{
					//Check the token if it was sent already
					MFACodeCheckInfo aInfo = new MFACodeCheckInfo(
							tStoredToken,
							PreferenceUtility.GetUserToken(getApplicationContext()));
					
					// The answer arrives in onMFACodeCheckComplete, which calls Login() again on
					// success.
					_mfaCodeCheckTask = new MFACodeCheckTask(this);
					_mfaCodeCheckTask.execute(aInfo);
				}
			}
			
	}
	
	
	/*
	 * 
	 * Called when the login button is clicked, or from onMFACodeCheckComplete once the MFA code is accepted.
	 * If not greater than the minimum length or less than the maximum length, then show an error to the user.
	 * Else, run LoginTask with an instance of Login to perform login.
	 * 
	 */
	
	private void Login() {
		// Each field is checked against min and max lengths parsed from string resources. A bound
		// of 0 switches that check off; for example, min 6 and max 0 accept any length of 6 or
		// more. The user name must also be non-empty. Password and PIN may be empty when their
		// minimum is 0. A non-numeric bound resource makes parseInt throw.
		Login aLogin = new Login();
		boolean tLoginValidated = true;
		
		
		//Get the username value from the control
		String tUserName = new String(getUserNameField().getText().toString());
		//Check to see if the username value meets the validation requirements
		if ((tUserName != null) && (!tUserName.equalsIgnoreCase("")) && ((tUserName.length() >= Integer.parseInt(getResources().getString(R.string.appdata_minimumUsernameLength))) || (Integer.parseInt(getResources().getString(R.string.appdata_minimumUsernameLength)) == 0)) && ((tUserName.length() <= Integer.parseInt(getResources().getString(R.string.appdata_maximumUsernameLength))) || (Integer.parseInt(getResources().getString(R.string.appdata_maximumUsernameLength)) == 0))){
			//If so, then assign to the Login value
			aLogin.setUserName(tUserName);
		} else {
			//Else, show an error
			tLoginValidated = false;
			// All three checks always run, so each failing field opens its own dialog and up to
			// three can appear.
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_InvalidUsernameMessage));
			
		}
		
		//Get the password value from the control
		String tPassword = new String(getPasswordField().getText().toString());
		//Check to see if the password value meets the validation requirements
		if ((tPassword != null) && ((tPassword.length() >= Integer.parseInt(getResources().getString(R.string.appdata_minimumPasswordLength))) || (Integer.parseInt(getResources().getString(R.string.appdata_minimumPasswordLength)) == 0)) && ((tPassword.length() <= Integer.parseInt(getResources().getString(R.string.appdata_maximumPasswordLength))) || (Integer.parseInt(getResources().getString(R.string.appdata_maximumPasswordLength)) == 0))){
			//If so, then assign to the Login value
			aLogin.setPassword(tPassword);
		} else {
			//Else, show an error
			tLoginValidated = false;
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_InvalidPasswordMessage));
		}
		
		//Get the PIN value from the control
		String tPIN = new String(getPINField().getText().toString());
		//Check to see if the PIN value meets the validation requirements
		if ((tPIN != null) && ((tPIN.length() >= Integer.parseInt(getResources().getString(R.string.appdata_minimumPINLength))) || (Integer.parseInt(getResources().getString(R.string.appdata_minimumPINLength)) == 0)) && ((tPIN.length() <= Integer.parseInt(getResources().getString(R.string.appdata_maximumPINLength))) || (Integer.parseInt(getResources().getString(R.string.appdata_maximumPINLength)) == 0))) {
			//If so, then assign to the Login value
			aLogin.setPin(tPIN);
		} else {
			//Else, show an error
			tLoginValidated = false;
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_InvalidPINMessage));
		}
		
		
		// The task is started only when every field passed. Otherwise the dialogs are the only
		// result.
		if (tLoginValidated) {
			//Set the remaining values of the Login to fixed placeholder values
			aLogin.setIpAddress("127.0.0.1");
			aLogin.setLocation("Colorado Springs");
			aLogin.setPhoneNumber("3035551212");
			
			
			//Create a new thread from LoginTask to perform the login call
			_loginTask = new LoginTask(this);
			// The result is delivered to onLoginComplete.
			_loginTask.execute(aLogin);
			
			
		}
	}

	@Override
	public void onMFAChannelListTaskComplete(ArrayList<MFAChannel> aList) {
		
		// With no channels the MFA flow stops at the message.
		if ((aList == null) || (aList.size() == 0))	{
			//If no channels to allow to set up MFA, notify the user
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_MFAChannelListNoneMessage));
		}
		else {
			//Show the dialog for the user to select a channel
			Intent tMFAChannelIntent = new Intent(this, MFAChannelSelectView.class);
			// The extra key must match the one MFAChannelSelectView reads. Request code 12 is
			// matched in onActivityResult.
			tMFAChannelIntent.putExtra("org.bravovan.ibranch.MFAChannelList", MFAUtility.SerializeMFAChannelList(aList));
			this.startActivityForResult(tMFAChannelIntent, 12); 
			
		}
		
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			case 12: //MFAChannelListDialog
			{
				// A cancel or missing data ends the MFA flow without a message.
				if ((resultCode == RESULT_OK) && (data != null)) {
					
					// MFAChannelSelectView writes the chosen channel under this key.
					MFAChannel tChannel = MFAUtility.DeserializeMFAChannel(data.getStringExtra("org.bravovan.ibranch.MFASelectedChannel")); 
					
					if (tChannel == null) {
						DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_MFAChannelInvalid));
					}
					else {
						//Send the code
						MFASendCodeInfo tInfo = new MFASendCodeInfo(
								tChannel
								, PreferenceUtility.GetUserToken(getApplicationContext()));
						
						// The send result arrives in onMFASendCodeComplete.
						_mfaSendCodeTask = new MFASendCodeTask(this);
						_mfaSendCodeTask.execute(tInfo);
						
						
					}
					
				}
				break;
			}
			case 13: //MFACodeCheckDialog
			{
				if ((resultCode == RESULT_OK) && (data != null)) {
					// MFACodeCheckView puts the typed code under this key.
					MFACodeCheckInfo aInfo = new MFACodeCheckInfo(data.getStringExtra("org.bravovan.ibranch.MFASubmittedCode"), 
							PreferenceUtility.GetUserToken(getApplicationContext()));
					
					_mfaCodeCheckTask = new MFACodeCheckTask(this);
					_mfaCodeCheckTask.execute(aInfo);
					
				}
				break;
			}
		}
		
	}


	@Override
	public void onMFACodeCheckComplete(boolean aSuccess, String aMFACode) {
		
		if (aSuccess) {
			//Perform the Login
			Login();
		} else {
			String tStoredMFACode = PreferenceUtility.GetStoredMFACode(getApplicationContext());
			String tUserToken = PreferenceUtility.GetUserToken(getApplicationContext());
			
			if (tStoredMFACode.equalsIgnoreCase(aMFACode)) {
				//If the MFA code that was validated is the most recent, then get a channel list again.
				_mfaChannelListTask = new MFAChannelListTask(this, tUserToken);
				_mfaChannelListTask.execute();
				
			} else {
				//Allow the user to re-enter the MFA code
				Intent tMFACodeCheckIntent = new Intent(this, MFACodeCheckView.class);
				// Passing this message resource id makes MFACodeCheckView show it and skip SMS
				// listening.
				tMFACodeCheckIntent.putExtra("org.bravovan.ibranch.MFACodeCheckError", R.string.ui_MFACodeCheckFailedMessage);
				this.startActivityForResult(tMFACodeCheckIntent, 13); 
			}	
			
	
		}
	}


	@Override
	public void onMFASendCodeComplete(String aChannelID, String aResult) {
		// aResult must be non-null. Anything but "success", in any case, counts as a failure.
		if (aResult.toLowerCase().equalsIgnoreCase("success")) {
			//Show the Code Check dialog
			Intent tMFACodeCheckIntent = new Intent(this, MFACodeCheckView.class);
			this.startActivityForResult(tMFACodeCheckIntent, 13);
		}
		else {
			//Else, show an error and return
			DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_MFASendCodeFailedMessage));
			
		}
		
	}


	@Override
	public void onSessionTimeout() {
		// 201 tells the caller the session timed out.
		setResult(201);
		finish();
		
	}

	
}
