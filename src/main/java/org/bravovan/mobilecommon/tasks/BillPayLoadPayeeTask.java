/*
 * Loads the bill-pay payee list for the hosting activity. The constructor binds the activity as
 * the payee-load, MFA and session-timeout listener. doInBackground fetches payees with the stored
 * user token and the bill-pay token, then serializes them with PayeeUtility into the result's
 * data. onPostExecute shows an error, hands off to MFA or timeout, or deserializes the list for
 * OnLoadPayeeComplete. Cancellation is checked before and after the network call, and onCancelled
 * only closes the progress dialog.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payee;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PayeeUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class BillPayLoadPayeeTask extends AsyncTask<Void, Void, TaskResultItem> {
    
    //Events
    public interface OnLoadPayeeCompleteListener {
        public void OnLoadPayeeComplete(ArrayList<Payee> payees);
    }

    protected MFAChallengeRequestListener mfaChallengeRequestListener;
    protected SessionTimeoutListener sessionTimeoutListener;
    
    private ProgressDialog progDialog;
    
    private Activity _activity;
    private String bpToken;
    
    //Events
    private OnLoadPayeeCompleteListener listener;
    
    /**
     * Each failed cast is rethrown as a ClassCastException naming the interface, so the activity
     * must implement all three listener types.
     */
    public BillPayLoadPayeeTask(String token, Activity activity) {
        super();
        bpToken = token;
        _activity = activity;
        
        try {
            listener = (OnLoadPayeeCompleteListener)_activity;
        } catch (Exception ex2){
            throw new ClassCastException(_activity.toString() + " must implement OnLoadPayeeCompleteListener to use this task.");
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
                           _activity.getResources().getString(R.string.ui_BillPayPayeeListProgressDescription));
    }

    @Override
    protected TaskResultItem doInBackground(Void ... v) {
        TaskResultItem result = null;
        // A task cancelled before this point skips the service and returns null. AsyncTask then
        // calls onCancelled instead of onPostExecute.
        if (!isCancelled()){
            try {
                //Get the user token
                String userToken = "";
                userToken = PreferenceUtility.GetUserToken(_activity.getApplicationContext());
                
                //Use bill pay API to get payees
                BillPayMethods svc = new BillPayMethods(_activity.getApplicationContext(), userToken);
                ArrayList<Payee> payeeList = svc.GetPayeeList(bpToken);
                
                // If cancellation arrived during GetPayeeList, the list is not serialized and null
                // is returned.
                if (!isCancelled()){
                    // Keeping the data slot a String lets onPostExecute cast it back before
                    // PayeeUtility.DeserializePayeeList rebuilds the list.
                    result = new TaskResultItem(svc.getResult(), svc.getInfo(), PayeeUtility.SerializePayeeList(payeeList));
                }
            }catch (NetworkConnectionException netEx){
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

        // An error takes precedence over MFA and timeout. A null result, or one with neither a
        // result string nor an error, still dispatches OnLoadPayeeComplete with null, so listeners must accept a null list.
        if (result != null && (result.getResult() != null || result.getError() != null)){
            if (result.getError() != null){
                DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
            }else if (result.getResult().equalsIgnoreCase("MFAREQUIRED")){
                mfaChallengeRequestListener.onMFAChallengeRequest();
            }else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
                //Timed-out
                sessionTimeoutListener.onSessionTimeout();
            } else {

                // The cast relies on the success path above having stored a String.
                String data = (String)result.getData();
                
                //Dispatch the event
                listener.OnLoadPayeeComplete(PayeeUtility.DeserializePayeeList(data));
            }
         } else {
             //Dispatch the event
             listener.OnLoadPayeeComplete(null);
         }
    }
    
    //Fires the progress dialog
    private void ShowProgressDialog(String title, String body){
        // Not cancelable by the user, so the dialog stays until onPostExecute or onCancelled calls
        // HideProgressDialog.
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
