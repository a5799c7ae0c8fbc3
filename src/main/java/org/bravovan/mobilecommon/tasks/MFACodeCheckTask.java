/*
 * Checks an MFA code with the server on a background thread and reports whether it was valid. The
 * single MFACodeCheckInfo passed to execute supplies both the token and the code. doInBackground
 * encodes validity as the result string "true" or "false" and keeps the checked code as data.
 * onPostExecute parses that string back into a boolean for the listener. Exceptions become error
 * items shown in a dialog, and the listeners are set only by the one-argument constructor.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.MFACodeCheckInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.webservice.methods.MFAMethods;

public class MFACodeCheckTask extends AsyncTask<MFACodeCheckInfo, Void, TaskResultItem>
{
    private Activity _activity;
    private ProgressDialog progDialog = null;

    protected OnMFACodeCheckCompleteListener mfaCodeCheckCompleteListener;
    protected SessionTimeoutListener sessionTimeoutListener;

    /**
     * Leaves _activity and both listeners null; setActivity has to be called before execute,
     * because onPreExecute dereferences _activity.
     */
    public MFACodeCheckTask()
    {
    }

    public MFACodeCheckTask(Activity activity)
    {
        this._activity = activity;

        try
        {
            mfaCodeCheckCompleteListener = (OnMFACodeCheckCompleteListener) _activity;
        }
        catch (Exception e)
        {
            throw new ClassCastException(_activity.toString() + " must implement OnMFACodeCheckCompleteListener to use this task.");
        }

        try
        {
            sessionTimeoutListener = (SessionTimeoutListener) _activity;
        }
        catch (Exception e)
        {
            throw new ClassCastException(_activity.toString() + " must implement SessionTimeoutListener to use this task.");
        }
    }

    public void setActivity(Activity activity)
    {
        this._activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle), 
                           _activity.getApplicationContext().getResources().getString(R.string.ui_MFACodeCheckProgress));
    }
    
    @Override
    protected void onPostExecute(TaskResultItem result)
    {
        // Results with neither a result string nor an error show nothing and call no listener.
        HideProgressDialog();

        // A null item, for example from a wrong argument count or an early cancellation, shows no
        // dialog and calls no listener.
        if (result != null && (result.getResult() != null || result.getError() != null))
        {
            if (result.getError() != null)
            { 
                DialogUtility.ShowNoReturnDialog(_activity, result.getError().getMessage());
            }
            else if (sessionTimeoutListener != null && result.getResult().equalsIgnoreCase("EXPIREDTOKEN"))
            {
                sessionTimeoutListener.onSessionTimeout();
            }
            else
            {
                if (mfaCodeCheckCompleteListener != null)
                    mfaCodeCheckCompleteListener.onMFACodeCheckComplete(Boolean.parseBoolean(result.getResult()), (String) result.getData());                
            }
        }
    }

    @Override
	protected TaskResultItem doInBackground(MFACodeCheckInfo... data)
    {
        TaskResultItem item = null;

        // Exactly one non-null info object is processed; otherwise the item stays null and
        // onPostExecute shows nothing.
        if (data != null && data.length == 1 && !isCancelled())
        {
            // Network failures report the exception message, and other exceptions report
            // e.toString(), which also includes the exception's class name.
            try 
            {
                MFAMethods mfaMethods = new MFAMethods(_activity.getApplicationContext(), data[0].getToken());
                
                boolean valid = mfaMethods.isMFACodeValid(data[0].getMFACode());

                // The info string is empty and the data is the code, so checking a valid code
                // "123456" yields the result "true" with data "123456".
                item = new TaskResultItem(Boolean.toString(valid), "", data[0].getMFACode());
            }
            catch(NetworkConnectionException ex)
            {
                item = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
            }
            catch (Exception e) 
            {
                // Reported as an error in onPostExecute()
                item = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, e.toString(), null));
            }
        }
                
        return item;
    }

    private void ShowProgressDialog(String titleText, String progressText)
    {
        progDialog = ProgressDialog.show(_activity, titleText, progressText, true, false);
    }

    private void HideProgressDialog()
    {
        if (progDialog != null)
        {
            if (progDialog.isShowing()) progDialog.dismiss();
        } 
    }

    @Override
    protected void onCancelled() 
    {
        HideProgressDialog();
    }

    public interface OnMFACodeCheckCompleteListener { 
        /**
         * The first argument carries the code's validity as parsed from the result string.
         */
        void onMFACodeCheckComplete(boolean enabled, String code); 
    }

}
