/*
 * Looks up ATM or branch locations near a point on a background thread and hands the resulting
 * list to a listener. A search either starts from given coordinates or, when an address is given,
 * geocodes the address first and uses the geocoded point as the new center, which the getters then
 * report. The activity constructors bind the completion, MFA and session-timeout callbacks by
 * casting the activity. onPreExecute shows a blocking progress dialog, and doInBackground makes
 * the web calls. onPostExecute closes the dialog and routes the result to an error dialog, an MFA
 * challenge, a session timeout or the location callback.
 */
package org.bravovan.mobilecommon.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.bravovan.mobilecommon.R;
import org.bravovan.mobilecommon.data.GeoCode;
import org.bravovan.mobilecommon.data.LocationInfo;
import org.bravovan.mobilecommon.data.NetworkConnectionException;
import org.bravovan.mobilecommon.listeners.MFAChallengeRequestListener;
import org.bravovan.mobilecommon.listeners.SessionTimeoutListener;
import org.bravovan.mobilecommon.shared.DialogUtility;
import org.bravovan.mobilecommon.webservice.methods.FindAtmMethods;
import org.bravovan.mobilecommon.webservice.methods.GeoCodingMethods;

public class FindATMTask extends AsyncTask<Location, Void, TaskResultItem> {
	
	/**
	 * The search center; an address search that geocodes successfully overwrites it with the
	 * geocoded point.
	 */
	protected double _latitude;
	protected double _longitude;
	/**
	 * Compared case-insensitively with "ATM" to pick the progress message, so any other value gets
	 * the branch message; it is passed unchanged to the location lookup.
	 */
	protected String _locationType;
	
	protected int _radius;
	/**
	 * An empty string selects a coordinate search and any other value selects geocoding first; the
	 * coordinate constructors leave this default in place.
	 */
	protected String _address = "";
	
	protected onLocationsCompleteListener locationsCompleteListener;
	protected MFAChallengeRequestListener mfaChallengeRequestListener;
	protected SessionTimeoutListener sessionTimeoutListener;
	
	private Activity _activity;
	private ProgressDialog progDialog = null;
	

	/*
	 * Constructor for a coordinate search without an activity; no listeners are assigned.
	 */
	public FindATMTask(double latitude, double longitude, int radius, String locationType) {
		this._latitude = latitude;
		this._longitude = longitude;
		this._locationType = locationType;
		this._radius = radius;
	}
	
