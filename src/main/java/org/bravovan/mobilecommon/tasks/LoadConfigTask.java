/*
 * Fetches the app configuration in the background using the stored user token and passes it to a
 * listener. Every callback is optional and must be set through a setter before execute. The
 * progress dialog can be suppressed with setForceHiddenProgressDialog, which onPreExecute reads.
 * onPostExecute closes the dialog, then shows an error, raises an MFA challenge or session
 * timeout, or delivers the configuration. The listener receives null for any failure other than a
 * network one.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.ConfigurationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.ConfigMethods;

public class LoadConfigTask extends AsyncTask<Void, Void, TaskResultItem>{
	private Activity _activity;
	
	/**
	 * Defaults to false, so a dialog is shown unless this is set to true before execute.
	 */
	private boolean _forceHiddenProgressDialog;
	private onLoadConfigCompleteListener listener;
	private ProgressDialog progDialog;
	
	private MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;

	public LoadConfigTask(Activity activity){
		this._activity = activity;	
	}
	
	@Override
	protected void onPreExecute(){
		if(!_forceHiddenProgressDialog){
			ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle),
										"Loading Configuration...");
		}
	}
	
	@Override
	protected TaskResultItem doInBackground(Void... params) {
		TaskResultItem taskResult = null;
		
		try{
			ConfigMethods configMethods = new ConfigMethods(_activity, PreferenceUtility.GetUserToken(_activity));
			
			ConfigurationInfo result = configMethods.GetConfig();	
			taskResult = new TaskResultItem(configMethods.getResult(), configMethods.getInfo(), result);
		}catch(NetworkConnectionException ex1){
			taskResult = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex1.getMessage(), null));
		}catch(Exception ex2){}
		
		// Exceptions other than network ones are swallowed and leave this null, which
		// onPostExecute reports to the listener as a null configuration.
		return taskResult;
	}
	
	@Override
	protected void onPostExecute(TaskResultItem taskResult){
		HideProgressDialog();
		
		if(taskResult != null && taskResult.getResult() != null){
			if(taskResult.getError() != null){
				DialogUtility.ShowNoReturnDialog(_activity, taskResult.getError().getMessage());
			} else {
				// Each special result is acted on only when its listener is set; an MFAREQUIRED
				// result with no MFA listener falls through and reaches the completion listener.
				if(mfaChallengeRequestListener != null &&
						taskResult.getResult().equalsIgnoreCase("MFAREQUIRED")){
					mfaChallengeRequestListener.onMFAChallengeRequest();
				} else if(sessionTimeoutListener != null && 
						taskResult.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
					sessionTimeoutListener.onSessionTimeout();
				} else if(listener != null){
					// The cast matches doInBackground, which stores GetConfig's ConfigurationInfo
					// as the item's data.
					listener.onLoadConfigComplete((ConfigurationInfo)taskResult.getData());
				}
			} 
		} else {
			if(listener != null){
				listener.onLoadConfigComplete(null);
			}
		}
	}
	
	public void setForceHiddenProgressDialog(boolean value){
		this._forceHiddenProgressDialog = value;
	}
	
	private void ShowProgressDialog(String title, String message) {
		progDialog = ProgressDialog.show(_activity, title, message,
				true, false);
	}
	
	private void HideProgressDialog(){
		if(progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}
	
	/*
	 * Registers the listener notified when this task completes.
	 */
	public void setOnLoadConfigCompleteListener(onLoadConfigCompleteListener listener){
		this.listener = listener;
	}	
	
	public void setOnMFAChallengeRequestListener(MFAChallengeRequestListener listener){
		this.mfaChallengeRequestListener = listener;
	}
	
	public void setOnSessionTimeoutListener(SessionTimeoutListener listener){
		this.sessionTimeoutListener = listener;
	}
	
	/*
	 * Interface definition for callback when the Load ConfigTask is complete.
	 */
	public interface onLoadConfigCompleteListener {
		public void onLoadConfigComplete(ConfigurationInfo config);
	}
}
