/*
 * Fetches the merchant logo list on a background thread, with no progress dialog, and hands it to
 * a listener. When no list can be obtained, the listener gets null instead. The listener comes
 * from the Activity if it implements the interface, or from setOnMerchantLogoListTaskListener.
 * With neither, the task still runs but reports to no one.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.data.Error;
import org.bravovan.mobilecommon.data.MerchantLogoInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.webservice.methods.MerchantLogoMethods;

public class MerchantLogoListTask extends AsyncTask<Void, Void, TaskResultItem> 
{
	private Activity _activity;	
	protected OnMerchantLogoListTaskCompleteListener _merchantLogoListTaskCompleteListener;
	
	//sub classes
	public MerchantLogoListTask() { }
	public MerchantLogoListTask(Activity activity) 
	{	
		_activity = activity;
		// A host that does not implement the interface is accepted: the failed cast is swallowed
		// and the listener stays null until it is set explicitly.
		try { _merchantLogoListTaskCompleteListener = (OnMerchantLogoListTaskCompleteListener)_activity; } 
		catch (Exception e){  }
	}
	
	protected void setActivity(Activity activity){ _activity = activity; }
	/**
	 * Calling this after construction replaces any listener taken from the Activity.
	 */
	public void setOnMerchantLogoListTaskListener(OnMerchantLogoListTaskCompleteListener listener) { _merchantLogoListTaskCompleteListener = listener; }
	
	@Override
	protected TaskResultItem doInBackground(Void... params) 
	{
		TaskResultItem result = null;
		try
		{
			ArrayList<MerchantLogoInfo> logoList = new ArrayList<MerchantLogoInfo>();
			MerchantLogoMethods m = new MerchantLogoMethods(_activity.getApplicationContext());
			logoList = m.GetMerchantLogos();
			result = new TaskResultItem(m.getResult(), m.getInfo(), logoList);
		}
		catch(NetworkConnectionException ex) { result = new TaskResultItem(new Error(0L, ex.getMessage(), null)); }
		catch(Exception e){ }			
		
		return result;
	}
	@Override
	protected void onPostExecute(TaskResultItem result)
	{			
		// A null item, or one whose result code is null, falls to the last branch and yields null.
		// With a code present, any error also yields null; otherwise the data is cast to the logo
		// list and delivered.
		if(result != null && result.getResult() != null)
		{						
			if(result.getError() != null)
			{
				//just send null back because we won't be able to get deploy logos.
				if(_merchantLogoListTaskCompleteListener != null) { _merchantLogoListTaskCompleteListener.onMerchantLogoListTaskComplete(null); }
			}
			else if(_merchantLogoListTaskCompleteListener != null) { _merchantLogoListTaskCompleteListener.onMerchantLogoListTaskComplete((ArrayList<MerchantLogoInfo>)result.getData()); }				
			else if(_merchantLogoListTaskCompleteListener != null) { _merchantLogoListTaskCompleteListener.onMerchantLogoListTaskComplete(null); }				
		}
		else if(_merchantLogoListTaskCompleteListener != null) { _merchantLogoListTaskCompleteListener.onMerchantLogoListTaskComplete(null); }							
	}
	
	public interface OnMerchantLogoListTaskCompleteListener { public void onMerchantLogoListTaskComplete(ArrayList<MerchantLogoInfo> logos); }
}
