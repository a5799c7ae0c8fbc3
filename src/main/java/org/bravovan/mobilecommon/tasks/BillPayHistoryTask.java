/*
 * Fetches one page of bill-pay payment history for the hosting activity. The page number and the
 * MaxTransactionDays string resource set the start date sent to GetPaymentHistory. The returned
 * list is serialized with PaymentUtility into the result's data and deserialized again in
 * onPostExecute before it reaches BillPayHistoryTaskCompleteListener. MFA and expired-token codes
 * go to their listeners instead. The no-argument constructor and the protected setters let a
 * subclass supply the token, page and activity itself.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.data.Payment;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.shared.PaymentUtility;
import org.bravovan.mobilecommon.shared.PreferenceUtility;
import org.bravovan.mobilecommon.webservice.methods.BillPayMethods;

public class BillPayHistoryTask extends AsyncTask<Void, Void, TaskResultItem> {
    
    public interface BillPayHistoryTaskCompleteListener {
        public void OnBillPayHistoryTaskComplete(ArrayList<Payment> Payments);
    }

    protected SessionTimeoutListener sessionTimeoutListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
    protected BillPayHistoryTaskCompleteListener listener;
    private Dialog progDialog;
    private Activity _activity;
    private String bpToken;
    private int pageNumber;
    
    /**
     * Binds nothing. A subclass must call setActivity, setBpToken and setPageNumber and assign the
     * listener fields before execute, since onPreExecute reads _activity immediately.
     */
    public BillPayHistoryTask() {
        
    }
    
    public BillPayHistoryTask(String token, int pageNum, Activity activity) {
        super();
        bpToken = token;
        pageNumber = pageNum;
        _activity = activity;
        
        try {
            listener = (BillPayHistoryTaskCompleteListener)_activity;
        } catch (Exception ex2){
            throw new ClassCastException(_activity.toString() + " must implement BillPayHistoryTaskCompleteListener to use this task.");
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
    
    protected void setBpToken(String token){
        bpToken = token;
    }

    protected String getBillPayToken(){
        return bpToken;
    }

    protected void setPageNumber(int pageNum){
        pageNumber = pageNum;
    }

    protected void setActivity(Activity activity){
        _activity = activity;
    }

    @Override
    protected void onPreExecute(){
        ShowProgressDialog(_activity.getResources().getString(R.string.ui_ProgressTitle),
                _activity.getResources().getString(R.string.ui_BillPayPaymentHistoryListProgressDescription));
    }    

    protected TaskResultItem doInBackground(Void... v) {

        TaskResultItem result = null;
        try {
            // 86400000 ms is one day. With D parsed from MaxTransactionDays, the start lies
            // (D+1)*page + D days before now. For D = 30, page 0 starts 30 days back and page 1
            // starts 31 + 30 = 61 days back, so each page steps back D+1 days.
            long startTimeMilliseconds = System.currentTimeMillis() - (Long.parseLong(_activity.getResources().getString(R.string.MaxTransactionDays))+1) * pageNumber * (long)86400000 - (long)Long.parseLong(_activity.getResources().getString(R.string.MaxTransactionDays)) * (long)86400000;
            // java.sql.Date.toString yields the yyyy-mm-dd form, and that string is what the
            // service receives.
            java.sql.Date startDate = new java.sql.Date(startTimeMilliseconds);
            
            String userToken = "";
                userToken = PreferenceUtility.GetUserToken(_activity.getApplicationContext());
                
            //Create the web service
            BillPayMethods svc = new BillPayMethods(_activity.getApplicationContext(), userToken);
            
            //Get the account history
            ArrayList<Payment> payments = svc.GetPaymentHistory(bpToken, startDate.toString() );
            
            // The list is stored as a serialized string, so onPostExecute must read it back with
            // the matching PaymentUtility deserializer.
            result = new TaskResultItem(svc.getResult(), svc.getInfo(), PaymentUtility.SerializePaymentList(payments));
            
        } catch (NetworkConnectionException netEx){
            
            org.bravovan.mobilecommon.data.Error err = new org.bravovan.mobilecommon.data.Error(0, netEx.getMessage(), null);
            result = new TaskResultItem(err);
            
        } catch (NumberFormatException numEx){
            
        } catch (Resources.NotFoundException nfEx){
            
        }
        return result;
        
    }
    
    protected void onPostExecute(TaskResultItem result){
        
        HideProgressDialog();

        // Only a result with a non-null result string is handled here. The error dialog comes
        // later, inside the last branch, and the listener is still called after it.
        if (result != null && result.getResult() != null){
            if (result.getResult().equalsIgnoreCase("MFAREQUIRED")){
                mfaChallengeRequestListener.onMFAChallengeRequest();
            }else if (result.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
                //Timed-out
                sessionTimeoutListener.onSessionTimeout();
            } else {
                String payments = (String)result.getData();
                // An error does not stop dispatch: the dialog is shown and the listener still
                // receives whatever the data deserializes to.
                if (result.getError() != null){
                    DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
                }
                
                //Dispatch the event
                if (listener != null){
                    listener.OnBillPayHistoryTaskComplete(PaymentUtility.DeserializePaymentList(payments));
                }
            }
        }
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