	/*
	 * Constructor used to specify an activity that is expected to implement the onLocationsCompleteListener.
	 */
	public FindATMTask(Activity activity, double latitude, double longitude, int radius,  String locationType){
		this._latitude = latitude;
		this._activity = activity;
		this._longitude = longitude;
		this._locationType = locationType;
		this._radius = radius;
		try {
			// Casting an activity that lacks the interface throws ClassCastException, which is
			// caught and rethrown with a message naming the missing listener, so construction
			// fails.
			locationsCompleteListener = (onLocationsCompleteListener) _activity;
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString()
					+ " must implement onLocationsCompleteListener to use this task.");
		}
		try {
			// MFA support is optional here: a failed cast leaves the listener null, and
			// onPostExecute checks for null before using it.
			mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
		} catch (Exception e2) {}
		try {
			sessionTimeoutListener = (SessionTimeoutListener) _activity;
		} catch (Exception e2) {
			throw new ClassCastException(_activity.toString()
					+ " must implement SessionTimeoutListener to use this task.");
		}
	}
	
	/*
	 * Constructor used to specify an activity that is expected to implement the onLocationsCompleteListener.
	 */
	public FindATMTask(Activity activity, String address, int radius,  String locationType){
		this._activity = activity;
		this._locationType = locationType;
		this._radius = radius;
		this._address = address;
		try {
			locationsCompleteListener = (onLocationsCompleteListener) _activity;
		} catch (Exception e) {
			throw new ClassCastException(_activity.toString()
					+ " must implement onLocationsCompleteListener to use this task.");
		}
		try {
			mfaChallengeRequestListener = (MFAChallengeRequestListener) _activity;
		} catch (Exception e2) {/*Do nothing - MFA is not always required or implemented*/ }
		try {
			sessionTimeoutListener = (SessionTimeoutListener) _activity;
		} catch (Exception e2) {
			throw new ClassCastException(_activity.toString()
					+ " must implement SessionTimeoutListener to use this task.");
		}
	}
	 
	/*
	 * Constructor for an address search without an activity; no listeners are assigned.
	 */
	public FindATMTask(String address, int radius, String locationType) {
		this._locationType = locationType;
		this._radius = radius;
		this._address = address;
	}
	
	/*
	 * Assigns a new activity to this task.
	 */
	protected void setActivity(Activity activity){
		this._activity = activity;
	}
	
	/*
	 * onPreExecute is executed on the UI thread before the task is started 
	 * on the background thread.
	 */
	@Override
	protected void onPreExecute() {
		if(this._locationType.equalsIgnoreCase("ATM")){
			ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle),
					_activity.getApplicationContext().getResources().getString(R.string.ui_FindATMLocationsMessage));
		} else {
			ShowProgressDialog(_activity.getApplicationContext().getResources().getString(R.string.ui_ProgressTitle),
					_activity.getApplicationContext().getResources().getString(R.string.ui_FindBranchLocationsMessage));
		}
	}
	
	/*
	 * doInBackground is executed after onPreExecute on a background thread.
	 */
	@Override
	protected TaskResultItem doInBackground(Location... locations){
		TaskResultItem taskResult;
		ArrayList<LocationInfo> locs = null;
		taskResult = null;
		
		// If the task is already cancelled, no web call is made and null is returned; AsyncTask
		// then calls onCancelled rather than onPostExecute.
		if(!isCancelled()){
			try{
					FindAtmMethods findMethods = new FindAtmMethods(_activity.getApplicationContext());
					if(_address.equalsIgnoreCase("")){
						try{
							locs = findMethods.getLocations(_latitude, _longitude, _radius, this._locationType);
						}catch(NetworkConnectionException ex){
							// A network failure ends the task at once with an error item whose
							// code is 0 and whose message is the exception's.
							return taskResult = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
						}
					} else {
						GeoCodingMethods geoCodingMethods = new GeoCodingMethods(_activity.getApplicationContext());
						try{
							GeoCode geoCode = geoCodingMethods.GetGeoCode(_address);
							// When geocoding returns null, locs stays null, but the result and
							// info are still read from findMethods below.
							if(geoCode != null){
								// A latitude or longitude string that does not parse throws
								// NumberFormatException, which the outer catch swallows, so null
								// is returned and the listener receives null.
								_latitude = Double.valueOf(geoCode.getLat());
								_longitude = Double.valueOf(geoCode.getLong());
								
								locs = findMethods.getLocations(_latitude, _longitude, _radius, this._locationType);
							}
						}catch(NetworkConnectionException ex){
							return taskResult = new TaskResultItem(new org.bravovan.mobilecommon.data.Error(0L, ex.getMessage(), null));
						}
					}
					
					// A cancel that arrives during the web calls also leaves the result null here.
					if(!isCancelled()){
						taskResult = new TaskResultItem(findMethods.getResult(), findMethods.getInfo(), locs);
					}
			}catch(NumberFormatException ex){}
		}
		return taskResult;
	}

	
	@Override
	protected void onPostExecute(TaskResultItem taskResult){
		HideProgressDialog();
		
		// An error item reaches the error dialog only if its getResult is also non-null; otherwise
		// the else branch at the end runs.
		if(taskResult != null && taskResult.getResult() != null){
			if(taskResult.getError() != null){
				DialogUtility.ShowNoReturnDialog(_activity, taskResult.getError().getMessage());
			} else {
				// The MFA check comes first; with no MFA listener set, an MFAREQUIRED result falls
				// through to the later branches.
				if(mfaChallengeRequestListener != null &&
						taskResult.getResult().equalsIgnoreCase("MFAREQUIRED")){
					mfaChallengeRequestListener.onMFAChallengeRequest();
				} else if(taskResult.getResult().equalsIgnoreCase("EXPIREDTOKEN")){
					sessionTimeoutListener.onSessionTimeout();
				} else {
					ArrayList<LocationInfo> list = null;
					try{
						// The data is cast without a type check; if the cast fails, list stays
						// null and the listener is still called with null.
						list = (ArrayList<LocationInfo>) taskResult.getData();
					}catch(Exception ex2){/*Do Nothing*/}
					
					if(locationsCompleteListener != null){
						locationsCompleteListener.onLocationsComplete(list);
					}
				}
			}
		} else {
			// Reached when doInBackground returned null or an item whose result string is null.
			locationsCompleteListener.onLocationsComplete(null);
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
	
	/**
	 * After an address search has run, this returns the geocoded latitude; otherwise it returns
	 * the value given to the constructor.
	 */
	public double getCenterLatittude(){
		return _latitude;
	}
	
	public double getCenterLongitude(){
		return _longitude;
	}
	
	public int getRadius(){
		return _radius;
	}
	
	public String getLocationType(){
		return _locationType;
	}
	
	/*
	 * Interface definition for callback when this task has finished execution.
	 */
	public interface onLocationsCompleteListener {
		public void onLocationsComplete(ArrayList<LocationInfo> locationList);
	}
}
