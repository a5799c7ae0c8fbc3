/*
 * Runs one bill-pay payment edit off the UI thread and reports the outcome back to the hosting
 * activity. The constructor binds the activity as the completion, MFA and session-timeout
 * listener. onPreExecute shows a blocking progress dialog. doInBackground reads the stored user
 * token and sends the edit through BillPayMethods. onPostExecute dismisses the dialog and routes
 * the service's result string to at most one of those listeners or to an error dialog. Exceptions
 * in the background step are folded into a TaskResultItem error, so the UI thread decides how to
 * show them.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.Enums;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class BillPayEditPaymentTask extends AsyncTask<Void, Void, TaskResultItem> {
    
    //Events
    public interface OnEditPaymentCompleteListener {
        /**
         * arg1 is 1 on success and 0 on failure; obj carries the service info text only for a
         * failure whose info is non-empty.
         */
        public void OnEditPaymentComplete(Message result);
    }
    
    protected MFAChallengeRequestListener mfaChallengeRequestListener;
    protected SessionTimeoutListener sessionTimeoutListener;
    
    private ProgressDialog progDialog;
    
    private Activity _activity;
    private String bpToken;
    private Payment paymentToEdit;
    
    //Events
    private OnEditPaymentCompleteListener listener;
    
    /**
     * The activity must implement the completion, MFA and session-timeout interfaces, checked in
     * that order. Each failed cast is rethrown as a ClassCastException naming the missing
     * interface.
     */
    public BillPayEditPaymentTask(String token, Activity activity, Payment payment) {
        super();
        bpToken = token;
        _activity = activity;
        paymentToEdit = payment;
        
        try {
            listener = (OnEditPaymentCompleteListener)_activity;
        } catch (Exception ex2){
            throw new ClassCastException(_activity.toString() + " must implement OnEditPaymentCompleteListener to use this task.");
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
    protected void onPreExecute(){
        ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle),
                           _activity.getResources().getString(R.string.ui_BillPayEditPaymentProgressDescription));
    }

    @Override
    protected TaskResultItem doInBackground(Void... v) {
        TaskResultItem result = null;
        // With a null bill-pay token the service is never called and null is returned, so no
        // callback follows.
        if (bpToken != null) {
            try {
                //Get the user token
                String userToken = "";
                userToken = PreferenceUtility.GetUserToken(_activity.getApplicationContext());
                
                BillPayMethods svc = new BillPayMethods(_activity.getApplicationContext(), userToken);
                
                svc.EditPayment(bpToken, paymentToEdit);
                
                // The data slot is null because an edit yields only a status string and info text,
                // which onPostExecute inspects.
                result = new TaskResultItem(svc.getResult(), svc.getInfo(), null);
                
            } catch (NetworkConnectionException netEx){
                org.bravovan.mobilecommon.data.Error err = new org.bravovan.mobilecommon.data.Error(0, netEx.getMessage(), null);
                result = new TaskResultItem(err);
            }catch (Exception ex){
                org.bravovan.mobilecommon.data.Error err = new org.bravovan.mobilecommon.data.Error(0, ex.getMessage(), null);
                result = new TaskResultItem(err);
            }
        }
        
        return result;

    }
    
    protected void onPostExecute(TaskResultItem result){
        
        HideProgressDialog();
        Message msg = new Message();
        
        // Checks run in this order: error first, then MFA, then expired token, and only then the
        // completion event. A null result, or one with neither a result string nor an
        // error, produces no callback at all.
        if (result != null && (result.getResult() != null || result.getError() != null)){
        	if (result.getError() != null){
        		DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
            }else if (result.getResult().equalsIgnoreCase("MFAREQUIRED")){
        		mfaChallengeRequestListener.onMFAChallengeRequest();
        	}else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
            	//Timed-out
            	sessionTimeoutListener.onSessionTimeout();
        	} else {
		    	//Check the response
                if (result.getResult().equalsIgnoreCase("") || result.getResult().equalsIgnoreCase(Enums.BillPayCodes.GetBillPayCode(_activity.getApplicationContext(), "AddPaymentFailed"))){
                    msg.arg1 = 0;
                    // info is dereferenced here, so a failed result must carry non-null info.
                    if (!result.getInfo().equalsIgnoreCase("")){
                        msg.obj = result.getInfo();
                    }
                } else {
                    msg.arg1 = 1;
                }
                
                //Dispatch the event
                if (listener != null){
                	if (result.getError() != null){
                		DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
                	}else{
                		listener.OnEditPaymentComplete(msg);
                	}
                }
        	}
        } //end if result != null
    }
    
    //Fires the progress dialog
    private void ShowProgressDialog(String title, String body){
        // Indeterminate and not cancelable by the user, so only HideProgressDialog closes it, from
        // onPostExecute or onCancelled.
        progDialog =  ProgressDialog.show(_activity, title, body, true, false);

    }

    //Hides the progress dialog
    private void HideProgressDialog(){
        // Skips a dialog that was never created or is no longer showing.
        if (progDialog != null && progDialog.isShowing()){
            progDialog.dismiss();
        }
    }
    
    protected void onCancelled(){
        HideProgressDialog();
    }
}
