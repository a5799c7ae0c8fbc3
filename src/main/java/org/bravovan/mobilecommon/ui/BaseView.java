package org.bravovan.mobilecommon.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.MFAChannel;
import org.bravovan.mobilecommon.data.MFACodeCheckInfo;
import org.bravovan.mobilecommon.data.MFASendCodeInfo;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.BillPayFrequencyUtility;
import org.bravovan.mobilecommon.shared.DataCache;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.LoginUtility;
import org.bravovan.mobilecommon.shared.MFAUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.tasks.LogoutTask;
import org.bravovan.mobilecommon.tasks.MFAChannelListTask;
import org.bravovan.mobilecommon.tasks.MFACodeCheckTask;
import org.bravovan.mobilecommon.tasks.MFASendCodeTask;

/**
 * BaseView class to be used as a parent of all other views
 *
 */
public class BaseView extends Activity implements DialogInterface.OnCancelListener, LogoutTask.OnLogoutCompleteListener,
	MFAChallengeRequestListener, MFACodeCheckTask.OnMFACodeCheckCompleteListener, 
	MFASendCodeTask.OnMFASendCodeCompleteListener, MFAChannelListTask.OnMFAChannelListTaskCompleteListener,
	SessionTimeoutListener
{
	// Vars
	// Task that handles multi-factor authentication
	private MFACodeCheckTask _mfaCodeCheckTask = null;
	private MFASendCodeTask _mfaSendCodeTask = null;
	private MFAChannelListTask _mfaChannelListTask = null;
	
	/**
	 * Only the most recently shown dialog is tracked.
	 */
	private ProgressDialog progDialog = null;
	
	/**
	 * Hide the window title bar
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is set, so subclasses must call
		// setContentView only after this super.onCreate call.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	} // End onCreate
	
	
	public void ShowProgressDialog(Activity activity, String title, String message, boolean cancellable)
	{
		// The dialog is indeterminate. Whether back can cancel it is up to the cancellable
		// argument.
		progDialog = ProgressDialog.show(activity, title, message, true, cancellable);
		progDialog.setOnCancelListener(this);
	} // End ShowProgressDialog
	
	
	public void HideProgressDialog()
	{
		try
		{
			if (progDialog != null)
			{
				// Errors from dismiss, such as the dialog's window already being gone, are
				// ignored.
				progDialog.dismiss();
			} // End if
		} // End try
		catch (Exception e){}
	} // End HideProgressDialog
	
	
	public boolean ProgressShowing()
	{
		// Returns false when no dialog has ever been shown.
		return ((progDialog != null) ? progDialog.isShowing() : false);
	}
	
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.cancel();
	}
	
	
	
	/**
	 * Start user Flurry Analytics session
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// The same blank-key test guards both start and end, so Flurry sessions are only ended
		// when one was started.
		if (!(getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")))
		{
        	FlurryAgent.onStartSession(this, getResources().getString(R.string.appdata_FlurryAPIKey));
		} // End if 
	} // End onStart
	
	/**
	 * End user Flurry Analytics session
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (!(getResources().getString(R.string.appdata_FlurryAPIKey).equalsIgnoreCase("")))
		{
			FlurryAgent.onEndSession(this);
		} // End if
	} // End onStop
	
	
	
	
	// Return session timed out flag
	public boolean HasSessionTimedOut()
	{
		String userToken = PreferenceUtility.GetUserToken(getApplicationContext());
		// A blank user token counts as a timed-out session, just like the login timeout flag.
		return (LoginUtility.HasSessionTimedOut() || userToken.equalsIgnoreCase(""));
	} // End HasSessionTimedOut
	
	/**
	 * Set the alpha (= transparency) of the supplied view
	 * @param view The view whose alpha will be set
	 * @param fromAlpha The initial alpha setting
	 * @param toAlpha The final alpha setting
	 */
	// Set view alpha
	public void SetAlpha(View view, float fromAlpha, float toAlpha)
	{
		try
		{
			AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
			// No duration is set, so the animation's default of 0 applies. The view jumps straight
			// to toAlpha and fill-after keeps it there. For example, 1f to 0.5f leaves the view at
			// half opacity.
			alphaAnim.setFillAfter(true);
			// The animation is only attached here and takes effect when the view is next drawn.
			view.setAnimation(alphaAnim);
		} // End try
		catch (Exception e)
		{
			// Just continue if it doesn't work
		}
	} // End SetAlpha
	
	
	// Get standard failure message
	protected String GetStandardErrorMessage()
	{
		return getResources().getString(R.string.ui_StandardErrorMessage);
	} // End GetStandardErrorMessage
	
	
	/*
	 * Listeners
	 */
	// Logout listener
	@Override
	public void onLogoutComplete()
	{
		// Result 2 makes the parent's onActivityResult finish as well, so logout unwinds every
		// activity built on this class.
		setResult(2);
		finish();
	} // End onLogoutComplete
	
	
	// Initialize base code resources
	protected void IntializeStartUp()
	{
		// Initialize source/action codes
		Enums.ActionCode.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.actioncodes));
		Enums.SourceCode.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.sourcecodes));
		
		// Initialize account types
		Enums.AccountType.InitializeAccountTypes(getApplicationContext());
		Enums.PendingTransactionHoldType.InitializeAccountTypes(getApplicationContext());
		
		// Initialize transactions not allowed on certain accounts
		Enums.AccountTypesTransactionsNotAllowed
				.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.AccountTypeTransactionsNotAllowed));
		Enums.AccountTypesTransactionsNotAllowedNoPopUp
				.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.AccountTypeTransactionsNotAllowedNoPopUp));
		
		// Initialize source/action codes not to process
		Enums.SourceCodesToIgnore
				.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.sourcecodestoignore));
		Enums.ActionCodesToIgnore
				.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.actioncodestoignore));
		
		// Check for null refs
		Enums.NullChecker.Initialize();
		
		// Setup list of available balance is allowed on
		AccountInfo.setAccountTypesShowAvailableBalance(getResources().getString(R.string.AccountTypesAvailableBalanceAllowed));
		
		// Setup bill pay frequency types to scrub
		BillPayFrequencyUtility.InitializeCodes(getApplicationContext().getResources().getStringArray(R.array.appdata_bpfrequencytypes));
	} // End IntializeStartUp

	// Process tasks upon resume
	@Override
	public void onResume()
	{
		// Check for null codes
		super.onResume();
		// The static code tables are rebuilt whenever NullChecker reports them unset, so any
		// activity can be the first one resumed.
		if (Enums.NullChecker.getIsNull())
			IntializeStartUp();
		
		// Reset cache context
		if (DataCache.getContext() != getApplicationContext())
		{
			try
			{
				// The cache is bound to the application context rather than this activity. If this
				// fails it is only logged.
				DataCache.setContext(getApplicationContext());
			} catch (DataCache.CacheException e) {
				e.printStackTrace();
			}
		}
	} // End onResume
	
	
	// Session time out listener
	@Override
	public void onSessionTimeout()
	{
		// Result 201 is passed up the stack by each parent's onActivityResult.
		setResult(201);
		finish();
	}
	
	
	/*
	 * Activity result handler
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Session timed out, logged out or locked out
		if (resultCode == 201 ||
				resultCode == 2 ||
				resultCode == 3)
		{
			// The same code is passed on to this activity's parent so the whole chain closes.
			setResult(resultCode);
			finish();
		} // End if
		else
		{
			// Switch based on request code
	        switch (requestCode)
			{
				// Channel select view result
				case 12:
					// A cancelled or empty result from the channel select view (request 12) ends
					// the MFA flow without a message.
					if (resultCode == RESULT_OK && data != null)
					{
			        	// Make sure channel is not null, if it is something went wrong and cannot continue
			        	MFAChannel selectedChannel = MFAUtility.DeserializeMFAChannel(data.getStringExtra("org.bravovan.ibranch.MFASelectedChannel"));
			        	// A channel that cannot be deserialized stops the flow. No code is sent.
			        	if (selectedChannel == null)
			        	{
			        		DialogUtility.ShowNoReturnDialog(this, getResources().getString(R.string.ui_MFAChannelInvalid));
			        	} // End if
			        	else
			        	{
			        		// Send code based on the channel selected
							MFASendCodeInfo mfaSendCodeInfo = new MFASendCodeInfo(selectedChannel, 
																				  PreferenceUtility.GetUserToken(getApplicationContext()));
							_mfaSendCodeTask = new MFASendCodeTask(this);
							_mfaSendCodeTask.execute(mfaSendCodeInfo);
			        	} // End else
					} // End if
					break;
					
				// Code check view result
				case 13:
					// The submitted code from the code check view (request 13) is verified on the
					// server.
					if (resultCode == RESULT_OK && data != null)
					{
			        	// Get the code entered from the code check view and pass to the code check task
						MFACodeCheckInfo mfaCodeCheck = new MFACodeCheckInfo(data.getStringExtra("org.bravovan.ibranch.MFASubmittedCode"),
																 PreferenceUtility.GetUserToken(getApplicationContext()));
						_mfaCodeCheckTask = new MFACodeCheckTask(this);
						_mfaCodeCheckTask.execute(mfaCodeCheck);
					} // End if
					break;
	        } // End switch
		} // End else
	} // End onActivityResult

	
	/*
	 * MFAChallenge method
	 */
	// Prompt user for code method
	@Override
	public void onMFAChallengeRequest() {
		// The do/while(false) block exists only so break can exit early after a timeout.
		do
		{
			// Check for session time out check before any logged in function
			if (HasSessionTimedOut())
			{
				onSessionTimeout();
				break;
			} // End if
			
			// First check for a stored (valid) MFA code, if one does not exist display the channel choose dialog 
			// Otherwise continue back to the MFA task and check the code
			String code = PreferenceUtility.GetStoredMFACode(getApplicationContext());
			String userToken = PreferenceUtility.GetUserToken(getApplicationContext());
			// A stored code is re-checked first, and the channel list is only fetched when none is
			// stored.
			if (code.equalsIgnoreCase(""))
			{
				// No code stored, so show launch the channel choose task
				_mfaChannelListTask = new MFAChannelListTask(this, userToken);
				_mfaChannelListTask.execute();
			} // End if
			else
			{
				// Stored code exists, launch the task again which will check it with the server to ensure it is still valid
				MFACodeCheckInfo mfaCodeCheckInfo = new MFACodeCheckInfo(code, userToken);
				_mfaCodeCheckTask = new MFACodeCheckTask(this);
				_mfaCodeCheckTask.execute(mfaCodeCheckInfo);
			} // End else
		} while (false);
	} // End onMFAChallengeRequest	
	

	
	/*
	 *  Multi-factor authentication listener
	 */
	// Multi-factor channel list retrieved listener
	@Override
	public void onMFAChannelListTaskComplete(ArrayList<MFAChannel> channels) {
		// Make sure array list is filled
		if (channels == null || channels.size() == 0)
		{
			// With no channels the user gets a dialog and the MFA flow stops here.
			DialogUtility.ShowNoReturnDialog(BaseView.this, getResources().getString(R.string.ui_MFAChannelListNoneMessage));
		} // End if
		else
		{
			// Send user to the channel select view
			Intent channelSelectView = new Intent(BaseView.this, MFAChannelSelectView.class);
			channelSelectView.putExtra("org.bravovan.ibranch.MFAChannelList", MFAUtility.SerializeMFAChannelList(channels));
			// The chosen channel comes back to onActivityResult as request 12.
			startActivityForResult(channelSelectView, 12);
		} // End else
	} // End onMFAChannelListTaskComplete

	// MFA Code sent listener
	@Override
	public void onMFASendCodeComplete(String code, String errorMessage) {
		// Check success of sending code
		if (errorMessage != null && errorMessage.toLowerCase().equalsIgnoreCase("success"))
		{
			// Only the literal "success", in any letter case, counts as a sent code. Any other
			// value, including null, shows the failure dialog.
			Intent codeCheckIntent = new Intent(BaseView.this, MFACodeCheckView.class);
			startActivityForResult(codeCheckIntent, 13);
		} // End if
		else
		{
			// Error occurred sending code
			DialogUtility.ShowNoReturnDialog(BaseView.this, getResources().getString(R.string.ui_MFASendCodeFailedMessage));
		} // End else
	} // End onMFASendCodeComplete

	// MFA Code checked listener
	@Override
	public void onMFACodeCheckComplete(boolean verified, String errorMessage) {
		// Check success of code check
		if (!verified)
		{
			// Get the code that was previously stored(if there is one)
			// Or if the error message is not null, then check code with the stored code, if they match resend channel choose
			String storedCode = PreferenceUtility.GetStoredMFACode(getApplicationContext());
			String userToken = PreferenceUtility.GetUserToken(getApplicationContext());
			// A match with the stored code means it was rejected, so channel selection starts
			// over. Otherwise the code check view reopens. When verified, errorMessage is stored
			// as the MFA code.
			if (errorMessage != null && storedCode.equalsIgnoreCase(errorMessage))
			{	
				// The stored code was bad, resend the channel choose task
				_mfaChannelListTask = new MFAChannelListTask(this, userToken);
				_mfaChannelListTask.execute();
			} // End if
			else
			{
				// Code was not verified, send user back to code check view with an error
				Intent codeCheckIntent = new Intent(BaseView.this, MFACodeCheckView.class);
				// The extra is the string resource id, an int, not the message text.
				codeCheckIntent.putExtra("org.bravovan.ibranch.MFACodeCheckError", R.string.ui_MFACodeCheckFailedMessage);
				startActivityForResult(codeCheckIntent, 13);
			} // End else
		} // End if
		else
		{
			// Set the code to be stored
			PreferenceUtility.SetStoredMFACode(getApplicationContext(), errorMessage);
		} // End else
	} // End onMFACodeCheckComplete

	
} // End BaseView Class
