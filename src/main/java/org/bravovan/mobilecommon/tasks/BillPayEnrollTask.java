/*
 * Asks the bill-pay service whether the current user is enrolled, then hands the bill-pay token
 * and the enrolled flag to the hosting activity. The activity constructor binds that activity as
 * the enroll-finish, MFA and session-timeout listener. The no-argument constructor and setActivity
 * leave that setup to a subclass. doInBackground calls IsEnrolled, keeps the token in _bpToken and
 * packs the Boolean into the result's data. After the error, MFA and timeout checks, onPostExecute
 * unpacks that Boolean for onEnrollFinish.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class BillPayEnrollTask extends AsyncTask<Void, Void, TaskResultItem>  {

    //Events
    public interface onBillPayEnrollFinishListener {
        public void onEnrollFinish(String billPayToken, boolean isEnrolled);
    }
    
    protected SessionTimeoutListener sessionTimeoutListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
    
    private Activity _activity;
    private String _bpToken;
    private ProgressDialog progDialog;

    //Events
    protected onBillPayEnrollFinishListener _listener;
    
    /**
     * Leaves the activity and all listener fields null. A subclass must set _activity through
     * setActivity and assign the protected listeners before execute, because onPreExecute reads
     * _activity at once and onPostExecute calls _listener.
     */
    public BillPayEnrollTask(){
        
    }
    
    public BillPayEnrollTask(Activity activity){
        super();
        
        _activity = activity;
        
        //Bind events
        try {
            _listener = (onBillPayEnrollFinishListener)_activity;
        } catch (Exception ex2) {
            throw new ClassCastException(_activity.toString() + " must implement onBillPayEnrollFinishListener to use this task.");
        }
		try {
			mfaChallengeRequestListener = (MFAChallengeRequestListener)_activity;
		} catch (Exception ex){
			throw new ClassCastException(_activity.toString() + " must implement OnMFAChallengeRequestListener to use this task.");
		}
		try {
			sessionTimeoutListener = (SessionTimeoutListener)_activity;
		} catch (Exception ex){
			throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
		}
    }
    
    @Override
    protected void onPreExecute() {
        ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle),
                _activity.getResources().getString(R.string.ui_BillPayLoginProgressDescription));
    }
    
    @Override
    protected TaskResultItem doInBackground(Void... params) {
        TaskResultItem result = null;
        boolean isEnrolled = false;
        
        String userToken = PreferenceUtility.GetUserToken(_activity);
        BillPayMethods svc = new BillPayMethods(_activity, userToken);
        
        try {
            isEnrolled = svc.IsEnrolled();
            // _bpToken is assigned only when IsEnrolled returns normally. After an exception it
            // keeps its previous value, which is null for a new task, and that value still reaches
            // onEnrollFinish in the fallback branch.
            _bpToken = svc.getBPToken();
            // The enrolled flag travels as the result's data and is cast back to Boolean in
            // onPostExecute, so the two must stay in step.
            result = new TaskResultItem(svc.getResult(), svc.getInfo(), isEnrolled);
        } catch(NetworkConnectionException netEx){
            org.bravovan.mobilecommon.data.Error err = new org.bravovan.mobilecommon.data.Error(0, netEx.getMessage(), null);
            result = new TaskResultItem(err);
        }
        catch(Exception ex){
            org.bravovan.mobilecommon.data.Error err = new org.bravovan.mobilecommon.data.Error(0, ex.getMessage(), null);
            result = new TaskResultItem(err);
        }
        
        return result;
    }
    
    protected void onPostExecute(TaskResultItem result){
    	HideProgressDialog();
        // When result is null, or has neither a string nor an error, the listener is still called,
        // with enrolled = false and whatever token was read.
        if (result != null && (result.getResult() != null || result.getError() != null)){
            if (result.getError() != null){
                DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
            }else if (result.getResult().equalsIgnoreCase("MFAREQUIRED")){
                mfaChallengeRequestListener.onMFAChallengeRequest();
            }else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
                //Timed-out
                sessionTimeoutListener.onSessionTimeout();
            } else {
                //Dispatch the event
                _listener.onEnrollFinish(_bpToken, (Boolean)result.getData());
            }
        } else {
            //Dispatch the event
            _listener.onEnrollFinish(_bpToken, false);
        }
    }
    
    /**
     * Only replaces the activity used for resources, dialogs and the service; it does not rebind
     * the listener fields.
     */
    protected void setActivity(Activity activity){
        _activity = activity;
    }
    
    //Fires the progress dialog
    private void ShowProgressDialog(String title, String body){
        progDialog =  ProgressDialog.show(_activity, title, body, true, false);

    }
    
    //Hides the progress dialog
    private void HideProgressDialog(){
        if (progDialog != null && progDialog.isShowing()){
            progDialog.dismiss();
        }
    }
    
    protected void onCancelled(){
        HideProgressDialog();
    }
    

}
