/*
 * Loads the members the user can transfer to, together with the transfer-to-any settings, on a
 * background thread behind a modal progress dialog. The constructor requires the Activity to
 * implement the members, MFA challenge and session timeout listeners. doInBackground calls
 * OtherMemberMethods with the stored user token and puts the member list and two extra values into
 * the item's additional data. onPostExecute reads these back, sends expired-token and MFA-required
 * codes to their listeners, and otherwise reports the members and whether transfer-to-any is
 * enabled.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.MemberInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.OtherMemberMethods;

public class OtherMembersTask extends AsyncTask<Void, Void, TaskResultItem> 
{
	private Activity _activity;	
	private ProgressDialog progDialog = null;
	protected onMembersCompleteListener onMembersComplete;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;

	//sub classes	
	public OtherMembersTask(Activity activity)
	{
		_activity = activity;
		try { onMembersComplete = (onMembersCompleteListener)_activity; } 
		catch (Exception e){ throw new ClassCastException(_activity.toString() + " must implement OnTransactionListTaskCompleteListener to use this task."); }
		try { mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity; }
		catch (Exception e){ throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task."); }
		try { sessionTimeoutListener = (SessionTimeoutListener)_activity; }
		catch(Exception e) { throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task."); }
	}
	protected void setActivity(Activity activity){ _activity = activity; }
	
	@Override
	protected void onPreExecute() 
	{			    
		ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
				_activity.getString(R.string.ui_LoadingOtherMembersProgress));
	}
	@Override
	protected void onCancelled() { HideProgressDialog(); }
	
	@Override
	protected TaskResultItem doInBackground(Void... params) 
	{			
		TaskResultItem result = null;
		// Cancellation is checked before the request and again after it returns, so a task
		// cancelled mid-request builds no result. AsyncTask then runs onCancelled instead of
		// onPostExecute, and onCancelled only closes the dialog.
		if(!isCancelled())
		{
			try 
			{			
				// An exception from constructing OtherMemberMethods or reading the token is caught
				// by the outer handler and leaves result null. onPostExecute reports that as no
				// members with transfer-to-any off.
				OtherMemberMethods m = new OtherMemberMethods(_activity, PreferenceUtility.GetUserToken(_activity));				
				try
				{
					ArrayList<MemberInfo> members = m.GetOtherMembers();
					
					if(!isCancelled())
					{
						TaskResultItem membersResult = new TaskResultItem(m.getResult(), m.getInfo(), members);
						// onPostExecute reads these two values back by the same keys,
						// "TransferToAny" and "AnyMemberLimit", and parses their toString forms,
						// so the key names must stay identical in both places.
						membersResult.getAdditionalData().put("TransferToAny", m.isTransferToAnyEnabled());
						membersResult.getAdditionalData().put("AnyMemberLimit", m.getAnyMemberLimit());
						result = membersResult;
					}
				} 
				catch (NetworkConnectionException ex)
				{ result = new TaskResultItem(new Error(0L, ex.getMessage(), null)); }
				catch(Exception e){ result = new TaskResultItem(new Error(0L, e.getMessage(), null)); } 
			}
			catch (Exception e){ }
		}
		return result;
	}
	@Override
	protected void onPostExecute(TaskResultItem result) 
	{						
		HideProgressDialog();
		// An item with only an error shows it before the checks below.
		if(result != null && result.getResult() == null && result.getError() != null)
		{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
		if(result != null && result.getResult() != null)
		{						
			// An expired token is checked before MFA. The MFA listener is called without a null
			// check because the constructor guarantees it is set.
			if(sessionTimeoutListener != null && result.getResult().equalsIgnoreCase("EXPIREDTOKEN")) 
			{ sessionTimeoutListener.onSessionTimeout(); }
			else if(result.getResult().equalsIgnoreCase("MFAREQUIRED")) { mfaChallengeRequestListener.onMFAChallengeRequest(); }
			else 
			{ 
				ArrayList<MemberInfo> members = (ArrayList<MemberInfo>)result.getData();
				if(onMembersComplete != null) 
				{
					// An error here is shown in a dialog, but the listener is still called
					// afterwards with whatever members the item holds.
					if(result.getError() != null)
					{ DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage()); }
					float anyMemberLimit = 0.0f;
					boolean enableAnyMember = true;
					
					if(result.getAdditionalData().containsKey("AnyMemberLimit"))
					{ anyMemberLimit = Float.parseFloat(result.getAdditionalData().get("AnyMemberLimit").toString()); }
					
					if(result.getAdditionalData().containsKey("TransferToAny"))
					{ enableAnyMember = Boolean.parseBoolean(result.getAdditionalData().get("TransferToAny").toString()) && anyMemberLimit > 0.0f; }
					
					onMembersComplete.onMembersComplete(members, enableAnyMember); 
				}
			}
		}
		else if(onMembersComplete != null) { onMembersComplete.onMembersComplete(null, false); }
	}
	
	private void ShowProgressDialog(String Title, String Message)
	{ progDialog = ProgressDialog.show(_activity, Title, Message, true, false); }
	private void HideProgressDialog()
	{ if(progDialog != null && progDialog.isShowing()) { progDialog.dismiss(); } }
			
	public interface onMembersCompleteListener 
	{ void onMembersComplete(ArrayList<MemberInfo> members, boolean transferToAny); }
}
