/*
 * Loads the check image data for one transaction in the background and, on the UI thread, shows it
 * in an ImageView or reports completion to a listener. The three-argument constructor requires the
 * activity to implement the completion, MFA and session-timeout callbacks and keeps the progress
 * dialog. The ImageView constructor makes every callback optional and suppresses the dialog. A web
 * call is made only while the transaction's front image is an empty string; otherwise the task
 * completes at once with an empty result. onPostExecute then rereads the front image from the same
 * transaction object to decode and display it.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.AccountInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.TransactionInfo;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.ImageUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.TransactionMethods;

public class LoadCheckImageTask extends AsyncTask<Void, Void, TaskResultItem> {
	private AccountInfo account;
	private TransactionInfo transaction;
	private Activity _activity;
	private ProgressDialog progDialog;
	/**
	 * Set only by the four-argument constructor; onPostExecute updates the view only when this is
	 * non-null.
	 */
	private ImageView _image = null;
	/**
	 * Set to true along with an ImageView, so inline image loads run without a blocking dialog.
	 */
	private boolean _disableProgressDialog = false;
	
	protected OnLoadCheckImageCompleteListener completeListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	/**
	 * Leaves every field null, so the activity, account and transaction must be set through the
	 * setters before execute; onPreExecute and doInBackground dereference them.
	 */
	public LoadCheckImageTask(){
		
	}
	
	public LoadCheckImageTask(AccountInfo account, TransactionInfo transaction, Activity activity){
		this._activity = activity;
		this.account = account;
		this.transaction = transaction;
		
		try {
			this.completeListener = (OnLoadCheckImageCompleteListener) _activity;
		} catch (Exception e1) {
			throw new ClassCastException(_activity.toString()
					+ " must implement OnLoadCheckImageCompleteListener to use this task.");
		}
		try{
			mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
		} catch (Exception e2) {
			throw new ClassCastException(_activity.toString()
					+ " must implement OnMFAChallengeRequestListener to use this task.");
		}
		try{
			sessionTimeoutListener = (SessionTimeoutListener) _activity;
		} catch (Exception e3){
			throw new ClassCastException(_activity.toString()
					+ " must implement SessionTimeoutListener to use this task.");
		}
		
	}
	
	public LoadCheckImageTask(AccountInfo account, TransactionInfo transaction, Activity activity, ImageView image){
		this._activity = activity;
		this.account = account;
		this.transaction = transaction;
		this._image = image;
		this._disableProgressDialog = true;
		
		// Each failed cast in this constructor is ignored and leaves that listener null;
		// onPostExecute checks all three listeners before calling them.
		try {
			this.completeListener = (OnLoadCheckImageCompleteListener) _activity;
		} catch (Exception e1) {
			/*Optional here - checked for null before use*/
		}
		try{
			mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
		} catch (Exception e2) {
		}
		try{
			sessionTimeoutListener = (SessionTimeoutListener) _activity;
		} catch (Exception e3){
		}
	}
	
	protected void setActivity(Activity activity){
		this._activity = activity;
	}
	
	protected void setSelectedAccount(AccountInfo account){
		this.account = account;
	}
	
	protected void setTransactionInfo(TransactionInfo transaction){
		this.transaction = transaction;
	}
	
	public void setOnLoadCheckImageCompleteListener(OnLoadCheckImageCompleteListener listener){
		this.completeListener = listener;
	}
	
	/*
	 * onPreExecute is executed on the UI thread before the task is started 
	 * on the background thread. 
	 */
	@Override
	protected void onPreExecute(){
		if(!_disableProgressDialog){
			ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle), 
					_activity.getResources().getString(R.string.ui_CheckImageProgressDescription));
		}
	}
	
	@Override
	protected TaskResultItem doInBackground(Void... params) {
		TaskResultItem taskResult = null;
		
		try{
			// An empty front image means the data still has to be fetched; a null front image
			// throws here, and the catch below turns it into an error item.
			if(this.transaction.getFrontImage().equalsIgnoreCase("")){
				
				TransactionMethods methods = new TransactionMethods(_activity, PreferenceUtility.GetUserToken(_activity));
				// onPostExecute reads getFrontImage from this same transaction object after this
				// call returns.
				methods.SetTransactionCheckImageData(this.account, this.transaction);
				taskResult = new TaskResultItem(methods.getResult(), methods.getInfo(), null);
			} else {
				// An image that is already present skips the network; the empty, non-null result
				// lets onPostExecute reach the display branch.
				taskResult = new TaskResultItem("", "", null);
			}
		}catch(NetworkConnectionException ex1){
			taskResult = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex1.getMessage(), null));
		} catch (Exception e2) {
			// Any other failure, including a null transaction or activity, becomes an error item
			// with code 0 and the exception's message.
			taskResult = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, e2.getMessage(), null));
		}
		
		return taskResult;
	}
	
	@Override
	protected void onPostExecute(TaskResultItem taskResult){
		HideProgressDialog();
		
		// An error item passes this check even when its result string is null, so errors from the
		// catch blocks reach the dialog.
		if(taskResult != null && (taskResult.getResult() != null || taskResult.getError() != null)){
			if(taskResult.getError() != null){
				DialogUtility.ShowNoReturnDialog(_activity, taskResult.getError().getMessage());
			} else {
				if(taskResult.getResult().equalsIgnoreCase("MFAREQUIRED")){
					if(mfaChallengeRequestListener != null){ mfaChallengeRequestListener.onMFAChallengeRequest(); }
				} else if(taskResult.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
					if(sessionTimeoutListener != null){ sessionTimeoutListener.onSessionTimeout(); }
				} else {
					if (_image != null && this.transaction != null) {
						String imageString = this.transaction.getFrontImage();
						
						if (!imageString.equalsIgnoreCase("")) {
							// If decoding returns null, the view keeps whatever image it already
							// shows.
							Bitmap bm = ImageUtility.DecodeImageData(imageString, 128, 64);
							if(bm != null) {
								_image.setImageBitmap(bm);
							}
						} else {
							// INVISIBLE hides the view but keeps its layout space, so the
							// surrounding views do not shift.
							_image.setVisibility(View.INVISIBLE);
						}
					}
		
					if(completeListener != null){
						// Called after any image update, with the transaction object that the web
						// call was given.
						completeListener.OnLoadCheckImageComplete(this.transaction);
					}
				}
			}
		} 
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
	
	@Override
	protected void onCancelled(){
		HideProgressDialog();
	}
	
	/*
	 * Interface definition for a callback when this task has completed execution.
	 */
	public interface OnLoadCheckImageCompleteListener {
		public void OnLoadCheckImageComplete(TransactionInfo transaction);
	}
}
